package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.melvinex.common.AppItem;
import com.melvinex.common.AppManager;
import com.melvinex.data.EquipManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every activity the manifest declares starts without an exception once the user has passed the
 * licence and passcode, each with the extras the app's own callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {

	@Before
	public void setUp() {
		TestApp.reset();
		AppTour.playVideos();
	}

	@Test
	public void everyManifestActivityStarts() throws Exception {
		RVActivity home = TestApp.startHome();
		AppItem app = AppManager.getInstance().getItem(0);
		String itemId = EquipManager.getInstance().getItemsFromViewID(5).get(0).getID();

		ActivityInfo[] declared = home.getPackageManager()
				.getPackageInfo(home.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo info : declared) {
			Intent intent = new Intent().setClassName(home, info.name)
					.putExtra("Mode", "edit")		// SetupActivity: passcode change
					.putExtra("VideoName", "bt")	// InfoActivity
					.putExtra("ZONE", 0)			// HVACActivity
					.putExtra("INFO_NAME", app.getName()).putExtra("INFO_PAGE", app.getInfo())	// SetupAppsAdapter
					.putExtra("ItemID", itemId);	// SetupEditAdapter
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				TestApp.idle();
			} catch (Throwable t) {
				failed.append(info.name).append(": ").append(t).append('\n');
			}
		}
		assertEquals(37, declared.length);
		assertEquals("", failed.toString());
	}
}
