package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's people screen; here a plain screen titled by its manifest label.
 */
public class ForumPeopleActivity extends AppCompatActivity {
}
