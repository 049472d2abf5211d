/*
 * Robolectric tests that drive the widget's player controls with taps and connectivity broadcasts,
 * then check both the redrawn widget view and the state of MediaPlayerService.running. Every test
 * begins from playing(), so playback has already started and the widget has been redrawn before
 * any assertion. Each tap is followed by settle() before the widget is read again through shown().
 */
package com.zalralor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.streaming.MediaPlayerService;

import org.junit.Test;

import java.time.Duration;

public class PlayerTest extends Host {

	/**
	 * Places the widget, taps play and settles, then returns the view as it now looks.
	 */
	private View playing() {
		place();
		tap(R.id.play_button);
		settle();
		return shown();
	}

	@Test
	public void playPausesThenResumesWhereItStopped() {
		View widget = playing();
		assertEquals("The Lanterns", text(widget, R.id.artist_name));
		assertEquals("Night Drive", text(widget, R.id.track_title));
		assertEquals("Harbour Lights", text(widget, R.id.album_name));
		assertFalse(shows(widget, R.id.play_button));
		// Idling the main looper for five seconds advances playback. The "0:05" check after
		// resuming shows that pause kept that position instead of restarting from zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(R.id.pause_button);
		settle();
		assertTrue(shows(shown(), R.id.play_button));
		assertEquals(MediaPlayerStates.PAUSED, MediaPlayerService.running.getPlayerState());
		tap(R.id.play_button);
		settle();
		assertTrue(shows(shown(), R.id.pause_button));
		assertEquals("0:05", MediaPlayerService.running.getElapsedTime());
	}

	@Test
	public void nextAndPrevShowTheLoadingLookThenMoveThroughTheList() {
		playing();
		tap(R.id.next_button);
		// The loading text is read before settle(), so it checks the look during the track change.
		assertEquals(app().getString(R.string.loading), text(shown(), R.id.track_title));
		settle();
		assertEquals("Paper Boats", text(shown(), R.id.track_title));
		// Next went from "Night Drive" to "Paper Boats", so two steps back should pass "Night
		// Drive" and land on the track listed before it.
		tap(R.id.prev_button);
		settle();
		tap(R.id.prev_button);
		settle();
		assertEquals("Slow Tide", text(shown(), R.id.track_title));
	}

	@Test
	public void aNetworkChangePausesOnlyAPlayingPlayer() {
		playing();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(MediaPlayerService.running.isPlaying());
		assertTrue(shows(shown(), R.id.play_button));
		// The second broadcast arrives while the player is paused. The hidden progress container
		// shows that nothing restarted.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertFalse(shows(shown(), R.id.progress_container));
	}

	@Test
	public void aWidgetPlacedDuringPlaybackFollowsTheProgress() {
		playing();
		// Destroying the update service makes the new placement start from scratch, so it has to
		// pick up the playback that is already running.
		services.remove(MoroWidgetUpdateService.class).onDestroy();
		place();
		assertEquals(app().getString(R.string.loading), text(shown(), R.id.track_title));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Night Drive", text(shown(), R.id.track_title));
		assertTrue(shows(shown(), R.id.pause_button));
	}
}
