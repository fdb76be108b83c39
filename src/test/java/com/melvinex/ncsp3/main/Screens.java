package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.common.SendData;
import com.melvinex.connect.ConnectControl;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the equipment screen tests share: opening a screen from its home tile, finding a list row
 * by its label, pressing and releasing a control, and waiting for one command frame.
 */
final class Screens {
	private Screens() {
	}

	/**
	 * Starts the app, connects it to the controller and answers the passcode prompt the
	 * connection raises; returns once the home tiles are usable (the Bluetooth menu opens a second
	 * after the connection process).
	 */
	static RVActivity home(FakeController dc) {
		RVActivity home = TestApp.startHome();
		dc.connect();
		PasscodeActivity passcode = TestApp.next(home, PasscodeActivity.class);
		TestApp.typePasscode(passcode, TestApp.PASSCODE);
		if (!passcode.isFinishing()) {
			throw new AssertionError("the passcode was not taken");
		}
		TestApp.resume(home);
		if (!TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ConnectControl.getInstance().isEnableBtMenu();
			}
		}, 5000)) {
			throw new AssertionError("the home tiles stayed off");
		}
		return home;
	}

	/** Taps the home tile whose header has this view ID and returns the screen it opened. */
	static <T extends Activity> T open(RVActivity home, int viewID, Class<T> type) {
		ArrayList<EquipHeader> headers = EquipManager.getInstance().getHeader();
		GridView grid = home.findViewById(R.id.GridMain);
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getViewID() == viewID) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return TestApp.next(home, type);
			}
		}
		throw new AssertionError("no home tile for view " + viewID);
	}

	/** The list row whose name reads label. */
	static View row(Activity screen, String label) {
		ListView list = screen.findViewById(R.id.ListEquip);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.txtName);
			if (name != null && label.contentEquals(name.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The row the list's adapter builds for the item named label from convertView, as a scrolling list hands rows over. */
	static View rebind(Activity screen, String label, View convertView) {
		ListView list = screen.findViewById(R.id.ListEquip);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EquipItem && label.equals(((EquipItem) item).getName())) {
				return list.getAdapter().getView(i, convertView, list);
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** The resource the view's background was drawn from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Whether the screen shows the spinner it lays over its window while it waits for a reply. */
	static boolean spinning(Activity screen) {
		ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
		for (int i = 0; i < window.getChildCount(); i++) {
			if (window.getChildAt(i) instanceof ProgressBar) {
				return true;
			}
		}
		return false;
	}

	/** A finger goes down on (true) or up from (false) the view. */
	static void touch(View view, boolean down) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Holds the view pressed for about 600 ms, then lets go. */
	static void hold(View view) {
		touch(view, true);
		TestApp.idle();
		TestApp.idle();
		touch(view, false);
	}

	/** The next frame of this type, IO address and operate the app wrote; fails after 5 s. */
	static SendData expect(FakeController dc, int type, int io, int operate) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			SendData frame = dc.next(type, operate, 500);
			if (frame != null && frame.ioAddress == io) {
				return frame;
			}
		}
		assertNotNull("no frame type " + type + " io " + io + " operate " + operate, null);
		return null;
	}
}
