package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

/** A screen outside this code; the manifest gives its title. */
public class ForumConversationActivity extends BaseActivity {
}
