/*
 * Runs the app as a scripted walkthrough instead of assertions: it starts MainActivity, replays
 * the taps named in the taps property one by one, and after each prints what the screen shows and
 * saves a PNG. screens is a stack of the activities it has built and intents a stack of the
 * intents that opened all but the first. The two stacks move together, so a screen that finishes
 * can hand its result to the one below it. Tasks run on real threads here, so settle() waits by
 * time instead of draining a queue.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.megaapps.trending.in.social.media.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.locks.LockSupport;

/**
 * The app's start: runs the forum server stand-in and MainActivity, then taps the labels given in
 * -Dtaps (comma-separated; "User name=alice" types into the empty field with that hint, "Search=query"
 * submits a search). After each step it prints the screen and saves it as target/screen-N.png.
 */
public class StartApp extends ForumTestBase {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final Deque<Intent> intents = new ArrayDeque<Intent>();

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.reset(); // the app's tasks run on their own threads, as on a device
		ShadowLog.stream = System.out;
		// Removes screenshots left by an earlier run, so target holds only this run's steps.
		for (File old : new File("target").listFiles((dir, name) -> name.startsWith("screen-")))
			old.delete();
		screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
		show(0, "start");
		String taps = System.getProperty("taps", "");
		int step = 1;
		// The step number is taken before step() runs, so "Sign in,User name=alice" gives steps 1
		// and 2; an empty property gives only step 0.
		for (String label : taps.isEmpty() ? new String[0] : taps.split(","))
			show(step++, step(label.trim()));
	}

	private String step(String label) throws Exception {
		Activity screen = screens.peek();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// split > 0 means a label with no '=' or starting with '=' is a tap; "User name=alice"
		// splits at 9 into "User name" and "alice".
		int split = label.indexOf('=');
		if (split > 0) {
			String name = label.substring(0, split), value = label.substring(split + 1);
			if (name.equals("Search")) {
				// The search icon is found by its content description, since it shows no text or
				// hint.
				ActionMenuItemView icon = (ActionMenuItemView) find(screen.getWindow().getDecorView(), name);
				if (icon == null)
					return "no Search on the screen";
				// The click expands the action view; setQuery with true then submits the query.
				icon.performClick();
				((SearchView) icon.getItemData().getActionView()).setQuery(value, true);
			} else
				((EditText) find(screen.getWindow().getDecorView(), name)).setText(value);
		} else if (!(dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), label))
				&& !tap(screen.getWindow().getDecorView(), label))
			return "no \"" + label + "\" on the screen";
		settle();
		// Robolectric records started activities without launching them, so an opened screen is
		// built here from its intent and pushed; taking the intent consumes it, so it is handled
		// once.
		Intent started = shadowOf(screen.getApplication()).getNextStartedActivity();
		if (started != null) {
			intents.push(started);
			screens.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class), started).setup().get());
			return "tapped \"" + label + "\", opened " + started.getComponent().getShortClassName() + " " + started.getExtras();
		}
		// size() > 1 keeps the first screen on the stack even if it finishes; the popped intent
		// and the result code are delivered to the screen below, as onActivityResult would receive
		// them.
		if (screen.isFinishing() && screens.size() > 1) {
			screens.pop();
			shadowOf(screens.peek()).receiveResult(intents.pop(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			return "\"" + label + "\" closed the screen with result " + shadowOf(screen).getResultCode();
		}
		return "tapped \"" + label + "\"";
	}

	/** Lets the background tasks finish and the main thread run their results and animations. */
	@Override
	protected void settle() {
		// Twenty rounds of 50 ms real sleep plus 50 ms of looper time give about one second for
		// threads and posted results; work that takes longer shows in a later step.
		for (int i = 0; i < 20; i++) {
			LockSupport.parkNanos(50_000_000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void show(int step, String what) throws Exception {
		settle();
		Activity screen = screens.peek();
		System.out.println("== step " + step + ": " + what);
		System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		ListView drawer = screen.findViewById(R.id.drawer_list);
		for (int i = 0; drawer != null && i < drawer.getCount(); i++)
			System.out.println("drawer: " + drawer.getItemAtPosition(i));
		System.out.println("shows: " + texts(screen.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Cleared so that a toast is printed only in the step that raised it.
		ShadowToast.reset();
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A device draws frames all along: the second draw shows what a fade begun by the first ends on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		decor.draw(new Canvas(bitmap));
		// Step 0 is saved as screen-0.png, the app's first screen.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
