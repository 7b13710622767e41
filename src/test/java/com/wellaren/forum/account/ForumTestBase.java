/*
 * Base for Robolectric tests that drive the app's screens against a local ForumServer. Before each
 * test it queues the app's AsyncTask work in background and starts the server on the port of
 * module 1's URL; after each test it stops the server. Tests call settle() to run queued work,
 * which alternates background runnables with main-looper passes until both are empty, so results a
 * task posts back are handled before the test looks. The view helpers walk only shown views and
 * share one labelling rule, so texts(), find() and tap() agree on what a label is.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import forumserver.ForumServer;

/**
 * Runs the app under Robolectric against the forum server stand-in, on the port the app config
 * names for module 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ForumTestBase {
	protected ApplicationContext app;
	protected ForumModule module;
	protected ForumServer server;
	/** Background work of the app's tasks, queued until settle() runs it. */
	protected final List<Runnable> background = new ArrayList<Runnable>();

	@Before
	public void startServer() throws Exception {
		// Each task's background step now waits in the list instead of running on a thread, so
		// tests choose when it runs; this has to be in place before any activity starts a task.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		module = app.forumManager.getModule(1);
		// Taking the port from module 1's URL lets the app reach this server with its own config
		// unchanged.
		server = new ForumServer(URI.create(module.url).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what the main thread has queued: fragment transactions, menus, tasks' results. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the queued background work and the main thread's work until neither has any left. */
	protected void settle() {
		// A background step may post a result to the main thread, and that result may start
		// another task; idling after each step keeps them in order, and the loop ends only when a
		// main-thread pass queues nothing new.
		idle();
		while (!background.isEmpty()) {
			// remove(0) runs tasks in the order they were queued.
			background.remove(0).run();
			idle();
		}
	}

	protected MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() takes the activity through create, start and resume, so settle() then runs the
		// tasks those callbacks started.
		settle();
		return main;
	}

	/** What a view shows: its text, a field's hint while it is empty, or an icon's description. */
	private static String label(View view) {
		CharSequence label = null;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field is labelled by its hint; a password field by its transformed text, as
			// drawn, rather than the typed value.
			label = text.length() == 0 ? text.getHint() : text.getTransformationMethod() instanceof PasswordTransformationMethod
					? text.getTransformationMethod().getTransformation(text.getText(), text) : text.getText();
		}
		// Views with no text, such as icons, and text views with neither text nor hint fall back
		// to the content description.
		if (label == null)
			label = view.getContentDescription();
		return label == null ? null : label.toString();
	}

	/** The texts that the shown views under view show, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown() is false under any hidden ancestor, so a hidden subtree adds nothing.
		if (!view.isShown())
			return texts;
		if (label(view) != null)
			texts.add(label(view));
		if (view instanceof TextView && ((TextView) view).getError() != null)
			texts.add("error: " + ((TextView) view).getError());
		// Depth-first: a parent comes before its children, and children come in index order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** The first shown view under root that shows label. */
	protected static View find(View root, String label) {
		if (!root.isShown())
			return null;
		// Walks in the same order as texts(), so it returns the view behind the first matching
		// entry; views without a label never match.
		if (label.equals(label(root)))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the shown view under root that shows label, or the row around it that takes taps. */
	protected static boolean tap(View root, String label) {
		View view = find(root, label);
		if (view == null)
			return false;
		// Climbs to the nearest ancestor with a click listener, such as a row around a text. At
		// the root, whose parent is not a View, performClick() is tried anyway and returns false
		// if nothing handles it.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		return view.performClick();
	}
}
