/*
 * Exercises the HVAC screen and its schedule editor against a FakeController. Controller frames
 * are fed in with dc.send, TestApp.idle lets them reach the screen, and the frames the screen
 * sends are checked with Screens.expect. Temperatures are carried as two-byte quantities from
 * HVACItem.getQuantityFromTemperture, which quantity() splits low byte first. Opening the screen
 * sends a schedule query (4096, 0, 20); answerSchedule takes that query and replies, and tests
 * that need schedule data call it before touching schedule views.
 */
package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvinex.common.SendData;
import com.melvinex.data.HVACItem;
import com.melvinex.data.HVACSchdule;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The HVAC screen and its schedule, opened from the home tile with the default floor plan (zone 1
 * heats by gas or electric and has a vent, zone 2 heats electric only) and the controller
 * connected over Bluetooth. Settings go out 3 s after the last change, in one frame.
 */
@RunWith(RobolectricTestRunner.class)
public class HvacScreensTest {
	private FakeController dc;
	private HVACActivity hvac;

	@Before
	public void setUp() {
		TestApp.reset();
		dc = new FakeController();
		RVActivity home = Screens.home(dc);
		hvac = Screens.open(home, 7, HVACActivity.class);
	}

	private String text(int id) {
		return ((TextView) hvac.findViewById(id)).getText().toString();
	}

	/**
	 * The low byte comes first, matching how the frames are built. Any bits above 16 are dropped
	 * by the casts.
	 */
	private static byte[] quantity(int fahrenheit) {
		int q = HVACItem.getQuantityFromTemperture(fahrenheit);
		return new byte[] {(byte) q, (byte) (q >> 8)};
	}

	/** The controller's reply to the schedule query: zone 1 on slot 1, 6:30 AM to 6:30 PM. */
	private void answerSchedule() {
		Screens.expect(dc, 4096, 0, 20);
		// The reply is 56 bytes with byte 0 set to 1 and zone 1's 13-byte slot copied in at offset
		// 4. The slot holds the slot number, filler -1, start 0x0186 = 390 (6:30 AM), end 0x0456 =
		// 1110 (6:30 PM), 70 and 75 °F, and a final 1.
		byte[] data = new byte[56];
		data[0] = 1;
		byte[] slot = {1, -1, 0, 0, 1, (byte) 0x86, 0, 0, 4, 0x56, 70, 75, 1};
		System.arraycopy(slot, 0, data, 4, slot.length);
		dc.send(4096, 0, 0, 20, data);
		TestApp.idle();
	}

	@Test
	public void hvacFollowsControllerAndSendsModeSourceFanSetpoint() {
		byte[] q = quantity(72);
		dc.send(17, 130, 1, 11, (byte) 0, (byte) 0, q[0], q[1], (byte) 1);
		q = quantity(70);
		dc.send(18, 130, 1, 0, q[0], q[1]);
		// After the type 17 and 18 reports, the screen shows Cool, fan Low, 72°F set and 70°F
		// measured.
		TestApp.idle();
		assertEquals(hvac.getString(R.string.cool), text(R.id.btnMode));
		assertEquals(hvac.getString(R.string.low), text(R.id.btnFan));
		assertEquals("72°F", text(R.id.txtSetTemp));
		assertEquals("70°F", text(R.id.txtEnvTemp));

		// cool -> heat (by gas), gas -> electric, fan auto -> low, then 80 °F
		hvac.findViewById(R.id.btnMode).performClick();
		hvac.findViewById(R.id.btnSource).performClick();
		hvac.findViewById(R.id.btnFan).performClick();
		SeekBar bar = hvac.findViewById(R.id.barTemp);
		// Progress counts degrees above 55, so 25 selects 80 °F. onStopTrackingTouch is called by
		// hand because setProgress does not end a touch.
		bar.setProgress(80 - 55);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(hvac.getString(R.string.heat), text(R.id.btnMode));
		assertEquals(hvac.getString(R.string.electric), text(R.id.btnSource));

		// heat on electric is operate 12: heat and cool set-points, then the fan
		SendData frame = Screens.expect(dc, 17, 1, 12);
		q = quantity(80);
		assertArrayEquals(new byte[] {q[0], q[1], q[0], q[1], 1}, frame.data);
	}

