/*
 * Keeps a home-screen widget in step with the app's media player and its recent-activity feed.
 * Taps on the widget's buttons arrive as start commands carrying one of the private actions, and
 * onStartCommand routes them to player controls, a feed refresh or a tab switch. Player events
 * come back through the observer callbacks, and feed results come back through onDataReady or
 * onDataError. All changes are written into one shared RemoteViews and pushed for the whole
 * provider by updateAppWidget. A static count of pending loads rises when a loading display is
 * shown and falls as content or a player state arrives, and every tap is ignored while the count
 * is above two.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;
import com.zalralor.app_1273.Main;
import com.zalralor.app_1273.RecentActivity;
import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.streaming.MediaPlayerObserver;
import com.zalralor.streaming.MediaPlayerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MoroWidgetUpdateService extends AbstractService implements MediaPlayerObserver, OnDataReadyListener {

	public static final String TAG = MoroWidgetUpdateService.class.getName();
	/**
	 * The one set of views that every update edits and pushes; setup and
	 * buildRecentActivityContent create it with the music or feed-only layout depending on
	 * noMusic.
	 */
	private RemoteViews remoteViews;
	/**
	 * Names the provider, so each push updates every placed instance of this widget.
	 */
	private ComponentName thisWidget;
	
	private RecentActivityModel activityDataModel;
	/**
	 * Static, and looked up again through updateMediaStreamer before most uses, since the lookup
	 * can come back null.
	 */
	private static MediaPlayerService mediaPlayerService = null;
	
	/**
	 * Last state handled by handleStateChanged; a repeated report of the same state is compared
	 * against it and ignored.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;
	
	/**
	 * Distinct actions keep the service PendingIntents built in setup apart, even though all of
	 * them use request code 0.
	 */
	private static final String ACTION_PLAY = "com.zalralor.app_1273.ACTION_PLAY";
	private static final String ACTION_NEXT = "com.zalralor.app_1273.ACTION_NEXT";
	private static final String ACTION_PREV = "com.zalralor.app_1273.ACTION_PREV";
	private static final String ACTION_REFRESH = "com.zalralor.app_1273.ACTION_REFRESH";
	private static final String ACTION_OFFICIALACTIVITY = "com.zalralor.app_1273.ACTION_OFFICIALACTIVITY";
	private static final String ACTION_USERACTIVITY = "com.zalralor.app_1273.ACTION_USERACTIVITY";
	
	// Loading services flags
	private static String feedUrl = null;
	
	/**
	 * Pending-load count: raised by loadingRecentActivity and makeLoadingControls, lowered by
	 * stopLoading, which never takes it below zero.
	 */
	private static byte servicesLoading = 0;
	private static boolean noMusic = false;
	/**
	 * Chooses which list buildRecentActivityContent shows: the official list when true, the users
	 * list when false.
	 */
	private static boolean officialActivitySelected = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A new instance has both fields null, so setup runs on every creation.
		if (remoteViews == null	&& thisWidget == null) {
			thisWidget = new ComponentName(this, MoroWidgetProvider.class);
			firstTimeSetup();
		}
	}

	private boolean updateMediaStreamer() {
		mediaPlayerService = MoroWidgetProvider.getMediaStreamer(getApplicationContext());
		return mediaPlayerService!=null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent, as after the system restarts a sticky service, does nothing and keeps the
		// service running; an unknown or missing action rebuilds the whole widget through
		// firstTimeSetup.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				// With three or more loads pending the tap is dropped; for example, a count of 3
				// returns here without touching the player.
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				playButton();
			} else if (ACTION_NEXT.equals(action)) {
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				nextButton();
			} else if (ACTION_PREV.equals(action)) {
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				prevButton();
			} else if (ACTION_REFRESH.equals(action)) {
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				// Shows the loading row and pushes it first, then asks for fresh data; the rows
				// are rebuilt when onDataReady or onDataError answers.
				loadingRecentActivity(true);
				getRecentActivity();
			} else if (ACTION_OFFICIALACTIVITY.equals(action)) {
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				officialActivityButton();
			} else if (ACTION_USERACTIVITY.equals(action)) {
				if(servicesLoading > 2) {
					return Service.START_STICKY;
				}
				userActivityButton();
            } else {
                // Initialize the widget's appearance and button click listeners.
                firstTimeSetup();
            }
		}
        return Service.START_STICKY;
	}

	private void stopLoading() {
		// Keeps the byte from going negative when callbacks outnumber started loads.
		if(servicesLoading != 0)
			servicesLoading--;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops runnables still queued, so none of them touches the player after the reference is
		// cleared.
		handler.removeCallbacksAndMessages(null);
		mediaPlayerService = null;
		MediaPlayerService.unRegisterObserver(this);	
	}

    private void firstTimeSetup() {
    	// The configuration may not be loaded yet when the service starts, so it is fetched here,
    	// after the app context is set.
    	if(confMan==null) {
    		AppContext.set(getApplicationContext());
    		confMan = ConfigurationManager.getConfig(getApplicationContext());
    	}
        //check if the app has music at start
        noMusic = !confMan.hasSection(AppSections.MUSIC);
        
        
        // Feed-only layout: it has no player buttons and no observer, and the artist line shows
        // the app name.
        if(noMusic) {
        	remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
        	remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));
        } else {
        	// Music layout: the observer registered below keeps the controls and track text in
        	// line with the player from here on.
        	remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
	        // Register an observer listener on the player
	        MediaPlayerService.registerObserver(this);

	        // Initialize media streamer
	        updateMediaStreamer();
	        
	     // Open the main screen from the logo
			Intent homeIntent = new Intent(context, Main.class);
			PendingIntent homePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
			remoteViews.setOnClickPendingIntent(R.id.logo, homePendingIntent);
			
			// Starts with a loading title and spinner, which a later player state replaces; this
			// also raises the pending count.
			makeControlsForLoadingState(false);
			
	        // Attach an on-click listener to the play/pause button
	        Intent playIntent = new Intent();
	        playIntent.setAction(ACTION_PLAY);
	        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
	        remoteViews.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
	        remoteViews.setOnClickPendingIntent(R.id.pause_button, playPendingIntent);

	        // Attach an on-click listener to the prev button
	        Intent prevIntent = new Intent();
	        prevIntent.setAction(ACTION_PREV);	        
	        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);
	        remoteViews.setOnClickPendingIntent(R.id.prev_button, prevPendingIntent);
	        // Attach an on-click listener to the next button
	        Intent nextIntent = new Intent();
	        nextIntent.setAction(ACTION_NEXT);	        
	        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
	        remoteViews.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
        }
        
        // Attach official activity on click listener
        Intent officialActivityIntent = new Intent();
        officialActivityIntent.setAction(ACTION_OFFICIALACTIVITY);	        
        PendingIntent officialActivityPendingIntent = PendingIntent.getService(this, 0, officialActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.official_activity_button, officialActivityPendingIntent);
        
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, officialActivityText.length(),0);
        remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
        
        // Attach user activity on click listener
        Intent userActivityIntent = new Intent();
        userActivityIntent.setAction(ACTION_USERACTIVITY);	        
        PendingIntent userActivityPendingIntent = PendingIntent.getService(this, 0, userActivityIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.user_activity_button, userActivityPendingIntent);
        
        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, userActivityText.length(),0);
        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
        
        // Attach refresh on click listener
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(ACTION_REFRESH);	        
        PendingIntent refreshPendingIntent = PendingIntent.getService(this, 0, refreshIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshPendingIntent);
        
        // The user tab is selected by default and queues a build from the held model,
        // getRecentActivity fetches the feed, and the final push shows the assembled layout.
        userActivityButton();
        getRecentActivity();
        updateAppWidget();
    }
    
	
    private void getRecentActivity() {
    	if(feedUrl == null) {
    		if(confMan==null) {
	    		AppContext.set(getApplicationContext());
	    		confMan = ConfigurationManager.getConfig(getApplicationContext());
	    	}
    		// Read once from the configuration and kept in a static field for the life of the
    		// process.
    		feedUrl = confMan.getRecentActivityUrl();
		}
    	// Passes itself as the listener, so the answer comes back through onDataReady or an
    	// onDataError overload.
    	DataAccess.getInstance().getData(feedUrl, true, AppSections.RECENT_ACTIVITY, this, 60000L);
    }
    
    
    @SuppressWarnings("unchecked")
	private void buildRecentActivityContent(boolean refreshView) {
		// Each build ends one pending load, whether a tab switch, a refresh or setup started it.
		stopLoading();
		// Makes a layout that matches noMusic when none exists yet.
		if(remoteViews==null) {
			if(noMusic) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			} else {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			}
		}
		// Old rows are cleared first; with no model held, the list is left empty.
		remoteViews.removeAllViews(R.id.activity_wrapper);
        
    	String content = getString(R.string.error_msg_no_app_data);
    	String nickName = "";
    	if (activityDataModel!=null)  {
    		final ArrayList<HashMap<String, Object>> recentActivity;
        	if(officialActivitySelected) {
        		recentActivity = activityDataModel.getRecentActivity("official");
        	} else {
        		recentActivity = activityDataModel.getRecentActivity("users");
        	}
    		// Numbers rows from 1 and also serves as each row's PendingIntent request code, so
    		// under FLAG_UPDATE_CURRENT one row's click target does not replace another's.
    		int count = 1;
    		
    		for (HashMap<String, Object> row : recentActivity) {
    			HashMap<String, Object> associatedContent = (HashMap<String, Object>) row.get("associatedContent");
				final String iconUrl = (String)row.get("@1x");
				RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
				if(associatedContent!=null) {
					// Text choice: comments show the message, else the summary; other types show
					// detailText, else titleText, else summary. For example, a row with empty
					// detailText and a title of "New photo" shows "New photo".
					if(((String)row.get("type")).equals("comment")) {
						content = Utils.isEmpty((String)associatedContent.get("message"))			
						                  ? (String)row.get("summary")
						                  : (String)associatedContent.get("message");		
					} else {
						content = Utils.isEmpty((String)associatedContent.get("detailText"))			
		                          ? (String)row.get("titleText")
		                          : (String)associatedContent.get("detailText");
					    if(Utils.isEmpty(content)) {
					    	content = (String)row.get("summary");
					    }
					}
				} else {
					content = (String)row.get("summary");
				}
				remoteRowViews.setTextViewText(R.id.activity_content, content);
				remoteRowViews.setTextColor(R.id.activity_content, Color.WHITE);
				
				// With no creator, or an empty name, the nickname view keeps whatever the row
				// layout defines.
				HashMap<String, Object> creatorData = (HashMap<String, Object>)row.get("creator");
				if(creatorData!=null) {
					nickName = (String)creatorData.get("name");
				} else {
					nickName = "";
				}
				if(!Utils.isEmpty(nickName)) {
					remoteRowViews.setTextViewText(R.id.nickname, nickName);
					remoteRowViews.setTextColor(R.id.nickname, Color.WHITE);
					remoteRowViews.setViewVisibility(R.id.nickname, View.VISIBLE);
				}
				if(!Utils.isEmpty(iconUrl)) {					
					// The bitmap is applied by reflection through the ImageView method named here.
					remoteRowViews.setBitmap(R.id.activity_icon, "setImageBitmap", ImageAccess.getInstance().getImage(iconUrl, context));
					
				}
				// Rows with associated content open the screen resolved from their link; other
				// rows open the full recent-activity screen.
				if(associatedContent!=null) {
					Intent linkActivity = launchActivity((String)associatedContent.get("link"));
					PendingIntent contentPendingIntent = PendingIntent.getActivity(context, count, linkActivity, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, contentPendingIntent);	
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, contentPendingIntent);	
					
				} else {
					Intent activity = new Intent(context, RecentActivity.class);
					PendingIntent contentPendingIntent = PendingIntent.getActivity(context, count, activity, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, contentPendingIntent);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, contentPendingIntent);
				}
				remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
		        count++;
	    		// Stops after eight rows, because count reaches 9 once the eighth row is added.
	    		if(count == 9) {
	    			break;
	    		}
			}
		}
		if (refreshView) {
			updateAppWidget();
		}
	}
    
    
    private void updateAppWidget(){
		// Update the widgets via the service
		try {
			// A failure is only logged, so the widget keeps showing its last pushed state.
			AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, remoteViews);
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
		}
	}
	
	private void loadingRecentActivity(boolean refreshView) {
		// Counts as a pending load until the next buildRecentActivityContent calls stopLoading.
		servicesLoading++;
		remoteViews.removeAllViews(R.id.activity_wrapper);
        // A single row with loading text stands in for the whole list.
        RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);

		remoteRowViews.setTextViewText(R.id.activity_content,getString(R.string.loading));
		
		remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
		if (refreshView) {
			updateAppWidget();
		}
	}
    
    
	@Override
	public void onDataReady(Object data) {
		activityDataModel = (RecentActivityModel)data;
		if(activityDataModel != null) {
			// Cached to a file only when the cast gave a non-null model.
			FileSystemAccessor.getInstance().putObjectToFile(context,"recent_activity", activityDataModel);
		}
		// A fresh feed always opens on the user list and its tab, because buildRecentActivityContent
		// reads this flag.
		if (officialActivitySelected) {
			officialActivitySelected = false;
			userActivityButton();
		}
		// With music present, a stopped player is shown as paused along with its progress, so the
		// controls leave the loading look set during setup.
		if(!noMusic && updateMediaStreamer()) {
			if(!mediaPlayerService.isPlaying()) {
				handleStateChanged(MediaPlayerStates.PAUSED);
				handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
			}
		}
		buildRecentActivityContent(true);
	}


	@Override
	public void onDataError(Exception e, String section) {
		// On failure the list is still rebuilt from whatever model is held, which also ends the
		// pending load.
		Logger.loge(TAG, e.toString());
		buildRecentActivityContent(true);
	}


	@Override
	public void onDataError(Exception e) {
		// Same handling as the section-specific overload.
		Logger.loge(TAG, e.toString());
		buildRecentActivityContent(true);
	}

	
	private	void playButton(){
		// Nothing happens without a player or a network; otherwise the tap toggles according to
		// the player's current state.
		if (updateMediaStreamer() && Utils.isNetworkUp()) {
			if (mediaPlayerService.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}

	private void prevButton(){
		if (updateMediaStreamer() && Utils.isNetworkUp()) {
			// The track area shows loading until the player reports the new item through
			// handleStateChanged.
			makeControlsForLoadingState(true);
			mediaPlayerService.playPrevItem();
		}
	}
	
	private void nextButton(){
		if (updateMediaStreamer() && Utils.isNetworkUp()) {
			makeControlsForLoadingState(true);
			mediaPlayerService.playNextItem();
		}
	}
	
	private Runnable playMediaRunnable = new Runnable() {
		// Resumes a paused track; in any other state it starts streaming afresh.
		public void run() {
	        if(mediaPlayerService.getPlayerState()==MediaPlayerStates.PAUSED)
	        	mediaPlayerService.resume();
	        else
	        	mediaPlayerService.startStreaming();
		}
	};
	
	
	private Runnable pauseMediaRunnable = new Runnable() {
			public void run() {
				mediaPlayerService.pause();
			}
		};
		

	/**
	 * Switching tabs rebuilds from the held model without fetching again.
	 */
	private Runnable loadOfficialActivity = new Runnable() {
		public void run() {
			officialActivitySelected = true;
			buildRecentActivityContent(true);
		}
	};

	private Runnable loadUserActivity = new Runnable() {
		public void run() {
			officialActivitySelected  = false; 
			buildRecentActivityContent(true);
		}
	};
	
	
	private void pause() {
        // Shows the play button ahead of time, adds the spinner and pushes; the actual pause runs
        // later from the handler queue.
        makeControlsForPausedState(false);
		makeLoadingControls(true);
		handler.postDelayed(pauseMediaRunnable, 0);
	}
	
	
	private void play() {
        makeControlsForPlayingState(false);
        makeLoadingControls(true);
		handler.postDelayed(playMediaRunnable, 0);
	}
	
	private void updateTrackInfo(boolean reset, boolean showOnUI) {
		try {
			if (reset) {
				remoteViews.setTextViewText(R.id.artist_name, "");
				remoteViews.setTextViewText(R.id.track_title,  "");
		        remoteViews.setTextViewText(R.id.album_name,  "");
		    	// The blank labels are pushed straight through the manager rather than through
		    	// updateAppWidget.
		    	if (showOnUI) AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, remoteViews);
			} else if(updateMediaStreamer()) { 
				// Track fields come from the player's current item; any exception in this block is
				// logged and the labels stay as they were.
				DataRow item = mediaPlayerService.getCurrentPlayingItem();	
				
		        remoteViews.setTextViewText(R.id.artist_name, item.getValue("artist"));
		        remoteViews.setTextViewText(R.id.track_title,  item.getValue("title"));
		        remoteViews.setTextViewText(R.id.album_name,  item.getValue("album"));
		    	if (showOnUI) updateAppWidget();
			}
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
		}
	}

	@Override
	public void handleProgressChanged(int progressState, String elapsedTime) {
		// Promotes the widget to PLAYING the first time progress arrives while the player plays
		// but the widget still shows another state.
		if (mediaPlayerService.isPlaying() && currState != MediaPlayerStates.PLAYING) {
			handleStateChanged(MediaPlayerStates.PLAYING);
		} 
	}
	
	@Override
	public void handleProgressChanged() {
		//DO NOTHING
	}
	
	@Override
	public void handleProgressChanged(int progress) {
		//DO NOTHING
	}

	@Override
	public void handleStateChanged() {
		//DO NOTHING
	}

	@Override
	public void handleStateChanged(MediaPlayerStates playerState) {
		Logger.logd(TAG, "handleStateChanged: " + playerState);
		// Only a change of state does any work.
		if(currState!=playerState) {
			currState = playerState;
			switch (playerState){
				case LOADING:
					break;
				case PLAYING:
					makeControlsForPlayingState(false);
					updateTrackInfo(false, true);
					break;
				case PAUSED:
					makeControlsForPausedState(false);
					updateTrackInfo(false, true);
					break;
				case COMPLETED:
					// Completion ends a pending load and refreshes the track text, but leaves the
					// buttons as they are.
					stopLoading();
					updateTrackInfo(false, true);
					break;
				case IDLE:
					// IDLE sets the track text without pushing, and the paused controls then push
					// both changes at once.
					updateTrackInfo(false, false);
					makeControlsForPausedState(true);
					break;
				case DESTROYED:
					break;
				// Any state not listed shows the playing controls.
				default:
					makeControlsForPlayingState(true);
					break;
			}
		}
	}	

	
	/**
	 * The chosen tab gets bold white text and the other tab normal text in the dimmer color; then
	 * the loading row is pushed and the build is queued.
	 */
	private void officialActivityButton(){
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.BOLD), 0, officialActivityText.length(),0);
        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, userActivityText.length(),0);
        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor",Color.WHITE);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor",0xBDBDBDBD);
		loadingRecentActivity(false);
		updateAppWidget();
    	handler.postDelayed(loadOfficialActivity, 0);
	}

	private void userActivityButton(){
        SpannableString officialActivityText = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
        officialActivityText.setSpan(new StyleSpan(Typeface.NORMAL), 0, officialActivityText.length(),0);
        SpannableString userActivityText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
        userActivityText.setSpan(new StyleSpan(Typeface.BOLD), 0, userActivityText.length(),0);
        remoteViews.setTextViewText(R.id.user_activity_button, userActivityText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialActivityText);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor",0xBDBDBDBD);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor",Color.WHITE);
		loadingRecentActivity(false);
		updateAppWidget();
    	handler.postDelayed(loadUserActivity, 0);
	}
	
	
	private void makeLoadingControls(boolean updateUI) {
		Logger.logd(TAG, "makeLoadingControls()");
		// Each call raises the pending count, and makeControlsForPlayingState or
		// makeControlsForPausedState lowers it again.
		servicesLoading++;
		remoteViews.setViewVisibility(R.id.progress_container,  View.VISIBLE);
		if (updateUI) {
			updateAppWidget();
		}
	}
	
	private void makeControlsForPlayingState(boolean updateUI) {
		Logger.logd(TAG, "makeControlsForPlayingState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container,  View.GONE);
		remoteViews.setViewVisibility(R.id.play_button,  View.GONE);
		remoteViews.setViewVisibility(R.id.pause_button,  View.VISIBLE);
		if (updateUI) {
			updateAppWidget();
		}
	}

	private void makeControlsForPausedState(boolean updateUI) {
		Logger.logd(TAG, "makeControlsForPausedState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container,  View.GONE);
		remoteViews.setViewVisibility(R.id.play_button,  View.VISIBLE);
		remoteViews.setViewVisibility(R.id.pause_button,  View.GONE);
		if (updateUI) {
			updateAppWidget();
		}
	}

	private void makeControlsForLoadingState(boolean updateUI) {
		Logger.logd(TAG, "makeControlsForLoadingState()");
		// Clears artist and album, shows loading as the title, and raises the pending count
		// through makeLoadingControls.
		remoteViews.setTextViewText(R.id.artist_name, "");
		remoteViews.setTextViewText(R.id.album_name, "");
		remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
		makeLoadingControls(false);
		if (updateUI) {
			updateAppWidget();
		}
	}
	
	@Override
	public void handleNetworkModeChange(boolean isOn) {
		// Pauses playback on any network change, whether the network goes on or off.
		if(updateMediaStreamer()) {
			if (currState == MediaPlayerStates.PLAYING) {
				pause();
			}
		}
	}

    private Intent launchActivity(String controller) {
    	// Maps a link to an activity intent; on any failure the RecentActivity intent built first
    	// is returned.
    	Hashtable<String, String> controllers = confMan.getControllerToSectionMap();
    	String objectId = null;
    	Intent intent = new Intent(context, RecentActivity.class);
    	try {
    		if(controller.contains("moro://")) {
		    	controller = controller.substring(7);
		    	controller = StringHelper.removeSpaces(controller);
		    	String[] parms = StringHelper.explode(controller, "\\?");
		    	controller = parms[0];
		    	String activityName;
		    	if(ConfigurationManager.detailControllersToActivities.containsKey(controller)) {
		    		activityName = ConfigurationManager.detailControllersToActivities.get(controller);
		    		
			    	if(parms.length > 1 && !Utils.isEmpty(parms[1])) {
				    	String[] idParam = StringHelper.explode(parms[1], "=");
				    	if(idParam.length > 1) {
				    		objectId = idParam[1];
				    	}
			    	}
				    
		    	} else {
		    		// Other controllers use the section map, and any name containing the
		    		// categories section collapses to that section.
		    		activityName = controllers.get(controller);
		    		if(activityName.contains(AppSections.CATEGORIES)) {
		    			activityName = AppSections.CATEGORIES;
		    		}			    		
		    	}
		    	if (!Utils.isEmpty(activityName)) {
			    	try { // Assume a class and section with the same name
			    		// The class name is the package name, a dot and the activity name; a class
			    		// that cannot be loaded leaves the fallback intent in place.
			    		Class<?> actClass = Class.forName(StringHelper.build(context.getPackageName(),".",activityName));
			    		intent = new Intent(context, actClass);
			    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		if (!Utils.isEmpty(objectId)) {
			    			intent.putExtra(IntentExtras.get("guid"), objectId );
			    		}
	    			} catch (Exception e) {
						Logger.loge(TAG, "Error starting activity " + e.toString() + " " + e.toString());
			    	}
		    	}
    		}
    	} catch(Exception e){
    		// A null or malformed link also ends up here and keeps the fallback intent.
    		Logger.loge(TAG, "Error starting activity " + e.toString());
    	}
		return intent;
    }
}
