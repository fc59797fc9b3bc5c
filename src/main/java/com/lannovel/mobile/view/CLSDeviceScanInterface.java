package com.lannovel.mobile.view;

import com.lannovel.mobile.CLSCamera;

import java.util.ArrayList;

/**
 * Callbacks the scan screen implements: refresh the list, open config, show waiting.
 */
public interface CLSDeviceScanInterface {

    void              DEVSCAN_RefreshList(ArrayList<CLSCamera> aSearchList);
    void              DEVSCAN_ShowCameraConfig(CLSCamera clsCamera);
    void              DEVSCAN_ShowWaitingImage();
}
