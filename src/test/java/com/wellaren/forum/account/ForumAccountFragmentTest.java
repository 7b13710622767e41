package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.megaapps.trending.in.social.media.R;
import com.wellaren.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ForumAccountFragmentTest extends ForumTestBase {

	@Before
	public void runTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void mainShowsDrawerAndAccountScreenOfFirstModule() {
		MainActivity main = startMain();
		assertEquals("Forum", ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getItem(0));
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(fragment instanceof ForumAccountFragment);
		assertEquals(1, fragment.getArguments().getLong("ARG_MODULE_ID"));
	}

	@Test
	public void openingLoadsConfigThenSignsInWithStoredCredentials() {
		app.credentialStore.setUsername(module, "alice");
		app.credentialStore.setPassword(module, "secret");
		MainActivity main = startMain();
		assertNotNull(module.config);
		assertEquals("alice", module.user.userName);
		assertEquals(View.VISIBLE, main.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.card_forum).getVisibility());
	}

	@Test
	public void signedOutAccountCardOffersSignInAndSignUp() {
		MainActivity main = startMain();
		assertEquals(asList("Account", "Sign in", "Sign up"), texts(main.findViewById(R.id.card_account)));
		ImageView avatar = (ImageView) main.findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void forumCardShowsPeopleOnlyWhenAllowed() {
		MainActivity main = startMain();
		assertEquals(asList("Forum", "People", "Statistics"), texts(main.findViewById(R.id.card_forum)));
	}
}
