package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melvinex.connect.UIControl;
import com.melvinex.data.DimmerLightItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The light, water and trigger screens, opened from their home tiles with the default floor plan
 * and the controller connected over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchScreensTest {
	private FakeController dc;
	private RVActivity home;

	@Before
	public void setUp() {
		TestApp.reset();
		dc = new FakeController();
		home = Screens.home(dc);
	}

	private static View button(LightActivity lights, String label) {
		return Screens.row(lights, label).findViewById(R.id.btnSwitch);
	}

	@Test
	public void lightsSwitchDimAndFollowController() {
		LightActivity lights = Screens.open(home, 5, LightActivity.class);
		assertArrayEquals(new byte[] {29}, Screens.expect(dc, 26, 0, 0).data);

		button(lights, "Ceiling Lights").performClick();
		assertEquals(128, Screens.expect(dc, 3, 1, 1).hostAddress);

		// the dimmer comes on at its kept level, 100 of 200
		button(lights, "Bedroom Dimmer").performClick();
		assertArrayEquals(new byte[] {100}, Screens.expect(dc, 25, 1, 0).data);

		// the master light goes out as one frame to the controller
		TestApp.idle();
		button(lights, "All Interior Lights").performClick();
		assertArrayEquals(new byte[] {1}, Screens.expect(dc, 0x1000, 0, 0x33).data);

		dc.send(3, 128, 6, 0, (byte) 1);
		dc.send(25, 129, 1, 0, (byte) 160, (byte) 0);
		TestApp.idle();
		assertEquals(R.drawable.switch_on, Screens.background(button(lights, "Porch Light")));
		assertEquals("80", ((TextView) Screens.row(lights, "Bedroom Dimmer").findViewById(R.id.btnValue)).getText().toString());
	}

	@Test
	public void eachDimmerSendsOnlyItsOwnLevel() {
		DimmerLightItem lounge = new DimmerLightItem();
		lounge.setType(25);
		lounge.setHostAddress(129);
		lounge.setIOAddress(2);
		lounge.setName("Lounge Dimmer");
		lounge.setValue(60);
		EquipManager.getInstance().getItemsFromViewID(5).add(lounge);
		LightActivity lights = Screens.open(home, 5, LightActivity.class);
		button(lights, "Bedroom Dimmer").performClick();
		Screens.expect(dc, 25, 1, 0);
		assertTrue(TestApp.waitFor(() -> UIControl.getInstance().getLastCommand() == null, 5000));
		dc.drain();

		// below the fold: the row the list builds once scrolled to it
		Screens.rebind(lights, "Lounge Dimmer", null).findViewById(R.id.btnSwitch).performClick();
		assertTrue(dc.drain(25, 0).isEmpty());
		assertArrayEquals(new byte[] {60}, Screens.expect(dc, 25, 2, 0).data);
	}

	@Test
	public void waterSwitchesPumpAndHeaterMode() {
		WaterActivity water = Screens.open(home, 6, WaterActivity.class);
		assertArrayEquals(new byte[] {10}, Screens.expect(dc, 26, 0, 0).data);

		Screens.row(water, "Water Pump").findViewById(R.id.btnSwitch).performClick();
		Screens.expect(dc, 9, 1, 1);

		// switching the heater on opens its modes; gas is mode 7
		View heater = Screens.row(water, "Water Heater");
		heater.findViewById(R.id.btnSwitch).performClick();
		assertEquals(View.VISIBLE, heater.findViewById(R.id.btnSwitch1).getVisibility());
		heater.findViewById(R.id.btnSwitch1).performClick();
		Screens.expect(dc, 10, 1, 7);

		// the controller reports the heater on electric (8) and the pump off
		dc.send(10, 128, 1, 0, (byte) 8, (byte) 0);
		dc.send(9, 128, 1, 0, (byte) 2);
		TestApp.idle();
		heater = Screens.row(water, "Water Heater");
		assertEquals(R.drawable.switch_selected, Screens.background(heater.findViewById(R.id.btnSwitch2)));
		assertEquals(R.drawable.switch_empty, Screens.background(heater.findViewById(R.id.btnSwitch1)));
		assertEquals(R.drawable.switch_off, Screens.background(Screens.row(water, "Water Pump").findViewById(R.id.btnSwitch)));
	}

	@Test
	public void triggersLatchAndMomentary() {
		TriggerActivity triggers = Screens.open(home, 12, TriggerActivity.class);
		assertArrayEquals(new byte[] {11}, Screens.expect(dc, 26, 0, 0).data);

		// Trigger 1 latches: a tap turns it on
		Screens.row(triggers, "Step Light").findViewById(R.id.btnSwitch).performClick();
		Screens.expect(dc, 11, 1, 1);

		// Trigger 2 is momentary: held it sends 5, let go 6
		Screens.hold(Screens.row(triggers, "Entry Step").findViewById(R.id.btnSwitch));
		Screens.expect(dc, 11, 2, 5);
		Screens.expect(dc, 11, 2, 6);

		dc.send(11, 128, 1, 0, (byte) 0);
		TestApp.idle();
		assertEquals(R.drawable.switch_off, Screens.background(Screens.row(triggers, "Step Light").findViewById(R.id.btnSwitch)));

		// the momentary row handed over for the latch only toggles it
		dc.drain();
		Screens.hold(Screens.rebind(triggers, "Step Light", Screens.row(triggers, "Entry Step")).findViewById(R.id.btnSwitch));
		Screens.expect(dc, 11, 1, 1);
		assertTrue(dc.drain(11, 5).isEmpty());
	}
}
