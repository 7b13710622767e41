/*
 * The constructor reads the whole asset and copies both colours into config, along with every
 * module's id, title, url and optional peopleDisabled. Any failure becomes an
 * IllegalStateException. ApplicationContext builds this in onCreate, so a missing file, bad JSON
 * or a missing required key stops the app at startup.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.model.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Holds the app config, read from assets/app_config.json.
 */
public final class ConfigManager {
	public final Config config = new Config();

	public static final class Config {
		/** "DARK" picks the dark layouts; any other value the light ones. */
		public String PrimaryBgColor;
		/** A colour Color.parseColor reads, e.g. "#3CB2EF". */
		public String ActionBarBgColor;
		public final List<ForumModule> modules = new ArrayList<ForumModule>();
	}

	public ConfigManager(Context context) {
		try {
			InputStream in = context.getAssets().open("app_config.json");
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// file; an empty file throws and is wrapped.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			config.PrimaryBgColor = json.getString("PrimaryBgColor");
			config.ActionBarBgColor = json.getString("ActionBarBgColor");
			JSONArray modules = json.getJSONArray("modules");
			for (int i = 0; i < modules.length(); i++) {
				JSONObject item = modules.getJSONObject(i);
				ForumModule module = new ForumModule();
				module.id = item.getLong("id");
				module.title = item.getString("title");
				module.url = item.getString("url");
				// A module without this key gets false.
				module.peopleDisabled = item.optBoolean("peopleDisabled");
				config.modules.add(module);
			}
		} catch (Exception e) {
			throw new IllegalStateException("app_config.json cannot be read", e);
		}
	}
}
