/*
 * Drives Setup > Notifications against a fake controller. setUp connects the controller and types
 * the passcode, since the Notifications row opens nothing without them. open() reaches the screen
 * through SetupTest's static helpers and waits for its list to get an adapter. The tests change
 * rows and leave through the back button's save dialog, then take the op 113 frame the screen
 * wrote apart with records(). They also feed a reply to an open screen and read what
 * NotificationsAgent stored.
 */
package com.melvinex.ncsp3.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.SendData;
import com.melvinex.data.EquipItem;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.Gestures;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setup > Notifications, with the controller connected and the passcode given.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * Built again for each test in setUp, after TestApp.reset.
	 */
	private FakeController mDc;
	private RVActivity mHome;

	@Before
	public void setUp() {
		TestApp.reset();
		mDc = new FakeController();
		mHome = TestApp.startHome();
		mDc.connect();
		// Unlike Screens.home, this does not check that the passcode screen finished or wait for
		// the home tiles; the tests only need the Setup list.
		TestApp.typePasscode(TestApp.next(mHome, PasscodeActivity.class), TestApp.PASSCODE);
	}

	private NotificationsActivity open() {
		SetupActivity setup = SetupTest.setup(mHome);
		final NotificationsActivity screen = SetupTest.open(setup, "Notifications", NotificationsActivity.class);
		// The list gets its adapter some time after the screen is created, so this polls for up to
		// 3000 ms; the idle that follows lets the rows be laid out before row() reads them.
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ((ListView) screen.findViewById(R.id.ListEquip)).getAdapter() != null;
			}
		}, 3000));
		TestApp.idle();
		return screen;
	}

	/** The row of the item with this ID, scrolled into view. */
	private static View row(NotificationsActivity screen, String id) {
		ListView list = screen.findViewById(R.id.ListEquip);
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			// Every non-null adapter item is taken to be an EquipItem; null items are skipped.
			if (item != null && id.equals(((EquipItem) item).getID())) {
				// A ListView only holds children for visible rows, so after scrolling, the child
				// index is the position less the first visible one: position 12 with 10 first
				// visible is child 2.
				list.setSelection(p);
				TestApp.idle();
				return list.getChildAt(p - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static void press(View button) {
		TestApp.idle(); // laid out
		// The touches land at the button's centre, which is only meaningful once it has been laid
		// out; a zero-sized button would be touched at 0,0.
		Gestures.touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f);
		Gestures.touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
		TestApp.idle();
	}

	private static Dialog leave(NotificationsActivity screen) {
		// Back does not leave on its own; it raises a dialog whose text must be the save prompt,
		// and each caller picks OK or Cancel on it.
		screen.findViewById(R.id.btnBack2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.notifications_save),
				((TextView) dialog.findViewById(R.id.textText)).getText().toString());
		return dialog;
	}

	/** The records of an op 113 payload, "cmd@address" to its arguments, a later record winning. */
	private static Map<String, List<Integer>> records(byte[] data) {
		Map<String, List<Integer>> records = new HashMap<String, List<Integer>>();
		// data[0] is skipped, and each record starts with its own length. Take {x, 4, 0, 6, 1,
		// 109}: i=1, the length is 4, the command data[3] is 6, and the arguments are data[4..5] =
		// [1, 109]. The key is "6@1" mapping to [109], and the next record starts at i = 1+1+4 =
		// 6.
		for (int i = 1; i < data.length; i += 1 + data[i]) {
			List<Integer> args = new ArrayList<Integer>();
			for (int k = i + 3; k <= i + data[i]; k++) {
				args.add(data[k] & 0xFF);
			}
			// Commands 29 and 17 are keyed by command alone. Every other command takes its first
			// argument as the address in the key, so that argument is removed from the list.
			records.put(data[i + 2] + (data[i + 2] == 29 || data[i + 2] == 17 ? "" : "@" + args.remove(0)), args);
		}
		return records;
	}

	@Test
	public void saveSendsTheSettingsAndTheControllersReplyIsStored() {
		NotificationsActivity screen = open();
		row(screen, "Alarm 1").findViewById(R.id.button_2).performClick();
		press(row(screen, "Battery Voltage 1").findViewById(R.id.sub_panel_1).findViewById(R.id.up));
		row(screen, "Fresh 1").findViewById(R.id.button_2).performClick();
		row(screen, "Black 1").findViewById(R.id.button_2).performClick();
		View hvac = row(screen, "hvac_item");
		hvac.findViewById(R.id.button_1).performClick();
		hvac.findViewById(R.id.button_2).performClick();
		hvac.findViewById(R.id.button_3).performClick();
		hvac = row(screen, "hvac_item"); // scrolled again, now its panels are open
		press(hvac.findViewById(R.id.sub_panel_1).findViewById(R.id.down));
		press(hvac.findViewById(R.id.sub_panel_2).findViewById(R.id.up));
		leave(screen).findViewById(R.id.btnOK).performClick();

		// Waits up to 3000 ms for the controller to receive a type 4096, op 113 frame; null fails
		// the next assertion.
		SendData sent = mDc.next(4096, 113, 3000);
		assertNotNull(sent);
		Map<String, List<Integer>> records = records(sent.data);
		assertEquals(Arrays.asList(0, 1), records.get("29")); // Alarm 1
		assertEquals(Arrays.asList(109), records.get("6@1")); // 10.9 V
		assertEquals(Arrays.asList(0), records.get("6@2"));
		assertEquals(Arrays.asList(0x10), records.get("5@0")); // Fresh 1: empty
		assertEquals(Arrays.asList(0x12), records.get("5@1")); // Black 1: almost full
		assertEquals(Arrays.asList(0), records.get("5@2"));
		assertEquals(Arrays.asList(1, 74, 61), records.get("17")); // HVAC 1, high and low

		// the controller answers with the settings it holds, the screen open again
		screen = open();
		// The screen is reopened first, so the reply arrives while it is showing; the test then
		// expects it to raise the change dialog.
		mDc.send(4096, 0, 0, 113, new byte[] {1, 4, 0, 29, 0, 2, 4, 0, 6, 1, 115, 4, 0, 5, 1, 0x13, 5, 0, 17, 2, 80, 0});
		TestApp.idle();
		// A new agent reads what was persisted, so these checks show the reply was stored and not
		// just held by the screen.
		NotificationsAgent stored = new NotificationsAgent();
		assertFalse(stored.getNotificationStatusById("Alarm 1"));
		assertTrue(stored.getNotificationStatusById("Alarm 2"));
		assertEquals(11.5f, stored.getNotificationValueById("Battery Voltage 1"), 0.01f);
		assertEquals(0x13, stored.getNotificationOptionById("Black 1"));
		assertEquals(2, stored.getNotificationOptionById("hvac_item"));
		assertEquals(80f, stored.getNotificationValueById("hvac_item"), 0.01f);
		assertFalse(stored.getNotificationExtendStatusById("hvac_item"));
		assertEquals(screen.getString(R.string.notifications_change),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString());
		assertTrue(row(screen, "Alarm 2").findViewById(R.id.button_2).isSelected());
		assertFalse(row(screen, "Alarm 1").findViewById(R.id.button_2).isSelected());
	}

	@Test
	public void syncWithNothingStoredSendsTheScreensDefaults() {
		// Called straight on the agent, with no screen open and nothing saved since the reset.
		new NotificationsAgent().syncNotificationSettings_v01(mHome);
		SendData sent = mDc.next(4096, 113, 3000);
		assertNotNull(sent);
		assertEquals(Arrays.asList(108), records(sent.data).get("6@1")); // on at 10.8 V
		assertEquals(Arrays.asList(0), records(sent.data).get("6@2")); // off
	}

	@Test
	public void cancelDiscardsTheChanges() {
		NotificationsActivity screen = open();
		row(screen, "Alarm 1").findViewById(R.id.button_2).performClick();
		row(screen, "Fresh 1").findViewById(R.id.button_2).performClick();
		leave(screen).findViewById(R.id.btnCancel).performClick();
		// Drains every queued frame of type 4096, op 113; Cancel must have sent none.
		assertEquals(0, mDc.drain(4096, 113).size());
		assertFalse(new NotificationsAgent().getNotificationStatusById("Alarm 1"));

		screen = open();
		assertFalse(row(screen, "Alarm 1").findViewById(R.id.button_2).isSelected());
		assertFalse(row(screen, "Fresh 1").findViewById(R.id.button_2).isSelected());
	}
}
