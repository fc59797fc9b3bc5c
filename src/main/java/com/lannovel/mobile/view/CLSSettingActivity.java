/*
 * Shows the two preference switches and writes each change straight back to the default
 * SharedPreferences. Each checkbox is first set from its stored value and only then gets the
 * shared listener, so setting the stored value does not write it back. The listener picks the key
 * from the id of the box that changed.
 */
package com.lannovel.mobile.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lannovel.mobile.R;

/**
 * The drawer's settings screen, a fragment despite its name. It shows and changes the two settings
 * the other screens read from the default SharedPreferences: "network_warning" (default off) and
 * "screen_off" (default on).
 */
public class CLSSettingActivity extends Fragment {

    public static CLSSettingActivity newInstance() {
        CLSSettingActivity fragment = new CLSSettingActivity();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        // Held as final so the anonymous listener below can use the same preferences object for
        // every write.
        final SharedPreferences clsSharePreference = PreferenceManager.getDefaultSharedPreferences(getContext());

        CompoundButton.OnCheckedChangeListener clsListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only two boxes use this listener, so any id other than the network box maps to
                // "screen_off".
                String key = buttonView.getId() == R.id.network_warning_check ? "network_warning" : "screen_off";
                // commit writes synchronously, so a screen opened right after the tap reads the
                // new value.
                clsSharePreference.edit().putBoolean(key, isChecked).commit();
            }
        };

        CheckBox clsNetworkWarning = (CheckBox) view.findViewById(R.id.network_warning_check);
        // Loaded before the listener is attached; calling setChecked after it would fire
        // onCheckedChanged and write the value back.
        clsNetworkWarning.setChecked(clsSharePreference.getBoolean("network_warning", false));
        clsNetworkWarning.setOnCheckedChangeListener(clsListener);

        CheckBox clsScreenOff = (CheckBox) view.findViewById(R.id.screen_off_check);
        clsScreenOff.setChecked(clsSharePreference.getBoolean("screen_off", true));
        clsScreenOff.setOnCheckedChangeListener(clsListener);
        return view;
    }
}
