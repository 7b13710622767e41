/*
 * Has no layout of its own: the fragment goes straight into android.R.id.content and receives all
 * of the intent's extras.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Hosts ForumStatisticsFragment for the module in the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment, so adding another would
		// stack two.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
