package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from its launcher: the splash shows first, and on a first start the licence
 * page replaces it once the splash time is over.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsSplashThenLicence() throws Exception {
		LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlWelcome).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollView1).getVisibility());

		// the splash timer runs on its own thread and posts to the UI thread after 1.5 s
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, activity.findViewById(R.id.rlWelcome).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView1).getVisibility());
	}
}
