package com.melvinex.ncsp3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.agent.NotificationsEditAgent;
import com.melvinex.common.AppManager;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.ConnectControl;
import com.melvinex.connect.RVCanReceive;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.data.HVACSchdule;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.setup.NotificationsActivity;
import com.elsalia.iot.remoteapp.EventDispatcher;
import com.elsalia.iot.remoteapp.EventListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * App-level test support: a fresh app per test, started as a user starts it.
 * next() skips intents of other types (e.g. the passcode prompt a connection starts).
 */
public final class TestApp {
	/** The passcode startHome() creates. */
	public static final String PASSCODE = "1234";

	/** The controllers of the activities startHome() and next() built, for resume(). */
	private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<Activity, ActivityController<?>>();

	private TestApp() {
	}

	/**
	 * Clears the app's static singletons so each test starts fresh; call in @Before. Threads the
	 * previous test left (BT reader/writer, connect loop, receive worker, resend timer) are ended.
	 */
	public static void reset() {
		sControllers.clear();
		BTControl bt = ReflectionHelpers.getStaticField(BTControl.class, "sThis");
		if (bt != null) {
			ReflectionHelpers.setField(bt, "mListener", null);
			ReflectionHelpers.setField(bt, "mScanListener", null);
			Object socket = ReflectionHelpers.getField(bt, "mSocket");
			if (socket != null) {
				FakeController.closePipes((android.bluetooth.BluetoothSocket) socket);
			}
			bt.disconnectDC();
			((Handler) ReflectionHelpers.getField(bt, "mWriteHandler")).getLooper().quit();
			Context context = ReflectionHelpers.getField(bt, "mContext");
			try {
				if (context != null) {
					context.unregisterReceiver((BroadcastReceiver) ReflectionHelpers.getField(bt, "mReceiver"));
				}
			} catch (RuntimeException e) {
				// the previous test's application is gone
			}
			ReflectionHelpers.setStaticField(BTControl.class, "sThis", null);
		}
		ConnectControl conn = ReflectionHelpers.getStaticField(ConnectControl.class, "sThis");
		if (conn != null) {
			// ends the connect loop after its wait and the retry loop at its next turn
			ReflectionHelpers.setField(conn, "mbBTConnected", true);
			ReflectionHelpers.setField(conn, "mbTryBTRunning", false);
			ReflectionHelpers.setField(conn, "mbEndTryBT", true);
			((Handler) ReflectionHelpers.getField(conn, "mHandler")).getLooper().quit();
			ReflectionHelpers.setStaticField(ConnectControl.class, "sThis", null);
		}
		SingleState state = ReflectionHelpers.getStaticField(SingleState.class, "sThis");
		if (state != null) {
			state.setDemoMode(true); // loops still holding the old state stop at their next check
			ReflectionHelpers.setStaticField(SingleState.class, "sThis", null);
		}
		ReflectionHelpers.setStaticField(SingleState.class, "forbidMotor", false);
		RVCanReceive receive = RVCanReceive.sThis;
		if (receive != null) {
			ReflectionHelpers.setField(receive, "mbStop", true);
			Thread worker = ReflectionHelpers.getField(receive, "mReceiveThread");
			if (worker != null) {
				try {
					worker.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			RVCanReceive.sThis = null;
		}
		UIControl ui = ReflectionHelpers.getStaticField(UIControl.class, "sThis");
		if (ui != null) {
			((Timer) ReflectionHelpers.getField(ui, "timer")).cancel();
			ReflectionHelpers.setStaticField(UIControl.class, "sThis", null);
		}
		CloudControl cloud = ReflectionHelpers.getStaticField(CloudControl.class, "sThis");
		if (cloud != null) {
			EventDispatcher.removeEventListener((EventListener) ReflectionHelpers.getField(cloud, "mEventListener"));
			ReflectionHelpers.setStaticField(CloudControl.class, "sThis", null);
		}
		ReflectionHelpers.setStaticField(CloudControl.class, "sCloudService", null);
		ReflectionHelpers.setStaticField(CloudControl.class, "sbCloudConnectingThread", false);
		CloudControl.URL = CloudControl.defaultURL;
		ReflectionHelpers.setStaticField(EquipManager.class, "sThis", null);
		ReflectionHelpers.setStaticField(AppManager.class, "sThis", null);
		ReflectionHelpers.setStaticField(SingleDialog.class, "sThis", null);
		ReflectionHelpers.setStaticField(HVACSchdule.class, "sThis", null);
		ReflectionHelpers.setStaticField(RVActivity.class, "sShowPasscode", false);
		ReflectionHelpers.setStaticField(BaseActivity.class, "sbShow", false);
		ReflectionHelpers.setStaticField(BaseActivity.class, "mSyncDoneDialog", null);
		ReflectionHelpers.setStaticField(NotificationsActivity.class, "tankOptionIcons", null);
		VideoAcitivty.sbFristVideo = false;
		ReflectionHelpers.setStaticField(NotificationsAgent.class, "hvacWarningStatus", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(NotificationsAgent.class, "tankWarningStatus")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(NotificationsAgent.class, "notificationsMap")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(NotificationsEditAgent.class, "copyMap")).clear();
		ShadowBluetoothDevice.reset();
		ShadowBluetoothAdapter.reset();
	}

	/**
	 * Starts the app as a user does: LicenseActivity, splash, Accept, a new passcode (PASSCODE,
	 * typed twice), back on the home screen. Returns the running RVActivity.
	 */
	public static RVActivity startHome() {
		// the user grants the overlay and the runtime permissions the app asks for
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);

		final LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		if (!waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return licence.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		}, 5000)) {
			throw new AssertionError("the licence page did not show");
		}
		licence.findViewById(R.id.btnAccept).performClick();
		Intent home = nextIntent(licence, RVActivity.class);

		ActivityController<RVActivity> rv =
				Robolectric.buildActivity(RVActivity.class, home).setup();
		Intent prompt = nextIntent(rv.get(), PasscodeActivity.class);
		rv.pause().stop();
		ActivityController<PasscodeActivity> pc =
				Robolectric.buildActivity(PasscodeActivity.class, prompt).setup();
		typePasscode(pc.get(), PASSCODE);
		typePasscode(pc.get(), PASSCODE);
		if (!pc.get().isFinishing()) {
			throw new AssertionError("the new passcode was not taken");
		}
		pc.pause();
		rv.restart().resume();
		pc.stop().destroy();
		sControllers.put(rv.get(), rv);
		idle();
		return rv.get();
	}

	/** Presses the passcode screen's keys for each digit of code. */
	public static void typePasscode(PasscodeActivity passcode, String code) {
		int[] keys = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
				R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};
		for (char c : code.toCharArray()) {
			passcode.findViewById(keys[c - '0']).performClick();
		}
	}

	/**
	 * Runs the main looper and lets background threads (BT reader/writer, timers) catch up: about
	 * 300 ms of real time, the main looper's clock moving along with it.
	 */
	public static void idle() {
		for (int i = 0; i < 15; i++) {
			step();
		}
	}

	/** Idles as idle() does until the condition holds; false when timeoutMs passed first. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	/** One 20 ms slice: real time for background threads, then the main looper's due work. */
	static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * The next activity of the given type the given one started, built and resumed (e.g. after a
	 * tile click). Started intents of other types before it are passed over.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, nextIntent(from, type)).setup();
		sControllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user leaves the activity (built by startHome or next) and comes back to it. */
	public static void resume(Activity activity) {
		sControllers.get(activity).pause().stop().restart().resume();
		idle();
	}

	private static Intent nextIntent(Activity from, Class<?> type) {
		idle();
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
	}
}
