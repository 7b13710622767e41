/*
 * Shows a forum module's statistics as rows in one card, with an empty view and a progress bar
 * around it. Once the activity exists, the fragment reads the module id from its arguments, looks
 * up the module and starts a LoadStatisticsTask. The task loads forum info if the module lacks it,
 * then fetches statistics, and turns each non-null count into a formatted label and value row. The
 * refresh menu item and request code 111 start new loads. A config PrimaryBgColor of exactly
 * "DARK" selects dark layouts and title colors; any other value selects light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.model.StatisticEntry;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumDataManager.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.megaapps.trending.in.social.media.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate from the activity's application context; onCreateView and every theme check
	 * read its config, so onCreate must run first.
	 */
	protected ApplicationContext appContext;
	/**
	 * Zero when the arguments hold no "ARG_MODULE_ID" key.
	 */
	protected long moduleId;
	private ForumModule moduleData;
	private CardViewNative statsCard;
	private TextView emptyView;
	/**
	 * Latest started load; refresh reads its status so it does not start a second load while one
	 * runs.
	 */
	private LoadStatisticsTask loadTask;

	/**
	 * c() iterates statistics, so the list must be assigned before c() runs; a null list throws
	 * NullPointerException.
	 */
	public final class StatisticsCard extends a_2 {
		List<StatisticEntry> statistics;

	    public StatisticsCard(Context context) {
	        super(context);
	    }
	
	    /**
	     * Builds the header and sets its A field to the localized statistics title, which the
	     * header's binder shows as title text.
	     */
	    @Override
	    protected final it.gmariotti.cardslib.library.a.i a() {
	        // Create a CardHeader
			final StatisticsCardHeader currentCardHeader = new StatisticsCardHeader(v);

	        currentCardHeader.A = getString(R.string.statistics);
	        // Add Header to card
	        return currentCardHeader;
	    }
	    @Override
	    protected final void b() {
	    	a(false);
	    }
	    
		/**
		 * Replaced with a new list on every c() call, so rows never pile up across rebuilds.
		 */
		private List<c_2> cardItems;
		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;
			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			/**
			 * With a null or empty imageUrl the icon is hidden. Otherwise a new controller loads
			 * the URI with animation autoplay off and reuses the old controller. Any exception
			 * while parsing or building is logged, and the icon is left as it was.
			 */
			@Override
			public final void a(View view) {
				if (view != null) {
			        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);             
			        if (imageView!=null ) {
			        	if (TextUtils.isEmpty(imageUrl)) {
			        		imageView.setVisibility(View.GONE);
			        	} else {
							try {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController())
										.build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
			        	}
			        }
			        
			        TextView textView = (TextView) view.findViewById(R.id.card_header_title);
			        if (textView!=null) {
			        	textView.setText(A);
			        	// The match is exact and case-sensitive, so "dark" picks the light title
			        	// color.
			        	if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			        		textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
			        }
				}
			}
		}
		
	    /**
	     * Makes one row per entry, in list order, each with the same list icon.
	     */
	    @Override
	    protected final List<c_2> c() {
	    	cardItems = new ArrayList<c_2>();
			for (StatisticEntry se : statistics) {
		    	StatisticsRow statisticsRow = new StatisticsRow(this);
		    	statisticsRow.label = se.label;
		    	statisticsRow.value = se.value;
		    	statisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
		    	cardItems.add(statisticsRow);
			}
	        return cardItems;
	    }
	    
	    /**
	     * Row layout follows the same theme test as the header title.
	     */
	    @Override
	    public final int d() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
	    }
	    
		/**
		 * Binds a row. Values longer than 20 characters show their first 19 plus "...": a
		 * 25-character value appears as 22 characters, while one of exactly 20 appears whole.
		 */
		@Override
		public final View a(c_2 row, View convertView) {
			TextView label = (TextView)convertView.findViewById(R.id.row_label);
			TextView value = (TextView)convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

			final StatisticsRow statisticsRow = (StatisticsRow)row;
			label.setText(statisticsRow.label);
			// Long values are shortened to keep the row on one line
			if (statisticsRow.value.length() > 20)
				value.setText(statisticsRow.value.substring(0, 19)+"...");
			else
				value.setText(statisticsRow.value);
					
			icon.setImageResource(statisticsRow.iconRes);
			// Every row icon gets the same fixed, partly transparent tint (alpha 200 of 255).
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return convertView;
		}
		
		public final class StatisticsRow extends a_3 {
			  public String label;
			  public String value;
			  public int iconRes;
		
			  public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// Tapping a row shows its stored value as a long toast, untruncated, so a value
				// cut in the row can be read in full.
				a(new d_2() {
					@Override
					public final void a(c_2 card) {
						StatisticsRow row = (StatisticsRow) card;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}	
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		// Inflated with a null root, so the view is not attached to container here.
 		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	// Load options
		// A missing arguments bundle throws here; a missing key yields module id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// loadStatistics reads moduleData.forumInfo to decide whether forum info must be loaded
		// first.
		moduleData = appContext.forumManager.getModule(moduleId);

        // This is card with composite view
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
    	
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws IllegalArgumentException for an unrecognized string; that is
		// logged, and the item keeps the icon from the menu resource.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			// A white contrast color for the action bar background selects the white refresh icon;
			// any other selects the black one.
			if (ColorUtils.getContrastColor(color) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new load starts only when none exists or the last one has finished; a tap
				// during a load is ignored.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
					loadTask = new LoadStatisticsTask();
					loadTask.execute();
				}
				break;
			default:
				break;
		}
		// Returns the superclass result, so this handler does not itself mark the item consumed.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Starts a new load without checking whether one is running; loadTask then refers to the
		// newest.
		if (requestCode == 111)
		{
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}
	
	/**
	 * Hides the bar once its fade-out animation ends, removing it from layout.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

    	@Override
		public void onAnimationEnd(Animation animation) {
    		this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
		@Override
		public void onAnimationStart(Animation animation) { }
	}

	private final class LoadStatisticsTask extends BackgroundTask {
		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> svcResult = (ServiceResult<ForumStatistics>)result;
			// A fragment that is no longer added cannot call getString without
			// IllegalStateException, so late results are dropped.
			if (!isAdded())
				return;
			
			if (svcResult != null && svcResult.success && svcResult.data != null) {
		    	// Uses the default locale's grouping, e.g. 1234567 shows as "1,234,567" in an
		    	// English locale.
		    	DecimalFormat fmt = new DecimalFormat();
				List<StatisticEntry> statistics = new ArrayList<StatisticEntry>();
				// Rows follow a fixed order: threads, posts, members, active members, online,
				// guests. A null count adds no row.
				if (svcResult.data.totalThreads != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_threads);
					entry.value = fmt.format(svcResult.data.totalThreads);
					statistics.add(entry);
				}
				if (svcResult.data.totalPosts != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_posts);
					entry.value = fmt.format(svcResult.data.totalPosts);
					statistics.add(entry);
				}
				if (svcResult.data.totalMembers != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_members);
					entry.value = fmt.format(svcResult.data.totalMembers);
					statistics.add(entry);
				}
				if (svcResult.data.activeMembers != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.active_members);
					entry.value = fmt.format(svcResult.data.activeMembers);
					statistics.add(entry);
				}
				if (svcResult.data.totalOnline != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.total_online);
					entry.value = fmt.format(svcResult.data.totalOnline);
					statistics.add(entry);
				}
				if (svcResult.data.guestOnline != null) {
					StatisticEntry entry = new StatisticEntry();
					entry.label = getString(R.string.guest_online);
					entry.value = fmt.format(svcResult.data.guestOnline);
					statistics.add(entry);
				}
				// Each result builds a new card. The first goes through setCard and later ones
				// through statsCard.a.
				if (statistics.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.statistics = statistics;
					card.w();
					if (statsCard.getCard() == null)
						statsCard.setCard(card);
					else
						statsCard.a(card);
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// A null result, a failure or missing data all show the empty view; a toast
				// appears only for a non-empty message.
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
				if (svcResult != null && svcResult.message != null && svcResult.message.length() > 0) {
					Toast.makeText(getActivity(), svcResult.message, Toast.LENGTH_LONG).show();
				}
			}
			
			// Runs on every outcome; without a view the bar stays as it is.
			try {
	    		if (getView() != null) {
	    			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(anim);
	    		}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() { }
		
		@Override
		protected final void onPreExecute() {
			try {
    			// If getView returns null the NullPointerException is caught and logged, and no
    			// bar is shown.
    			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
    			progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		
		/**
		 * Any exception from either call is logged, and null is returned. onPostExecute treats
		 * null as a failure with no message.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
	    		if (moduleData.forumInfo == null) {
	    			appContext.forumManager.loadForumInfo(moduleId);
	    		}
	    		result = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			
			return result;
		}
	}
}
