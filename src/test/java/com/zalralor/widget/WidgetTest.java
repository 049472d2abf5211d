/*
 * Checks how the widget looks when first placed, with and without the music section in the app
 * configuration. Also checks that tapping the logo opens the main screen. Each test places the
 * widget and then inspects the view returned by shown().
 */
package com.zalralor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1273.Main;
import com.zalralor.constants.AppSections;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.streaming.MediaPlayerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class WidgetTest extends Host {

	@Test
	public void placedWithMusicShowsLoadingPlayerPausedControlsTabsAndUserRows() {
		place();
		View widget = shown();
		assertTrue(shows(widget, R.id.logo));
		assertEquals(app().getString(R.string.loading), text(widget, R.id.track_title));
		assertTrue(shows(widget, R.id.play_button));
		// Before play is tapped, neither the pause button nor the progress bar may show.
		assertFalse(shows(widget, R.id.pause_button) || shows(widget, R.id.progress_container));
		assertEquals("Official Recent Activity", text(widget, R.id.official_activity_button));
		assertEquals("User Recent Activity", text(widget, R.id.user_activity_button));
		// Bold white text marks the user activity tab as the selected one.
		assertTrue(bold(widget, R.id.user_activity_button));
		assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.user_activity_button)).getCurrentTextColor());
		assertEquals("Great track!", text(rows(widget).getChildAt(0), R.id.activity_content));
	}

	@Test
	public void placedWithoutMusicShowsTheFeedOnlyLookAndTouchesNoPlayer() throws Exception {
		// Reflection reaches the private sections JSONObject held by the configuration so that the
		// MUSIC entry can be taken out for this test alone.
		Field field = ConfigurationManager.class.getDeclaredField("sections");
		field.setAccessible(true);
		JSONObject sections = (JSONObject) field.get(ConfigurationManager.getConfig(app()));
		Object music = sections.remove(AppSections.MUSIC);
		try {
			place();
		} finally {
			// The entry is put back in finally, so later tests see the full configuration even if
			// place() throws.
			sections.put(AppSections.MUSIC, music);
		}
		View widget = shown();
		assertEquals(app().getString(R.string.app_name), text(widget, R.id.artist_name));
		assertNull(widget.findViewById(R.id.logo));
		assertEquals("Great track!", text(rows(widget).getChildAt(0), R.id.activity_content));
		// With no music section, placing the widget must never start the player service.
		assertFalse(services.containsKey(MediaPlayerService.class));
	}

	@Test
	public void logoOpensTheMainScreen() {
		place();
		tap(R.id.logo);
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		// Building Main from the captured intent checks that the activity can start from exactly
		// what the logo sent.
		Robolectric.buildActivity(Main.class, opened).setup();
	}
}
