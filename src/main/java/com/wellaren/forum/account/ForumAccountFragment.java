/*
 * Shows a forum module's account screen as two list cards. The account card offers sign-in and
 * sign-up, or messages, conversations, profile and sign-out, depending on sign-in state. The forum
 * card offers people and statistics. onActivityCreated looks up the ForumModule by the argument
 * id, hides both cards and starts a LoadTask. That task loads the module config if missing and
 * signs in with stored credentials when no user is set. It then builds fresh adapters from the
 * module's current state, shows the cards, rebuilds the options menu so search visibility follows
 * the loaded state, and fades out the progress bar. Tapping a row starts the matching activity
 * with ARG_MODULE_ID. Sign-out clears the user and stored credentials, then runs a SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.megaapps.trending.in.social.media.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener: a submitted query is sent to ForumSearchActivity instead of
 * being handled in place, and every other search callback keeps SearchView's default behaviour.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener{

    /**
     * Set in onCreate, so every later callback assumes onCreate has already run. The cast fails
     * with ClassCastException if the application class is not ApplicationContext.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the fragment arguments and passed as ARG_MODULE_ID to every activity this screen
     * starts and to every forumManager call.
     */
    protected long moduleId;
    /**
     * The module object shared by the adapters, the options menu and both tasks. The sign-out
     * handler mutates it by setting its user to null, and the adapters read it only when they are
     * built.
     */
    private ForumModule account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching
     * the search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Holds the most recent load. The refresh action checks its status so that two loads do not
     * overlap.
     */
    private LoadTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the refresh and search items
        // never appear.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The match is exact and case-sensitive: only "DARK" selects the dark layout, and any
        // other value (such as "dark" or "LIGHT") falls through to the light one. The same test
        // picks the row layouts and header colours further down.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so a missing argument silently looks up
        // module id 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getModule(moduleId);

        // The lookup goes through the activity's view tree, which by this point contains the view
        // returned from onCreateView.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until LoadTask.onPostExecute gives them adapters and makes them
        // visible, so no card is shown from stale state.
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // A new load starts every time the host activity is created, including after recreation.
        loadTask = new LoadTask();
        loadTask.execute();			

    }
	
	@Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
       super.onCreateOptionsMenu(menu, inflater);
       inflater.inflate(R.menu.forum_browse_option_menu, menu);
		
		// Any exception in the menu setup, including a bad colour string, is logged and the
		// remaining setup steps are skipped.
		try
        {
	      MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	      searchItem = menu.findItem(R.id.menu_search);
	
	      // SearchView
	      if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity)
	      {
		      // Search is shown only when guest search is enabled or the user is signed in, and
		      // only inside MainActivity. Every other case hides it at the else branch.
		      searchItem.setVisible(true);
		      searchView = (SearchView) searchItem.getActionView();
		      try
		      {
		      	searchView.setIconifiedByDefault(true);
				searchView.setQueryHint(getString(R.string.search_hint));

				// Give the SearchView the search info
				SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
				// If the search service is unavailable, the searchable info is skipped, but the
				// query and close listeners are still attached below.
				if (searchManager != null)
				{
					SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
					searchView.setSearchableInfo(info);
				}
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);
			} catch (Exception e)
			{
				ErrorLogger.log(e);
			}

			// Color.parseColor throws IllegalArgumentException on a malformed value, which the
			// outer catch logs. When the contrast colour for the action bar background is white,
			// the white icons are used; any other result picks the black ones.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
				searchItem.setIcon(R.drawable.ic_search_white_24dp);
			} else
			{
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
				searchItem.setIcon(R.drawable.ic_search_black_24dp);
			}
	      } else
	      {
	      	searchItem.setVisible(false);
	      }
		} catch (Exception e)
		{
			ErrorLogger.log(e);
		}
    }
		
	 @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
            	// A tap while a load is still running is ignored. A new task is created only when
            	// there is none yet or the last one has finished.
            	if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
            	{
            	    loadTask = new LoadTask();
            	    loadTask.execute();			
            	}	
            // The refresh case has no break, so it continues into default and breaks there. Both
            // paths return the superclass result.
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Unlike the refresh action, this starts a new load without checking whether the previous
		// one is still running.
		if (requestCode == 111)
		{
			loadTask = new LoadTask();
			loadTask.execute();
		}
	}
	
	@Override
    public final boolean onClose() {
       
        // Returning false keeps SearchView's default close behaviour of clearing the text and
        // collapsing.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The search screen receives both the module id and the raw query. Returning true tells
        // SearchView the submit was handled, so it does not fire its own search intent.
        Intent viewIntent = new Intent(appContext, ForumSearchActivity.class);
        viewIntent.putExtra("ARG_MODULE_ID", moduleId);
        viewIntent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(viewIntent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling; nothing is
        // filtered as the user types.
        return false;
     
    }
	
	/**
	 * Builds the account card from the module's state at the moment it is built. LoadTask creates
	 * a new instance after each load, so sign-in changes appear only after a reload.
	 */
	public final class AccountCardAdapter extends a_2 {

		private List<c_2> items;

		public AccountCardAdapter(Context context) {
			super(context);
		}


		@Override
	    protected final it.gmariotti.cardslib.library.a.i a()
	    {
			AccountHeaderCard header = new AccountHeaderCard(v);
			// A signed-in user with an empty username gets the generic "account" label, and
			// iconUrl stays null, so the header falls back to the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)){
				header.A = account.user.userName;
                header.iconUrl = account.user.avatarUrl;
			}
			else{
				header.A = getString(R.string.account);
			}

			return header;
		}
		
		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			// Rows are added in a fixed order: sign-in, sign-up, messages, conversations, profile,
			// sign-out. For example, a signed-out module whose signUpEnabled is "1" gets two rows.
			// A signed-in module with messages enabled and conversations disabled gets messages,
			// profile and sign-out, which is three rows.
			items = new ArrayList<c_2>();
			
			if (!account.isSignedIn()){
				AccountMenuItem signInItem = new AccountMenuItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.action = "SIGNIN";	
				signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signInItem);
			}	
			
			// Sign-up is offered only when the forum config enables it
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")){
				// Reached only when the config is loaded and signUpEnabled is exactly "1". A null
				// config, a null flag or any other value such as "0" or "true" hides this row.
				AccountMenuItem signUpItem = new AccountMenuItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";	
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUpItem);
			}	
			
			if (account.isSignedIn() && account.isMessageEnabled()){
				AccountMenuItem messagesItem = new AccountMenuItem(this);
				messagesItem.label = getString(R.string.messages);
				messagesItem.action = "MESSAGE";	
				messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(messagesItem);
			}	
			
			if (account.isSignedIn() && account.isConversationEnabled()){
				AccountMenuItem conversationsItem = new AccountMenuItem(this);
				conversationsItem.label = getString(R.string.conversations);
				conversationsItem.action = "CONVERSATION";	
				conversationsItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversationsItem);
			}	
			
			if (account.isSignedIn()){
				AccountMenuItem profileItem = new AccountMenuItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";	
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}
			
			if (account.isSignedIn()){
				AccountMenuItem signOutItem = new AccountMenuItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.action = "SIGNOUT";	
				signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signOutItem);
			}	

			return items;
		}
		
		@Override
		public final View a(c_2 cardChild, View view) {

			// Each row layout must contain row_label, row_value and icon views; a missing one
			// makes the setText or setImageResource call below throw.
			TextView leftView = (TextView) view.findViewById(R.id.row_label);
			TextView rightView = (TextView) view.findViewById(R.id.row_value);
			
			ImageView icon=(ImageView) view.findViewById(R.id.icon);

			AccountMenuItem menuItem = (AccountMenuItem) cardChild;

			leftView.setText(menuItem.label);
			rightView.setText(menuItem.value);
			icon.setImageResource(menuItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return view;
		}
		
		@Override
		public final int d() {
			// Row layouts follow the same exact "DARK" test as the fragment layout, so rows and
			// screen always share a theme.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else 
				return R.layout.forum_account_cardwithlist_item_light;
		}
		
		/**
		 * Header for the account card. iconUrl is set only for a signed-in user with a non-empty
		 * username; otherwise it stays null.
		 */
		public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

				public AccountHeaderCard(Context context) {
					super(context, R.layout.forum_account_cardwithlist_header_main);
				}

				@Override
				public final void a(View view) {
					// The view and each child are checked for null, so a header layout that lacks
					// the icon or the title simply skips that part.
					if (view != null)
					{
						SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
						if (iconView != null)
						{
							 try {
								 // A null or empty URL loads the bundled default avatar that
								 // matches the theme; any other value is parsed as a URI and
								 // loaded by Fresco. Passing the old controller lets Fresco reuse
								 // it instead of building a new hierarchy on each rebind.
								 if (TextUtils.isEmpty(iconUrl)){
                                     if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                                     {
                                         iconView.setController(Fresco.newDraweeControllerBuilder()
                                                 .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                                 .setAutoPlayAnimations(false)
                                                 .setOldController(iconView.getController())
                                                 .build());
                                     }
                                     else
                                     {
                                         iconView.setController(Fresco.newDraweeControllerBuilder()
                                                 .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                                 .setAutoPlayAnimations(false)
                                                 .setOldController(iconView.getController())
                                                 .build());
                                     }
                                 }
								 else
                                 {
                                     iconView.setController(Fresco.newDraweeControllerBuilder()
                                             .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                             .setAutoPlayAnimations(false)
                                             .setOldController(iconView.getController())
                                             .build());
                                 }
                             } catch (Exception ex)
                             {
                                 // A failure to build the image request is only logged; the title
                                 // below is still set.
                                 ErrorLogger.log(ex);
                             }
						}

						TextView title = (TextView) view.findViewById(R.id.card_header_title);
						if (title != null)
						{
							title.setText(A);

							// The title colour follows the same "DARK" test, so the header text
							// matches the row theme.
							if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
								title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							else 
								title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}	
				}
			}
		
		/**
		 * A row holding a label, an icon and an action string. The constructor registers a click
		 * handler that dispatches on that string.
		 */
		public final class AccountMenuItem extends a_3 {

			public String label;
			public String value;
			public int iconRes;
			public String action;
						
	        public AccountMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
	            super(parentCard);

	            a(new d_2() {
	                @Override
	                public final void a(c_2 cardChild) {
	                	// Actions are compared with exact, case-sensitive equals on a non-null
	                	// action, and an action matching no branch does nothing. Each branch that
	                	// opens a screen passes the module id.
	                	AccountMenuItem accountMenuItem = (AccountMenuItem) cardChild;
	                	
	                	if (accountMenuItem.action.equals("MESSAGE"))
	                	{
	                		Intent intent= new Intent(appContext, ForumMessageActivity.class);
	                		intent.putExtra("ARG_MODULE_ID", moduleId);
	                		appContext.startActivity(intent);
	                	}
	                	else if (accountMenuItem.action.equals("CONVERSATION"))
	                	{
	                		Intent intent = new Intent(appContext, ForumConversationActivity.class);
	                		intent.putExtra("ARG_MODULE_ID", moduleId);
	                		appContext.startActivity(intent);
	                	}	
	                	else if (accountMenuItem.action.equals("SETTINGS"))
	                	{
	                		Intent intent = new Intent(appContext, ForumSettingsActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	appContext.startActivity(intent);
	                	}	
	                	else if (accountMenuItem.action.equals("PEOPLE"))
	                	{
	                		Intent intent= new Intent(appContext, ForumPeopleActivity.class);
	                		intent.putExtra("ARG_MODULE_ID", moduleId);
	                		appContext.startActivity(intent);
	                	}	
	                	else if (accountMenuItem.action.equals("PROFILE"))
	                	{
	                		// Sign-in is checked again at tap time, because a row built while
	                		// signed in can still be tapped after sign-out has cleared the user.
	                		// If the check fails, the tap does nothing and the cleared user is
	                		// never read.
	                		if (account.isSignedIn())
	                		{
	                			Intent intent = new Intent(appContext, ForumProfileActivity.class);
			                    intent.putExtra("ARG_MODULE_ID", moduleId);
	                			intent.putExtra("ARG_USER_NAME", account.user.userName);
	                			intent.putExtra("ARG_USER_ID", account.user.userId);
			                    appContext.startActivity(intent);
	                		}
	                	}	
	                	else if (accountMenuItem.action.equals("SIGNIN"))
	                	{
	                		Intent intent= new Intent(appContext, ForumSignInActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	// Sign-in and sign-up are started through the host activity rather
		                	// than this fragment, so their results are delivered to the activity's
		                	// onActivityResult.
		                	getActivity().startActivityForResult(intent, 3);
	                	}	
	                	else if (accountMenuItem.action.equals("SIGNUP"))
	                	{
	                		Intent intent= new Intent(appContext, ForumSignUpActivity.class);
		                	intent.putExtra("ARG_MODULE_ID", moduleId);
		                	getActivity().startActivityForResult(intent, 7);
	                	}	
	                	else if (accountMenuItem.action.equals("SIGNOUT"))
	                	{
							// The sign-out runs only after a yes/no confirmation. The "no" button
							// has a null listener, so it just dismisses the dialog.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setIcon(android.R.drawable.ic_dialog_alert);
							builder.setMessage(getString(R.string.sign_out_prompt));
							builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int whichButton) {
									// Sign-out clears the in-memory user and the stored username
									// and password before the server call starts, so later code
									// already sees the account as signed out. The drawer refresh
									// runs right away when MainActivity hosts this fragment and
									// does not wait for SignOutTask.
									account.user = null;
									appContext.credentialStore.setUsername(account, null);
									appContext.credentialStore.setPassword(account, null);
									new SignOutTask().execute();	
									if (getActivity() instanceof MainActivity)
										((MainActivity) getActivity()).refreshDrawer();
								}
							});
							builder.setNegativeButton(getString(R.string.no), null);
							builder.show();
	                	}	
	                }
	            });
	        }
		}
			
	}
	
	/**
	 * Builds the forum-wide card. Like the account card, it is rebuilt after every load.
	 */
	public final class ForumCardAdapter extends a_2 {

		private List<c_2> items;

		public ForumCardAdapter(Context context) {
			super(context);
		}


		@Override
	    protected final it.gmariotti.cardslib.library.a.i a()
	    {
			ForumHeaderCard header = new ForumHeaderCard(v);
			// No iconUrl is assigned here, so this header's icon view is always hidden.
			header.A = getString(R.string.forum);

			return header;
		}
		
		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c_2> c() {
			items = new ArrayList<c_2>();
			
			// People list needs the forum config and is open to guests only when the config allows it
			if (account.config != null && !account.isPeopleDisabled()
					&& (account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1")
					|| account.isSignedIn())){
				// Example: with the config loaded, people not disabled and guestPeopleEnabled "1",
				// a signed-out user sees this row. With "0" the same user does not, while a
				// signed-in user does. A null config hides it in every case.
				ForumMenuItem peopleItem = new ForumMenuItem(this);
				peopleItem.label = getString(R.string.people);
				peopleItem.action = "PEOPLE";	
				peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(peopleItem);
			}	
			
            // Statistics is added unconditionally, so this card always has one or two rows.
            ForumMenuItem statisticsItem = new ForumMenuItem(this);
            statisticsItem.label = getString(R.string.statistics);
            statisticsItem.action = "STATISTICS";	
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);
	
			return items;
		}
		
		@Override
		public final View a(c_2 cardChild, View view) {

			TextView leftView = (TextView) view.findViewById(R.id.row_label);
			TextView rightView = (TextView) view.findViewById(R.id.row_value);

			ImageView icon=(ImageView) view.findViewById(R.id.icon);

			ForumMenuItem menuItem = (ForumMenuItem) cardChild;

			leftView.setText(menuItem.label);
			rightView.setText(menuItem.value);
			icon.setImageResource(menuItem.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return view;
		}
		
		@Override
		public final int d() {
		    // Uses the same theme test as the account rows, so both cards look alike.
		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			    return R.layout.forum_account_cardwithlist_item_dark;
		    else 
                return R.layout.forum_account_cardwithlist_item_light;
		}
		
		public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            /**
             * Unlike the account header, an empty icon URL hides the icon view here instead of
             * showing a default avatar.
             */
            public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null)
				{
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null)
					{
						 try {
                            if (TextUtils.isEmpty(iconUrl))
                            {
                            iconView.setVisibility(View.GONE);
                            } else {
                                iconView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(iconView.getController())
                                        .build());
                            }
                        } catch (Exception ex)
                        {
                            ErrorLogger.log(ex);
                        }
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						title.setText(A);

						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else 
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}	
			}
		}
		
		public final class ForumMenuItem extends a_3 {

			public String label;
            public String value;
            public int iconRes;
			public String action;

	        public ForumMenuItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
	            super(parentCard);

	            a(new d_2() {
	                @Override
	                public final void a(c_2 cardChild) {
	                	// Only STATISTICS and PEOPLE are handled here; any other action string is
	                	// ignored.
	                	ForumMenuItem forumMenuItem = (ForumMenuItem) cardChild;
	                	
	                	if (forumMenuItem.action.equals("STATISTICS"))
                		{
	                		Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
	                		intent.putExtra("ARG_MODULE_ID", moduleId);
	                    	appContext.startActivity(intent);
                		}	
	                	else if (forumMenuItem.action.equals("PEOPLE"))
	                	{
	                		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
	                		intent.putExtra("ARG_MODULE_ID", moduleId);
	                		appContext.startActivity(intent);
	                	}	
	                }
	            });
	        }
		}
			
	}

    /**
     * Loads config and sign-in state, then rebuilds the UI. onPostExecute does not read the
     * Boolean returned by loadAccount, so the cards are rebuilt from whatever state the module
     * reached even when loading failed.
     */
    private final class LoadTask extends BackgroundTask {


        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached by the time the load ends; in that case no view
            // or resource is touched.
            if (isAdded()) {
                AccountCardAdapter accountAdapter = new AccountCardAdapter(appContext);
                accountAdapter.w();

                // The first load installs each adapter with setCard; later loads go through the
                // other call on the card view that already holds one.
                if (accountCard.getCard() == null)
                	accountCard.setCard(accountAdapter);
                else
                	accountCard.a(accountAdapter);
                accountCard.setVisibility(View.VISIBLE);
                
                ForumCardAdapter forumAdapter = new ForumCardAdapter(appContext);
                forumAdapter.w();

                if (forumCard.getCard() == null)
                	forumCard.setCard(forumAdapter);
                else
                	forumCard.a(forumAdapter);
                forumCard.setVisibility(View.VISIBLE);

                // The menu was made before this load ended: make it again, so search follows the
                // loaded config and sign-in state.
                getActivity().supportInvalidateOptionsMenu();

                try {
                    // If the view is already gone, the method stops before the progress animation;
                    // the cards above have been updated by then.
                    if (getView() == null)
                        return;
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The progress bar is hidden only when the fade-out finishes, through
                    // HideProgressListener, not when the animation starts.
                    anim.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(anim);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final Object doInBackground() {
            // Returns loadAccount's Boolean as the task result.
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {
            //do nothing
        }

		private Boolean loadAccount()
    	{
    		try
    		{
    			// The config is fetched only once per module object. A reload after it is set
    			// skips straight to the sign-in check.
    			if (account.config == null)
    			{
    				appContext.forumManager.loadConfig(moduleId);
    			}
    		
    			// Sign-in is attempted only while no user is set, so a module that is already
    			// signed in makes no signIn call on refresh.
    			if (account.user == null)
    			{
	    			// Stored credentials are copied into forumManager only when it holds none.
	    			// After a sign-out both places have been cleared, so this step passes nulls.
	    			if (!appContext.forumManager.hasCredentials())
	    			{
	    				String loginUsername = appContext.credentialStore.getUsername(account);
                        String loginPassword = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.setCredentials(loginUsername, loginPassword);
	    			}
	    			
	    			appContext.forumManager.signIn(moduleId);
    			}
    			return true;
    		}
    		catch (Exception ex)
    		{
    			// Any failure in config loading or sign-in is logged and reported as false, which
    			// onPostExecute does not check.
    			ErrorLogger.log(ex);
    			return false;
    		}
    	}

        @Override
        protected final void onPreExecute() {
            try {
                // If the view does not exist yet, the lookup throws; the exception is logged and
                // the load still proceeds.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

	/**
	 * Holds the progress bar passed in and hides it when the fade-out ends; the start and repeat
	 * callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar pb;

		public HideProgressListener(ProgressBar pb) {
			this.pb = pb;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			pb.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

	}
	
	/**
	 * Finishes a sign-out whose local state was already cleared by the dialog handler. The signOut
	 * result is stored in signedOut, and onPostExecute does no UI work after its isAdded check.
	 */
	private final class SignOutTask extends BackgroundTask {

        private boolean signedOut;

        SignOutTask() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (!isAdded())
                    return;
                
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
        	// forumManager's login fields are cleared whatever signOut returned, so the next
        	// LoadTask reads credentials from credentialStore, which the dialog handler has
        	// already emptied.
        	signedOut = appContext.forumManager.signOut(moduleId);
        	appContext.forumManager.loginUsername = null;
        	appContext.forumManager.loginPassword = null;
        	return null;
        }

        @Override
        protected final void onCancelled() {
            //do nothing
        }

        @Override
        protected final void onPreExecute() {
            //do nothing
        }
    }	

}
