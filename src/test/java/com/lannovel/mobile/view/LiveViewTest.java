/*
 * Checks the live view end to end: a camera is saved, tapped in the device list on Wi-Fi, and the
 * resulting intent starts CLSLiveViewActivity. Before each test the StandInCamera is given the
 * stream parameters that the presenter reads. Its commands list records each HTTP request so press
 * and release can return the last one. The surface callback is called by hand to start playback,
 * and the last test builds CLSLiveViewPresenter directly for each case.
 */
package com.lannovel.mobile.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.model.CLSDataBase;
import com.lannovel.mobile.presenter.CLSLiveViewPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.StandInCamera;

/** Every test that starts the live view stays in this class: the native player loads once per JVM. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * The prefix every move command has for models other than "TEND-231L", followed by the action
     * and the speed.
     */
    private static final String PTZ = "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=";
    private StandInCamera camera;

    @Before
    public void startCamera() throws Exception {
        camera = new StandInCamera("admin", "secret");
        // With these values, stream 1 shows codec "H.264", bit rate "4000kbps" and frame rate
        // "20fps". VID_BANDWIDTH2 is the bit rate the last test expects for stream 3.
        camera.params.put("VID_BANDWIDTH1", "4000");
        camera.params.put("VID_BANDWIDTH2", "1000");
        camera.params.put("VID_CODEC", "0");
        camera.params.put("VID_CODECRES", "0");
        // All three frame-rate keys get the same value, so the result does not depend on which key
        // a stream reads.
        for (String key : new String[] {"VID_FRAMERATE", "VID_DUALFRAMERATE", "VID_TRIPLEFRAMERATE"}) camera.params.put(key, "2");
    }

    @After
    public void closeCamera() {
        camera.close();
    }

    private CLSCamera saved(String model, int stream) {
        return new CLSCamera("127.0.0.1", "Door", 554, camera.httpPort(), "admin", "secret", stream, model, null);
    }

    /** Saves the camera and taps it in the device list, on Wi-Fi, as a user opens the live view. */
    private CLSLiveViewActivity open(String model) throws Exception {
        new CLSDataBase(TestSupport.context()).DATA_AddCamera(saved(model, 1));
        TestSupport.setWifi(true);
        MainActivity main = TestSupport.launch().get();
        ListView list = TestSupport.layOut((ListView) main.findViewById(android.R.id.list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        CLSLiveViewActivity liveView = Robolectric.buildActivity(CLSLiveViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the background reads started by the live view finish before the test checks
        // anything.
        TestSupport.awaitBackground();
        return liveView;
    }

    /** The host's part: the video view gets its surface. */
    private static void surfaceReady(CLSLiveViewActivity liveView) {
        // The texture is attached to the view, then onSurfaceTextureAvailable is called directly,
        // as the host would call it.
        SurfaceTexture texture = new SurfaceTexture(0);
        liveView.clsSurfaceView.setSurfaceTexture(texture);
        liveView.onSurfaceTextureAvailable(texture, 1280, 720);
        ShadowLooper.idleMainLooper();
    }

    private String lastCommand() throws Exception {
        // Lets the command send finish first. The last recorded command is the one the touch
        // produced.
        TestSupport.awaitBackground();
        return camera.commands.get(camera.commands.size() - 1);
    }

    private String press(CLSLiveViewActivity liveView, int id) throws Exception {
        TestSupport.touch(liveView.findViewById(id), MotionEvent.ACTION_DOWN);
        return lastCommand();
    }

    private String release(CLSLiveViewActivity liveView, int id) throws Exception {
        TestSupport.touch(liveView.findViewById(id), MotionEvent.ACTION_UP);
        return lastCommand();
    }

    private static String text(CLSLiveViewActivity liveView, int id) {
        return ((TextView) liveView.findViewById(id)).getText().toString();
    }

    @Test
    public void playsOnceTheSurfaceIsReadyAndTapTogglesTheControls() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        assertEquals("rtsp://127.0.0.1:554/video1", liveView.RTSP_URL);
        // The keep-screen-on flag follows from the screenOff extra, which is true by default.
        assertTrue((liveView.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The loading dialog stays up until the surface is ready.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        surfaceReady(liveView);
        assertFalse(loading.isShowing());

        // The speed button stands for the controls, which start hidden and are toggled by each tap
        // on the video.
        View controls = liveView.findViewById(R.id.ptzspeed);
        assertFalse(controls.isShown());
        TestSupport.tap(liveView.findViewById(R.id.surface_video));
        assertTrue(controls.isShown());
        TestSupport.tap(liveView.findViewById(R.id.surface_video));
        assertFalse(controls.isShown());
    }

    @Test
    public void playerErrorShowsTheErrorDialog() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        surfaceReady(liveView);
        // The private callback is reached through reflection and called as the player would call
        // it on an error.
        Method error = CLSLiveViewActivity.class.getDeclaredMethod("nativeErrorOccured", long.class, String.class);
        error.setAccessible(true);
        error.invoke(liveView, 0L, "stream lost");
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(liveView.getString(R.string.live_view_error), shadowOf(dialog).getMessage().toString());
        // The dialog's positive button finishes the live view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(liveView.isFinishing());
    }

    @Test
    public void pressSendsTheMoveWithTheSpeedAndReleaseSendsStop() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        // A "PTZ camera" hides autofocus. Each press sends its action at the default speed, so "5"
        // becomes 50, and each release sends "stop".
        assertEquals(View.GONE, liveView.findViewById(R.id.autofocus).getVisibility());
        assertEquals(PTZ + "up,50", press(liveView, R.id.up_btn));
        assertEquals(PTZ + "stop", release(liveView, R.id.up_btn));
        assertEquals(PTZ + "zoomin,50", press(liveView, R.id.zoomin));
        assertEquals(PTZ + "stop", release(liveView, R.id.zoomin));
        assertEquals(PTZ + "focusnear,50", press(liveView, R.id.focusnear));
        assertEquals(PTZ + "stop", release(liveView, R.id.focusnear));
    }

    @Test
    public void tend231LUsesControlCommandsAndAutoFocus() throws Exception {
        // "TEND-231L" shows autofocus and sends control commands. A zoom release sends ptzmove 9
        // with value 0 rather than a stop action, and tapping autofocus sends ptzmove 14.
        CLSLiveViewActivity liveView = open("TEND-231L");
        assertEquals(View.VISIBLE, liveView.findViewById(R.id.autofocus).getVisibility());
        assertEquals("/control?ptzmove=10&value=50&ptzconf=2300&ptzid=1", press(liveView, R.id.zoomin));
        assertEquals("/control?ptzmove=9&value=0&ptzconf=2300&ptzid=1", release(liveView, R.id.zoomin));
        assertEquals("/control?ptzmove=13&value=50&ptzconf=2300&ptzid=1", press(liveView, R.id.focusfar));
        TestSupport.tap(liveView.findViewById(R.id.autofocus));
        assertEquals("/control?ptzmove=14&value=0&ptzconf=2300&ptzid=1", lastCommand());
    }

    @Test
    public void ptzSpeedDialogChangesKeepsAndUsesTheSpeed() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        // The default speed is "5". Dialog item 7 selects speed 8, which is stored as a string
        // under PTZ_SPEED in "ptz_speed".
        assertEquals("5", text(liveView, R.id.ptzspeed));
        TestSupport.tap(liveView.findViewById(R.id.ptzspeed));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);

        assertEquals("8", text(liveView, R.id.ptzspeed));
        assertEquals("8", liveView.getSharedPreferences("ptz_speed", 0).getString("PTZ_SPEED", null));
        // The new speed is used at once: 8 is sent as "left,80".
        assertEquals(PTZ + "left,80", press(liveView, R.id.left_btn));
    }

    @Test
    public void infoPanelShowsTheStreamInfoFromTheCamera() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        // Opening the view first reads the stream parameters from the camera.
        assertTrue(camera.commands.get(0).startsWith("/httpapi/ReadParam?action=readparam&VID_BANDWIDTH1=0"));
        View panel = liveView.findViewById(R.id.stream_info_text);
        TestSupport.tap(liveView.findViewById(R.id.info));

        // Each tap on info switches the panel between VISIBLE and INVISIBLE. The values shown come
        // from the parameters set in @Before.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Codec: H.264", text(liveView, R.id.codec_text));
        assertEquals("Resolution: N/A", text(liveView, R.id.resolution_text));
        assertEquals("Frame rate: 20fps", text(liveView, R.id.framerate_text));
        assertEquals("Bit rate: 4000kbps", text(liveView, R.id.bitrate_text));
        TestSupport.tap(liveView.findViewById(R.id.info));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void snapshotSavesTheCurrentFrameAsJpeg() throws Exception {
        CLSLiveViewActivity liveView = open("PTZ camera");
        surfaceReady(liveView);
        TestSupport.tap(liveView.findViewById(R.id.snapshot));

        String name = ShadowToast.getTextOfLatestToast();
        // The toast gives the file name: "Capture_", eight digits, three two-digit groups, then
        // ".jpg".
        assertTrue(name.matches("Capture_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        List<Path> files;
        // The whole external storage tree is searched, and exactly one file with that name must
        // exist.
        try (Stream<Path> walk = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            files = walk.filter(p -> p.getFileName().toString().equals(name)).collect(Collectors.toList());
        }
        assertEquals(1, files.size());
        byte[] jpeg = Files.readAllBytes(files.get(0));
        // The file must begin with the JPEG start-of-image marker bytes FF D8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }

    @Test
    public void streamInfoFollowsTheCodecAndFrameRateOfEachStream() throws Exception {
        // stream, VID_CODEC, frame rate value -> codec, frame rate, bit rate
        String[][] cases = {
                {"2", "2", "7", "JPEG", "5fps", "N/A"},
                {"1", "4", "3", "MPEG4", "15fps", "4000kbps"},
                {"2", "4", "5", "JPEG", "8fps", "N/A"},
                {"3", "8", "4", "H.264", "10fps", "1000kbps"},
                {"2", "8", "6", "JPEG", "6fps", "N/A"},
                {"3", "7", "1", "MPEG4", "25fps", "1000kbps"},
        };
        // Stream 2 shows "JPEG" and bit rate "N/A" whatever VID_CODEC holds. Streams 1 and 3
        // follow the codec and take their bit rates from VID_BANDWIDTH1 and VID_BANDWIDTH2. For
        // example, stream 3 with codec "8" gives "H.264", "10fps" and "1000kbps".
        for (String[] c : cases) {
            camera.params.put("VID_CODEC", c[1]);
            for (String key : new String[] {"VID_FRAMERATE", "VID_DUALFRAMERATE", "VID_TRIPLEFRAMERATE"}) camera.params.put(key, c[2]);
            CLSLiveViewPresenter presenter = new CLSLiveViewPresenter(saved("PTZ camera", Integer.parseInt(c[0])), "5");
            // Each presenter reads the camera in the background, so its results are checked only
            // after that work finishes.
            TestSupport.awaitBackground();
            // Names the stream and codec in each assert message, so a failure shows which row
            // failed.
            String at = "stream " + c[0] + ", codec " + c[1];
            assertEquals(at, c[3], presenter.Liveview_GetCodec());
            assertEquals(at, c[4], presenter.Liveview_GetFramerate());
            assertEquals(at, c[5], presenter.Liveview_GetBitrate());
        }
    }
}
