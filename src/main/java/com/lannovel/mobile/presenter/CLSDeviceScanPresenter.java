/*
 * Runs a network scan for cameras and feeds the results to the scan view. A SCAN_TIMER_SET click
 * starts a CLSScanSocket that receives this presenter's handler, shows a waiting image, and builds
 * a runnable. The runnable takes the socket's search list, clears the socket's thrState, drops the
 * socket and refreshes the view. In this code the runnable is posted only by the handler, 1.5
 * seconds after it receives a SCAN_TIMER_SET message, and a SCAN_TIMER_REMOVE message cancels it.
 * aSearchList starts empty and is replaced by each scan result; item clicks index into it.
 */
package com.lannovel.mobile.presenter;

import android.os.Handler;
import android.os.Message;

import com.lannovel.mobile.CLSCamera;
import com.lannovel.mobile.model.CLSScanSocket;
import com.lannovel.mobile.view.CLSDeviceScanInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CLSDeviceScanPresenter {

    /**
     * Created together with the presenter, so it is bound to the Looper of the thread that
     * constructs it; every new CLSScanSocket is given this same handler.
     */
    private final CLSScanTimerHandler clsHandler = new CLSScanTimerHandler(this);
    private ArrayList<CLSCamera> aSearchList;
    private CLSScanSocket clsScanSocket;
    private Runnable clsRunnable;
    public static final int SCAN_TIMER_REMOVE = 0;
    public static final int SCAN_TIMER_SET = 1;

    CLSDeviceScanInterface clsDeviceScanInterface;

    public CLSDeviceScanPresenter(CLSDeviceScanInterface clsDeviceScanInterface) {
        this.clsDeviceScanInterface = clsDeviceScanInterface;
        aSearchList = new ArrayList<>();
    }

    public void onItemClicked(int nPos) {
        CLSCamera clsCamera = aSearchList.get(nPos);
        clsDeviceScanInterface.DEVSCAN_ShowCameraConfig(clsCamera);
    }

    public void onClick(int ID) {
        switch (ID) {
            case SCAN_TIMER_REMOVE:
                clsDeviceScanInterface.DEVSCAN_ShowCameraConfig(null);
                break;
            case SCAN_TIMER_SET:
                clsScanSocket = new CLSScanSocket(clsHandler);
                clsScanSocket.start();
                clsDeviceScanInterface.DEVSCAN_ShowWaitingImage();
                clsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        aSearchList = clsScanSocket.SCANIP_GetSearchList();
                        // The socket's flag is cleared and the reference dropped before the view
                        // refreshes, so each later SCAN_TIMER_SET click builds a fresh socket.
                        clsScanSocket.thrState = false;
                        clsScanSocket = null;
                        System.gc();
                        clsDeviceScanInterface.DEVSCAN_RefreshList(aSearchList);
                    }
                };
                break;
            default:
                break;
        }
    }

    public ArrayList<CLSCamera> DEVSCAN_GetSearchList() {
        return this.aSearchList;
    }

    private static class CLSScanTimerHandler extends  Handler {
        private final WeakReference<CLSDeviceScanPresenter> clsDeviceScanPresenter;
        public CLSScanTimerHandler(CLSDeviceScanPresenter presenter) {
            clsDeviceScanPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because the handler holds only a weak reference, queued messages don't keep the
            // presenter alive; once it is collected, messages are ignored.
            CLSDeviceScanPresenter presenter = clsDeviceScanPresenter.get();
            if (presenter != null) {
                switch (msg.what) {
                    case SCAN_TIMER_REMOVE:
                        presenter.clsHandler.removeCallbacks(presenter.clsRunnable);
                        break;
                    case SCAN_TIMER_SET:
                        presenter.clsHandler.postDelayed(presenter.clsRunnable, 1500);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void onResume() {

    }
}
