/*
 * Opens ForumStatisticsActivity for module 1, lets its load settle and reads the statistics card's
 * texts. Where a case needs it, the test server's data is edited first.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.TextView;

import com.megaapps.trending.in.social.media.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticEntry;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumStatisticsFragmentTest extends ForumTestBase {
	private ForumStatisticsActivity activity;

	private View open() {
		// The id goes in as a long; getLongExtra would return its default 0 for an int extra.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity.findViewById(R.id.card_statistics_stats);
	}

	private ForumStatisticsFragment fragment() {
		// The activity holds only this fragment.
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
	}

	private void assertEmptyView() {
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void showsEveryFigureTheServerComputes() throws Exception {
		JSONArray posters = server.data.getJSONArray("threads").getJSONObject(0).getJSONArray("posters");
		// The 1234 added entries lift the post total to 1240, shown with a grouping comma.
		for (int i = 0; i < 1234; i++)
			posters.put("visitor");
		View card = open();
		assertNotNull(module.forumInfo);
		assertEquals(asList("Statistics", "Threads", "3", "Posts", "1,240", "Members", "3", "Active members", "2",
				"Online", "1", "Guests online", "1"), texts(card));
	}

	@Test
	public void refusalShowsEmptyViewAndToastsItsMessage() throws Exception {
		// A refusal empties the view and toasts the server's message.
		server.data.put("guestStatistics", false);
		open();
		assertEmptyView();
		assertEquals("Statistics are open to members only", ShadowToast.getTextOfLatestToast());

		app.forumManager.setCredentials("alice", "secret");
		// Signing in sets the session cookie that the refreshed load sends, so statistics now come
		// back.
		app.forumManager.signIn(1);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		// Indexes 9 to 12 are the last two label-value pairs: the title is at 0, Threads at 1 and
		// 2, and so on up to Guests online at 11 and 12.
		assertEquals(asList("Online", "1", "Guests online", "0"), texts(activity.findViewById(R.id.card_statistics_stats)).subList(9, 13));
	}

	@Test
	public void unreachableServerShowsEmptyViewWithoutToast() {
		server.stop();
		open();
		assertEmptyView();
		// A failed connection carries no server message, so no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longValuesAreCutAndATapToastsTheWholeValue() {
		CardViewNative view = (CardViewNative) open();
		ForumStatisticsFragment.StatisticsCard card = fragment().new StatisticsCard(app);
		StatisticEntry whole = new StatisticEntry();
		whole.label = "Twenty";
		// 20 characters fit; the 21-character value is cut to 19 characters plus "...".
		whole.value = "12345678901234567890";
		StatisticEntry cut = new StatisticEntry();
		cut.label = "Longer";
		cut.value = "123456789012345678901";
		card.statistics = asList(whole, cut);
		card.w();
		view.a(card);
		assertEquals(asList("Statistics", "Twenty", "12345678901234567890", "Longer", "1234567890123456789..."), texts(view));
		// Tapping the cut row toasts the whole value.
		tap(view, "Longer");
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshReloadsButNeverTwoLoadsAtOnce() throws Exception {
		View card = open();
		// Dropping the third thread makes the refreshed Threads value "2".
		server.data.getJSONArray("threads").remove(2);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, background.size());
		settle();
		assertEquals("2", texts(card).get(2));

		// The assertion expects the result callback, whatever its code, to leave exactly one new
		// load pending.
		fragment().onActivityResult(111, 0, null);
		assertEquals(1, background.size());
	}

	@Test
	public void themeAndRefreshIconFollowTheAppConfig() {
		// DARK gives the dark title colour, and against the yellow bar the refresh icon is the
		// black one.
		app.configManager.config.PrimaryBgColor = "DARK";
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		open();
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		ActionMenuItemView refresh = (ActionMenuItemView) find(activity.getWindow().getDecorView(), "Refresh");
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getItemData().getIcon()).getCreatedFromResId());
	}
}
