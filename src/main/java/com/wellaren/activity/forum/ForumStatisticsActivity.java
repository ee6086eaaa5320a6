package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's statistics screen; here a plain screen titled by its manifest label.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
}
