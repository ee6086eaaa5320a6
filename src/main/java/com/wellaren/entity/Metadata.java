package com.wellaren.entity;

import com.wellaren.entity.forum.ForumModule;

import java.util.List;

/**
 * The app's settings, read from res/raw/metadata.json.
 */
public class Metadata {
    public Theme theme;
    public List<ForumModule> forumModules;

    public static class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
