/*
 * Exercises the scan screen that MainActivity opens from drawer row 2. A StandInCamera records
 * each scan request in scanCounts and answers with the identities given to play; one test instead
 * builds replies with reply and sends them over UDP. awaitScanEnd waits in real time for the
 * replies, then advances the main looper past the quiet period that ends the scan. The camera is
 * closed after each test.
 */
package com.lannovel.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.model.CLSDataBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {

    private StandInCamera camera;

    @After
    public void closeCamera() {
        if (camera != null) camera.close();
    }

    private MainActivity openScanScreen(boolean wifi) throws Exception {
        // Wi-Fi is set before launch, so the screen sees that state from the start.
        TestSupport.setWifi(wifi);
        MainActivity activity = TestSupport.launch().get();
        TestSupport.tapDrawerRow(activity, 2);
        return activity;
    }

    private static StandInCamera.Identity identity(String ip, String mac, String model, String systemId) {
        return new StandInCamera.Identity(ip, mac, model, systemId);
    }

    /** Waits for the request and its replies, then for the 1.5 s of quiet that ends the scan. */
    private void awaitScanEnd() throws Exception {
        // Waits until exactly one scan request has been recorded.
        TestSupport.waitFor(() -> camera.scanCounts.size() == 1);
        // Replies arrive over a real socket, so they need real time; advancing the looper alone
        // would not deliver them.
        Thread.sleep(500);
        // Runs the work the replies posted, then moves the looper clock 1500 ms so the quiet
        // timeout fires and the scan ends.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(MainActivity activity) {
        return TestSupport.layOut((ListView) activity.findViewById(android.R.id.list));
    }

    @Test
    public void searchListsEachCameraThatAnswers() throws Exception {
        // Two identities answer. The waiting dialog shows during the scan and is gone when it
        // ends.
        camera = new StandInCamera("admin", "secret");
        camera.play(identity("127.0.0.1", "00:1a:2b:3c:4d:5e", "TEND-231L", "IPNC-A"));
        camera.play(identity("127.0.0.2", "00:1a:2b:3c:4d:5f", "", ""));
        MainActivity activity = openScanScreen(true);

        activity.findViewById(R.id.search_btn).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        awaitScanEnd();

        assertFalse(waiting.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.device_scan_no_item).getVisibility());
        ListView list = list(activity);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("127.0.0.1", text(first, R.id.device_scan_iptext));
        assertEquals("TEND-231L", text(first, R.id.device_scan_modeltext));
        assertEquals("IPNC-A", text(first, R.id.device_scan_nametext));
        // The MAC is shown upper-cased after a "MAC: " prefix.
        assertEquals("MAC: 00:1A:2B:3C:4D:5E", text(first, R.id.device_scan_mactext));
        assertEquals("127.0.0.2", text(list.getChildAt(1), R.id.device_scan_iptext));
        // An empty system id in the reply is shown as "IPNC".
        assertEquals("IPNC", text(list.getChildAt(1), R.id.device_scan_nametext));
    }

    @Test
    public void offWifiSearchAndPullDownShowTheErrorAndSendNothing() throws Exception {
        camera = new StandInCamera("admin", "secret");
        MainActivity activity = openScanScreen(false);

        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(activity.getString(R.string.device_scan_serach_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        // The fragment is found through the main container, and onRefresh is called directly, as
        // the swipe gesture would call it.
        CLSDeviceScanActivity screen = (CLSDeviceScanActivity) activity.getSupportFragmentManager().findFragmentById(R.id.fl_activity_main);
        screen.onRefresh();
        assertEquals(activity.getString(R.string.device_scan_serach_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(swipe.isRefreshing());

        // Gives any request that was wrongly sent time to reach the camera before the test asserts
        // that none did.
        Thread.sleep(300);
        assertTrue(camera.scanCounts.isEmpty());
    }

    @Test
    public void replyWithAnotherCountOrTypeIsNotListed() throws Exception {
        // Replies whose count differs from the request's, or whose first byte is changed, are not
        // listed. The screen ends the scan empty and shows the no-item text.
        camera = new StandInCamera("admin", "secret");
        MainActivity activity = openScanScreen(true);

        activity.findViewById(R.id.search_btn).performClick();
        TestSupport.waitFor(() -> camera.scanCounts.size() == 1);
        // The count carried by the one scan request; the first reply answers count + 1 so that it
        // mismatches.
        int count = camera.scanCounts.get(0);
        byte[] otherCount = camera.reply(count + 1, identity("127.0.0.3", "00:1a:2b:3c:4d:60", "", "X"));
        byte[] otherType = camera.reply(count, identity("127.0.0.4", "00:1a:2b:3c:4d:61", "", "Y"));
        // Changed after the reply is built, so the first byte is the only thing that differs from
        // a reply that would be accepted.
        otherType[0] = 1;
        try (DatagramSocket socket = new DatagramSocket()) {
            for (byte[] reply : new byte[][] {otherCount, otherType}) {
                // Sent to the reply port on loopback, where the scan screen listens for answers.
                socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), StandInCamera.INFO_REPLY_PORT));
            }
        }
        awaitScanEnd();

        assertEquals(0, list(activity).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_scan_no_item).getVisibility());
    }

    @Test
    public void foundCameraOpensTheLockedFormAndIsAdded() throws Exception {
        camera = new StandInCamera("admin", "secret");
        camera.play(identity("127.0.0.1", "00:1a:2b:3c:4d:5e", "TEND-231L", "IPNC"));
        camera.play(identity("127.0.0.2", "00:1a:2b:3c:4d:5f", "", "IPNC"));
        MainActivity activity = openScanScreen(true);
        activity.findViewById(R.id.search_btn).performClick();
        awaitScanEnd();
        ListView list = list(activity);

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CLSCameraConfigActivity form = Robolectric.buildActivity(CLSCameraConfigActivity.class, intent).setup().get();
        assertTrue(form.findViewById(R.id.modelbtn).isEnabled());

        list.performItemClick(list.getChildAt(0), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        // Number -1 marks a camera that is not yet in the database, so saving adds a row.
        assertEquals(-1, ((CLSCamera) intent.getSerializableExtra("cameraObject")).MMPC_CAMERA_GetNumber());
        form = Robolectric.buildActivity(CLSCameraConfigActivity.class, intent).setup().get();
        assertFalse(form.findViewById(R.id.ip_edit).isEnabled());
        assertFalse(form.findViewById(R.id.rtsp_edit).isEnabled());
        assertFalse(form.findViewById(R.id.http_edit).isEnabled());
        assertFalse(form.findViewById(R.id.modelbtn).isEnabled());
        assertEquals("TEND-231L", ((Button) form.findViewById(R.id.modelbtn)).getText().toString());

        ((EditText) form.findViewById(R.id.name_edit)).setText("Yard");
        ((EditText) form.findViewById(R.id.id_edit)).setText("admin");
        ((EditText) form.findViewById(R.id.pw_edit)).setText("secret");
        shadowOf(form).clickMenuItem(R.id.save_icon);

        // A fresh CLSDataBase on the form's context reads back what the save wrote.
        CLSCamera saved = new CLSDataBase(form).DATA_GetCameraList().get(0);
        assertEquals("127.0.0.1", saved.MMPC_CAMERA_GetIP());
        assertEquals("Yard", saved.MMPC_CAMERA_GetName());
        assertEquals(camera.httpPort(), saved.MMPC_CAMERA_GetHttpPort());
        assertEquals(554, saved.MMPC_CAMERA_GetRtspPort());
        assertEquals("TEND-231L", saved.MMPC_CAMERA_GetModel());
    }
}
