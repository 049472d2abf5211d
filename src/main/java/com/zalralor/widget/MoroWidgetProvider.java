package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalralor.streaming.MediaPlayerService;

/**
 * The home-screen widget: each update starts MoroWidgetUpdateService, which builds its views.
 */
public class MoroWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}

	/** The running player; while none runs it is started and null is returned. */
	public static MediaPlayerService getMediaStreamer(Context context) {
		if (MediaPlayerService.running == null) {
			context.startService(new Intent(context, MediaPlayerService.class));
		}
		return MediaPlayerService.running;
	}
}
