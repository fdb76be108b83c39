/*
 * Drives the generator screen, its schedule editor and the inverter screen through a started app
 * and a FakeController. Each test taps or holds views, has the controller send frames with
 * dc.send, lets the main looper and background threads run with TestApp.idle, then checks the
 * screen's text and drawables and the frames the app sent, fetched with Screens.expect. setUp
 * resets the app's singletons before building a fresh controller and home screen, so no state
 * carries over between tests. openGenerator takes the schedule query the screen sends on opening
 * before a test's own steps run.
 */
package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.data.SingleDialog;
import com.melvinex.data.EquipManager;
import com.melvinex.data.GeneratorItem;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;
import com.melvinex.utility.FunctionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The generator screen, its schedule and the inverter screen, opened from their home tiles with
 * the default floor plan (a gasoline generator with a fuel gauge) and the controller connected
 * over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratorScreensTest {
	/** A schedule of every day from 6:30 AM (390) to 6:30 PM (1110), switched on. */
	private static final byte[] SCHEDULE = {0x7F, 0, 0, 1, (byte) 0x86, 0, 0, 4, 0x56, 1};

	private FakeController dc;
	private RVActivity home;

	/**
	 * TestApp.reset has to come before the FakeController and home screen are built, because it
	 * clears the singletons and stops the threads that a previous test left running.
	 */
	@Before
	public void setUp() {
		TestApp.reset();
		dc = new FakeController();
		home = Screens.home(dc);
	}

	/**
	 * Opening the generator screen sends a schedule query (4096, 0, 16), and every test using this
	 * helper expects it. A reply with that key clears the spinner, as
	 * generatorAutoAndScheduleSwitch shows.
	 */
	private GeneratorActivity openGenerator() {
		GeneratorActivity generator = Screens.open(home, 13, GeneratorActivity.class);
		Screens.expect(dc, 4096, 0, 16);
		return generator;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void generatorStartsPrimesAndFollowsState() {
		GeneratorActivity generator = openGenerator();
		assertEquals(generator.getString(R.string.start), text(generator, R.id.btnState));

		// over Bluetooth the generator cranks while Start is held and stops when let go
		Screens.hold(generator.findViewById(R.id.btnState));
		Screens.expect(dc, 14, 0, 1);
		Screens.expect(dc, 14, 0, 2);

		// The button changes to Stop with a red background only once the controller reports the
		// new state. The label follows the report, not the press.
		dc.send(14, 128, 1, 0, (byte) 3);
		TestApp.idle();
		assertEquals(generator.getString(R.string.stop), text(generator, R.id.btnState));
		assertEquals(R.drawable.button_red, Screens.background(generator.findViewById(R.id.btnState)));

		// Prime works like Start: it sends 10 while held and 2 on release.
		Screens.hold(generator.findViewById(R.id.btnPrime));
		Screens.expect(dc, 14, 0, 10);
		Screens.expect(dc, 14, 0, 2);
	}

	@Test
	public void generatorAutoAndScheduleSwitch() {
		GeneratorActivity generator = openGenerator();
		assertTrue(Screens.spinning(generator));
		// The reply carries SCHEDULE. Start 0x0186 = 390 minutes shows as 06:30 AM, and end 0x0456
		// = 1110 minutes shows as 06:30 PM.
		dc.send(4096, 0, 0, 16, SCHEDULE);
		TestApp.idle();
		assertFalse(Screens.spinning(generator));
		assertEquals("06:30 AM", text(generator, R.id.txtStartTime));
		assertEquals("06:30 PM", text(generator, R.id.txtEndTime));

		// Switching the schedule off sends it back under 4096/0/17. The frame equals SCHEDULE
		// except for byte 0, which becomes 0xFF, and byte 9, which becomes 0.
		generator.findViewById(R.id.btnScheduleOn).performClick();
		byte[] off = SCHEDULE.clone();
		off[0] = (byte) 0xFF;
		off[9] = 0;
		assertArrayEquals(off, Screens.expect(dc, 4096, 0, 17).data);
		assertEquals(R.drawable.c_switch_off, Screens.background(generator.findViewById(R.id.btnScheduleOn)));

		// Auto sends {0, 1} as 21/0/0 and relabels the button at once. The type 15 report with
		// zeros that follows turns the label to Manual.
		generator.findViewById(R.id.btnAuto).performClick();
		assertArrayEquals(new byte[] {0, 1}, Screens.expect(dc, 21, 0, 0).data);
		assertEquals(generator.getString(R.string.auto), text(generator, R.id.btnAuto));

		// the controller reports auto start off
		dc.send(15, 128, 9, 0, (byte) 0, (byte) 0);
		TestApp.idle();
		assertEquals(generator.getString(R.string.manual), text(generator, R.id.btnAuto));
	}

	@Test
	public void generatorFuelGaugeWarnsBelowItsSetting() {
		GeneratorActivity generator = openGenerator();
		// the controller's notification settings: Generator Fuel (IO 21) warns when almost empty
		dc.send(4096, 0, 0, 113, (byte) 1, (byte) 4, (byte) 0, (byte) 5, (byte) 21, (byte) 0x11);
		// A reading of 72 out of 90 gives progress 80 with the _2 drawable. At 18 out of 90
		// (progress 20) the bar switches to the other drawable.
		dc.send(5, 128, 21, 0, (byte) 72, (byte) 90);
		TestApp.idle();
		ProgressBar gauge = generator.findViewById(R.id.prgValue);
		assertEquals(80, gauge.getProgress());
		assertEquals(R.drawable.custom_progress_bar_horizontal_2, shadowOf(gauge.getProgressDrawable()).getCreatedFromResId());

		dc.send(5, 128, 21, 0, (byte) 18, (byte) 90);
		TestApp.idle();
		assertEquals(20, gauge.getProgress());
		assertEquals(R.drawable.custom_progress_bar_horizontal, shadowOf(gauge.getProgressDrawable()).getCreatedFromResId());
	}

	@Test
	public void generatorScheduleEditAndSave() {
		GeneratorActivity generator = openGenerator();
		generator.findViewById(R.id.btnSchedule).performClick();
		// The schedule editor sends its own query, so it needs its own reply before it shows the
		// times.
		GeneratorSchduleActivity schedule = TestApp.next(generator, GeneratorSchduleActivity.class);
		Screens.expect(dc, 4096, 0, 16);
		dc.send(4096, 0, 0, 16, SCHEDULE);
		TestApp.idle();
		assertEquals("06:30 PM", text(schedule, R.id.btnEndTime));

		schedule.findViewById(R.id.btnStartTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 7:15 gives 435 minutes = 0x01B3. The saved frame carries that in bytes 3–4,
		// while the end time stays 0x0456.
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:15 AM", text(schedule, R.id.btnStartTime));

		schedule.findViewById(R.id.btnSave).performClick();
		assertArrayEquals(new byte[] {(byte) 0xFF, 0, 0, 1, (byte) 0xB3, 0, 0, 4, 0x56, 1},
				Screens.expect(dc, 4096, 0, 17).data);
		assertTrue(schedule.isFinishing());
	}

	@Test
	public void failureReportedTwiceByTheReceiverShowsOneDialog() throws InterruptedException {
		// Both calls run off the main thread, and the thread is joined before idle, so both
		// requests are queued before the main looper runs. After the latest dialog is dismissed,
		// none of the shown dialogs may still be showing.
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				SingleDialog.getInstance().showGeneratorFailDialog();
				SingleDialog.getInstance().showGeneratorFailDialog();
			}
		});
		receiver.start();
		receiver.join();
		TestApp.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDismiss).performClick();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void alertsOverlayOnApi26() {
		Dialog dialog = new Dialog(home);
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field shared with later tests in the same run, so it is forced to 26
		// here and restored in finally.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
		try {
			FunctionUtility.setOverlayDialog(home, dialog.getWindow());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
	}

	@Test
	public void scheduleTimesWithAHighByteReadUnsigned() {
		openGenerator();
		// Start bytes 1–4 are 00 00 80 00 and end bytes 5–8 are 00 80 00 00. Read as the signed
		// byte -128, 0x80 would not give 0x8000 and 0x800000.
		dc.send(4096, 0, 0, 16, new byte[] {0x7F, 0, 0, (byte) 0x80, 0, 0, (byte) 0x80, 0, 0, 1});
		TestApp.idle();
		GeneratorItem item = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		assertEquals(0x8000, item.getSchduleStartTime());
		assertEquals(0x800000, item.getSchduleEndTime());
	}

	@Test
	public void inverterShowsReadings() {
		InverterActivity inverter = Screens.open(home, 14, InverterActivity.class);
		// transfer switch: 2400 x 0.05 V, 32100 x 0.05 - 1600 A, 7680 / 128 Hz, no error
		dc.send(35, 131, 1, 0, (byte) 0x60, (byte) 0x09, (byte) 0x64, (byte) 0x7D, (byte) 0, (byte) 0x1E, (byte) 0);
		// battery charge: 270 x 0.05 V, no current
		dc.send(38, 131, 1, 0, (byte) 0x0E, (byte) 0x01, (byte) 0x00, (byte) 0x7D);
		// Both frames are read low byte first. 0x0960 = 2400 gives 120.0 V, 0x7D64 = 32100 gives
		// 1605 − 1600 = 5.0 A, and 0x1E00 = 7680 gives 60.0 Hz. For the battery, 0x010E = 270
		// gives 13.5 V, and 0x7D00 = 32000 gives 1600 − 1600 = 0.0 A.
		TestApp.idle();
		assertEquals("Voltage: 120.0V", text(inverter, R.id.txtACVoltage));
		assertEquals("Current: 5.0A", text(inverter, R.id.txtACCurrent));
		assertEquals("Frequency: 60.0Hz", text(inverter, R.id.txtACFrequency));
		assertEquals("Voltage: 13.5V", text(inverter, R.id.txtBatteryVoltage));
		assertEquals("Current: 0.0A", text(inverter, R.id.txtBatteryCurrent));
	}
}
