/*
 * Drives the device list in MainActivity and the camera form it opens, through Robolectric.
 * Cameras are seeded and read back through a CLSDataBase on the test context, and the screens are
 * expected to see the same rows. Helpers tap or long-press list rows, pick items from the latest
 * alert dialog, take the next started intent, build the form from it, and save through the toolbar
 * menu. Each helper that triggers posted work idles the main looper before returning, so its
 * results can be checked straight away.
 */
package com.lannovel.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.model.CLSDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Rows added here appear in the launched MainActivity, and rows the form saves are read back
     * here.
     */
    private final CLSDataBase dataBase = new CLSDataBase(TestSupport.context());

    /**
     * Only the IP and the name vary; RTSP 554, HTTP 80, stream 1 and model "PTZ camera" are fixed,
     * which the later asserts on ports and model rely on.
     */
    private static CLSCamera camera(String ip, String name) {
        return new CLSCamera(ip, name, 554, 80, "admin", "secret", 1, "PTZ camera", null);
    }

    private static ListView list(MainActivity activity) {
        // Laid out so that getChildAt returns real row views whose text can be read.
        return TestSupport.layOut((ListView) activity.findViewById(android.R.id.list));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The click may post a dialog or an activity start, and idling the looper runs that work
        // before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private static void longPressRow(ListView list, int position, int menuItem) {
        // Calls the long-click listener directly, then picks menuItem from the dialog it opens. In
        // these tests item 0 opens the edit form and item 1 deletes the row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextStarted(MainActivity activity) {
        // Each call removes the intent it returns, so a later call gives the next start or null.
        // The negative-button check relies on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CLSCameraConfigActivity openForm(Intent intent) {
        // Fails early if the tap opened some other screen. setup() then runs the whole lifecycle
        // with the intent, so the form fills from its extras.
        assertEquals(CLSCameraConfigActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CLSCameraConfigActivity.class, intent).setup().get();
    }

    private static void fill(CLSCameraConfigActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static void choose(CLSCameraConfigActivity form, int button, int item) {
        form.findViewById(button).performClick();
        // Picks an item in the dialog the button opens. For the stream button, item n is stored as
        // stream n + 1, so item 1 gives 2 and item 2 gives 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void save(CLSCameraConfigActivity form) {
        shadowOf(form).clickMenuItem(R.id.save_icon);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsSavedCamerasOrTheNoItemText() throws Exception {
        ActivityController<MainActivity> main = TestSupport.launch();
        // With no cameras saved, the no-item text is shown.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.device_list_no_item).getVisibility());

        dataBase.DATA_AddCamera(camera("127.0.0.5", "Door"));
        dataBase.DATA_AddCamera(camera("127.0.0.6", "127.0.0.6"));
        // Driving the screen through pause and resume makes it reread the cameras that were added
        // after launch.
        main.pause().resume();
        ShadowLooper.idleMainLooper();

        ListView list = list(main.get());
        assertEquals(View.GONE, main.get().findViewById(R.id.device_list_no_item).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("Door", text(list.getChildAt(0), R.id.device_list_name_text));
        assertEquals("127.0.0.5", text(list.getChildAt(0), R.id.device_list_ip_text));
        // A camera named with its own IP hides the name text, so the row shows the address only
        // once.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.device_list_name_text).getVisibility());
        assertEquals("127.0.0.6", text(list.getChildAt(1), R.id.device_list_ip_text));
    }

    @Test
    public void tapOpensLiveViewOnWifiOrAfterTheWarning() throws Exception {
        dataBase.DATA_AddCamera(camera("127.0.0.5", "Door"));
        MainActivity activity = TestSupport.launch().get();
        ListView list = list(activity);

        TestSupport.setWifi(true);
        clickRow(list, 0);
        Intent liveView = nextStarted(activity);
        assertEquals(CLSLiveViewActivity.class.getName(), liveView.getComponent().getClassName());
        assertEquals("127.0.0.5", ((CLSCamera) liveView.getSerializableExtra("cameraObject")).MMPC_CAMERA_GetIP());
        // The screenOff extra is true although no preference was set, which matches the
        // "screen_off" default of true.
        assertTrue(liveView.getBooleanExtra("screenOff", false));

        // Off Wi-Fi the first tap shows the warning. Negative starts nothing and positive opens
        // the live view.
        TestSupport.setWifi(false);
        clickRow(list, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.device_list_warning_text), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(nextStarted(activity));
        clickRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CLSLiveViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Once "network_warning" is true, a tap off Wi-Fi skips the dialog and opens the live view
        // directly.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("network_warning", true).commit();
        // Clears the earlier dialogs so that the null check sees only what this tap creates.
        ShadowAlertDialog.reset();
        clickRow(list, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CLSLiveViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void longPressModifiesOrDeletes() throws Exception {
        dataBase.DATA_AddCamera(camera("127.0.0.5", "Door"));
        dataBase.DATA_AddCamera(camera("127.0.0.6", "Gate"));
        MainActivity activity = TestSupport.launch().get();

        // Item 0 on row 1 opens the form filled from the second camera, Gate.
        longPressRow(list(activity), 1, 0);
        CLSCameraConfigActivity form = openForm(nextStarted(activity));
        assertEquals("127.0.0.6", ((EditText) form.findViewById(R.id.ip_edit)).getText().toString());
        assertEquals("Gate", ((EditText) form.findViewById(R.id.name_edit)).getText().toString());
        assertEquals("PTZ camera", ((Button) form.findViewById(R.id.modelbtn)).getText().toString());

        // Item 1 on row 0 deletes Door from both the database and the list. The list is fetched
        // again so its rows reflect the current adapter.
        longPressRow(list(activity), 0, 1);
        ArrayList<CLSCamera> left = dataBase.DATA_GetCameraList();
        assertEquals(1, left.size());
        assertEquals("Gate", left.get(0).MMPC_CAMERA_GetName());
        assertEquals(1, list(activity).getChildCount());
        assertEquals("Gate", text(list(activity).getChildAt(0), R.id.device_list_name_text));
    }

    @Test
    public void addByHandFromTheScanScreen() throws Exception {
        ActivityController<MainActivity> main = TestSupport.launch();
        // Drawer row 2 opens the scan screen, whose add button opens an empty form.
        TestSupport.tapDrawerRow(main.get(), 2);
        main.get().findViewById(R.id.add_btn).performClick();
        CLSCameraConfigActivity form = openForm(nextStarted(main.get()));
        // The empty form prefills RTSP 554, HTTP 80 and "Stream 1".
        assertEquals("554", ((EditText) form.findViewById(R.id.rtsp_edit)).getText().toString());
        assertEquals("80", ((EditText) form.findViewById(R.id.http_edit)).getText().toString());
        assertEquals("Stream 1", ((Button) form.findViewById(R.id.streambtn)).getText().toString());

        fill(form, R.id.ip_edit, "127.0.0.7");
        fill(form, R.id.name_edit, "Hall");
        fill(form, R.id.id_edit, "admin");
        fill(form, R.id.pw_edit, "secret");
        // Model item 1 saves as "TEND-231L", and stream item 1 saves as stream 2.
        choose(form, R.id.modelbtn, 1);
        choose(form, R.id.streambtn, 1);
        save(form);

        CLSCamera saved = dataBase.DATA_GetCameraList().get(0);
        assertEquals("Hall", saved.MMPC_CAMERA_GetName());
        assertEquals("TEND-231L", saved.MMPC_CAMERA_GetModel());
        assertEquals(2, saved.MMPC_CAMERA_GetStream());
        // The RTSP field was never edited, so its default of 554 is saved.
        assertEquals(554, saved.MMPC_CAMERA_GetRtspPort());
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Saving starts MainActivity and finishes the form. After resume the list shows the new
        // row under the "Device list" title.
        assertTrue(form.isFinishing());

        main.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Device list", main.get().clsToolbar.getTitle().toString());
        assertEquals("Hall", text(list(main.get()).getChildAt(0), R.id.device_list_name_text));
    }

    @Test
    public void formRefusesEachMissingFieldAndNamesByIp() throws Exception {
        // Checks that the form refuses to save while fields are missing, in the order IP, RTSP,
        // HTTP, user id, password, then model. Each refusal shows that field's message and writes
        // nothing.
        CLSCameraConfigActivity form = openForm(new Intent(TestSupport.context(), CLSCameraConfigActivity.class));
        int[][] steps = {
                {R.id.ip_edit, R.string.camera_config_ip_error},
                {R.id.rtsp_edit, R.string.camera_config_rtsp_error},
                {R.id.http_edit, R.string.camera_config_http_error},
                {R.id.id_edit, R.string.camera_config_id_error},
                {R.id.pw_edit, R.string.camera_config_pw_error},
        };
        String[] values = {"127.0.0.8", "554", "80", "admin", "secret"};
        // The RTSP and HTTP defaults are cleared; otherwise their errors could never appear.
        fill(form, R.id.rtsp_edit, "");
        fill(form, R.id.http_edit, "");
        for (int i = 0; i < steps.length; i++) {
            save(form);
            assertEquals(form.getString(steps[i][1]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(0, dataBase.DATA_GetSize());
            fill(form, steps[i][0], values[i]);
        }
        // With every text field filled but no model chosen, the model error shows and the form
        // stays open.
        save(form);
        assertEquals(form.getString(R.string.camera_config_model_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, dataBase.DATA_GetSize());
        assertFalse(form.isFinishing());

        choose(form, R.id.modelbtn, 0);
        save(form);
        // The name field was never filled, so the camera is saved under its IP.
        assertEquals("127.0.0.8", dataBase.DATA_GetCameraList().get(0).MMPC_CAMERA_GetName());
    }

    @Test
    public void editRewritesTheSameRow() throws Exception {
        dataBase.DATA_AddCamera(camera("127.0.0.5", "Door"));
        MainActivity activity = TestSupport.launch().get();
        longPressRow(list(activity), 0, 0);
        CLSCameraConfigActivity form = openForm(nextStarted(activity));
        assertEquals("Modify camera", form.clsToolbar.getTitle().toString());
        // The row number is kept so the same row can be looked up after the edit.
        int number = dataBase.DATA_GetCameraList().get(0).MMPC_CAMERA_GetNumber();

        fill(form, R.id.name_edit, "Back door");
        choose(form, R.id.streambtn, 2);
        save(form);

        // The edit rewrites the existing row instead of adding one. The name and stream change
        // (item 2 gives stream 3) and the IP stays the same.
        assertEquals(1, dataBase.DATA_GetSize());
        CLSCamera edited = dataBase.DATA_GetCamera(number);
        assertEquals("Back door", edited.MMPC_CAMERA_GetName());
        assertEquals(3, edited.MMPC_CAMERA_GetStream());
        assertEquals("127.0.0.5", edited.MMPC_CAMERA_GetIP());
        assertTrue(form.isFinishing());
    }
}
