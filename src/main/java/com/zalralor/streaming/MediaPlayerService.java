/*
 * Playback runs as a chain of callbacks: startStreaming first obtains the track list through
 * DataAccess and re-enters from onDataReady, then releases any old player and prepares a new one
 * asynchronously, and onPrepared starts it along with a one-second progress loop on the
 * main-thread handler. onCompletion advances the index and streams again, so the list plays in a
 * loop. The observer list is static and shared, so registration does not depend on a service
 * instance.
 */
package com.zalralor.streaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Streams the Music section's tracks and tells its observers each state, the progress while
 * playing and network changes.
 */
public class MediaPlayerService extends AbstractService implements OnDataReadyListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	public static final String TAG = MediaPlayerService.class.getName();
	/** The created service, null while none runs. */
	public static MediaPlayerService running = null;
	/**
	 * Static, so observers can register before the service is created and stay registered after it
	 * is destroyed.
	 */
	private static final ArrayList<MediaPlayerObserver> observers = new ArrayList<MediaPlayerObserver>();
	private MediaPlayer player;
	private ArrayList<DataRow> tracks;
	private int current = 0;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Loops over a copy, here and in the other notifiers, so an observer may unregister
			// during its own callback.
			for (MediaPlayerObserver observer : new ArrayList<MediaPlayerObserver>(observers)) {
				observer.handleNetworkModeChange(Utils.isNetworkUp());
			}
		}
	};

	private final Runnable progressUpdater = new Runnable() {
		public void run() {
			// Reposts only while playing, so a pause or a finished track ends the loop until
			// onPrepared posts it again.
			if (isPlaying()) {
				for (MediaPlayerObserver observer : new ArrayList<MediaPlayerObserver>(observers)) {
					observer.handleProgressChanged(getProgress(), getElapsedTime());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static void registerObserver(MediaPlayerObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static void unRegisterObserver(MediaPlayerObserver observer) {
		observers.remove(observer);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		running = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = null;
		unregisterReceiver(networkReceiver);
		// Drops any pending tick so none runs after the player is released.
		handler.removeCallbacks(progressUpdater);
		if (player != null) {
			player.release();
		}
		setState(MediaPlayerStates.DESTROYED);
	}

	private void setState(MediaPlayerStates playerState) {
		state = playerState;
		for (MediaPlayerObserver observer : new ArrayList<MediaPlayerObserver>(observers)) {
			observer.handleStateChanged(playerState);
		}
	}

	/** Streams the current track from its start, loading the track list first when there is none. */
	public void startStreaming() {
		setState(MediaPlayerStates.LOADING);
		if (tracks == null) {
			// Reuses a list kept for under a minute; onDataReady stores it and calls back here,
			// while a failure ends in IDLE through onDataError.
			DataAccess.getInstance().getData(confMan.getSectionUrl(AppSections.MUSIC), true, AppSections.MUSIC, this, 60000L);
			return;
		}
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		try {
			// An empty track list makes getCurrentPlayingItem throw here, which the catch turns
			// into IDLE.
			player.setDataSource(getCurrentPlayingItem().getValue("url"));
			player.prepareAsync();
		} catch (Exception e) {
			Logger.loge(TAG, e.toString());
			setState(MediaPlayerStates.IDLE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data) {
		// The cast holds because DataAccess builds a DataRow list for the MUSIC section.
		tracks = (ArrayList<DataRow>) data;
		startStreaming();
	}

	@Override
	public void onDataError(Exception e, String section) {
		onDataError(e);
	}

	@Override
	public void onDataError(Exception e) {
		Logger.loge(TAG, e.toString());
		setState(MediaPlayerStates.IDLE);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// resume() comes through here as well, so resuming announces PLAYING and restarts the
		// progress loop.
		mediaPlayer.start();
		setState(MediaPlayerStates.PLAYING);
		handler.post(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		setState(MediaPlayerStates.COMPLETED);
		// Observers see COMPLETED and then, straight away, LOADING for the next track.
		playNextItem();
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (state == MediaPlayerStates.PAUSED) {
			onPrepared(player);
		}
	}

	public void playNextItem() {
		if (tracks != null) {
			// Wraps forward: with three tracks, index 2 goes to 0.
			current = (current + 1) % tracks.size();
		}
		startStreaming();
	}

	public void playPrevItem() {
		if (tracks != null) {
			// Adding the size first keeps the result non-negative: with three tracks, index 0
			// gives (0 + 3 - 1) % 3 = 2.
			current = (current + tracks.size() - 1) % tracks.size();
		}
		startStreaming();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	/** How far the current track has played, in percent. */
	public int getProgress() {
		// Integer percent, 0 while the duration is unknown: 90000 ms played of 180000 gives 50.
		return player == null || player.getDuration() <= 0 ? 0 : 100 * player.getCurrentPosition() / player.getDuration();
	}

	/** The current track's played time as m:ss. */
	public String getElapsedTime() {
		// Floors to whole seconds: 125400 ms gives 125 s, printed as 2:05.
		int seconds = player == null ? 0 : player.getCurrentPosition() / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public DataRow getCurrentPlayingItem() {
		return tracks == null ? null : tracks.get(current);
	}
}
