/*
 * Connects the device-list view to the camera database. The constructor caches the camera list
 * read from CLSDataBase. A clicked position picks a camera from that cache, which is sent to the
 * view for live view or configuration, or deleted from the database. On resume and after each
 * delete, the list is read again and pushed to the view.
 */
package com.lannovel.mobile.presenter;

import android.content.Context;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.model.CLSDataBase;
import com.lannovel.mobile.view.CLSDeviceListInterface;

import java.util.ArrayList;

public class CLSDeviceListPresenter {

    private ArrayList<CLSCamera> aCameraList;
    private CLSDeviceListInterface clsDeviceListInterface;
    CLSDataBase clsDataBase;

    public CLSDeviceListPresenter(CLSDeviceListInterface clsDeviceListInterface, Context context) {
        this.clsDeviceListInterface = clsDeviceListInterface;
        this.clsDataBase = new CLSDataBase(context);
        this.aCameraList = this.clsDataBase.DATA_GetCameraList();
    }

    public void onItemClicked(int nPos) {
        CLSCamera clsCamera = aCameraList.get(nPos);
        clsDeviceListInterface.DEVLIST_ShowLiveView(clsCamera);
    }

    public void DEVLIST_ModifyClicked(int nPos) {
        clsDeviceListInterface.DEVLIST_ShowCameraConfig(aCameraList.get(nPos));
    }

    public void DEVLIST_DeleteClicked(int nPos) {
        clsDataBase.DATA_DeleteCamera(aCameraList.get(nPos));
        // Re-reading after a delete keeps the cached positions matching the rows the view shows,
        // so later clicks index the same list the user sees.
        onResume();
    }

    public void onResume() {
        aCameraList = clsDataBase.DATA_GetCameraList();
        clsDeviceListInterface.DEVLIST_RefreshList(aCameraList);
    }

    public ArrayList<CLSCamera> DEVLIST_GetDeviceList() {
        return this.aCameraList;
    }
}
