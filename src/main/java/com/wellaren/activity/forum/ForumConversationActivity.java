package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's conversations screen; here a plain screen titled by its manifest label.
 */
public class ForumConversationActivity extends AppCompatActivity {
}
