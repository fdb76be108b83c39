package com.melvinex.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.iot.CloudProgramsTest;
import com.elsalia.iot.service.impl.DeviceServiceImpl;
import com.elsalia.iot.util.CommonUtil;
import com.google.gson.JsonParser;
import com.melvinex.data.EquipManager;
import com.melvinex.data.FloorPlanManager;
import com.melvinex.ncsp3.LicenseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud side of the app's cloud tests: a controller logged in to the cloud stand-in, the app
 * pointed at the stand-in by its settings (the CloudServer preference FloorPlanManager loads at
 * start, the account the account screen stores) and started again so it reads them.
 */
final class CloudSide {
	static final String URL = "https://iot-cloud.example:8443/rest/iov/";
	static final String PASSWORD = "<PASSWORD>";
	static final String PLAN = "src/main/assets/NCSPDC3_1.0.0.7.json";

	private CloudSide() {
	}

	/** A controller logged in to the stand-in as dcid of the account, its floor plan synced. */
	static DeviceServiceImpl controller(String mail, String password, String dcid, String plan) throws Exception {
		DeviceServiceImpl controller = new DeviceServiceImpl();
		check("0121", controller.login(CloudProgramsTest.controllerOf(mail, password, dcid)));
		check("0141", controller.syncFloorPlan(plan));
		return controller;
	}

	static DeviceServiceImpl controller(String mail, String dcid) throws Exception {
		return controller(mail, PASSWORD, dcid, CommonUtil.readFile(PLAN));
	}

	private static void check(String code, String reply) {
		if (!code.equals(JsonParser.parseString(reply).getAsJsonObject().get("ResponseCode").getAsString())) {
			throw new AssertionError(reply);
		}
	}

	/**
	 * After a first start: the CloudServer setting names the stand-in, the phone has its id, and
	 * (mail not null) the account a login stored; the app is then ended, to start again (launch)
	 * and read them.
	 */
	static void pointAt(Activity app, String mail) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android0001");
		app.getSharedPreferences(FloorPlanManager.SETTING, Context.MODE_PRIVATE).edit().putString("CloudServer", URL)
				.putString("Account", mail == null ? "" : mail).putString("Password", mail == null ? "" : PASSWORD).commit();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		TestApp.reset();
	}

	/** The launcher again after the licence was accepted: the splash, then home. */
	static RVActivity launch() {
		final LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		TestApp.waitFor(() -> shadowOf(licence).peekNextStartedActivity() != null, 5000);
		return TestApp.next(licence, RVActivity.class);
	}

	/** The app started at the stand-in with the account stored: auto-connect logs in by the cloud. */
	static RVActivity session(String mail) {
		pointAt(TestApp.startHome(), mail);
		RVActivity home = launch();
		if (!TestApp.waitFor(() -> CloudControl.getInstance().isEnableCloudMenu(), 20000)) {
			throw new AssertionError("no cloud session");
		}
		TestApp.idle();
		return home;
	}

	/** Row position of a setup list (its empty header is row 0) pressed, the screen it opens. */
	static <T extends Activity> T open(Activity from, int position, Class<T> type) {
		ListView list = (ListView) from.findViewById(R.id.ListEquip);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return TestApp.next(from, type);
	}

	/** The home tile of the equipment screen with that view id pressed, the screen it opens. */
	static <T extends Activity> T tile(RVActivity home, int viewId, Class<T> type) {
		int position = EquipManager.getInstance().getHeader().indexOf(EquipManager.getInstance().getHeaderFromViewID(viewId));
		AdapterView<?> tiles = (AdapterView<?>) home.findViewById(R.id.GridMain);
		tiles.performItemClick(null, position, 0);
		return TestApp.next(home, type);
	}

	/** The expected text once a dialog shown shows it (the app's alerts and notices), else the latest one's. */
	static String dialog(final String expected) {
		TestApp.waitFor(() -> shown(expected), 15000);
		return shown(expected) ? expected : text(ShadowDialog.getLatestDialog());
	}

	private static boolean shown(String expected) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (expected.equals(text(dialog))) {
				return true;
			}
		}
		return false;
	}

	private static String text(Dialog dialog) {
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.textText);
		return text == null ? null : text.getText().toString();
	}
}
