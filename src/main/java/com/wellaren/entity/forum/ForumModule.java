package com.wellaren.entity.forum;

/**
 * One forum of the app: its address and flags come from metadata.json, config and user from the
 * forum itself.
 */
public class ForumModule {
    public long id;
    public String url;
    public boolean guestSearchEnabled;
    public boolean peopleDisabled;
    public boolean messageEnabled;
    public boolean conversationEnabled;

    public transient ForumConfig config;
    public transient ForumUser user;

    public boolean isGuestSearchEnabled() {
        return guestSearchEnabled;
    }

    public boolean isPeopleDisabled() {
        return peopleDisabled;
    }

    public boolean isMessageEnabled() {
        return messageEnabled;
    }

    public boolean isConversationEnabled() {
        return conversationEnabled;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /** The forum's own settings; "1" turns a flag on. */
    public static class ForumConfig {
        public String signUpEnabled;
        public String guestPeopleEnabled;
    }

    public static class ForumUser {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
