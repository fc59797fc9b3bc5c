/*
 * Callbacks a device list screen implements so other code can report an error, replace its camera
 * list, and open configuration or live view.
 */
package com.lannovel.mobile.view;

import com.lannovel.mobile.CLSCamera;

import java.util.ArrayList;

public interface CLSDeviceListInterface {

    void              DEVLIST_ErrorMessage();
    void              DEVLIST_RefreshList(ArrayList<CLSCamera> aSearchList);
    void              DEVLIST_ShowCameraConfig(CLSCamera clsCamera);
    void              DEVLIST_ShowLiveView(CLSCamera clsCamera);
}
