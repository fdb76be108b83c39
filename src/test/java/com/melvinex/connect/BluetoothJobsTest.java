package com.melvinex.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.FakeController;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.RVActivity;
import com.melvinex.ncsp3.TestApp;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Bluetooth jobs from the screens a user starts them on, the test playing the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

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
		assertNotNull(dc.next(4096, 64, 3000));
		assertFalse(prompt.isShowing());
		View icon = home.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.iconbt, shadowOf(icon.getBackground()).getCreatedFromResId());
		Intent passcode = shadowOf(home).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), passcode.getComponent().getClassName());
		assertEquals("input", passcode.getStringExtra("Mode"));

		// the link drops: the icon goes, the prompt comes back and the app connects again
		dc.drop();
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
}
