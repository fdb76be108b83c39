/*
 * Walks the setup screens from the home screen's Setup button. The static setup() and open()
 * helpers press that button and tap a list row by its text, then return the activity started;
 * NotificationsTest uses them too. Most tests read the EquipManager singleton directly and compare
 * it with what the screens show. Gestures.restart checks that an edit survives a fresh start, and
 * its returned home replaces the old one where later steps use it.
 */
package com.melvinex.ncsp3.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.iot.util.CommonUtil;
import com.melvinex.common.AppItem;
import com.melvinex.common.AppManager;
import com.melvinex.connect.CloudControl;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.Gestures;
import com.melvinex.ncsp3.InfoActivity;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;
import com.melvinex.ncsp3.main.GeneratorActivity;
import com.melvinex.utility.FunctionUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The setup screens, reached from the home screen's Setup button as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Before
	public void setUp() {
		// Home is started inside each test, because some tests install packages before the app
		// starts.
		TestApp.reset();
	}

	static SetupActivity setup(RVActivity home) {
		home.findViewById(R.id.btnSetting).performClick();
		return TestApp.next(home, SetupActivity.class);
	}

	static <T extends Activity> T open(Activity from, String row, Class<T> type) {
		ListView list = from.findViewById(R.id.ListEquip);
		// The row text doubles as the failure message, so a row the tap cannot find names itself.
		assertTrue(row, Gestures.tap(list, row));
		return TestApp.next(from, type);
	}

	/**
	 * Names come back in the manager's order, so list comparisons check order as well as content.
	 */
	private static List<String> names(int viewId) {
		List<String> names = new ArrayList<String>();
		for (EquipItem item : EquipManager.getInstance().getItemsFromViewID(viewId)) {
			names.add(item.getName());
		}
		return names;
	}

	private static List<String> tiles() {
		List<String> names = new ArrayList<String>();
		for (EquipHeader header : EquipManager.getInstance().getHeader()) {
			names.add(header.getName());
		}
		return names;
	}

	@Test
	public void setupListOpensEachScreen() {
		RVActivity home = TestApp.startHome();
		SetupActivity setup = setup(home);
		// rows[i] must open screens[i]; the two arrays are matched by index.
		String[] rows = {"Bluetooth", "Floor Plan", "Edit", "Passcode", "Global Connect", "Apps"};
		Class<?>[] screens = {SetupBTActivity.class, SetupFloorPlanActivity.class, SetupEditActivity.class,
				PasscodeActivity.class, SetupCloudActivity.class, SetupAppsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Cleared before each tap so that getNextStartedActivity below reports the screen this
			// tap started.
			Gestures.forgetStarted();
			assertTrue(rows[i], Gestures.tap((ListView) setup.findViewById(R.id.ListEquip), rows[i]));
			assertEquals(screens[i].getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		}
		// Notifications wait for a controller and its passcode (or demo mode)
		Gestures.forgetStarted();
		Gestures.tap((ListView) setup.findViewById(R.id.ListEquip), "Notifications");
		// With no controller or passcode, the Notifications row must start nothing.
		assertNull(shadowOf(setup).getNextStartedActivity());
	}

	@Test
	public void floorPlanResetRestoresTheDefaultPlan() {
		RVActivity home = TestApp.startHome();
		List<String> plan = names(5);
		// The first light is renamed, moved to the end and saved, so the stored plan differs from
		// the default before Reset.
		EquipManager.getInstance().getItemsFromViewID(5).get(0).setName("Porch");
		EquipManager.getInstance().getItemsFromViewID(5).add(EquipManager.getInstance().getItemsFromViewID(5).remove(0));
		EquipManager.getInstance().saveSetting();

		SetupFloorPlanActivity floorPlan = open(setup(home), "Floor Plan", SetupFloorPlanActivity.class);
		// DC Sync with nothing connected syncs nothing and leaves the list usable
		assertTrue(Gestures.tap((ListView) floorPlan.findViewById(R.id.ListEquip), home.getString(R.string.dcsync)));
		assertTrue(Gestures.tap((ListView) floorPlan.findViewById(R.id.ListEquip), "Reset to Default"));
		assertEquals(home.getString(R.string.resetfloorplanfinish),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString());
		// Reset must restore the names and order recorded before the changes, both now and after a
		// restart.
		assertEquals(plan, names(5));
		Gestures.restart();
		assertEquals(plan, names(5));
	}

	@Test
	public void floorPlanFileSetsItsHostUrlAndAMissingOneGivesTheDefaultPlan() throws IOException {
		RVActivity home = TestApp.startHome();
		List<String> plan = names(5);
		String json = CommonUtil.readFile("src/main/assets/NCSPDC3_1.0.0.7.json");
		// a.json gets a host URL in place of the empty one; b.json keeps the empty value, which
		// must leave CloudControl.URL at its default.
		Files.write(new File(home.getFilesDir(), "a.json").toPath(),
				json.replace("\"hostUrl\": \"\"", "\"hostUrl\": \"https://a.example/\"").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home.getFilesDir(), "b.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
		EquipManager.getInstance().loadFloorPlanFile("a.json");
		assertEquals("https://a.example/", CloudControl.URL);
		EquipManager.getInstance().loadFloorPlanFile("b.json");
		assertEquals(CloudControl.defaultURL, CloudControl.URL);
		// Loading a file that does not exist must leave the lights list as the default plan.
		EquipManager.getInstance().loadFloorPlanFile("missing.json");
		assertEquals(plan, names(5));
	}

	@Test
	public void lookupsOfAnUnknownViewOrItemWithoutID() {
		TestApp.startHome();
		// An item with no ID must not disturb the lookups; an unknown ID and the unknown view 42
		// both give empty lists.
		EquipManager.getInstance().getItemsFromViewID(5).add(new EquipItem());
		assertEquals(0, EquipManager.getInstance().getEquipArrayFormID("Nothing").size());
		assertEquals(0, EquipManager.getInstance().getOrderTankItemsFromViewID(42).size());
	}

	@Test
	public void editRenamesAndReordersEachList() {
		String[] rows = {"Awnings", "Lights", "Slides", "Triggers", "Alarms"};
		// View IDs matched to rows by index; view 1 is the alarms, which are only renamed.
		int[] views = {8, 5, 9, 12, 1};
		Class<? extends SetupListActivity>[] editors = new Class[] {SetupEditAwningActivity.class, SetupEditLightActivity.class,
				SetupEditSlideActivity.class, SetupEditTriggerActivity.class, SetupEditAlarmActivity.class};
		RVActivity home = TestApp.startHome();
		for (int i = 0; i < rows.length; i++) {
			SetupEditActivity edit = open(setup(home), "Edit", SetupEditActivity.class);
			SetupListActivity editor = open(edit, rows[i], editors[i]);
			ListView list = editor.findViewById(R.id.ListEquip);
			// The child at index 1 is renamed, and the rename screen must open holding its current
			// name.
			String first = ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString();
			list.getChildAt(1).findViewById(R.id.txtName).performClick();
			SetupRenameActivity rename = TestApp.next(editor, SetupRenameActivity.class);
			assertEquals(first, ((EditText) rename.findViewById(R.id.edtName)).getText().toString());
			((EditText) rename.findViewById(R.id.edtName)).setText("Renamed " + i);
			rename.findViewById(R.id.btnSave).performClick();
			assertTrue(rename.isFinishing());
			List<String> expected = names(views[i]);
			if (views[i] != 1) { // alarms are renamed only
				// Dragging row 0 to 1 is mirrored in the expected list: [A, B, C] becomes [B, A,
				// C].
				Gestures.dragRow(list, 0, 1);
				expected.add(1, expected.remove(0));
			}
			assertEquals(expected, names(views[i]));
			assertTrue(expected.contains("Renamed " + i));
			// restart gives a new home, which the next pass must open Setup from.
			home = Gestures.restart();
			assertEquals(rows[i], expected, names(views[i]));
		}
	}

	private static boolean fuelGaugeShows(RVActivity home) {
		GridView grid = home.findViewById(R.id.GridMain);
		// The tile for view 13 is found by its header's index, which assumes the grid's children
		// follow the header order.
		int at = EquipManager.getInstance().getHeader().indexOf(EquipManager.getInstance().getHeaderFromViewID(13));
		grid.performItemClick(grid.getChildAt(at), at, 0);
		GeneratorActivity generator = TestApp.next(home, GeneratorActivity.class);
		boolean shows = generator.findViewById(R.id.prgValue).getVisibility() == View.VISIBLE;
		assertEquals(shows, generator.findViewById(R.id.txtFuel).getVisibility() == View.VISIBLE);
		return shows;
	}

	@Test
	public void generatorFuelTypeShowsOrHidesTheFuelGauge() {
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnInfo).performClick();
		TestApp.next(home, InfoActivity.class).findViewById(R.id.btnDemo).performClick(); // tiles open
		assertTrue(fuelGaugeShows(home));
		for (String fuel : new String[] {"Propane", "Gasoline"}) {
			SetupEditActivity edit = open(setup(home), "Edit", SetupEditActivity.class);
			SetupEditGeneratorActivity generator = open(edit, "Generator", SetupEditGeneratorActivity.class);
			ListView list = generator.findViewById(R.id.ListEquip);
			// Propane is the option at child 2, Gasoline the one at child 1.
			int row = "Propane".equals(fuel) ? 2 : 1;
			list.getChildAt(row).findViewById(R.id.btnSelect).performClick();
			assertEquals(fuel, EquipManager.getInstance().getEquipFormID("Generator").getSetting());
			// Propane must hide the gauge and its text; Gasoline must show them.
			assertEquals(!"Propane".equals(fuel), fuelGaugeShows(home));
		}
	}

	/** The apps screen's row for the app item named name. */
	static View appRow(SetupAppsActivity apps, String name) {
		TestApp.idle();
		ListView list = apps.findViewById(R.id.ListEquip);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.txtName);
			if (text != null && name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no app row " + name);
	}

	private static String lastTile(RVActivity home) {
		TestApp.resume(home);
		GridView grid = home.findViewById(R.id.GridMain);
		// The grid adapter's last item is the tile added or removed by the apps screen.
		return ((EquipHeader) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1)).getName();
	}

	@Test
	public void appsAddSwapAndRemoveAnAppAndHomeTilesFollow() {
		// Both packages are installed, so the camera row can offer its first and second options.
		Gestures.install("com.example.cameraviewer");
		Gestures.install("com.example.cameraviewer.lite");
		RVActivity home = TestApp.startHome();
		String last = lastTile(home);
		SetupAppsActivity apps = open(setup(home), "Apps", SetupAppsActivity.class);

		appRow(apps, "Backup Camera").findViewById(R.id.btnApp1).performClick();
		assertEquals("Backup Camera", lastTile(home));
		// The tile at header index 13 carries the chosen package; pressing the second option swaps
		// it in place.
		assertEquals("com.example.cameraviewer", EquipManager.getInstance().getHeader().get(13).getPackage());
		appRow(apps, "Backup Camera").findViewById(R.id.btnApp2).performClick();
		assertEquals("com.example.cameraviewer.lite", EquipManager.getInstance().getHeader().get(13).getPackage());
		home = Gestures.restart();
		assertEquals("Backup Camera", lastTile(home));
		assertEquals("com.example.cameraviewer.lite", EquipManager.getInstance().getHeader().get(13).getPackage());

		apps = open(setup(home), "Apps", SetupAppsActivity.class);
		// Pressing the already chosen option again removes the app, so the last tile returns to
		// the one before.
		appRow(apps, "Backup Camera").findViewById(R.id.btnApp2).performClick();
		assertEquals(last, lastTile(home));
		Gestures.restart();
		// After a restart the removal holds, with 14 tiles in the header list.
		assertEquals(14, EquipManager.getInstance().getHeader().size());
	}

	@Test
	public void appRowsHandedToAnotherAppShowItsOwnOptions() {
		Gestures.install("com.example.cameraviewer");
		SetupAppsActivity apps = open(setup(TestApp.startHome()), "Apps", SetupAppsActivity.class);
		ListView list = apps.findViewById(R.id.ListEquip);
		int tiles = EquipManager.getInstance().getHeader().size();
		int awning = list.getHeaderViewsCount();
		// the camera's row (two options, the first installed) for the awning app (one, not installed)
		View row = list.getAdapter().getView(awning, appRow(apps, "Backup Camera"), list);
		assertEquals(View.GONE, row.findViewById(R.id.btnApp2).getVisibility());
		row.findViewById(R.id.btnApp1).performClick();
		// The awning app is not installed, so pressing its option adds no tile.
		assertEquals(tiles, EquipManager.getInstance().getHeader().size());
		row = list.getAdapter().getView(awning + 1, row, list);
		// The next row is built from the same reused view and must not keep the gray text used for
		// an app that is not installed.
		assertNotEquals(Color.GRAY, ((TextView) row.findViewById(R.id.txtApp1)).getCurrentTextColor());
	}

	@Test
	public void appHeaderWithARetiredPackageLeavesTheOtherTiles() {
		TestApp.startHome();
		List<String> tiles = tiles();
		List<String> lights = names(5);
		// The header and the items lists are filled in parallel, so an empty item list goes in at
		// the same index as the header.
		EquipManager.getInstance().getHeader().add(2, new EquipHeader("Backup Camera", "app_camera", 99, "com.example.retired"));
		EquipManager.getInstance().getItems().add(2, new ArrayList<EquipItem>());
		EquipManager.getInstance().saveSetting();
		// Two restarts: the first loads the saved header with its unknown package, the second
		// loads what the first saved again.
		for (int i = 0; i < 2; i++) {
			Gestures.restart();
			assertEquals(tiles, tiles());
			assertEquals(lights, names(5));
		}
	}

	@Test
	public void appSelectionWhoseNameIsInItsPackageStays() {
		RVActivity home = TestApp.startHome();
		AppItem viewer = new AppItem("Viewer", "", "app_camera", "normal");
		viewer.addAppName("Viewer");
		viewer.addPackage("com.example.viewer");
		AppManager.getInstance().getApps().add(viewer);
		SharedPreferences selected = home.getSharedPreferences(AppManager.SELECTED_APPS, Context.MODE_PRIVATE);
		// The selection record comes from makeSelectedAppRecord; after checkAppSelection runs, the
		// stored value must equal the string asserted below.
		selected.edit().putString("Viewer", FunctionUtility.makeSelectedAppRecord("com.example.viewer", "Viewer")).commit();
		AppManager.getInstance().checkAppSelection();
		assertEquals("com.example.viewer.viewer", selected.getString("Viewer", null));
	}

	@Test
	public void appInfoPage() {
		RVActivity home = TestApp.startHome();
		SetupAppsActivity apps = open(setup(home), "Apps", SetupAppsActivity.class);
		appRow(apps, "Backup Camera").findViewById(R.id.btnInfo).performClick();
		AppInfoActivity info = TestApp.next(apps, AppInfoActivity.class);
		assertEquals(home.getString(R.string.settingappsheader) + "Backup Camera",
				((TextView) info.findViewById(R.id.textTitle)).getText().toString());
		// The info screen loads a page from the app's assets into its web view.
		assertEquals("file:///android_asset/app_info_camera.html",
				shadowOf((android.webkit.WebView) info.findViewById(R.id.webviewInfo)).getLastLoadedUrl());
		info.findViewById(R.id.btnBack2).performClick();
		// Back must return to the apps screen.
		TestApp.next(info, SetupAppsActivity.class);
	}
}
