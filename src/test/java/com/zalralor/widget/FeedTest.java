/*
 * Robolectric tests driven through Host: each places the widget, reads the views it last pushed,
 * taps them and settles what the taps start. Together they cover row content, tab styling, the
 * refresh cycle, where row links lead with which extras and flags, logging of a failed fetch and
 * the cap on pending loads.
 */
package com.zalralor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1273.RecentActivity;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class FeedTest extends Host {

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void rowsFollowTheTextRulesWithTheirOwnCreatorsAndIconsUpToEight() {
		place();
		ViewGroup rows = rows(shown());
		assertEquals(8, rows.getChildCount());
		// Only the first six contents are checked by text; the count above covers the rest.
		String[] texts = {"Great track!", "Bob commented", "Tour dates are out", "Backstage", "Eve joined the community",
				"Fay shared a playlist"};
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], text(rows.getChildAt(i), R.id.activity_content));
		}
		assertEquals("Bob", text(rows.getChildAt(1), R.id.nickname));
		// The third row has no creator, so its nickname is empty, yet it has an icon that Bob's
		// row lacks.
		assertEquals("", text(rows.getChildAt(2), R.id.nickname));
		assertNotNull(((ImageView) rows.getChildAt(2).findViewById(R.id.activity_icon)).getDrawable());
		assertNull(((ImageView) rows.getChildAt(1).findViewById(R.id.activity_icon)).getDrawable());
	}

	@Test
	public void aFailedFetchIsLogged() {
		place();
		// The update service itself is the listener, so its onDataError must log the
		// FileNotFoundException; no cache and a zero maxAge force a fetch.
		DataAccess.getInstance().getData("http://127.0.0.1:8765/missing.json", false, AppSections.RECENT_ACTIVITY,
				(OnDataReadyListener) services.get(MoroWidgetUpdateService.class), 0);
		settle();
		assertTrue(logged(MoroWidgetUpdateService.TAG, "FileNotFoundException"));
	}

	@Test
	public void tabsRebuildTheirListAndMarkTheChosenTab() {
		place();
		tap(R.id.official_activity_button);
		settle();
		View widget = shown();
		assertTrue(bold(widget, R.id.official_activity_button));
		assertFalse(bold(widget, R.id.user_activity_button));
		assertEquals(0xBDBDBDBD, ((TextView) widget.findViewById(R.id.user_activity_button)).getCurrentTextColor());
		// A different first row shows the list was rebuilt for the official tab.
		assertEquals("New album out now", text(rows(widget).getChildAt(0), R.id.activity_content));
		tap(R.id.user_activity_button);
		settle();
		assertTrue(bold(shown(), R.id.user_activity_button));
		assertEquals("Great track!", text(rows(shown()).getChildAt(0), R.id.activity_content));
	}

	@Test
	public void refreshShowsTheLoadingRowThenFetchesAgain() {
		place();
		// Moves the clock on by 61 seconds, so the feed kept from placing is over a minute old
		// when refresh is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		tap(R.id.refresh_button);
		// Read before settle(), while the fetch is still pending, so only the loading row is
		// there.
		ViewGroup rows = rows(shown());
		assertEquals(1, rows.getChildCount());
		assertEquals(app().getString(R.string.loading), text(rows.getChildAt(0), R.id.activity_content));
		settle();
		assertEquals(8, rows(shown()).getChildCount());
	}

	@Test
	public void rowsOpenTheScreenTheirLinkNames() {
		place();
		// Row indices count from zero; each tap sets opened to the screen intent its row carries.
		tapRow(0);
		assertEquals(RecentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("42", opened.getStringExtra(IntentExtras.get("guid")));
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tapRow(1);
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(opened.getStringExtra(IntentExtras.get("guid")));
		tapRow(2);
		// For the third row the service is expected to log the screen class name it derived from
		// the Categories section.
		assertTrue(logged(MoroWidgetUpdateService.TAG, "com.zalralor.app_1273.Categories"));
		assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		tapRow(3);
		assertNull(opened.getStringExtra(IntentExtras.get("guid")));
		tapRow(5);
		assertEquals(RecentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void recentActivityShowsTheSavedRows() {
		place();
		tapRow(5);
		// The screen reads the feed from its saved file, so this passes only if the widget has
		// saved the feed there.
		RecentActivity screen = Robolectric.buildActivity(RecentActivity.class, opened).setup().get();
		TextView content = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content.getText().toString().contains("Ivy rated Paper Boats"));
	}

	@Test
	public void buttonsAreIgnoredWhileMoreThanTwoLoadsPend() {
		place();
		// Three official taps then a user tap: the last is expected to be ignored, so official
		// stays bold until settle() ends the loads.
		tap(R.id.official_activity_button);
		tap(R.id.official_activity_button);
		tap(R.id.official_activity_button);
		tap(R.id.user_activity_button);
		assertTrue(bold(shown(), R.id.official_activity_button));
		settle();
		tap(R.id.user_activity_button);
		assertTrue(bold(shown(), R.id.user_activity_button));
	}
}
