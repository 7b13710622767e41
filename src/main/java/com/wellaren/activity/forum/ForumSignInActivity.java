/*
 * On a tap both fields are checked, then the module is looked up by the intent's id. The pair is
 * stored under that module's id and also set as the forum manager's single login pair, which all
 * modules share. RESULT_OK with finish hands control back to MainActivity, whose request 3 refresh
 * signs in.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.megaapps.trending.in.social.media.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

/**
 * Takes a user name and a password, stores them for the module in ARG_MODULE_ID and sets them on
 * the forum manager; the caller's reload signs in with them.
 */
public class ForumSignInActivity extends BaseActivity {
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fields are checked, so each empty one shows its error.
				if (isEmpty(username) | isEmpty(password))
					return;
				ApplicationContext appContext = (ApplicationContext) getApplicationContext();
				// The intent must carry a configured module's id; without the extra the id is 0,
				// and getModule returns null when no module matches.
				ForumModule module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
				String user = username.getText().toString();
				String pass = password.getText().toString();
				appContext.credentialStore.setUsername(module, user);
				appContext.credentialStore.setPassword(module, pass);
				appContext.forumManager.setCredentials(user, pass);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Only an empty field counts as missing; a field of spaces passes.
	 */
	private boolean isEmpty(EditText field) {
		if (field.length() > 0)
			return false;
		field.setError(getString(R.string.required));
		return true;
	}
}
