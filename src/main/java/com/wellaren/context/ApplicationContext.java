/*
 * Creates the app-wide managers once at startup, and the screens reach them by casting
 * getApplicationContext(). Fresco is initialised first so image views can inflate. The config is
 * read before the forum manager, because the forum manager is handed the config's own module list.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumDataManager;

public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumDataManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		configManager = new ConfigManager(this);
		forumManager = new ForumDataManager(configManager.config.modules);
		credentialStore = new CredentialStore(this);
	}

	/** Screens are started from this context, which Android allows only into a new task. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
