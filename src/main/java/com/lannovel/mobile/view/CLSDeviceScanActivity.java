/*
 * A list fragment that shows cameras found by a network scan and passes user actions to
 * CLSDeviceScanPresenter, which answers through the DEVSCAN_ callbacks. onCreate takes the
 * presenter's search list and wraps it in a CLSDeviceScanAdapter; onCreateView runs after it and
 * reads that list to show or hide the empty-list view. A search from the button or from
 * swipe-to-refresh first checks Wi-Fi and shows an alert when it is not connected.
 * DEVSCAN_RefreshList dismisses the dialog that DEVSCAN_ShowWaitingImage creates, so the waiting
 * call must come first.
 */
package com.lannovel.mobile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.R;
import com.lannovel.mobile.presenter.CLSDeviceScanPresenter;

import java.util.ArrayList;
import java.util.List;

public class CLSDeviceScanActivity extends ListFragment implements AdapterView.OnItemClickListener, CLSDeviceScanInterface, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private CLSDeviceScanPresenter clsDeviceScanPresenter       = new CLSDeviceScanPresenter(this);
    /**
     * Stays null until DEVSCAN_ShowWaitingImage runs.
     */
    private ProgressDialog         clsProgressDialog;
    private List<CLSCamera>        aCameraList;
    /**
     * Package-visible because DEVSCAN_RefreshList replaces the adapter's list field directly.
     */
    CLSDeviceScanAdapter           clsDeviceScanAdapter;
    private SwipeRefreshLayout     clsSwipeRefreshLayout;

    //Make a new instance of the CLSDeviceScanActivity
    public static CLSDeviceScanActivity newInstance() {
        CLSDeviceScanActivity fragment = new CLSDeviceScanActivity();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Object List
        aCameraList          = clsDeviceScanPresenter.DEVSCAN_GetSearchList();
        // The adapter shares the same list reference as aCameraList until a refresh replaces both.
        clsDeviceScanAdapter = new CLSDeviceScanAdapter(this.getActivity(), aCameraList);
        setListAdapter(clsDeviceScanAdapter);
    }

    public void onResume() {
        super.onResume();
        clsDeviceScanPresenter.onResume();
    }

    //Register the list item click listener
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the view made in onCreateView, which has already run by the time
        // onActivityCreated is called.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_device_scan, container, false);
        clsSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        clsSwipeRefreshLayout.setOnRefreshListener(this);
        view.findViewById(R.id.add_btn).setOnClickListener(this);
        view.findViewById(R.id.search_btn).setOnClickListener(this);
        // Shows the empty-list view when the list loaded in onCreate has no cameras.
        if(aCameraList.size() == 0)
        {
            view.findViewById(R.id.device_scan_no_item).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.device_scan_no_item).setVisibility(View.GONE);
        }
        return view;
    }

    public void onClick(View v) {
        // The presenter gets code 0 for the add button and 1 for a search; onRefresh also sends 1.
        if (v.getId() == R.id.add_btn) {
            clsDeviceScanPresenter.onClick(0);
        } else if (v.getId() == R.id.search_btn) {
            ConnectivityManager connManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The search runs only when the Wi-Fi network reports connected; otherwise the user
            // gets an alert whose button has no listener and just closes it.
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                clsDeviceScanPresenter.onClick(1);
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext());
                builder.setTitle(getResources().getString(R.string.device_scan_serach_error_title))
                        .setMessage(R.string.device_scan_serach_error_text)
                        .setPositiveButton(R.string.device_scan_serach_error_btn, null);
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            Log.e("DeviceScanActivity","Unknown Button Click");
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed on unchanged, and the presenter looks up the camera.
        clsDeviceScanPresenter.onItemClicked(position);
    }

    @Override
    public void DEVSCAN_RefreshList(ArrayList<CLSCamera> aSearchList) {
        // The adapter keeps its own reference, so it must be pointed at the new list too, or
        // notifyDataSetChanged would redraw the old one.
        aCameraList = aSearchList;
        clsDeviceScanAdapter.aCameraList = aSearchList;
        clsDeviceScanAdapter.notifyDataSetChanged();

        clsProgressDialog.dismiss();
        // Stops the swipe spinner when the scan was started by a swipe.
        if(clsSwipeRefreshLayout.isRefreshing()) clsSwipeRefreshLayout.setRefreshing(false);
        if(aCameraList.size() == 0)
        {
            // The empty-list view is found through the activity, not the fragment's root view.
            getActivity().findViewById(R.id.device_scan_no_item).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.device_scan_no_item).setVisibility(View.GONE);
        }
    }

    @Override
    public void DEVSCAN_ShowCameraConfig(CLSCamera clsCamera) {
        // The camera gets number -1 before it is handed over; a null camera still opens the
        // screen, with a null extra.
        if(clsCamera != null) clsCamera.MMPC_CAMERA_SetNumber(-1);
        Intent clsIntent = new Intent(this.getContext(), CLSCameraConfigActivity.class);
        // The receiving activity must read the camera under the key "cameraObject".
        clsIntent.putExtra("cameraObject", clsCamera);
        startActivity(clsIntent);
    }

    @Override
    public void DEVSCAN_ShowWaitingImage() {
        // The dialog has an empty title and is kept in a field so DEVSCAN_RefreshList can dismiss
        // it.
        clsProgressDialog = ProgressDialog.show(this.getContext(), "", getText(R.string.device_scan_serach_message));
    }

    /**
     * Works like the search button, but without Wi-Fi it also stops the spinner, since no
     * DEVSCAN_RefreshList will come to do so.
     */
    public void onRefresh() {
        ConnectivityManager connManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            clsDeviceScanPresenter.onClick(1);
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext());
            builder.setTitle(getResources().getString(R.string.device_scan_serach_error_title))
                    .setMessage(R.string.device_scan_serach_error_text)
                    .setPositiveButton(R.string.device_scan_serach_error_btn, null);
            android.app.AlertDialog alert = builder.create();
            alert.show();
            clsSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
