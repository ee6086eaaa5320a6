/*
 * Starts the app. On creation it colours the action bar from the metadata theme and shows a
 * ForumAccountFragment for the first forum module. When a sign-in or sign-up screen started under
 * REQUEST_SIGN_IN or REQUEST_SIGN_UP returns RESULT_OK, it swaps in a fresh fragment so the
 * account screen loads again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.fragment.ForumAccountFragment;

/**
 * The app's start: shows the account screen of the first forum module.
 */
public class MainActivity extends AppCompatActivity {
    public static final int REQUEST_SIGN_IN = 3;
    public static final int REQUEST_SIGN_UP = 7;

    private ApplicationContext context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException when ActionBarBgColor is not a colour
        // string such as "#FFEB3B".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.metadata.theme.ActionBarBgColor)));
        refreshNavigation();
    }

    /** Puts a new account screen in place of the shown one. */
    public void refreshNavigation() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", context.metadata.forumModules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // Replacing rather than adding keeps a single account fragment in the content view, and
        // the new one starts its own load.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_SIGN_IN || requestCode == REQUEST_SIGN_UP) && resultCode == RESULT_OK) {
            refreshNavigation();
        }
    }
}
