package com.zalralor.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.cache.DataAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's stand-in on Robolectric: it places the widget, delivers the services it starts,
 * shows what it pushed and taps its views. Robolectric records started services and runs none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Screen.class)
public abstract class Host {

	/** Keeps what the widget pushes, which Robolectric's updateAppWidget(ComponentName, ...) drops. */
	@Implements(AppWidgetManager.class)
	public static class Screen extends ShadowAppWidgetManager {
		static RemoteViews views;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
			views = remoteViews;
		}
	}

	protected final Map<Class<?>, Service> services = new LinkedHashMap<Class<?>, Service>();
	private final List<Runnable> background = new ArrayList<Runnable>();
	private PendingIntent clicked;
	/** The screen that the last tap opened. */
	protected Intent opened;

	@Before
	public void setUpHost() throws Exception {
		// The device's decoder: every stream is three minutes long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// The network answers once the started services run: background work waits for settle().
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Screen.views = null;
		// Each test is a new process: no feed kept, no load pending.
		Field keptAt = DataAccess.class.getDeclaredField("keptAt");
		keptAt.setAccessible(true);
		((Map<?, ?>) keptAt.get(DataAccess.getInstance())).clear();
		Field loading = MoroWidgetUpdateService.class.getDeclaredField("servicesLoading");
		loading.setAccessible(true);
		loading.setByte(null, (byte) 0);
	}

	@After
	public void tearDownHost() {
		for (Service service : services.values()) {
			service.onDestroy();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Places the widget: the update broadcast to MoroWidgetProvider, then what that starts. */
	protected void place() {
		app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), MoroWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
		settle();
	}

	/** Delivers the started services, then the background work, then the main looper's, until none is left. */
	protected void settle() {
		do {
			Intent intent;
			while ((intent = shadowOf(app()).getNextStartedService()) != null) {
				start(intent);
			}
			while (!background.isEmpty()) {
				background.remove(0).run();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (shadowOf(app()).peekNextStartedService() != null || !background.isEmpty());
	}

	/** Hands a service intent to its service, created the first time. */
	protected void start(Intent intent) {
		ComponentName name = intent.getComponent() != null ? intent.getComponent()
				: app().getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName();
		try {
			Class<?> type = Class.forName(name.getClassName());
			if (!services.containsKey(type)) {
				services.put(type, (Service) Robolectric.buildService(type.asSubclass(Service.class), intent).create().get());
			}
			services.get(type).onStartCommand(intent, 0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The widget as the home screen shows it. */
	protected View shown() {
		return Screen.views.apply(app(), new FrameLayout(app()), (view, pendingIntent, response) -> {
			clicked = pendingIntent;
			return true;
		});
	}

	/** Taps a view: its service intent is delivered (settle() runs what follows), its screen noted. */
	protected void tap(View view) {
		clicked = null;
		opened = null;
		view.performClick();
		if (shadowOf(clicked).isService()) {
			start(shadowOf(clicked).getSavedIntent());
		} else {
			opened = shadowOf(clicked).getSavedIntent();
		}
	}

	protected void tap(int id) {
		tap(shown().findViewById(id));
	}

	protected void tapRow(int index) {
		tap(rows(shown()).getChildAt(index).findViewById(R.id.activity_content));
	}

	/** The shown text of a view, "" where the widget hides it or has no such view. */
	static String text(View root, int id) {
		View view = root.findViewById(id);
		return view == null || view.getVisibility() != View.VISIBLE ? "" : ((TextView) view).getText().toString();
	}

	static boolean shows(View root, int id) {
		View view = root.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	static boolean bold(View root, int id) {
		Spanned text = (Spanned) ((TextView) root.findViewById(id)).getText();
		return text.getSpans(0, text.length(), StyleSpan.class)[0].getStyle() == Typeface.BOLD;
	}

	static ViewGroup rows(View root) {
		return root.findViewById(R.id.activity_wrapper);
	}
}
