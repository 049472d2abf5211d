package com.zalralor.cache;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.models.DataRow;
import com.zalralor.models.RecentActivityModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Fetches a section's JSON off the main thread, turns it into the section's model and keeps it.
 */
public class DataAccess {

	private static final DataAccess instance = new DataAccess();
	private final HashMap<String, Object> kept = new HashMap<String, Object>();
	private final HashMap<String, Long> keptAt = new HashMap<String, Long>();

	public static DataAccess getInstance() {
		return instance;
	}

	/**
	 * Answers on the main thread: the kept result while it is younger than maxAge, else the one
	 * fetched from url. The MUSIC section gives its track list, the others a RecentActivityModel.
	 */
	public void getData(final String url, boolean useCache, final String section, final OnDataReadyListener listener, long maxAge) {
		Long at = keptAt.get(url);
		if (useCache && at != null && SystemClock.elapsedRealtime() - at < maxAge) {
			listener.onDataReady(kept.get(url));
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... none) {
				try (InputStream in = new URL(url).openStream()) {
					JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					if (!AppSections.MUSIC.equals(section)) {
						return new RecentActivityModel(json);
					}
					ArrayList<DataRow> tracks = new ArrayList<DataRow>();
					JSONArray list = json.getJSONArray("tracks");
					for (int i = 0; i < list.length(); i++) {
						tracks.add(new DataRow(list.getJSONObject(i)));
					}
					return tracks;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object data) {
				if (data instanceof Exception) {
					listener.onDataError((Exception) data, section);
				} else {
					kept.put(url, data);
					keptAt.put(url, SystemClock.elapsedRealtime());
					listener.onDataReady(data);
				}
			}
		}.execute();
	}
}
