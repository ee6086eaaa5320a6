package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.Egyptian.Product.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.wellaren.entity.Metadata;
import com.wellaren.forum.ForumCredentials;
import com.wellaren.forum.ForumManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app: holds the settings from res/raw/metadata.json and the forum services every screen
 * shares.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public ForumManager forumManager;
    public ForumCredentials forumCredentials;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
        metadata = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.metadata), StandardCharsets.UTF_8), Metadata.class);
        forumManager = new ForumManager(metadata);
        forumCredentials = new ForumCredentials(this);
    }

    /** The screens start activities through the app, which has no task of its own to start them in. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
