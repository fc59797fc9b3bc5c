/*
 * Shows a full-screen live RTSP stream from one camera, drawn by a native player onto a
 * TextureView, with an overlay of pan, tilt, zoom, focus, snapshot, stream-info and PTZ-speed
 * controls. onCreate reads the camera from the intent, builds the stream URL, hides the overlay,
 * initialises the native layer and stores the player handle in native_custom_data. When the
 * texture surface appears, the view is sized to the display, the URI is set, play is requested and
 * the surface is handed to native code. Native callbacks report size, state and errors back to the
 * UI thread. Button presses send a move, zoom or focus code to the presenter and most releases
 * send a stop code.
 */
package com.lannovel.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.presenter.CLSLiveViewPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.freedesktop.gstreamer.GStreamer;

/**
 * Implements both the touch listener for every control and the surface texture listener, so this
 * one object drives the player lifecycle and all user input.
 */
public class CLSLiveViewActivity extends Activity implements  View.OnTouchListener, TextureView.SurfaceTextureListener {

	/**
	 * Overwritten in onCreate by a URL built from the camera, so this initial value is never
	 * passed to the native player.
	 */
	String RTSP_URL = "rtsp://203.0.113.10:554/video1";
	/**
	 * Its surface texture callbacks create and finalise the native player's output surface.
	 */
	CLSCustomTextureView clsSurfaceView;
	CLSCamera clsCamera;
	CLSLiveViewPresenter clsLiveViewPresenter;

	TextView clsSnapShot, clsStreamInfo;

	ImageView clsPTZImageView;
	View clsStreamInfoText;

	private MediaPlayer _mediaPlayer;

	// gstreamer
	private boolean is_playing_desired; /* Whether the user asked to go to PLAYING */
	private boolean isShowing;
	/**
	 * Shown from onCreate until native code reports the PLAYING state; onDestroy dismisses it too.
	 */
	private ProgressDialog clsProgressDialog;


	/* 공통 기능 */
	TextView clsZoomIn, clsZoomOut, clsFocusFar, clsFocusNear, clsAutoFocus, clsPTZSpeed;

	static final int MODEL_TEND_231L = 1;
	static final int MODEL_ETC = 2;
	/**
	 * Picks which presenter codes zoom, focus and their stop use; onCreate sets it from the
	 * camera's model string.
	 */
	private int model = MODEL_ETC;

	/**
	 * Returned by nativePlayerCreate and passed to every native call; onDestroy resets it to 0
	 * after finalising.
	 */
	private long native_custom_data;      /* Native code will use this to keep private
									 data */


	// gstreamer & surfaceview
	Surface clsSurface;

	static {
		// Runs once when the class is initialised, so the libraries are in place before onCreate
		// calls any native method.
		System.loadLibrary("gstreamer_android");
		System.loadLibrary("mediaplayer");


	}

	LayoutInflater controlInflater = null;
	/**
	 * Inflated control layer laid over the video; a tap on the video toggles it between GONE and
	 * VISIBLE.
	 */
	private View viewControl;

	/**
	 * A false result makes onCreate throw a RuntimeException.
	 */
	private static native boolean nativeLayerInit ();

	private native long nativePlayerCreate ();

	private native void nativeScreenShot();

	private native void nativePlayerFinalize (long data);

	/**
	 * The id and password come from the camera object, next to the URL.
	 */
	private native void nativeSetUri (long player, String rtsp_uri, String id, String password);

	private native void nativePlay (long player);

	private native void nativePause (long player);

	private native void nativeReady (long player);

	private native void nativeSetPosition (long player, int milliseconds);

	private native void nativeSurfaceInit (long player, Object surface);

	private native void nativeSurfaceFinalize (long player);

	/**
	 * Text form of the last size from nativeMediaSizeChanged, shown in the stream info panel;
	 * stays "N/A" until the first report.
	 */
	private String resolution = "N/A";
	/**
	 * One of "1" to "8" as a string; loaded from preferences in onCreate and changed by the speed
	 * dialog.
	 */
	private String ptzSpeed = "5";

