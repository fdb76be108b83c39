package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The awning, slide, hitch and jack screens, opened from their home tiles with the default floor
 * plan and the controller connected over Bluetooth. A motor moves while its button is held (3 in
 * or up, 4 out or down) and stops (2) when let go; while the controller reports a motor running,
 * the buttons are off.
 */
@RunWith(RobolectricTestRunner.class)
public class MotorScreensTest {
	private FakeController dc;
	private RVActivity home;

	@Before
	public void setUp() {
		TestApp.reset();
		dc = new FakeController();
		home = Screens.home(dc);
	}

	/** The controller reports a motor of this type running (1) or stopped (2). */
	private void motor(int type, int state) {
		dc.send(type, 128, 1, 0, (byte) state);
		TestApp.idle();
	}

	@Test
	public void awningMovesAndSwitchesItsLight() {
		AwningActivity awnings = Screens.open(home, 8, AwningActivity.class);
		motor(7, 1);
		Button in = Screens.row(awnings, "Patio Awning").findViewById(R.id.btnUp);
		assertEquals("Busy", in.getText().toString());
		assertFalse(in.isEnabled());
		motor(7, 2);
		in = Screens.row(awnings, "Patio Awning").findViewById(R.id.btnUp);
		assertEquals("In", in.getText().toString());

		Screens.hold(Screens.row(awnings, "Patio Awning").findViewById(R.id.btnDown));
		Screens.expect(dc, 7, 1, 4);
		Screens.expect(dc, 7, 1, 2);

		Screens.row(awnings, "Awning Light").findViewById(R.id.btnSwitch).performClick();
		Screens.expect(dc, 3, 8, 1);

		// the light's row handed over for the awning becomes a motor row
		View row = Screens.rebind(awnings, "Patio Awning", Screens.row(awnings, "Awning Light"));
		assertEquals("In", ((Button) row.findViewById(R.id.btnUp)).getText().toString());
	}

	@Test
	public void slideMovesInAndOut() {
		SlideActivity slides = Screens.open(home, 9, SlideActivity.class);
		motor(4, 1);
		assertEquals("Busy", ((Button) Screens.row(slides, "Bedroom Slide").findViewById(R.id.btnDown)).getText().toString());
		motor(4, 2);

		Screens.hold(Screens.row(slides, "Bedroom Slide").findViewById(R.id.btnUp));
		Screens.expect(dc, 4, 2, 3);
		Screens.expect(dc, 4, 2, 2);
	}

	@Test
	public void hitchMovesUpAndDown() {
		HitchActivity hitch = Screens.open(home, 10, HitchActivity.class);
		motor(8, 1);
		assertFalse(hitch.findViewById(R.id.btnDown).isEnabled());
		motor(8, 2);
		assertTrue(hitch.findViewById(R.id.btnDown).isEnabled());

		Screens.hold(hitch.findViewById(R.id.btnDown));
		Screens.expect(dc, 8, 1, 4);
		Screens.expect(dc, 8, 1, 2);
	}

	@Test
	public void jacksMoveAndStopFrontAndRear() {
		JackActivity jacks = Screens.open(home, 11, JackActivity.class);
		motor(4, 1);
		View rearDown = jacks.findViewById(R.id.btnrearDown);
		assertEquals(R.drawable.button_disable, Screens.background(rearDown));
		assertFalse(rearDown.isEnabled());
		motor(4, 2);
		assertTrue(rearDown.isEnabled());

		// the front jacks move as type 8, the rear ones as type 4, stop included
		Screens.hold(jacks.findViewById(R.id.btnFrontUp));
		Screens.expect(dc, 8, 2, 3);
		Screens.expect(dc, 8, 2, 2);
		TestApp.idle();
		TestApp.idle();
		Screens.hold(rearDown);
		Screens.expect(dc, 4, 3, 4);
		Screens.expect(dc, 4, 3, 2);

		// a second button pressed within 500 ms is ignored, yet the first one's release stops it
		TestApp.idle();
		dc.drain(); // the stops' repeats
		View frontUp = jacks.findViewById(R.id.btnFrontUp);
		Screens.touch(frontUp, true);
		Screens.touch(rearDown, true);
		TestApp.idle();
		TestApp.idle();
		Screens.touch(frontUp, false);
		Screens.touch(rearDown, false);
		Screens.expect(dc, 8, 2, 3);
		Screens.expect(dc, 8, 2, 2);
	}
}
