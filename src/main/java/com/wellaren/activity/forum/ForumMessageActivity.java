package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's messages screen; here a plain screen titled by its manifest label.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
