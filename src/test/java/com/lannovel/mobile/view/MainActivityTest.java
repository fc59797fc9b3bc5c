/*
 * Launches the app from its launcher entry and checks the main screen: the toolbar title, the
 * drawer's rows, which fragment fills the content frame, the highlight on the chosen row,
 * back-press handling while the drawer is open, and the settings checkboxes. Each test starts a
 * fresh activity with TestSupport.launch. It picks screens with TestSupport.tapDrawerRow, which
 * lets the drawer's slide finish before the test checks the result.
 */
package com.lannovel.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannovel.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment now in the main content frame; tests tell which screen is shown by its class.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_activity_main);
    }

    /**
     * Reads a drawer row's solid background color. The cast needs the row background to be a
     * ColorDrawable, and findViewByPosition gives null for a row that is not laid out, so the row
     * must be attached.
     */
    private static int background(RecyclerView drawer, int row) {
        return ((ColorDrawable) drawer.getLayoutManager().findViewByPosition(row).getBackground()).getColor();
    }

    @Test
    public void startShowsToolbarDrawerAndDeviceList() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        assertEquals("Device list", activity.clsToolbar.getTitle().toString());
        RecyclerView drawer = activity.clsRecyclerView;
        // Four children: the header at position 0, which holds the circle view, then three menu
        // rows at 1 to 3, so the loop offsets the array index by one.
        assertEquals(4, drawer.getChildCount());
        assertTrue(drawer.getChildAt(0).findViewById(R.id.circleView) != null);
        String[] rows = {"Device list", "Device scan", "Setting"};
        for (int i = 1; i <= 3; i++) {
            assertEquals(rows[i - 1], ((TextView) drawer.getChildAt(i).findViewById(R.id.rowText)).getText().toString());
        }
        assertTrue(shown(activity) instanceof CLSDeviceListActivity);
    }

    @Test
    public void drawerRowsSwitchScreenTitleAndHighlight() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        RecyclerView drawer = activity.clsRecyclerView;

        TestSupport.tapDrawerRow(activity, 2);
        assertTrue(shown(activity) instanceof CLSDeviceScanActivity);
        assertEquals("Device scan", activity.clsToolbar.getTitle().toString());
        // The chosen row turns #CCCCCC and row 1, chosen at start, goes back to white, so only one
        // row is highlighted at a time.
        assertEquals(Color.parseColor("#CCCCCC"), background(drawer, 2));
        assertEquals(Color.WHITE, background(drawer, 1));
        // Choosing a row also closes the drawer.
        assertFalse(activity.clsDrawerLayout.isDrawerOpen(drawer));

        TestSupport.tapDrawerRow(activity, 3);
        assertTrue(shown(activity) instanceof CLSSettingActivity);
        assertEquals("Setting", activity.clsToolbar.getTitle().toString());
        assertEquals(Color.parseColor("#CCCCCC"), background(drawer, 3));
        assertEquals(Color.WHITE, background(drawer, 2));

        // The drawer is opened without animation. Back must close it and not finish the activity,
        // which is checked after settle lets the closing slide run.
        activity.clsDrawerLayout.openDrawer(drawer, false);
        activity.onBackPressed();
        TestSupport.settle(activity);
        assertFalse(activity.clsDrawerLayout.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h200dp")
    public void drawerRowsWorkWhenTheDrawerIsTallerThanTheScreen() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        RecyclerView drawer = activity.clsRecyclerView;
        TestSupport.tapDrawerRow(activity, 2);
        assertTrue(shown(activity) instanceof CLSDeviceScanActivity);
        assertEquals(Color.parseColor("#CCCCCC"), background(drawer, 2));

        // RecyclerView stops scrolling at its end, so a large offset brings the last row into view
        // before tapDrawerRow looks it up by position.
        drawer.scrollBy(0, 10000);
        TestSupport.tapDrawerRow(activity, 3);
        assertTrue(shown(activity) instanceof CLSSettingActivity);
        assertEquals(Color.parseColor("#CCCCCC"), background(drawer, 3));
        assertEquals(Color.WHITE, background(drawer, 2));
    }

    @Test
    public void settingsScreenChangesTheDefaultPreferences() throws Exception {
        MainActivity activity = TestSupport.launch().get();
        TestSupport.tapDrawerRow(activity, 3);
        CheckBox networkWarning = (CheckBox) activity.findViewById(R.id.network_warning_check);
        CheckBox screenOff = (CheckBox) activity.findViewById(R.id.screen_off_check);
        // Defaults on first start: network warning off, screen off on.
        assertFalse(networkWarning.isChecked());
        assertTrue(screenOff.isChecked());

        networkWarning.performClick();
        screenOff.performClick();
        // Each click flips its box, and the new value must already be in the default preferences.
        // The fallback values given here are the opposite of the expected ones, so a missing key
        // fails the check.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferences.getBoolean("network_warning", false));
        assertFalse(preferences.getBoolean("screen_off", true));
    }
}
