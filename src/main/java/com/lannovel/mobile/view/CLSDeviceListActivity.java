/*
 * Fragment that lists cameras from a presenter and routes list gestures back to it. A tap opens
 * the live view, after a wifi warning dialog unless the "network_warning" preference is set. A
 * long tap offers modify or delete. The presenter calls back through the DEVLIST_ methods to start
 * the live view or config screen, or to swap in a new list. The presenter is created in onCreate
 * and the preferences are loaded in onActivityCreated, so both must be set before any tap or
 * callback uses them.
 */
package com.lannovel.mobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.presenter.CLSDeviceListPresenter;

import java.util.ArrayList;
import java.util.List;

public class CLSDeviceListActivity extends ListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CLSDeviceListInterface {

    CLSDeviceListAdapter clsDeviceListAdapter;
    private CLSDeviceListPresenter clsDeviceListPresenter;
    private List<CLSCamera> aCameraList;
    private SharedPreferences clsSharePreference;
    /**
     * Remembers the position of the last tapped or long-tapped row, because the dialog callbacks
     * run later and cannot see the handler's own position argument. A second tap before a dialog
     * is answered overwrites it.
     */
    private int listPosition = 0;

    public static CLSDeviceListActivity newInstance() {

        CLSDeviceListActivity fragment = new CLSDeviceListActivity();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment passes itself as the view interface, so the presenter's later calls land in
        // the DEVLIST_ methods below.
        clsDeviceListPresenter = new CLSDeviceListPresenter(this,getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Obtain list of camera
        aCameraList = clsDeviceListPresenter.DEVLIST_GetDeviceList();

        // The empty-list placeholder is looked up in the host activity's views, not in this
        // fragment's inflated layout.
        if (aCameraList.size() == 0) {
            getActivity().findViewById(R.id.device_list_no_item).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.device_list_no_item).setVisibility(View.GONE);

        }

        //Set up adapter
        clsDeviceListAdapter = new CLSDeviceListAdapter(getActivity(), aCameraList);
        setListAdapter(clsDeviceListAdapter);
        //Set On click/long click listener on the list view.
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);

        //obtain share preference
        clsSharePreference = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_deivce_list, container, false);
    }

    // Show live view activity when tapping an item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When the flag is true the wifi check is skipped entirely. It defaults to false, so the
        // check runs while the preference is unset.
        boolean warning_flag = clsSharePreference.getBoolean("network_warning", false);
        if (warning_flag) {
            clsDeviceListPresenter.onItemClicked(position);
        } else {
            ConnectivityManager cm =
                    (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isConnected()) {
                //Goto live view
                clsDeviceListPresenter.onItemClicked(position);
            } else {
                //Warning
                listPosition = position;
                // The dialog cannot be dismissed by back or an outside touch. OK continues to the
                // live view with the saved listPosition, and Cancel only closes it.
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
                alt_bld.setMessage(getResources().getString(R.string.device_list_warning_text))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.device_list_warning_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                clsDeviceListPresenter.onItemClicked(listPosition);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.device_list_warning_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = alt_bld.create();
                alert.setTitle(getResources().getString(R.string.device_list_warning_title));
                alert.show();
            }
        }
    }

    // Show dialog when long tapping an item
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        listPosition = position;

        String[] aListDialog = getResources().getStringArray(R.array.device_list_long_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.device_list_long_name);
        builder.setItems(aListDialog, new DialogInterface.OnClickListener() {
            // This position shadows the row position: it is the index of the chosen menu entry, so
            // the entries in device_list_long_item must keep modify at 0 and delete at 1. Any
            // other index does nothing.
            public void onClick(DialogInterface dialog, int position) {
                // The 'position' argument contains the index position
                // of the selected item

                switch (position) {
                    case 0:
                        clsDeviceListPresenter.DEVLIST_ModifyClicked(listPosition);
                        break;
                    case 1:
                        clsDeviceListPresenter.DEVLIST_DeleteClicked(listPosition);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        // Returning true marks the long press as handled, so the same touch does not also fire
        // onItemClick.
        return true;
    }

    public void onResume() {
        super.onResume();

        // Forwards the resume to the presenter after the fragment's own resume handling has run.
        clsDeviceListPresenter.onResume();
    }

    @Override
    public void DEVLIST_ShowLiveView(CLSCamera clsCamera) {
        Intent clsIntent = new Intent(getContext(), CLSLiveViewActivity.class);
        // "screen_off" defaults to true when unset and travels as an extra next to the camera
        // object.
        boolean screenOff = clsSharePreference.getBoolean("screen_off",true);
        // For putExtra to accept it, CLSCamera must implement Serializable or Parcelable.
        clsIntent.putExtra("cameraObject", clsCamera);
        clsIntent.putExtra("screenOff", screenOff);
        startActivity(clsIntent);
    }

    @Override
    public void DEVLIST_ErrorMessage() {

    }

    @Override
    public void DEVLIST_ShowCameraConfig(CLSCamera clsCamera) {
        Intent clsIntent = new Intent(getContext(), CLSCameraConfigActivity.class);
        clsIntent.putExtra("cameraObject", clsCamera);
        startActivity(clsIntent);
    }

    @Override
    public void DEVLIST_RefreshList(ArrayList<CLSCamera> aCameraList) {
        this.aCameraList = aCameraList;
        // The adapter's list field is replaced in place rather than building a new adapter.
        // notifyDataSetChanged at the end then redraws the rows from the new list.
        clsDeviceListAdapter.aCameraList = aCameraList;
        if (aCameraList.size() == 0) {
            getActivity().findViewById(R.id.device_list_no_item).setVisibility(View.VISIBLE);
        } else
        {
            getActivity().findViewById(R.id.device_list_no_item).setVisibility(View.GONE);
        }
        clsDeviceListAdapter.notifyDataSetChanged();
    }
}
