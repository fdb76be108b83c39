/*
 * Drives the app's Bluetooth paths under Robolectric, with a FakeController playing the other end.
 * Each test starts from TestApp.reset(), opens real screens by clicks and resumes, and checks both
 * the frames the app sends and what the screens show. openTile, row and switchImage lead from the
 * home grid to a list row and its switch drawable. sendPlan and chunk build a floor-plan transfer
 * in 800-byte pieces. wake and alive find the background thread named try_bt by name, to interrupt
 * it or to see whether it has ended.
 */
package com.melvinex.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.common.SendData;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;
import com.melvinex.ncsp3.setup.SetupActivity;
import com.melvinex.ncsp3.setup.SetupBTActivity;
import com.melvinex.ncsp3.setup.SetupFloorPlanActivity;
import com.melvinex.ncsp3.main.LightActivity;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Bluetooth features from the screens a user starts them on, the test playing the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	/**
	 * Reads the BTControl singleton's link state, the condition most of the waits below check.
	 */
	private static boolean connected() {
		return BTControl.getInstance().isConnected();
	}

	@Test
	public void autoConnectFromHomePromptAndRetryAfterLostLink() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		assertFalse(connected());

		// the controller was chosen earlier; the home screen coming back prompts and connects
		SingleState.getInstance().setDefautDC(dc.address());
		TestApp.resume(home);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.ConnectToDC), ((TextView) prompt.findViewById(R.id.textText)).getText().toString());
		dc.answerGuid();
		// The state query that follows the GUID answer shows the connection process ran, and the
		// prompt must be closed by then.
		assertNotNull(dc.next(4096, 64, 3000));
		assertFalse(prompt.isShowing());
		View icon = home.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, icon.getVisibility());
		// The icon is compared by the resource id its background drawable was created from.
		assertEquals(R.drawable.iconbt, shadowOf(icon.getBackground()).getCreatedFromResId());

		// the link drops: the icon goes, the prompt comes back and the app connects again
		dc.drop();
		// The result of waitFor is asserted, so a link that never drops fails here rather than at
		// the icon check.
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !connected();
			}
		}, 3000));
		TestApp.idle();
		assertEquals(View.INVISIBLE, icon.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dc.answerGuid();
		assertNotNull(dc.next(4096, 64, 3000));
	}

	private static void click(ListView list, int position) {
		// Gets the row view from the adapter and clicks it with its view, position and id, so the
		// screen's item-click listener runs as it would on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		TestApp.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void setupBluetoothScansPairsConnectsAndUnpairs() {
		final FakeController dc = new FakeController(false);
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnSetting).performClick();
		SetupActivity setup = TestApp.next(home, SetupActivity.class);
		// Item 1 of the setup list opens the Bluetooth screen; item 2 opens the floor-plan screen
		// in another test.
		click((ListView) setup.findViewById(R.id.ListEquip), 1);
		SetupBTActivity screen = TestApp.next(setup, SetupBTActivity.class);
		ListView paired = (ListView) screen.findViewById(R.id.ListEquip);
		ListView found = (ListView) screen.findViewById(R.id.ListScan);
		assertEquals(0, paired.getCount());

		// scan: the controller shows among the found ones; pairing moves it to the paired ones
		screen.findViewById(R.id.btnScan).performClick();
		// The button reads scanning while the search runs and goes back to scan once dc.found()
		// has reported the controller.
		assertEquals(screen.getString(R.string.scanning), text(screen, R.id.btnScan));
		dc.found();
		assertEquals(screen.getString(R.string.scan), text(screen, R.id.btnScan));
		assertEquals(1, found.getCount());
		click(found, 0);
		assertEquals(BluetoothDevice.BOND_BONDED, dc.device().getBondState());
		dc.syncBond();
		assertEquals(0, found.getCount());
		assertEquals(1, paired.getCount());

		// choose it: it becomes the default controller and is connected
		click(paired, 0);
		dc.answerGuid();
		TestApp.idle();
		assertEquals(dc.address(), SingleState.getInstance().getDefaultDC());
		assertEquals(screen.getString(R.string.btconnected), text(screen, R.id.txtConnectState));

		// next time, the home screen connects to the chosen controller by itself
		dc.drop();
		// Here the result of waitFor is not asserted; the disconnected text below checks the drop
		// instead.
		TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !connected();
			}
		}, 3000);
		TestApp.idle();
		assertEquals(screen.getString(R.string.btdisconnected), text(screen, R.id.txtConnectState));
		// Resuming home with the default still set makes it prompt again, and answerGuid completes
		// the connection.
		TestApp.resume(home);
		dc.answerGuid();

		// unpair it through the long-press dialog: the link drops, the default is cleared
		TestApp.resume(screen);
		// The listener is called directly with a null view and id 0; position 0 is the only paired
		// device.
		paired.getOnItemLongClickListener().onItemLongClick(paired, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		dc.syncBond();
		assertFalse(connected());
		// Unpairing leaves the default as an empty string, not null.
		assertEquals("", SingleState.getInstance().getDefaultDC());
		assertEquals(BluetoothDevice.BOND_NONE, dc.device().getBondState());
		assertEquals(0, paired.getCount());
	}

	/** Home screen comes back with the controller chosen: the prompt connects it. */
	private static void connectFromHome(FakeController dc, RVActivity home) {
		SingleState.getInstance().setDefautDC(dc.address());
		TestApp.resume(home);
		dc.answerGuid();
	}

	/** Taps the home tile of the screen with this view index. */
	private static <T extends Activity> T openTile(RVActivity home, int viewId, Class<T> type) {
		// the tiles open a second after the connection process
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ConnectControl.getInstance().isEnableBtMenu();
			}
		}, 3000));
		GridView grid = (GridView) home.findViewById(R.id.GridMain);
		ArrayList<EquipHeader> headers = EquipManager.getInstance().getHeader();
		// Grid positions follow the header list, so the index of the header with the wanted view
		// id is the tile to click. With no match, no tile is clicked.
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).getViewID() == viewId) {
				grid.performItemClick(null, i, 0);
			}
		}
		return TestApp.next(home, type);
	}

	/** The shown row of the list item with this ID (the list has a header row). */
	private static View row(ListView list, String id) {
		TestApp.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position getFirstVisiblePosition() + i. The header row's item
			// is not an EquipItem and is skipped, and rows scrolled out of view are not searched.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof EquipItem && ((EquipItem) item).getID().equals(id)) {
				return list.getChildAt(i);
			}
		}
		// An item that is off screen fails the same way as a missing one.
		throw new AssertionError("no row " + id);
	}

	private static int switchImage(ListView list, String id) {
		// Returns the drawable resource id behind the row's switch background, such as switch_on
		// or switch_off.
		return shadowOf(row(list, id).findViewById(R.id.btnSwitch).getBackground()).getCreatedFromResId();
	}

	@Test
	public void connectionProcessAsksPasscodeAndStateRepliesUpdateTheOpenScreen() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		connectFromHome(dc, home);
		// After the connection, three frames are awaited, the last being the connection process'
		// state query. By then the passcode screen has been requested in input mode.
		assertNotNull(dc.next(4096, 112, 3000));
		assertNotNull(dc.next(4096, 118, 3000));
		assertNotNull(dc.next(4096, 64, 3000));
		Intent passcode = shadowOf(home).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), passcode.getComponent().getClassName());
		assertEquals("input", passcode.getStringExtra("Mode"));

		// The tile is clicked only once openTile has seen the Bluetooth menu enabled.
		LightActivity lights = openTile(home, BaseActivity.LIGHT_VIEW, LightActivity.class);
		ListView list = (ListView) lights.findViewById(R.id.ListEquip);
		assertEquals(R.drawable.switch_off, switchImage(list, "Light Group 1"));
		// the state reply packs frames, each behind its little-endian size: light 1 on, fresh tank half full
		byte[] light = {0, 3, 0, (byte) 128, 0, 1, 0, 1};
		byte[] tank = {0, 5, 0, (byte) 128, 0, 0, 0, 30, 60};
		// 23 bytes in all: a 2 matching the two frames, then the 8-byte light frame and the 9-byte
		// tank frame, each after its own 2-byte size, all little-endian.
		ByteBuffer reply = ByteBuffer.allocate(2 + 2 + light.length + 2 + tank.length).order(ByteOrder.LITTLE_ENDIAN);
		reply.putShort((short) 2).putShort((short) light.length).put(light).putShort((short) tank.length).put(tank);
		dc.drain();
		// Sent as the answer to the state query; the app's next query must then carry 31 in its
		// first data byte.
		dc.send(4096, 0, 0, 64, reply.array());
		assertEquals(31, dc.next(26, 0, 3000).data[0]);
		EquipManager equip = EquipManager.getInstance();
		assertEquals(1f, equip.getEquipFormID("Light Group 1").getState(), 0f);
		assertEquals(0.5f, equip.getEquipFormID("Fresh 1").getState(), 0.001f);
		// The open list redraws from the reply without being reopened.
		assertEquals(R.drawable.switch_on, switchImage(list, "Light Group 1"));

		// the rest of the first sync: each reply brings the next query, the dimmers' ends it
		dc.send(31, 128, 0, 0, new byte[7]);
		assertEquals(29, dc.next(26, 0, 3000).data[0]);
		dc.send(29, 128, 0, 0, (byte) 0x02, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		assertEquals(33, dc.next(26, 0, 3000).data[0]);
		// After the 0x02 reply, the second light group shows as on in the same open list.
		assertEquals(R.drawable.switch_on, switchImage(list, "Light Group 2"));
		dc.send(33, 128, 0, 0, (byte) 0x06, (byte) 0);
		// After the dimmers' reply the app sends 0x32, and the trigger setting already reads back
		// as Latch.
		assertNotNull(dc.next(4096, 0x32, 3000));
		assertEquals("Latch", equip.getEquipFormID("Trigger 2").getSetting());
		// Answering with result 50 ends the first sync, and the first-send flag polled below must
		// then clear.
		dc.send(4096, 0, 0, 50, (byte) 0);
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !UIControl.getInstance().isFristSend();
			}
		}, 3000));
	}

	@Test
	public void commandIsResentUntilAcknowledgedThenDropped() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		LightActivity lights = openTile(home, BaseActivity.LIGHT_VIEW, LightActivity.class);
		ListView list = (ListView) lights.findViewById(R.id.ListEquip);

		row(list, "Light Group 1").findViewById(R.id.btnSwitch).performClick();
		// The first frame's bytes are checked exactly, and a second matching frame within 1 s
		// shows it is sent again while unacknowledged.
		SendData on = dc.next(3, 1, 2000);
		assertArrayEquals(new byte[] {0, 3, 0, (byte) 128, 0, 1, 1}, on.getByte());
		assertNotNull(dc.next(3, 1, 1000));
		dc.send(24, 128, 1, 0, (byte) 3);
		// The condition never holds, so this is a plain 1.5 s pause for any further resend to
		// arrive; drain must then find none.
		TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return false;
			}
		}, 1500);
		assertEquals(0, dc.drain(3, 1).size());

		// the master switch goes to the controller itself, which acknowledges with result 96
		row(list, "Interior Lights").findViewById(R.id.btnSwitch).performClick();
		SendData master = dc.next(4096, 0x33, 2000);
		assertArrayEquals(new byte[] {0x10, 0, 0, 0, 0, 0, 0x33, 1}, master.getByte());
		assertNotNull(dc.next(4096, 0x33, 1000));
		// Same pattern as the light: checked bytes, one resend, then result 96 stops the resending
		// and the last command is cleared.
		dc.send(4096, 0, 0, 96);
		TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return false;
			}
		}, 1500);
		assertEquals(0, dc.drain(4096, 0x33).size());
		assertNull(UIControl.getInstance().getLastCommand());
	}

	@Test
	public void floorPlanSyncOverBluetoothShowsTheNewPlanAtHome() throws Exception {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		// The hitch tile exists before the sync, so its absence afterwards comes from the new
		// plan.
		assertNotNull(EquipManager.getInstance().getHeaderFromViewID(BaseActivity.HITCH_VIEW));
		// the controller's plan: another GUID, no hitch
		InputStream in = home.getAssets().open("NCSPDC3_1.0.0.7.json");
		// The GUID becomes one ending in 0108, and the regex removes the hitch category: (?s) lets
		// .*? cross lines, and the lazy match stops at the first ]}, after it.
		String plan = new String(in.readAllBytes(), StandardCharsets.UTF_8)
				.replace("6f1c2a4e-0d7b-4c1e-9a53-1007c0de0107", "6f1c2a4e-0d7b-4c1e-9a53-1007c0de0108")
				.replaceAll("(?s)\\{\"id\": \"ID_BCM_CATEGORY_HITCH\".*?\\]\\},", "");
		in.close();
		byte[] bytes = plan.getBytes(StandardCharsets.UTF_8);

		home.findViewById(R.id.btnSetting).performClick();
		SetupActivity setup = TestApp.next(home, SetupActivity.class);
		// Item 2 of the setup list opens the floor-plan screen, and item 1 there starts the sync.
		click((ListView) setup.findViewById(R.id.ListEquip), 2);
		SetupFloorPlanActivity screen = TestApp.next(setup, SetupFloorPlanActivity.class);
		click((ListView) screen.findViewById(R.id.ListEquip), 1);
		// The app first asks with 32. dc acknowledges and answers with the new GUID on the same
		// ioAddress. The app then sends 33, which is acknowledged before the plan goes out.
		SendData guid = dc.next(4096, 32, 2000);
		dc.ack(guid);
		dc.send(4096, 0, guid.ioAddress, 32, "6f1c2a4e-0d7b-4c1e-9a53-1007c0de0108".getBytes());
		dc.ack(dc.next(4096, 33, 3000));
		sendPlan(dc, bytes);
		// The stored GUID switching to the one ending in 0108 shows the plan was taken.
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return EquipManager.getInstance().getFloorPlanGUID().endsWith("0108");
			}
		}, 5000));
		TestApp.idle();
		assertEquals(screen.getString(R.string.syncfloorplandone),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString());

		screen.findViewById(R.id.btnHome).performClick();
		TestApp.resume(home);
		GridView grid = (GridView) home.findViewById(R.id.GridMain);
		assertNull(EquipManager.getInstance().getHeaderFromViewID(BaseActivity.HITCH_VIEW));
		assertEquals(EquipManager.getInstance().getHeader().size() - 1, grid.getAdapter().getCount());
		// The jack tile is still there, so only the hitch category was removed.
		assertNotNull(EquipManager.getInstance().getHeaderFromViewID(BaseActivity.JACK_VIEW));
	}

	/** First chunk: size and 800 bytes; op 49 asks for the rest: chunks with their percentage, then the last. */
	private static void sendPlan(FakeController dc, byte[] bytes) {
		// The head carries the size in two bytes, high then low. For a 2000-byte plan that is 33,
		// 1, 7, 208 (7×256 + 208), followed by bytes 0–799.
		dc.send(4096, 0, 0, 48, chunk(new byte[] {33, 1, (byte) (bytes.length >> 8), (byte) bytes.length}, bytes, 0));
		// The app's op 49 request is acknowledged before the remaining chunks are sent.
		dc.ack(dc.next(4096, 49, 3000));
		int at = 800;
		// Continuing the 2000-byte example: at 800, 1200 bytes remain, so bytes 800–1599 go out at
		// 40 percent (800×100/2000). At 1600 only 400 remain, which ends the loop, and the last
		// chunk (33, 2, 100) carries bytes 1600–1999.
		for (; bytes.length - at > 800; at += 800) {
			dc.send(4096, 0, 0, 48, chunk(new byte[] {33, 0, (byte) (at * 100 / bytes.length)}, bytes, at));
		}
		dc.send(4096, 0, 0, 48, chunk(new byte[] {33, 2, 100}, bytes, at));
	}

	@Test
	public void framesForItemsThePlanLacksAndTravelLockAtHomeLeaveTheReceiverRunning() throws Exception {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		// the controller's plan has no warning light (light IO 9)
		InputStream in = home.getAssets().open("NCSPDC3_1.0.0.7.json");
		sendPlan(dc, new String(in.readAllBytes(), StandardCharsets.UTF_8)
				.replaceAll("(?s)\\{\"id\": \"ID_BCM_CATEGORY_LIGHT_SHORTCUT\".*?\\]\\},", "").getBytes(StandardCharsets.UTF_8));
		in.close();
		// Waiting for the done dialog makes sure the new plan is in place before the frames below
		// arrive.
		assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && home.getString(R.string.syncfloorplandone).equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString()), 5000));
		// Frames for IO 9, which the plan no longer has, come first; Light Group 1 reaching state
		// 1 afterwards shows the receiver kept processing.
		dc.send(3, 128, 9, 0, (byte) 1);
		dc.send(29, 128, 0, 0, (byte) 0x80, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		dc.send(15, 128, 22, 0, (byte) 1);
		dc.send(3, 128, 1, 0, (byte) 1);
		assertTrue(TestApp.waitFor(() -> EquipManager.getInstance().getEquipFormID("Light Group 1").getState() == 1f, 3000));
		// The dialog left showing on the home screen is the travel-lock one.
		assertEquals(home.getString(R.string.travellockengaged),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString());
	}

	/** A result-48 chunk: its head, then up to 800 bytes of the plan from at. */
	private static byte[] chunk(byte[] head, byte[] plan, int at) {
		// n is the smaller of 800 and what is left. With a 3-byte head, at 1600 and a 2000-byte
		// plan, n is 400 and the result is 403 bytes; copyOf pads the head with zeros, which
		// arraycopy then fills.
		int n = Math.min(800, plan.length - at);
		byte[] data = Arrays.copyOf(head, head.length + n);
		System.arraycopy(plan, at, data, head.length, n);
		return data;
	}

	@Test
	public void cloudToBluetoothSwitch() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		SingleState.getInstance().setDefautDC(dc.address());
		// a cloud login (result 20) starts the search for the controller in Bluetooth range
		ConnectControl.getInstance().tryToBT();
		wake("try_bt"); // its first 20 s wait is over
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return connected();
			}
		}, 3000));
		assertNotNull(dc.next(4096, 64, 2000)); // sendBTCommand, straight to the link
		TestApp.idle();
		assertEquals(home.getString(R.string.changeBT),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textText)).getText().toString());
		dc.answerGuid();
		assertNotNull(dc.next(4096, 64, 3000)); // the connection process' state query
		wake("try_bt"); // the retry loop ends
		// Only the disappearance of the thread, found by name, shows that the loop ended.
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !alive("try_bt");
			}
		}, 3000));
	}

	private static boolean alive(String name) {
		// Searches every live thread by name; getAllStackTraces() is used only for its key set.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static void wake(String name) {
		TestApp.idle();
		// Every live thread with that name is interrupted; the callers rely on this to end
		// try_bt's waits early.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				t.interrupt();
			}
		}
	}
}
