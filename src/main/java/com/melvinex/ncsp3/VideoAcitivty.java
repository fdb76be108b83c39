/*
 * Plays one of three bundled raw videos, chosen by the "VideoName" intent extra, on a SurfaceView
 * with the screen kept on, then finishes. onCreate prepares and starts the player and binds it to
 * the surface once that surface is created. onVideoSizeChanged, which is also re-run after
 * configuration changes, sizes and centres the surface to fit the display while keeping the
 * video's aspect ratio. Completion or the stop button releases the player, finishes the activity
 * and sets sbFristVideo, and pausing also finishes it.
 */
package com.melvinex.ncsp3;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melvinex.common.LayoutManager;

import java.io.IOException;

public class VideoAcitivty extends BaseActivity implements MediaPlayer.OnVideoSizeChangedListener{

	/**
	 * Set to true when playback completes or the stop button is pressed.
	 */
	public static boolean sbFristVideo = false;

	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceViewWidth;
	private int mSurfaceViewHeight;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private VideoAcitivty mAct;

	private MediaPlayer mp = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAct = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();

		surfaceView.getHolder().setSizeFromLayout();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSurfaceViewWidth = dm.widthPixels;
		mSurfaceViewHeight = dm.heightPixels;

		
		int rawID = 0;
		String name = getIntent().getStringExtra("VideoName");

		// An unknown name leaves rawID at 0, and onCreate returns before listeners, orientation
		// and the stop button are set up.
		if(name.equals("start"))
			rawID = R.raw.appinfo;
		else if(name.equals("bt"))
			rawID = R.raw.btpairing;
		else if(name.equals("globeconnect"))
			rawID = R.raw.globalconnect;
		
		if(rawID == 0)
			return;

	        try
	        {
	        	// The android.resource URI addresses the raw resource by its numeric ID within
	        	// this package.
	        	String path = "android.resource://" + getPackageName() + "/" + rawID;
	        	mp.setDataSource(this, Uri.parse(path));
	        	mp.setOnVideoSizeChangedListener(this);
	        	mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
	        	mp.prepare();
	        	mp.start();
	        }
	        catch (IllegalArgumentException e)
	        {
	        	e.printStackTrace();
	        } catch (IllegalStateException e)
	        {
	        	e.printStackTrace();
	        } catch (IOException e)
	        {
	        	e.printStackTrace();
	        }

	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// The player is set to null after release, so the surface callback and onPause
					// skip it.
					mp.release();
			        mp = null;
					mAct.finish();
					sbFristVideo = true;
				}
			});

	        surfaceHolder.addCallback(new SurfaceHolder.Callback()
	        {
                  @Override
                  public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        // The display is attached only once the surface exists.
                        mp.setDisplay(VideoAcitivty.this.surfaceHolder);
                  }

                  @Override
                  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                  }

                  @Override
                  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        if (mp != null) {
                              mp.release();
                        }
                  }
	        });

		if(LayoutManager.isPhone() == true) {
			// Phones are forced to landscape for playback.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	        
			Button btnStop = (Button) findViewById(R.id.btnStop);
			btnStop.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mp.release();
			        mp = null;
					mAct.finish();
					sbFristVideo = true;
				}
			});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-fits the surface to the new display size using the last known video size; both stay 0
		// until the player reports a size, and then the call returns early.
		onVideoSizeChanged(mp, mVideoWidth, mVideoHeight);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are ignored, which also prevents division by a zero scale.
		if(width == 0 || height == 0)
			return;

		mVideoWidth = width;
		mVideoHeight = height;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSurfaceViewWidth = dm.widthPixels;
		mSurfaceViewHeight = dm.heightPixels;

		// The larger ratio decides the scale, so the video fills one screen dimension. Example:
		// 640x480 on 1920x1080 gives ratios 0.333 and 0.444, scale 0.444, size about 1440x1080,
		// left margin 240 and top margin 0.
		float multiH = (float)mVideoWidth / mSurfaceViewWidth;
		float multiV = (float)mVideoHeight / mSurfaceViewHeight;

		float scale = Math.max(multiH, multiV);
		int newWidth = (int)Math.ceil(mVideoWidth / scale);
		int newHeight = (int)Math.ceil(mVideoHeight / scale);


		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		params.leftMargin = (mSurfaceViewWidth - newWidth) / 2;
		params.topMargin = (mSurfaceViewHeight - newHeight) / 2;
		params.width = newWidth;
		params.height = newHeight;

		surfaceView.setLayoutParams(params);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mp != null) {
			if(mp.isPlaying()) {
				mp.pause();
			}
		}
		// Leaving the screen ends it; playback is not resumed later.
		finish();
	}
}
