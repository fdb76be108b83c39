package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.setup.SetupActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence screen and the passcode screen, from where a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class LicencePasscodeTest {

	@Before
	public void setUp() {
		TestApp.reset();
	}

	private static String label(PasscodeActivity p) {
		return ((TextView) p.findViewById(R.id.txtPassLabel)).getText().toString();
	}

	private static String warning(PasscodeActivity p) {
		return ((TextView) p.findViewById(R.id.txtWarning)).getText().toString();
	}

	@Test
	public void acceptLeadsToNewPasscodeAndHomeThenLaterStartsGoStraightHome() {
		RVActivity home = TestApp.startHome();
		assertEquals(TestApp.PASSCODE, SingleState.getInstance().getPasscode());
		assertEquals(View.VISIBLE, home.findViewById(R.id.GridMain).getVisibility());

		final LicenseActivity again = Gestures.launch();
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf(again).peekNextStartedActivity() != null;
			}
		}, 5000));
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(RVActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.GONE, again.findViewById(R.id.scrollView1).getVisibility());
		RVActivity home2 = Robolectric.buildActivity(RVActivity.class, next).setup().get();
		TestApp.idle();
		assertNull(shadowOf(home2).getNextStartedActivity()); // no passcode prompt
	}

	@Test
	public void splashLicencePageAndStartVideoThenDismissCloses() {
		final LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertEquals(View.VISIBLE, licence.findViewById(R.id.rlWelcome).getVisibility());
		assertTrue(TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return licence.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		}, 5000));
		assertEquals(View.GONE, licence.findViewById(R.id.rlWelcome).getVisibility());
		assertEquals("file:///android_asset/eula.html",
				shadowOf((WebView) licence.findViewById(R.id.webviewLicense)).getLastLoadedUrl());
		assertEquals("start", TestApp.next(licence, VideoAcitivty.class).getIntent().getStringExtra("VideoName"));
		licence.findViewById(R.id.btnDismiss).performClick();
		assertTrue(licence.isFinishing());
		assertTrue(SingleState.getInstance().getFristStart());
	}

	@Test
	public void newPasscodeMismatchIsRefused() {
		final LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		TestApp.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return licence.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE;
			}
		}, 5000);
		licence.findViewById(R.id.btnAccept).performClick();
		RVActivity home = TestApp.next(licence, RVActivity.class);
		PasscodeActivity p = TestApp.next(home, PasscodeActivity.class);
		assertEquals(home.getString(R.string.createnewpasscode), label(p));
		TestApp.typePasscode(p, "1234");
		assertEquals(home.getString(R.string.confirmpasscode), label(p));
		TestApp.typePasscode(p, "4321");
		assertFalse(p.isFinishing());
		assertEquals(home.getString(R.string.invalidpasscode), warning(p));
		assertEquals(home.getString(R.string.createnewpasscode), label(p));
		assertEquals("", SingleState.getInstance().getPasscode());
	}

	@Test
	public void inputOnConnectRefusesWrongCodeAndTakesRightOne() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		PasscodeActivity p = TestApp.next(home, PasscodeActivity.class);
		assertEquals(home.getString(R.string.enterpasscode), label(p));
		TestApp.typePasscode(p, "9999");
		assertFalse(p.isFinishing());
		assertEquals(home.getString(R.string.invalidpasscode), warning(p));
		assertFalse(SingleState.getInstance().isPasscodeIdentified());
		TestApp.typePasscode(p, TestApp.PASSCODE);
		assertTrue(p.isFinishing());
		assertTrue(SingleState.getInstance().isPasscodeIdentified());
	}

	@Test
	public void changeFromSetup() {
		RVActivity home = TestApp.startHome();
		home.findViewById(R.id.btnSetting).performClick();
		SetupActivity setup = TestApp.next(home, SetupActivity.class);
		ListView list = setup.findViewById(R.id.ListEquip);
		list.performItemClick(list.getChildAt(4), 4, 0);
		PasscodeActivity p = TestApp.next(setup, PasscodeActivity.class);
		assertEquals(home.getString(R.string.enteroldpasscode), label(p));
		TestApp.typePasscode(p, "0000");
		assertEquals(home.getString(R.string.invalidpasscode), warning(p));
		TestApp.typePasscode(p, TestApp.PASSCODE);
		assertEquals(home.getString(R.string.createnewpasscode), label(p));
		TestApp.typePasscode(p, "5678");
		TestApp.typePasscode(p, "5678");
		assertTrue(p.isFinishing());
		assertEquals("5678", SingleState.getInstance().getPasscode());
	}

	@Test
	public void engineerModeByHoldingFiveThenItsCode() {
		FakeController dc = new FakeController();
		RVActivity home = TestApp.startHome();
		dc.connect();
		PasscodeActivity p = TestApp.next(home, PasscodeActivity.class);
		View five = p.findViewById(R.id.btnKey5);
		// held ten seconds: the engineer prompt, the held 5 being its first digit
		Gestures.touch(five, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertEquals(home.getString(R.string.enterengpasscode), label(p));
		Gestures.touch(five, MotionEvent.ACTION_UP, 5, 5);
		TestApp.idle();
		TestApp.typePasscode(p, "391");
		assertTrue(p.isFinishing());
	}
}