	/**
	 * Last state string reported by native code.
	 */
	private String state = null;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		// Android requires window features to be requested before setContentView, which is why
		// this precedes it.
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setBackgroundDrawableResource (android.R.color.black);

		setContentView (R.layout.activity_live_view);
		final Intent clsIntent = getIntent();
		// The intent must carry a CLSCamera under "cameraObject"; the code uses it below with no
		// null check.
		clsCamera = (CLSCamera)clsIntent.getSerializableExtra("cameraObject");
		boolean screenOff = clsIntent.getBooleanExtra("screenOff", false);
		Log.e("screenOff", screenOff+"");

		// A true "screenOff" extra is what keeps the display on while this window shows.
		if (screenOff) {
			// add flag
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.e("UAsafeMobileViewer","FLAG_KEEP_SCREEN_ON");

		}

		SharedPreferences pref = getSharedPreferences("ptz_speed", MODE_PRIVATE);
		// Falls back to "5" when no speed has been saved yet.
		ptzSpeed = pref.getString("PTZ_SPEED", "5");


		// Scheme, camera IP, RTSP port and stream number; stream number 2, for example, makes the
		// path "/video2".
		RTSP_URL = "rtsp://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetRtspPort() + "/video" + String.valueOf(clsCamera.MMPC_CAMERA_GetStream());
		Log.e("UAsafeMobileViewer", "Login RTSP URLL: " + RTSP_URL);

		controlInflater = LayoutInflater.from(getBaseContext());

		// 컨트롤 버튼 뷰를 가져옵니다.
		viewControl = controlInflater.inflate(R.layout.activity_live_view_button, null);
		FrameLayout.LayoutParams layoutParamsControl = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Added on top of the layout at full size, then hidden right away so only the video shows
		// at first.
		addContentView (viewControl, layoutParamsControl);
		viewControl.setVisibility(View.GONE);

		// All PTZ, zoom and focus commands, and the codec, framerate and bitrate readings, go
		// through this presenter.
		clsLiveViewPresenter = new CLSLiveViewPresenter(clsCamera, ptzSpeed);

		clsSnapShot = (TextView)findViewById(R.id.snapshot);
		clsStreamInfo = (TextView)findViewById(R.id.info);

		clsZoomIn = (TextView)findViewById(R.id.zoomin);
		clsZoomOut = (TextView)findViewById(R.id.zoomout);
		clsFocusFar = (TextView)findViewById(R.id.focusfar);
		clsFocusNear = (TextView)findViewById(R.id.focusnear);
		clsPTZSpeed = (TextView)findViewById(R.id.ptzspeed);
		clsPTZSpeed.setText(ptzSpeed);

		clsCodec = (TextView)findViewById(R.id.codec_text);
		clsResolution = (TextView)findViewById(R.id.resolution_text);
		clsFramerate = (TextView)findViewById(R.id.framerate_text);
		clsBitrate = (TextView)findViewById(R.id.bitrate_text);


		// Every control routes to onTouch, which dispatches on the view id.
		clsSnapShot.setOnTouchListener(this);
		clsStreamInfo.setOnTouchListener(this);

		clsZoomIn.setOnTouchListener(this);
		clsZoomOut.setOnTouchListener(this);
		clsFocusFar.setOnTouchListener(this);
		clsFocusNear.setOnTouchListener(this);
		clsPTZSpeed.setOnTouchListener(this);

		findViewById(R.id.up_btn).setOnTouchListener(this);
		findViewById(R.id.down_btn).setOnTouchListener(this);
		findViewById(R.id.left_btn).setOnTouchListener(this);
		findViewById(R.id.right_btn).setOnTouchListener(this);
		findViewById(R.id.back_btn).setOnTouchListener(this);
		findViewById(R.id.back_btn).setVisibility(View.GONE);


		clsPTZImageView = (ImageView) findViewById(R.id.direction_image);
		clsPTZImageView.setOnTouchListener(this);


		clsStreamInfoText = findViewById(R.id.stream_info_text);

		// INVISIBLE rather than GONE because the info toggle in onTouch tests for INVISIBLE before
		// it fills and shows the panel.
		clsStreamInfoText.setVisibility(View.INVISIBLE);


