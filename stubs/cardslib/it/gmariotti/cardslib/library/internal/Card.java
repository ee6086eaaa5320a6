/*
 * Stand-in for the card library's Card, which is not served by a registry: written here from
 * what ForumAccountFragment calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * A card: the base of the cards that CardViewNative shows.
 */
public class Card {
    protected final Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
