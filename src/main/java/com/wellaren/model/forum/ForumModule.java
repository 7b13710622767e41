/*
 * id, title, url and peopleDisabled come from the app config, while user, config and forumInfo are
 * filled by ForumDataManager. The is-checks read config and return false until it is loaded.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/**
 * A forum module of the app: its settings from the app config, and what its server has told
 * about the forum and the signed-in user.
 */
public final class ForumModule {
	/**
	 * Matched by ForumDataManager.getModule and used in CredentialStore keys.
	 */
	public long id;
	public String title;
	public String url;
	public boolean peopleDisabled;

	/** Null while signed out. */
	public User user;
	/** Null until loaded from the server. */
	public Config config;
	/**
	 * The whole info answer as received; null until it is loaded.
	 */
	public JSONObject forumInfo;

	public static final class User {
		public String userName;
		public String avatarUrl;
		public String userId;
	}

	/** Forum switches, each "1" (on) or "0" (off), as the server sends them. */
	public static final class Config {
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only "1" turns a switch on: "0", "true" or null all give false.
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isPeopleDisabled() {
		return peopleDisabled;
	}
}
