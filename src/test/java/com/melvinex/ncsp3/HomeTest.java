package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.melvinex.common.SendData;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.setup.SetupActivity;
import com.melvinex.ncsp3.setup.SetupAppsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen: its grid/list style, move mode, the warning light and its tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	private static List<String> tiles() {
		List<String> names = new ArrayList<String>();
		for (EquipHeader header : EquipManager.getInstance().getHeader()) {
			names.add(header.getName());
		}
		return names;
	}

	private static List<String> moved(List<String> names, int from, int to) {
		List<String> out = new ArrayList<String>(names);
		out.add(to, out.remove(from));
		return out;
	}

	@Test
	public void gridListToggleIsRemembered() {
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnTable).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ListMain).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.GridMain).getVisibility());

		home = Gestures.restart();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ListMain).getVisibility());
		home.findViewById(R.id.btnTable).performClick();
		home = Gestures.restart();
		assertEquals(View.VISIBLE, home.findViewById(R.id.GridMain).getVisibility());
	}

	/** In move mode, the first tile dragged onto the third, the gesture ended by endAction. */
	private static void dragFirstTile(RVActivity home, GridView grid, int endAction) {
		Gestures.hold(grid, grid.getChildAt(0), 1000);
		assertTrue(SingleState.getInstance().getMoveMode());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnSave).getVisibility());

		View from = grid.getChildAt(0), to = grid.getChildAt(2);
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
		Gestures.touch(grid, MotionEvent.ACTION_DOWN, x, y);
		for (int k = 1; k <= 4; k++) {
			Gestures.touch(grid, MotionEvent.ACTION_MOVE, x + (tx - x) * Math.min(k, 3) / 3, y);
		}
		Gestures.touch(grid, endAction, tx, ty);
	}

	@Test
	public void gridDragInMoveModeSavesTheOrder() {
		RVActivity home = TestApp.startHome();
		GridView grid = home.findViewById(R.id.GridMain);
		List<String> expected = moved(tiles(), 0, 2);
		dragFirstTile(home, grid, MotionEvent.ACTION_UP);
		home.findViewById(R.id.btnSave).performClick();
		assertFalse(SingleState.getInstance().getMoveMode());
		assertEquals(expected, tiles());

		Gestures.restart();
		assertEquals(expected, tiles());
	}

	@Test
	public void gridDragCancelledShowsEveryTileAndSavesTheOrder() {
		RVActivity home = TestApp.startHome();
		GridView grid = home.findViewById(R.id.GridMain);
		List<String> expected = moved(tiles(), 0, 2);
		dragFirstTile(home, grid, MotionEvent.ACTION_CANCEL);
		TestApp.idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
		}
		assertEquals(expected.get(0), home.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("HeaderCountname0", null));
	}

	@Test
	public void listDragInMoveModeSavesTheOrder() {
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnTable).performClick();
		TestApp.idle();
		ListView list = home.findViewById(R.id.ListMain);
		List<String> expected = moved(tiles(), 0, 2);
		Gestures.hold(list, list.getChildAt(0), 1000);
		assertTrue(SingleState.getInstance().getMoveMode());
		Gestures.dragRow(list, 0, 2);
		home.findViewById(R.id.btnSave).performClick();
		assertEquals(expected, tiles());

		Gestures.restart();
		assertEquals(expected, tiles());
	}

	@Test
	public void warningLightToggles() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		View button = home.findViewById(R.id.btnWarningLight);

		Gestures.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		TestApp.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.btn_ok));
		dialog.findViewById(R.id.btn_ok).performClick();
		SendData on = dc.next(3, 1, 3000);
		assertNotNull(on);
		assertEquals(128, on.hostAddress);
		assertEquals(9, on.ioAddress);
		assertEquals(R.drawable.panic_enable, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(SingleState.getInstance().getWarningLight());

		Gestures.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		TestApp.idle();
		assertNotNull(dc.next(3, 2, 3000));
		assertEquals(R.drawable.panic_standard, shadowOf(button.getBackground()).getCreatedFromResId());
		assertFalse(SingleState.getInstance().getWarningLight());
	}

	@Test
	public void disabledTileDoesNothing() {
		RVActivity home = TestApp.startHome();
		GridView grid = home.findViewById(R.id.GridMain);
		assertFalse(EquipManager.getInstance().getHeader().get(0).isEnable());
		Gestures.forgetStarted();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TestApp.idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void appTileLaunchesItsPackage() {
		Gestures.install("com.example.cameraviewer");
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnSetting).performClick();
		SetupActivity setup = TestApp.next(home, SetupActivity.class);
		Gestures.tap((ListView) setup.findViewById(R.id.ListEquip), "Apps");
		SetupAppsActivity apps = TestApp.next(setup, SetupAppsActivity.class);
		TestApp.idle();
		((ListView) apps.findViewById(R.id.ListEquip)).getChildAt(2).findViewById(R.id.btnApp1).performClick(); // Backup Camera
		home.findViewById(R.id.btnInfo).performClick();
		TestApp.next(home, InfoActivity.class).findViewById(R.id.btnDemo).performClick(); // tiles open
		TestApp.resume(home);

		GridView grid = home.findViewById(R.id.GridMain);
		int at = grid.getAdapter().getCount() - 1;
		assertEquals("Backup Camera", ((EquipHeader) grid.getAdapter().getItem(at)).getName());
		Gestures.forgetStarted();
		grid.performItemClick(null, at, 0);
		Intent launched = shadowOf(home).getNextStartedActivity();
		assertEquals("com.example.cameraviewer", launched.getComponent().getPackageName());
	}
}
