/*
 * Every screen class here extends this, so the colour is applied in each onCreate right after
 * super.onCreate has set up the support action bar.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ErrorLogger;

/**
 * Gives each screen's action bar the app config's ActionBarBgColor; an unparsable colour is logged
 * and the theme's colour stays.
 */
public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String color = ((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor;
			// Color.parseColor throws on text it can't read, and a theme without an action bar
			// makes getSupportActionBar return null; both cases land in the catch.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