	@Test
	public void hvacVentsAndZones() {
		dc.send(19, 130, 1, 0, (byte) 0, (byte) 100, (byte) 0x11, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
		TestApp.idle();
		assertEquals(hvac.getString(R.string.open), text(R.id.btnVent));
		assertEquals(hvac.getString(R.string.medium), text(R.id.btnVentFan));
		assertEquals(hvac.getString(R.string.in), text(R.id.btnVentFlow));

		hvac.findViewById(R.id.btnVent).performClick();
		SendData frame = Screens.expect(dc, 19, 1, 0);
		// Only the first three bytes are compared. They are compared as strings so that a mismatch
		// prints both arrays.
		assertEquals(Arrays.toString(new byte[] {21, 100, 0x41}), Arrays.toString(Arrays.copyOf(frame.data, 3)));

		// zone 2 has no vent
		hvac.findViewById(R.id.btnRight).performClick();
		// The right arrow moves to zone 2, titled Rear Zone, and that zone's vent button is
		// invisible.
		assertEquals("Rear Zone", text(R.id.textTitle));
		assertEquals(View.INVISIBLE, hvac.findViewById(R.id.btnVent).getVisibility());
	}

	@Test
	public void hvacScheduleQueryAndSwitch() {
		assertTrue(Screens.spinning(hvac));
		TestApp.resume(hvac); // resumed again before the reply: still one spinner, which it closes
		answerSchedule();
		assertFalse(Screens.spinning(hvac));
		assertEquals("06:30 AM", text(R.id.txtStartTime));
		assertEquals("06:30 PM", text(R.id.txtStopTime));
		assertEquals(R.drawable.c_switch_on, Screens.background(hvac.findViewById(R.id.btnScheduleOn)));

		// Switching off resends the schedule under 4096/0/21. Byte 0 becomes 0, while byte 9, the
		// start time's low byte 0x86, stays the same.
		hvac.findViewById(R.id.btnScheduleOn).performClick();
		SendData frame = Screens.expect(dc, 4096, 0, 21);
		assertEquals(0, frame.data[0]);
		assertEquals(0x86, frame.data[9] & 0xFF);
		assertEquals(R.drawable.c_switch_off, Screens.background(hvac.findViewById(R.id.btnScheduleOn)));
	}

	@Test
	public void freshZoneHoldsTheDefaultSetpointsAsQuantities() {
		// A zone fresh from init(), with no controller data, converts back to 78 °F for both
		// set-points. The 0.1 tolerance covers the float round trip.
		HVACItem zone = new HVACItem();
		zone.init();
		assertEquals(78f, HVACItem.getTempertureFromQuantity(zone.getCoolTempQuantity()), 0.1f);
		assertEquals(78f, HVACItem.getTempertureFromQuantity(zone.getHeaterTempQuantity()), 0.1f);
	}

	@Test
	public void hvacScheduleTimesWithAHighByteReadUnsigned() {
		Screens.expect(dc, 4096, 0, 20);
		byte[] data = new byte[56];
		// The slot's start bytes 00 00 80 00 and end bytes 00 80 00 00 must read as 0x8000 and
		// 0x800000. A signed 0x80 would spoil both values.
		byte[] slot = {1, -1, 0, 0, (byte) 0x80, 0, 0, (byte) 0x80, 0, 0, 70, 75, 1};
		System.arraycopy(slot, 0, data, 4, slot.length);
		dc.send(4096, 0, 0, 20, data);
		TestApp.idle();
		assertEquals(0x8000, HVACSchdule.getInstnace().getStartTime(0));
		assertEquals(0x800000, HVACSchdule.getInstnace().getEndTime(0));
	}

	@Test
	public void hvacScheduleEditAndSave() {
		answerSchedule();
		hvac.findViewById(R.id.btnSchedule).performClick();
		HVACSchduleActivity schedule = TestApp.next(hvac, HVACSchduleActivity.class);
		assertEquals("06:30 AM", ((TextView) schedule.findViewById(R.id.btnStartTime)).getText().toString());

		// start at 7:15 AM, second temperature off
		schedule.findViewById(R.id.btnStartTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		schedule.findViewById(R.id.btnModeB).performClick();
		assertEquals("07:15 AM", ((TextView) schedule.findViewById(R.id.btnStartTime)).getText().toString());

		// Save sends the schedule under 4096/0/21. Bytes 4 to 16 hold zone 1's slot, now starting
		// at 435 = 0x01B3, and saving finishes the editor.
		schedule.findViewById(R.id.btnSave).performClick();
		SendData frame = Screens.expect(dc, 4096, 0, 21);
		// zone 1's slot: number, filler, start 435, end 1110, 70 °F, 75 °F, second temperature off
		byte[] slot = {1, -1, 0, 0, 1, (byte) 0xB3, 0, 0, 4, 0x56, 70, 75, 0};
		assertArrayEquals(slot, Arrays.copyOfRange(frame.data, 4, 17));
		assertTrue(schedule.isFinishing());
	}
}
