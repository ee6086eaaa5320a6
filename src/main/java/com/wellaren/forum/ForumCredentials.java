/*
 * Keeps each forum module's user name and password in the private "forum_credentials" preferences,
 * under keys ending in the module id. Module 5, for example, uses "user_name_5" and "password_5".
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The name and password stored for each forum module; storing null removes the value.
 */
public class ForumCredentials {
    private final SharedPreferences preferences;

    public ForumCredentials(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module) {
        return preferences.getString("user_name_" + module.id, null);
    }

    public void setUserName(ForumModule module, String userName) {
        // apply writes to disk in the background, but a following get already returns the new
        // value.
        preferences.edit().putString("user_name_" + module.id, userName).apply();
    }

    public String getPassword(ForumModule module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void setPassword(ForumModule module, String password) {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
