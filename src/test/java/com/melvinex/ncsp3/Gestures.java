package com.melvinex.ncsp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A user's fingers for the setup-screen tests: touches at a view's own coordinates delivered
 * through its activity's window, long presses, list-row drags by the row's txtDrag handle, and
 * the app started again over what it saved (a restart).
 */
public final class Gestures {

	private Gestures() {
	}

	/** One touch event at (x, y) of view v, sent to v's activity as the screen sends it. */
	public static void touch(View v, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		((Activity) v.getContext()).dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger held on the middle of child of parent for the given time, then lifted. */
	public static void hold(View parent, View child, long ms) {
		float x = centreX(parent, child), y = centreY(parent, child);
		touch(parent, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		touch(parent, MotionEvent.ACTION_UP, x, y);
		TestApp.idle();
	}

	/** A tap on the list's row at position (header rows counted, as the list counts them). */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		TestApp.idle();
	}

	/** A tap on the list's row showing text; false when no row shows it. */
	public static boolean tap(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.txtName);
			if (name != null && text.equals(name.getText().toString())) {
				tap(list, list.getFirstVisiblePosition() + i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Drags list row from by its txtDrag handle onto row to (adapter positions) in small steps,
	 * then lets the drop animation run frame by frame (it reposts itself at the same instant, which
	 * an idle() would never get past).
	 */
	public static void dragRow(ListView list, int from, int to) {
		int headers = list.getHeaderViewsCount();
		View row = list.getChildAt(from + headers - list.getFirstVisiblePosition());
		View target = list.getChildAt(to + headers - list.getFirstVisiblePosition());
		View handle = row.findViewById(R.id.txtDrag);
		float x = centreX(list, handle), y = centreY(list, handle);
		float dy = target.getTop() - row.getTop() + (to > from ? row.getHeight() / 2f : -row.getHeight() / 2f);
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		for (int k = 1; k <= 20; k++) {
			touch(list, MotionEvent.ACTION_MOVE, x, y + dy * k / 20);
			frames(3);
		}
		touch(list, MotionEvent.ACTION_UP, x, y + dy);
		frames(60);
		TestApp.idle();
	}

	/** Lets n 16 ms frames pass, one main-looper task each. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			SystemClock.sleep(16);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/**
	 * The app closed and started again from its launcher: the singletons are gone, what it saved
	 * stays. Returns the licence screen; after the licence was accepted it opens the home screen.
	 */
	public static LicenseActivity launch() {
		Map<Activity, ActivityController<?>> open = ReflectionHelpers.getStaticField(TestApp.class, "sControllers");
		for (ActivityController<?> screen : open.values()) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		TestApp.reset();
		forgetStarted(); // the screens the earlier run started are not this run's
		return Robolectric.buildActivity(LicenseActivity.class).setup().get();
	}

	/** launch(), then the home screen the launcher opens once the licence was accepted. */
	public static RVActivity restart() {
		final LicenseActivity licence = launch();
		TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(licence).peekNextStartedActivity() != null;
			}
		}, 5000);
		return TestApp.next(licence, RVActivity.class);
	}

	/** Forgets the screens started so far (the list is the application's, not one activity's). */
	public static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Another app with a launcher screen is installed on the phone. */
	public static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	private static float centreX(View parent, View child) {
		int[] p = new int[2], c = new int[2];
		parent.getLocationOnScreen(p);
		child.getLocationOnScreen(c);
		return c[0] - p[0] + child.getWidth() / 2f;
	}

	private static float centreY(View parent, View child) {
		int[] p = new int[2], c = new int[2];
		parent.getLocationOnScreen(p);
		child.getLocationOnScreen(c);
		return c[1] - p[1] + child.getHeight() / 2f;
	}
}
