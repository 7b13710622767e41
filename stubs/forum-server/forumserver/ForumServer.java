package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the forum's server: answers the app's calls (POST /forum/config, signin, signout,
 * info, statistics; form parameters in, JSON out) from the forum in forum.json beside it and from
 * its live sessions, which a "sid" cookie names. A guest is a session that is not signed in.
 */
public final class ForumServer {
	private static final long SESSION_MILLIS = 15 * 60 * 1000;
	private static final String DIR = "stubs/forum-server/";

	/** The forum: config, members with passwords, threads with their posters. */
	public final JSONObject data;
	private final HttpServer server;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private static final class Session {
		String user;
		long seen;
	}

	public ForumServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "forum.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/forum/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (action.equals("avatar.png")) {
			send(exchange, "image/png", Files.readAllBytes(Paths.get(DIR + action)));
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int split = pair.indexOf('=');
			if (split > 0)
				form.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/forum/";
		try {
			send(exchange, "application/json", answer(action, session(exchange), form, base).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private Session session(HttpExchange exchange) {
		long now = System.currentTimeMillis();
		sessions.values().removeIf(s -> now - s.seen > SESSION_MILLIS);
		Session session = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String part : cookie.split(";"))
				if (part.trim().startsWith("sid="))
					session = sessions.get(part.trim().substring(4));
		if (session == null) {
			String sid = UUID.randomUUID().toString();
			session = new Session();
			sessions.put(sid, session);
			exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		}
		session.seen = now;
		return session;
	}

	private JSONObject answer(String action, Session session, Map<String, String> form, String base) throws JSONException {
		JSONObject answer = new JSONObject().put("success", true);
		switch (action) {
			case "config":
				JSONObject config = data.getJSONObject("config");
				for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
					String key = keys.next();
					answer.put(key, config.get(key));
				}
				return answer;
			case "signin":
				JSONObject member = member(form.get("username"));
				if (member == null || !member.getString("password").equals(form.get("password")))
					return refusal("Wrong user name or password");
				session.user = member.getString("name");
				return answer.put("userName", session.user).put("userId", member.getString("id"))
						.put("avatarUrl", base + member.getString("avatar"));
			case "signout":
				session.user = null;
				return answer;
			case "info":
				return answer.put("name", data.getString("name"));
			case "statistics":
				if (session.user == null && !data.getBoolean("guestStatistics"))
					return refusal("Statistics are open to members only");
				JSONArray threads = data.getJSONArray("threads");
				long posts = 0;
				Set<String> posters = new HashSet<String>();
				for (int i = 0; i < threads.length(); i++) {
					JSONArray threadPosters = threads.getJSONObject(i).getJSONArray("posters");
					posts += threadPosters.length();
					for (int j = 0; j < threadPosters.length(); j++)
						if (member(threadPosters.getString(j)) != null)
							posters.add(threadPosters.getString(j));
				}
				long guests = sessions.values().stream().filter(s -> s.user == null).count();
				return answer.put("totalThreads", threads.length()).put("totalPosts", posts)
						.put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", posters.size())
						.put("totalOnline", sessions.size()).put("guestOnline", guests);
			default:
				return refusal("Unknown call: " + action);
		}
	}

	private JSONObject member(String name) throws JSONException {
		JSONArray members = data.getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getString("name").equals(name))
				return members.getJSONObject(i);
		return null;
	}

	private static JSONObject refusal(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
