/*
 * Stand-in for the card library's CardViewNative, which is not served by a registry: written
 * here from what ForumAccountFragment calls.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Shows one card: its header layout, then a row per child; a click on a row goes to the child's
 * OnItemClickListener.
 */
public class CardViewNative extends LinearLayout {
    private CardWithList mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return mCard;
    }

    public void setCard(CardWithList card) {
        mCard = card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
        card.getCardHeader().setupInnerViewElements(header);
        addView(header);
        for (final CardWithList.ListObject child : card.getChildren()) {
            View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    child.getOnItemClickListener().onItemClick(child);
                }
            });
            addView(row);
        }
    }

    public void replaceCard(CardWithList card) {
        removeAllViews();
        setCard(card);
    }
}
