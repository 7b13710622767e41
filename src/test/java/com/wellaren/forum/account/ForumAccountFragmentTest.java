/*
 * Drives MainActivity and its account fragment under Robolectric against the test forum server,
 * whose JSON data the tests edit before starting. The config's first module, id 1 titled Forum, is
 * the one under test. settle lets the fragment's loads finish before the assertions read card
 * texts, drawer titles and started intents.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.megaapps.trending.in.social.media.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.manager.ForumDataManager.ServiceResult;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ForumAccountFragmentTest extends ForumTestBase {

	/**
	 * Credentials are stored before the start, so the fragment's first load signs in with them.
	 */
	private MainActivity startSignedIn() {
		app.credentialStore.setUsername(module, "alice");
		app.credentialStore.setPassword(module, "secret");
		return startMain();
	}

	/**
	 * refreshDrawer commits a new fragment each time, so look it up again after a refresh instead
	 * of keeping a reference.
	 */
	private static ForumAccountFragment fragment(MainActivity main) {
		return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The only drawer row here; it reads "Forum", or "Forum (alice)" once signed in.
	 */
	private static String drawerItem(MainActivity main) {
		return (String) ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getItem(0);
	}

	private static int middle(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The colour in the middle of the account card's avatar, once the image library shows an image there. */
	private static int avatarColor(MainActivity main) throws InterruptedException {
		SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.card_header_ico);
		// Waits up to 100 × 50 ms, about five seconds, for the image, idling the main looper
		// between checks so its delivery runs.
		for (int i = 0; i < 100 && !avatar.getHierarchy().hasImage(); i++) {
			Thread.sleep(50);
			idle();
		}
		// createBitmap throws on a zero size, so the avatar has to be laid out by now.
		Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
		// The first draw starts the image's fade-in, the one after it shows where the fade ends.
		avatar.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		avatar.draw(new Canvas(bitmap));
		return middle(bitmap);
	}

	@Test
	public void mainShowsDrawerAndAccountScreenOfFirstModule() {
		MainActivity main = startMain();
		assertEquals("Forum", drawerItem(main));
		assertEquals(1, fragment(main).getArguments().getLong("ARG_MODULE_ID"));
	}

	@Test
	public void openingLoadsConfigThenSignsInWithStoredCredentials() {
		app.credentialStore.setUsername(module, "alice");
		app.credentialStore.setPassword(module, "secret");
		// setup runs through resume; the progress view is still shown and the account card hidden
		// because the load has not finished yet.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.card_account).getVisibility());
		// After the loads, the config has come from the server and the sign-in with the stored
		// pair has followed.
		settle();
		assertEquals("1", module.config.signUpEnabled);
		assertEquals("alice", module.user.userName);
		assertEquals(View.VISIBLE, main.findViewById(R.id.card_forum).getVisibility());
	}

	@Test
	public void accountCardFollowsSignInStateAndForumConfig() throws Exception {
		// Signed out, with a server that allows sign-up, the card offers Sign in and Sign up and
		// shows the light default avatar.
		MainActivity main = startMain();
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
		assertEquals(middle(BitmapFactory.decodeResource(app.getResources(), R.drawable.default_avatar_light)), avatarColor(main));

		// Signed in, the rows come from the user and from the message and conversation switches,
		// and the avatar is the server's image.
		main = startSignedIn();
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
		assertEquals(middle(BitmapFactory.decodeFile("stubs/forum-server/avatar.png")), avatarColor(main));

		// The assertions expect the fresh fragment to use these edited switches, dropping Messages
		// and Conversations.
		module.config.messageEnabled = "0";
		module.config.conversationEnabled = "0";
		main.refreshDrawer();
		settle();
		assertEquals("Forum (alice)", drawerItem(main));
		assertEquals(asList("alice", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
	}

	@Test
	public void forumCardShowsPeopleOnlyWhenAllowed() throws Exception {
		// With guests barred from People, only a signed-in user gets the row, and the config's
		// peopleDisabled hides it even then.
		server.data.getJSONObject("config").put("guestPeopleEnabled", "0");
		MainActivity main = startMain();
		assertEquals(asList("Forum", "Statistics"), texts(main.findViewById(R.id.card_forum)));
		main = startSignedIn();
		assertEquals(asList("Forum", "People", "Statistics"), texts(main.findViewById(R.id.card_forum)));
		module.peopleDisabled = true;
		main.refreshDrawer();
		settle();
		assertEquals(asList("Forum", "Statistics"), texts(main.findViewById(R.id.card_forum)));
	}

	@Test
	public void unreachableServerLeavesConfigUnloaded() {
		// With no server, loadConfig throws and module.config stays null, so the cards show
		// neither Sign up nor People.
		server.stop();
		MainActivity main = startMain();
		assertNull(module.config);
		assertEquals(asList("Account", "Sign in"), texts(main.findViewById(R.id.card_account)));
		assertEquals(asList("Forum", "Statistics"), texts(main.findViewById(R.id.card_forum)));
	}

	@Test
	public void rowTapsOpenTheirScreens() {
		// These screens are started through the application, so their intents are read from
		// shadowOf(app), where ApplicationContext adds FLAG_ACTIVITY_NEW_TASK.
		View screen = startSignedIn().getWindow().getDecorView();
		Intent intent = null;
		String[][] rows = {{"Messages", "Message"}, {"Conversations", "Conversation"}, {"People", "People"},
				{"Statistics", "Statistics"}, {"Profile", "Profile"}};
		for (String[] row : rows) {
			assertTrue(tap(screen, row[0]));
			intent = shadowOf(app).getNextStartedActivity();
			assertEquals("com.wellaren.activity.forum.Forum" + row[1] + "Activity", intent.getComponent().getClassName());
			assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		}
		// Only the last intent, Profile's, is checked for the user extras, against the signed-in
		// user's name and id.
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signUpOpensForResult() {
		MainActivity main = startMain();
		tap(main.getWindow().getDecorView(), "Sign up");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// 7 is the request code the sign-up screen is started with; its title comes from the
		// manifest.
		assertEquals(7, started.requestCode);
		assertEquals("Sign up", Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get().getTitle());
	}

	@Test
	public void signInStoresCredentialsAndTheReloadSignsIn() {
		MainActivity main = startMain();
		tap(main.getWindow().getDecorView(), "Sign in");
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText("alice");
		signIn.findViewById(R.id.sign_in).performClick();
		assertNotNull(((EditText) signIn.findViewById(R.id.password)).getError());
		assertFalse(signIn.isFinishing());

		((EditText) signIn.findViewById(R.id.password)).setText("secret");
		signIn.findViewById(R.id.sign_in).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("secret", app.credentialStore.getPassword(module));
		// receiveResult reaches MainActivity.onActivityResult with request 3 and RESULT_OK, which
		// calls refreshDrawer.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
	}

	@Test
	public void wrongPasswordLeavesTheAccountSignedOut() {
		app.credentialStore.setUsername(module, "alice");
		// The server refuses, signIn throws, and module.user stays null.
		app.credentialStore.setPassword(module, "wrong");
		MainActivity main = startMain();
		assertNull(module.user);
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
	}

	@Test
	public void signOutAsksThenSignsOutOnYesOnly() throws Exception {
		MainActivity main = startSignedIn();
		tap(main.getWindow().getDecorView(), "Sign out");
		// No keeps the session and the user.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("alice", module.user.userName);

		tap(main.getWindow().getDecorView(), "Sign out");
		// Yes clears module.user, both stored credentials and the name in the drawer title.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(module.user);
		assertNull(app.credentialStore.getUsername(module));
		assertNull(app.credentialStore.getPassword(module));
		assertEquals("Forum", drawerItem(main));
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
		// Equal online and guest counts show that the server no longer counts this session as a
		// member.
		ServiceResult<ForumStatistics> statistics = app.forumManager.getStatistics(1);
		assertEquals(statistics.data.totalOnline, statistics.data.guestOnline);

		// Another host than MainActivity, which the menu code allows for, has no drawer to refresh.
		app.credentialStore.setUsername(module, "alice");
		app.credentialStore.setPassword(module, "secret");
		// A bare AppCompatActivity hosts a fragment with the same ARG_MODULE_ID arguments.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		settle();
		tap(host.getWindow().getDecorView(), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(module.user);
		assertNull(app.credentialStore.getUsername(module));
	}

	@Test
	public void searchShowsOnceTheLoadAllowsItAndOpensSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle alone leaves the load pending, so the search item is still hidden; settle then lets
		// the loaded config show it.
		idle();
		assertFalse(fragment(main).searchItem.isVisible());
		settle();
		assertTrue(fragment(main).searchItem.isVisible());
		((SearchView) fragment(main).searchItem.getActionView()).setQuery("rules", true);
		// Submitting the query started ForumSearchActivity with the module id and the query.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.wellaren.activity.forum.ForumSearchActivity", intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));

		// Turning guest search off and refreshing hides the item again.
		module.config.guestSearchEnabled = "0";
		main.refreshDrawer();
		settle();
		assertFalse(fragment(main).searchItem.isVisible());
	}

	@Test
	public void refreshReloadsButNeverTwoLoadsAtOnce() throws Exception {
		MainActivity main = startMain();
		server.data.getJSONObject("config").put("signUpEnabled", "0");
		// Clearing module.config lets the refreshed load pick up the server's signUpEnabled "0".
		module.config = null;
		// Two clicks but only one pending load: the second refresh starts nothing while the first
		// is running.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, background.size());
		settle();
		assertEquals(asList("Account", "Sign in"), texts(main.findViewById(R.id.card_account)));

		server.data.getJSONObject("config").put("signUpEnabled", "1");
		module.config = null;
		// An unrelated request code with RESULT_CANCELED still reloads, as the returning Sign up
		// row shows.
		fragment(main).onActivityResult(111, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
	}

	@Test
	public void themeAndIconsFollowTheAppConfig() {
		// DARK picks the dark title colour, and the yellow action bar's contrast colour is black,
		// so the search icon is the black one.
		app.configManager.config.PrimaryBgColor = "DARK";
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		MainActivity main = startMain();
		TextView title = (TextView) main.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment(main).searchItem.getIcon()).getCreatedFromResId());

		// An unparsable colour is logged and the theme's bar colour stays; the test then expects
		// the white search icon.
		app.configManager.config.ActionBarBgColor = "no colour";
		main = startMain();
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment(main).searchItem.getIcon()).getCreatedFromResId());
		// For #1565C0: 0.299·21 + 0.587·101 + 0.114·192 ≈ 87.5, which is below 128, so the result
		// is white.
		assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#1565C0")));
		assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
	}
}
