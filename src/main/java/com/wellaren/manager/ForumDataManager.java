/*
 * Each public method finds the module by id and sends one request through call. It then either
 * stores what the answer holds in that ForumModule (config, user, forumInfo) or returns it in a
 * ServiceResult. One CookieManager serves all calls, so a session cookie set by signin goes out
 * with later requests to the same host and path. The login pair is a single pair of fields for all
 * modules; signIn reads it and does nothing while either half is null.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each forum module's server (POST {url}/{action}, JSON answers with "success" and, on a
 * refusal, "message"), keeping the server's session cookie between calls.
 */
public final class ForumDataManager {
	public String loginUsername;
	public String loginPassword;

	private final List<ForumModule> modules;
	/**
	 * The default policy accepts cookies only from the host that sent them, and they are looked up
	 * by request URI.
	 */
	private final CookieManager cookies = new CookieManager();

	/**
	 * success and message come straight from the answer; data is set only when success is true.
	 */
	public static final class ServiceResult<T> {
		public boolean success;
		public T data;
		public String message;
	}

	public ForumDataManager(List<ForumModule> modules) {
		this.modules = modules;
	}

	/**
	 * A linear search that returns null for an unknown id; the callers hand that null to call,
	 * where module.url throws NullPointerException.
	 */
	public ForumModule getModule(long moduleId) {
		for (ForumModule module : modules)
			if (module.id == moduleId)
				return module;
		return null;
	}

	public boolean hasCredentials() {
		return loginUsername != null && loginPassword != null;
	}

	public void setCredentials(String username, String password) {
		loginUsername = username;
		loginPassword = password;
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		ForumModule module = getModule(moduleId);
		JSONObject json = call(module, "config", "");
		// On a refusal module.config keeps its old value, which may be null.
		if (json.optBoolean("success")) {
			ForumModule.Config config = new ForumModule.Config();
			config.signUpEnabled = json.optString("signUpEnabled", null);
			config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
			config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
			config.messageEnabled = json.optString("messageEnabled", null);
			config.conversationEnabled = json.optString("conversationEnabled", null);
			module.config = config;
		}
	}

	/** Signs in with the login credentials, if any; a refusal throws with the server's message. */
	public void signIn(long moduleId) throws IOException, JSONException {
		if (!hasCredentials())
			return;
		ForumModule module = getModule(moduleId);
		// Form values are URL-encoded; e.g. "a b&c" becomes "a+b%26c".
		JSONObject json = call(module, "signin", "username=" + URLEncoder.encode(loginUsername, "UTF-8")
				+ "&password=" + URLEncoder.encode(loginPassword, "UTF-8"));
		// A refusal leaves module.user as it was, e.g. null for a first sign-in with a wrong
		// password.
		if (!json.optBoolean("success"))
			throw new IOException(json.optString("message"));
		ForumModule.User user = new ForumModule.User();
		user.userName = json.getString("userName");
		user.userId = json.getString("userId");
		user.avatarUrl = json.optString("avatarUrl", null);
		module.user = user;
	}

	/**
	 * Reports the server's success and never throws; module.user and the login pair stay as they
	 * are.
	 */
	public boolean signOut(long moduleId) {
		try {
			return call(getModule(moduleId), "signout", "").optBoolean("success");
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	public void loadForumInfo(long moduleId) throws IOException, JSONException {
		ForumModule module = getModule(moduleId);
		JSONObject json = call(module, "info", "");
		if (json.optBoolean("success"))
			module.forumInfo = json;
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject json = call(getModule(moduleId), "statistics", "");
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		if (result.success) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = figure(json, "totalThreads");
			statistics.totalPosts = figure(json, "totalPosts");
			statistics.totalMembers = figure(json, "totalMembers");
			statistics.activeMembers = figure(json, "activeMembers");
			statistics.totalOnline = figure(json, "totalOnline");
			statistics.guestOnline = figure(json, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/**
	 * Keeps a left-out figure distinct from zero: {"totalPosts":1240} gives 1240, and a missing
	 * key gives null.
	 */
	private static Long figure(JSONObject json, String name) {
		return json.has(name) ? json.optLong(name) : null;
	}

	private JSONObject call(ForumModule module, String action, String form) throws IOException, JSONException {
		URI uri = URI.create(module.url + "/" + action);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			// Cookies stored for this URI go out as request headers, with one addRequestProperty
			// per value.
			for (Map.Entry<String, List<String>> header : cookies.get(uri, new HashMap<String, List<String>>()).entrySet())
				for (String value : header.getValue())
					connection.addRequestProperty(header.getKey(), value);
			// Asking for output turns the request into a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Reading the header fields sends the request and waits for the answer, so its cookies
			// are stored before the body is parsed.
			cookies.put(uri, connection.getHeaderFields());
			// An HTTP error status makes getInputStream throw IOException.
			InputStream in = connection.getInputStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			// Runs both on success and on every exception.
			connection.disconnect();
		}
	}
}
