/*
 * Prints the widget as text, then replays the taps named in the "taps" system property, printing
 * after each either the widget before and after settling or, when a screen opened, its class,
 * extras and text. The play tap hits whichever of play or pause is visible, "row N" counts rows
 * from one, and every other name is turned into a resource field by reflection.
 */
package com.zalralor.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: places the widget, prints it, then makes the taps given in -Dtaps (play, next, prev,
 * official, user, refresh, logo, row N), printing after each the widget or the screen it opened.
 */
public class Home extends Host {

	@Test
	public void run() throws Exception {
		place();
		System.out.println(print(shown()));
		// An unset property yields one empty token, skipped below, so only the initial print
		// happens.
		String[] taps = System.getProperty("taps", "").trim().split("\\s+");
		for (int i = 0; i < taps.length; i++) {
			if (taps[i].isEmpty()) {
				continue;
			}
			View widget = shown();
			String name = taps[i];
			if (name.equals("row")) {
				// Takes the next token as the row number, advancing i so the loop does not treat
				// it as a tap.
				name += " " + taps[++i];
				tapRow(Integer.parseInt(taps[i]) - 1);
			} else {
				// For example "official" resolves to official_activity_button and "refresh" to
				// refresh_button, while "logo" is used as is; an unknown name throws
				// NoSuchFieldException.
				int id = name.equals("play") ? (shows(widget, R.id.play_button) ? R.id.play_button : R.id.pause_button)
						: R.id.class.getField(name.equals("logo") ? "logo" : name.replace("user", "user_activity")
								.replace("official", "official_activity") + "_button").getInt(null);
				if (!shows(widget, id)) {
					System.out.println("== " + name + "\nnot on the widget");
					continue;
				}
				tap(widget.findViewById(id));
			}
			// Captured before settle() so intermediate views such as the loading row show up;
			// dropped when equal to the settled view.
			String first = opened == null ? print(shown()) : "";
			settle();
			String last = opened == null ? print(shown()) : screen();
			System.out.println("== " + name + "\n" + (first.isEmpty() || first.equals(last) ? "" : first + "\n-- then\n") + last);
		}
	}

	private String screen() throws Exception {
		StringBuilder out = new StringBuilder("opened " + opened.getComponent().getShortClassName());
		Bundle extras = opened.getExtras();
		// A null Bundle counts as no extras.
		for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
			out.append(" ").append(key).append("=").append(extras.get(key));
		}
		// Builds the opened activity from the intent to read the text view it set as its content.
		Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
				.asSubclass(Activity.class), opened).setup().get();
		TextView content = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return out.append("\n").append(content.getText()).toString();
	}

	private String print(View widget) {
		StringBuilder out = new StringBuilder();
		out.append(shows(widget, R.id.logo) ? "[logo] " : "").append("artist: ").append(text(widget, R.id.artist_name))
				.append(" | title: ").append(text(widget, R.id.track_title)).append(" | album: ")
				.append(text(widget, R.id.album_name)).append("\ncontrols:");
		String[] controls = {"prev", "play", "pause", "next", "spinner"};
		int[] ids = {R.id.prev_button, R.id.play_button, R.id.pause_button, R.id.next_button, R.id.progress_container};
		for (int i = 0; i < ids.length; i++) {
			out.append(shows(widget, ids[i]) ? " " + controls[i] : "");
		}
		out.append("\ntabs:");
		for (int id : new int[] {R.id.official_activity_button, R.id.user_activity_button}) {
			TextView tab = widget.findViewById(id);
			// Any colour other than white is printed as grey.
			out.append(" [").append(tab.getText()).append(bold(widget, id) ? ", bold" : "")
					.append(tab.getCurrentTextColor() == Color.WHITE ? ", white]" : ", grey]");
		}
		ViewGroup rows = rows(widget);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			out.append("\n").append(i + 1).append(". ").append(text(row, R.id.activity_content))
					.append(shows(row, R.id.nickname) ? " (by " + text(row, R.id.nickname) + ")" : "")
					.append(((ImageView) row.findViewById(R.id.activity_icon)).getDrawable() != null ? " [icon]" : "");
		}
		return out.toString();
	}
}