		clsSurfaceView = (CLSCustomTextureView)findViewById(R.id.surface_video);
		clsSurfaceView.setSurfaceTextureListener(this);
		clsSurfaceView.setOnTouchListener(this);

		isShowing = false;
		clsProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.live_view_loading));

		is_playing_desired = false;

		clsAutoFocus  = (TextView)findViewById(R.id.autofocus);
		// Only the matching model gets a working autofocus button; any other model hides it and
		// uses the generic zoom and focus codes.
		if (clsCamera.MMPC_CAMERA_GetModel().equals("TEND-231L")) {
			clsAutoFocus.setOnTouchListener(this);

			model = MODEL_TEND_231L;
		}
		else {

			clsAutoFocus.setVisibility(View.GONE);
			model = MODEL_ETC;
		}

		// Runs before GStreamer.init and nativePlayerCreate.
		if (!nativeLayerInit ()) {
			throw new RuntimeException ("Failed to initialize Native layer" +
					"(not all necessary interface methods implemeted?)");
		}

		try {
			// On failure the message is shown, the activity finishes and the return skips player
			// creation, leaving native_custom_data at 0.
			GStreamer.init (this);
		} catch (Exception e) {
			Toast.makeText (this, e.getMessage (), Toast.LENGTH_LONG).show ();
			finish ();
			return;
		}

		native_custom_data = nativePlayerCreate ();

	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		// Only logs; nothing is written to outState.
		Log.e ("UAsafeMobileViewer","Saving state, playing:" + is_playing_desired + " uri: " + RTSP_URL);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.e("UAsafeMobileViewer", "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}



	/*Called when the destroy of application */
	@Override
	protected void onDestroy () {
		// Native resources are released first; the handle is then zeroed so no later call gets the
		// finalised pointer.
		nativePlayerFinalize (native_custom_data);

		native_custom_data = 0;
		clsProgressDialog.dismiss();
		super.onDestroy();

	}


	private void setMediaUri(int player_id) {
		// Hands the current RTSP_URL and the camera credentials to the player bound to
		// native_custom_data.
		nativeSetUri (native_custom_data, RTSP_URL, clsCamera.MMPC_CAMERA_GetId(), clsCamera.MMPC_CAMERA_GetPassword());

	}


	/* Sets the stream URI on the native player and starts playback. */
	private void reConfigureGstreamer(long data) {
		int player_id = 0;
		Log.e ("UAsafeMobileViewer","GStreamer initialized:");
		Log.e ("UAsafeMobileViewer","  playing:" + is_playing_desired +"   uri: " + RTSP_URL);

		this.setMediaUri (player_id);

		// Seeks to the start before play is requested.
		nativeSetPosition (native_custom_data, 0);

		runOnUiThread(new Runnable() {
			public void run() {
			}
		});

		// The flag is set just before play and only read by the log in onSaveInstanceState.
		is_playing_desired = true;
		nativePlay (native_custom_data);
	}

	/* Called from native code when the size of the media changes.
	 */
	private void nativeMediaSizeChanged (long data,int width, int height) {
		// Records the size as text, e.g. width 1280 and height 720 give "1280x720", then posts a
		// relayout to the UI thread, where view calls belong.
		Log.e ("UAsafeMobileViewer","Media size changed to " + width + "x" + height);
		resolution = width + "x" + height;
		final CLSCustomTextureView gsv = (CLSCustomTextureView)this.findViewById(R.id.surface_video);
		runOnUiThread(new Runnable() {
			public void run() {
				gsv.requestLayout();
			}
		});
	}
	private void nativePositionUpdated (long data, int position, int duration) {

		/** Called from native code when the position of media is updated.
		 */

	}
	private void nativeStateChanged(long data, final String state) {
		Log.e ("UAsafeMobileViewer","nativeStateChanged state:" + state);
		// Stored as sent; onTouch does not read it.
		this.state = state;

		runOnUiThread(new Runnable() {
			public void run() {
				// Only "PLAYING" closes the loading dialog, and only while it is still showing;
				// every other state leaves it open.
				if (clsProgressDialog.isShowing() && state.equals("PLAYING")) {
					clsProgressDialog.dismiss();

				}

			}
		});

	}


	/* Called from native code when an error occurred.
	 * Shows the error and closes the activity once the user confirms.
	 */
	private void nativeErrorOccured (long data, String message) {
		int player_id = 0;
		// player_id is fixed at 0, so the toast always reads "Player 0:" followed by the native
		// message.
		final String ui_message = "Player " + player_id + ":"+ message;

		Log.e ("UAsafeMobileViewer","nativeErrorOccured message:" + message);
		// Posted to the UI thread because Toast and dialog creation must run there.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText (CLSLiveViewActivity.this, ui_message, Toast.LENGTH_SHORT).show();
				AlertDialog.Builder builder = new AlertDialog.Builder (CLSLiveViewActivity.this);
				builder.setTitle(getResources().getString(R.string.device_scan_serach_error_title))
						.setMessage(R.string.live_view_error)
						.setPositiveButton(R.string.device_scan_serach_error_btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming the error closes the activity, and onDestroy then
								// finalises the player.
								finish();
							}
						});
				// Get the AlertDialog from create()
				AlertDialog alert = builder.create ();
				alert.show ();
			}
		});
	}

	/**
	 * Assigned in onCreate and filled only when the info panel is opened.
	 */
	private TextView clsCodec, clsResolution, clsFramerate, clsBitrate;

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.e ("UAsafeMobileViewer","onSurfaceTextureAvailable");

		// Wraps the texture so native code can render into it; the same object is released in
		// onSurfaceTextureDestroyed.
		clsSurface = new Surface (surface);


		DisplayMetrics metrics = new DisplayMetrics ();
		getWindowManager ().getDefaultDisplay ().getMetrics (metrics);

		// The view is sized to the full display in pixels, ignoring the width and height passed to
		// this callback.
		int maxHeight = metrics.heightPixels;
		int maxWidth  = metrics.widthPixels;

		Log.e ("UAsafeMobileViewer","maxWidth:" +maxWidth+ "  maxHeight: " +maxHeight);
		clsSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(maxWidth, maxHeight));
		clsSurfaceView.updateVideoDimens (maxHeight, maxWidth);
		// The URI is set and play is requested first, and the surface is handed over right after.
		reConfigureGstreamer (native_custom_data);
		nativeSurfaceInit(native_custom_data, clsSurface);

	}


	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.e ("UAsafeMobileViewer","onSurfaceTextureSizeChanged"+ " to width " + width + " height " + height);


	}


	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.e ("UAsafeMobileViewer","onSurfaceTextureDestroyed");

		// Native code gives up the surface before the Java Surface is released, so it never holds
		// a released surface.
		nativeSurfaceFinalize (native_custom_data);
		clsSurface.release();


		// Returning true tells the TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated (SurfaceTexture surface) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {




		// Logs the view id and action code for every touch, handled or not.
		Log.e ("touch", v.getId() + "  " + event.getAction());


		// Actions other than down and up, such as move or cancel, fall through to return false.
		int nAction = event.getAction();


		//메뉴 버튼들.
		if(nAction == MotionEvent.ACTION_DOWN)
		{


			// Cases that return true consume the press, so this listener also gets the matching
			// ACTION_UP. The four direction cases break instead and reach the final return false.
			switch ( v.getId() ) {

				// A direction press shows the matching arrow and sends a code. The release,
				// handled below, shows the normal image and sends PTZ_STOP.
				case R.id.left_btn:
					clsPTZImageView.setImageResource(R.drawable.left);
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_LEFT);
					break;

				case R.id.right_btn:
					clsPTZImageView.setImageResource(R.drawable.right);
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_RIGHT);
					break;

				case R.id.up_btn:
					clsPTZImageView.setImageResource(R.drawable.up);
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_UP);
					break;

				case R.id.down_btn:
					clsPTZImageView.setImageResource(R.drawable.down);
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_DOWN);
					break;

				// Zoom and focus codes depend on the model. MODEL_TEND_231L uses the _TEND_231L
				// codes on press and PTZ_STOP_TEND_231L on release. Other models use the plain
				// codes on press and PTZ_STOP on release.
				case R.id.focusfar:
					clsFocusFar.setBackgroundResource(R.drawable.button_press);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.FOCUS_FAR_TEND_231L);
					else {
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.FOCUS_FAR);
					}
					return true;

				case R.id.focusnear:
					clsFocusNear.setBackgroundResource(R.drawable.button_press);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.FOCUS_NEAR_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.FOCUS_NEAR);
					return true;

				case R.id.zoomin:
					clsZoomIn.setBackgroundResource(R.drawable.button_press);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.ZOOM_IN_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.ZOOM_IN);
					return true;

				case R.id.zoomout:
					clsZoomOut.setBackgroundResource(R.drawable.button_press);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.ZOOM_OUT_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.ZOOM_OUT);
					return true;

				case R.id.snapshot:
					clsSnapShot.setBackgroundResource(R.drawable.button_press);
					return true;

				case R.id.info:
					clsStreamInfo.setBackgroundResource(R.drawable.button_press);
					return true;

				case R.id.autofocus:
					clsAutoFocus.setBackgroundResource(R.drawable.button_press);
					return true;

				case R.id.ptzspeed:
					clsPTZSpeed.setBackgroundResource(R.drawable.button_press);
					return true;


				// Consuming the press on the video lets the ACTION_UP toggle of the overlay run.
				case R.id.surface_video:
					return true;
				case R.id.back_btn:
				case R.id.direction_image:
					return true;

			}
		}
		else if (nAction == MotionEvent.ACTION_UP) {

			switch(v.getId()){


				case R.id.surface_video:
					// A tap flips the overlay, and the info panel is hidden whichever way it goes.
					if (viewControl.getVisibility() == View.VISIBLE)
					{
						viewControl.setVisibility(View.GONE);
						clsStreamInfoText.setVisibility(View.INVISIBLE);

					}
					else if(viewControl.getVisibility() == View.GONE)
					{
						clsStreamInfoText.setVisibility(View.INVISIBLE);
						viewControl.setVisibility(View.VISIBLE);

					}
					else {
						Log.e("getVisibility", "unknown");
					}
					return true;

				case R.id.back_btn:
					// Calls the base class back handling directly, which finishes the activity by
					// default.
					CLSLiveViewActivity.super.onBackPressed();
					return true;

				case R.id.left_btn:
				case R.id.right_btn:
				case R.id.down_btn:
				case R.id.up_btn:
					// Puts back the resting arrow image "nomal" and stops any movement for all
					// four directions.
					clsPTZImageView.setImageResource (R.drawable.nomal);
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP);
					break;

				case R.id.zoomin:
					clsZoomIn.setBackgroundResource(R.drawable.button);
					clsFocusNear.setBackgroundResource(R.drawable.button);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP);
					return true;

				case R.id.zoomout:
					clsZoomOut.setBackgroundResource(R.drawable.button);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP);
					return true;

				case R.id.focusfar:
					clsFocusFar.setBackgroundResource(R.drawable.button);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP);
					return true;

				case R.id.focusnear:
					clsFocusNear.setBackgroundResource(R.drawable.button);
					if (model == MODEL_TEND_231L)
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP_TEND_231L);
					else
						clsLiveViewPresenter.onClick(CLSLiveViewPresenter.PTZ_STOP);
					return true;

				case R.id.snapshot:
					clsSnapShot.setBackgroundResource(R.drawable.button);

					// The timestamp has one-second resolution, so a second capture in the same
					// second gets the same name and overwrites the first.
					long now = System.currentTimeMillis();
					Date date=new Date(now);

					SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
					String strNow = sdfNow.format(date);


					// screenshot , save
					if (!LIVEVIEW_SaveScreen(clsSurfaceView.getBitmap(), Environment.getExternalStorageDirectory().toString() + "/UAsafe/", "Capture_" + strNow + ".jpg"))
						return true;
					// Reached only when the save succeeded; rebuilds the same directory and name
					// used for the save.
					File file = new File(Environment.getExternalStorageDirectory().toString() + "/UAsafe/", "Capture_" + strNow + ".jpg");
					Uri imageFileUri = Uri.fromFile(file);
					// Asks the media scanner to index the new file.
					Intent sendNotiTemp = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);
					sendBroadcast(sendNotiTemp);

					// Shows just the file name, not the full path.
					Toast.makeText(this, "Capture_" + strNow + ".jpg", Toast.LENGTH_SHORT).show();
					return true;

				case R.id.info:
					clsStreamInfo.setBackgroundResource(R.drawable.button);

					// Visible hides the panel; INVISIBLE refills all four lines and shows it.
					// Codec, framerate and bitrate come from the presenter, and resolution comes
					// from the last native size callback.
					if (clsStreamInfoText.getVisibility() == View.VISIBLE)
					{
						clsStreamInfoText.setVisibility(View.INVISIBLE);
					}
					else if(clsStreamInfoText.getVisibility() == View.INVISIBLE)
					{

						clsCodec.setText(getResources().getString(R.string.live_view_streaminfo_codec) + " " + clsLiveViewPresenter.Liveview_GetCodec());
						clsResolution.setText(getResources().getString(R.string.live_view_streaminfo_resolution) + " " + resolution);
						clsFramerate.setText(getResources().getString(R.string.live_view_streaminfo_framerate) + " "+ clsLiveViewPresenter.Liveview_GetFramerate());
						clsBitrate.setText(getResources().getString(R.string.live_view_streaminfo_bitrate) + " " + clsLiveViewPresenter.Liveview_GetBitrate());

						clsStreamInfoText.setVisibility(View.VISIBLE);

					}
					else {
						Log.e("getVisibility", "unknown");
					}
					return true;
				case R.id.autofocus:
					clsAutoFocus.setBackgroundResource(R.drawable.button);
					// Always sends the model-specific autofocus code, since the button is only
					// active for that model.
					clsLiveViewPresenter.onClick(CLSLiveViewPresenter.AUTO_FOCUS_TEND_231L);

					return true;

				case R.id.ptzspeed:

					// The loop finds the current speed's index, e.g. "5" stops at 4 and that item
					// is checked. A value not in the list leaves value at 8, past the last index.
					final String aPTZString[] = { "1", "2", "3", "4", "5", "6", "7", "8"};
					int value = 0;

					for (value = 0; value < aPTZString.length; value++) {
						if (ptzSpeed.equals(aPTZString[value]))
							break;
					}

					clsPTZSpeed.setBackgroundResource(R.drawable.button);

					AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
					alt_bld.setTitle(R.string.live_view_ptzspeed_prompt);
					alt_bld.setSingleChoiceItems(aPTZString, value, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {


							// The choice goes to the presenter, is saved under the key onCreate
							// reads, and is shown on the button; commit writes synchronously.
							ptzSpeed = aPTZString[item];
							clsLiveViewPresenter.Liveview_SetPTZSpeed(ptzSpeed);
							SharedPreferences pref = getSharedPreferences("ptz_speed", MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("PTZ_SPEED", ptzSpeed);
							editor.commit();

							clsPTZSpeed.setText(ptzSpeed);

							dialog.cancel();
						}
					});
					AlertDialog alert = alt_bld.create();
					alert.show();
					return true;


				case R.id.direction_image:
					return true;





			}


		}


		// Any other action, any unlisted view, and the direction presses that break out of the
		// switch end up here.
		return false;
	}


	/**
	 * Writes the bitmap as a JPEG at quality 100. strFilePath must end with a separator because
	 * filename is appended by plain concatenation. Missing directories are created first. Any
	 * exception, including one from a null bitmap, is printed and false is returned.
	 */
	public boolean LIVEVIEW_SaveScreen(Bitmap bitmap, String strFilePath, String filename)
	{
		// mkdirs also creates missing parent directories.
		File file = new File(strFilePath);

		if (!file.exists())
		{
			file.mkdirs();
		}

		File fileCacheItem = new File(strFilePath + filename);

		OutputStream out = null;

		try
		{
			// Returns false for an existing file; FileOutputStream then truncates it, so an
			// existing capture is overwritten.
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			// Quality 100 is the highest JPEG setting Bitmap.compress accepts.
			bitmap.compress (Bitmap.CompressFormat.JPEG, 100, out);
			out.close ();
			return true;

		} catch (Exception e) {
			e.printStackTrace ();

		}
		return false;

	}

}
