/*
 * Stand-in for the card library's CardHeader, which is not served by a registry: written here
 * from what ForumAccountFragment calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/**
 * A card's header: a layout of its own, bound by setupInnerViewElements(View) once CardViewNative has inflated it.
 */
public class CardHeader {
    protected final int mInnerLayout;
    protected String mTitle;

    /** The context is not needed by this stand-in. */
    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Binds the inflated header layout; the plain header shows nothing of its own. */
    public void setupInnerViewElements(View view) {
    }
}
