/*
 * Values live in the private "credentials" preferences under keys built from the module id; e.g.
 * module 1 gives "username_1" and "password_1". The getters return null when nothing is stored.
 * apply writes to disk later, but the getters see a new value at once.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * Keeps each forum module's sign-in credentials; setting null removes them.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumModule module) {
		return preferences.getString("username_" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public void setUsername(ForumModule module, String username) {
		put("username_" + module.id, username);
	}

	public void setPassword(ForumModule module, String password) {
		put("password_" + module.id, password);
	}

	private void put(String key, String value) {
		if (value == null)
			preferences.edit().remove(key).apply();
		else
			preferences.edit().putString(key, value).apply();
	}
}
