/*
 * Stand-in for the card library's CardWithList, which is not served by a registry: written here
 * from what ForumAccountFragment calls.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * A card with a header and a list of rows. init() builds both; CardViewNative inflates one
 * getChildLayoutId() row per child and binds it with setupChildView(ListObject, View).
 */
public abstract class CardWithList extends Card {
    protected CardHeader mCardHeader;
    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        mCardHeader = initCardHeader();
        initCard();
        mChildren = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds one inflated row to its child and returns the row's view. */
    public abstract View setupChildView(ListObject object, View view);

    public abstract int getChildLayoutId();

    /** Called by the subclass from initCard(); this stand-in never shows an empty view. */
    protected void setUseEmptyView(boolean useEmptyView) {
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public List<ListObject> getChildren() {
        return mChildren;
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Takes a click on a row. */
    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener mOnItemClickListener;

        /** The parent card is not needed by this stand-in. */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }
}
