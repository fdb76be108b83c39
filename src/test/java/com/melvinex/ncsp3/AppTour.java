package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvinex.data.SingleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A tour of the app's start, run as the README says ({@code mvn -B test -Dtest=AppTour}): the
 * launcher's splash and licence, Accept, a new passcode entered and confirmed on its keys, and the
 * home screen with the default floor plan's equipment, each screen's content printed. Robolectric
 * is the phone; this class does the host's part (the user's taps, the overlay and phone permissions
 * the user grants, the video decoder, the web view's rendering of its page).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

	@Before
	public void setUp() {
		TestApp.reset();
		playVideos();
	}

	/** The host's video decoder: the app's raw videos play for 1 s each. */
	static void playVideos() {
		for (int raw : new int[] {R.raw.appinfo, R.raw.btpairing, R.raw.globalconnect}) {
			Uri uri = Uri.parse("android.resource://com.melvinex.ncsp3/" + raw);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@Test
	public void tour() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<LicenseActivity> launcher = Robolectric.buildActivity(LicenseActivity.class).create();
		final LicenseActivity licence = launcher.get();
		System.out.println("== Launcher (LicenseActivity): splash shown: " + shown(licence, R.id.rlWelcome));
		assertTrue(shown(licence, R.id.rlWelcome) && !shown(licence, R.id.scrollView1));
		launcher.start().postCreate(null).resume().visible();
		// the splash timer runs on its own thread for 1.5 s, then posts to the UI thread
		assertTrue(TestApp.waitFor(() -> shown(licence, R.id.scrollView1), 10000));
		assertFalse(shown(licence, R.id.rlWelcome));
		String page = shadowOf((WebView) licence.findViewById(R.id.webviewLicense)).getLastLoadedUrl();
		System.out.println("== Licence: " + page);
		for (String line : pageText(page).split("\n"))
			System.out.println("   " + line);
		System.out.println("   [" + text(licence, R.id.btnDismiss) + "] [" + text(licence, R.id.btnAccept) + "]");

		// first start: the introduction video plays over the licence until it ends
		final VideoAcitivty video = TestApp.next(licence, VideoAcitivty.class);
		System.out.println("== Video (" + video.getIntent().getStringExtra("VideoName") + ") plays, then closes");
		assertTrue(TestApp.waitFor(video::isFinishing, 10000));

		licence.findViewById(R.id.btnAccept).performClick();
		System.out.println("== Accept pressed");
		RVActivity home = TestApp.next(licence, RVActivity.class);
		PasscodeActivity passcode = TestApp.next(home, PasscodeActivity.class);
		System.out.println("== Passcode (mode " + passcode.getIntent().getStringExtra("Mode") + ")");
		for (int step = 0; step < 2; step++) {
			System.out.println("   " + text(passcode, R.id.txtPassLabel) + " " + TestApp.PASSCODE);
			TestApp.typePasscode(passcode, TestApp.PASSCODE);
		}
		assertTrue(passcode.isFinishing());
		System.out.println("   accepted, saved: " + SingleState.getInstance().getPasscode());
		assertEquals(TestApp.PASSCODE, SingleState.getInstance().getPasscode());
		assertFalse(SingleState.getInstance().getFristStart());

		TestApp.resume(home);
		GridView grid = (GridView) home.findViewById(R.id.GridMain);
		ListAdapter tiles = grid.getAdapter();
		System.out.println("== Home (RVActivity): " + tiles.getCount() + " tiles");
		for (int i = 0; i < tiles.getCount(); i++) {
			View tile = tiles.getView(i, null, grid);
			System.out.println("   " + ((TextView) tile.findViewById(R.id.txtName)).getText());
		}
		assertTrue(shown(home, R.id.GridMain) && tiles.getCount() > 0);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The web view's part: the text of the asset page it loaded. */
	private static String pageText(String url) throws Exception {
		String name = url.substring("file:///android_asset/".length());
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			html = html.replaceAll("(?s)<head>.*</head>", "");
			return html.replaceAll("<[^>]+>", "").replaceAll("\\s*\n\\s*", "\n").trim();
		}
	}
}
