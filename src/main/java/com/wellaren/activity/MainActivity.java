/*
 * Builds the module drawer from the config's module list and keeps the id of the module on
 * display. Each drawer tap or sign-in result calls refreshDrawer, which redraws every title and
 * swaps in a fresh account fragment for that id. The list is the same object ForumDataManager
 * holds, so a user it signs in or out shows up in the titles at the next refresh.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.megaapps.trending.in.social.media.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer lists the app's modules, and the selected module's account screen fills
 * the content.
 */
public class MainActivity extends BaseActivity {
	private List<ForumModule> modules;
	private ListView drawerList;
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		modules = ((ApplicationContext) getApplicationContext()).configManager.config.modules;
		// The config must list at least one module, or get(0) throws; the first one is shown at
		// launch.
		moduleId = modules.get(0).id;
		drawerList = (ListView) findViewById(R.id.drawer_list);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match list indexes because refreshDrawer builds the adapter from
				// modules in the same order.
				moduleId = modules.get(position).id;
				((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
				refreshDrawer();
			}
		});
		refreshDrawer();
	}

	/** Rebuilds the drawer from the modules' state and reopens the current module's account screen. */
	public void refreshDrawer() {
		List<String> titles = new ArrayList<String>();
		// A signed-in module reads e.g. "Forum (alice)".
		for (ForumModule module : modules)
			titles.add(module.isSignedIn() ? module.title + " (" + module.user.userName + ")" : module.title);
		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));

		ForumAccountFragment fragment = new ForumAccountFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(args);
		// replace drops the previous fragment, and commit runs the swap later on the main thread.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: ForumSignInActivity stored new credentials, which the reload signs in with.
		if (requestCode == 3 && resultCode == RESULT_OK)
			refreshDrawer();
	}
}
