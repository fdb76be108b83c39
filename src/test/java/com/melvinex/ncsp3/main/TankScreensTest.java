package com.melvinex.ncsp3.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.common.SendData;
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
 * The tank, fuel and voltage screens, opened from their home tiles with the default floor plan and
 * the controller connected over Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
public class TankScreensTest {
	private FakeController dc;
	private RVActivity home;

	@Before
	public void setUp() {
		TestApp.reset();
		dc = new FakeController();
		home = Screens.home(dc);
	}

	@Test
	public void tanksShowLevelsAndSwitchHeater() {
		TankActivity tanks = Screens.open(home, 2, TankActivity.class);
		SendData query = Screens.expect(dc, 26, 0, 0);
		assertArrayEquals(new byte[] {5}, query.data);

		// Fresh 1 sits at IO address 0: 30 of 60 is half full
		dc.send(5, 128, 0, 0, (byte) 30, (byte) 60);
		TestApp.idle();
		assertEquals(50, ((ProgressBar) Screens.row(tanks, "Fresh").findViewById(R.id.prgValue)).getProgress());

		View heater = Screens.row(tanks, "Tank Heater 1").findViewById(1);
		assertEquals(R.drawable.switch_off, Screens.background(heater));
		heater.performClick();
		Screens.expect(dc, 41, 34, 1);

		// the controller reports heater 2 (its address 35) on
		dc.send(41, 128, 35, 0, (byte) 1);
		TestApp.idle();
		assertEquals(R.drawable.switch_on, Screens.background(Screens.row(tanks, "Tank Heater 2").findViewById(2)));
	}

	@Test
	public void tankListHoldingTheFuelStationRecyclesRows() {
		// as a plan saved with the fuel station among the tanks loads
		EquipManager.getInstance().getItemsFromViewID(2).add(EquipManager.getInstance().getItemsFromViewID(3).get(0));
		TankActivity tanks = Screens.open(home, 2, TankActivity.class);
		View row = Screens.rebind(tanks, "Fresh", Screens.row(tanks, "Fuel"));
		assertEquals(View.GONE, row.findViewById(R.id.heaterButton).getVisibility());
		assertNull(Screens.rebind(tanks, "Fuel", row).findViewById(R.id.heaterButton));
	}

	@Test
	public void fuelShowsItsLevel() {
		FuelActivity fuel = Screens.open(home, 3, FuelActivity.class);
		assertArrayEquals(new byte[] {5}, Screens.expect(dc, 26, 0, 0).data);

		// Fuel Station sits at IO address 20
		dc.send(5, 128, 20, 0, (byte) 45, (byte) 90);
		TestApp.idle();
		assertEquals(50, ((ProgressBar) Screens.row(fuel, "Fuel").findViewById(R.id.prgValue)).getProgress());
	}

	@Test
	public void voltageShowsEachBattery() {
		VoltageActivity voltage = Screens.open(home, 4, VoltageActivity.class);
		Screens.expect(dc, 4096, 0, 64);

		// 250 steps of 0.05 V, low byte first
		dc.send(6, 128, 1, 0, (byte) 250, (byte) 0);
		dc.send(6, 128, 2, 0, (byte) 0x0C, (byte) 1);
		TestApp.idle();
		assertEquals("12.5", ((TextView) Screens.row(voltage, "House Battery").findViewById(R.id.btnValue)).getText().toString());
		assertEquals("13.4", ((TextView) Screens.row(voltage, "Chassis Battery").findViewById(R.id.btnValue)).getText().toString());
	}
}
