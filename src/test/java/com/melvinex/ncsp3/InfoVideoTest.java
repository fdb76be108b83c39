package com.melvinex.ncsp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The information screen (pages, links, videos, demo mode) and the video player.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoVideoTest {

	@Before
	public void setUp() {
		TestApp.reset();
		AppTour.playVideos();
	}

	private static InfoActivity info(RVActivity home) {
		home.findViewById(R.id.btnInfo).performClick();
		return TestApp.next(home, InfoActivity.class);
	}

	private static void press(View button) {
		Gestures.touch(button, MotionEvent.ACTION_DOWN, 2, 2);
		Gestures.touch(button, MotionEvent.ACTION_UP, 2, 2);
		TestApp.idle();
	}

	@Test
	public void pagesAndLinks() {
		InfoActivity info = info(TestApp.startHome());
		WebView web = info.findViewById(R.id.webviewInfo);
		assertEquals("file:///android_asset/information.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(info.getString(R.string.appversioninfo) + "1.0",
				((TextView) info.findViewById(R.id.txtAppInfo)).getText().toString());

		// a page of the app's own opens in place, and Back returns to the first page
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/information_connect.html"));
		View back = info.findViewById(R.id.btnBack);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals("file:///android_asset/information.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, back.getVisibility());

		// a web link and the support button open the browser
		Gestures.forgetStarted();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://vendor-support.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(info).getNextStartedActivity().getAction());
		press(info.findViewById(R.id.btnSupport));
		assertEquals(Uri.parse("https://vendor-support.example/"), shadowOf(info).getNextStartedActivity().getData());
	}

	@Test
	public void pairingAndRemoteConnectionVideos() {
		InfoActivity info = info(TestApp.startHome());
		press(info.findViewById(R.id.btnBT));
		VideoAcitivty video = TestApp.next(info, VideoAcitivty.class);
		assertEquals("bt", video.getIntent().getStringExtra("VideoName"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(video, "mp")).isPlaying());
		press(info.findViewById(R.id.btnGobal));
		video = TestApp.next(info, VideoAcitivty.class);
		assertEquals("globeconnect", video.getIntent().getStringExtra("VideoName"));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(video, "mp")).isPlaying());
	}

	@Test
	public void demoModeOnAndOff() {
		RVActivity home = TestApp.startHome();
		InfoActivity info = info(home);
		View demo = info.findViewById(R.id.btnDemo);
		assertFalse(EquipManager.getInstance().getHeader().get(0).isEnable());
		demo.performClick();
		assertTrue(SingleState.getInstance().isDemoMode());
		assertEquals(R.drawable.demo_on, shadowOf(demo.getBackground()).getCreatedFromResId());
		assertTrue(EquipManager.getInstance().getHeader().get(0).isEnable());
		demo.performClick();
		assertFalse(SingleState.getInstance().isDemoMode());
		assertEquals(R.drawable.demo_off, shadowOf(demo.getBackground()).getCreatedFromResId());
	}

	@Test
	public void videoPlaysThenClosesAtItsEndOrOnStop() {
		InfoActivity info = info(TestApp.startHome());
		press(info.findViewById(R.id.btnBT));
		VideoAcitivty video = TestApp.next(info, VideoAcitivty.class);
		MediaPlayer player = ReflectionHelpers.getField(video, "mp");
		assertTrue(player.isPlaying());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(video.isFinishing());
		assertTrue(VideoAcitivty.sbFristVideo);

		press(info.findViewById(R.id.btnGobal));
		video = TestApp.next(info, VideoAcitivty.class);
		video.findViewById(R.id.btnStop).performClick();
		assertTrue(video.isFinishing());
	}
}
