/*
 * Drives one camera's HTTP API from the live view. The constructor queues a stream-info read, and
 * each recognised button id queues another CLSHTTPApiWorker task. Each task builds a URL from the
 * camera's IP, HTTP port and current PTZ speed, sends it as an authenticated GET, and parses any
 * key=value reply lines into integer fields. After a stream-info read those integers become
 * display strings for bitrate, framerate and codec, which the view reads through the getters.
 * Commands use either the httpapi SendPTZ/ReadParam paths or, for the _TEND_231L ids, /control
 * paths.
 */
package com.lannovel.mobile.presenter;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.lannovel.mobile.CLSCamera;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CLSLiveViewPresenter {

    CLSCamera clsCamera;
    private String ptzspeed;

    public static final int PTZ_STOP = 0;
    public static final int PTZ_UP = 1;
    public static final int PTZ_DOWN = 2;
    public static final int PTZ_LEFT = 3;
    public static final int PTZ_RIGHT = 4;
    public static final int STREAM_INFO = 5;

    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_IN = 7;
    public static final int FOCUS_FAR = 8;
    public static final int FOCUS_NEAR = 9;

    public static final int AUTO_FOCUS_TEND_231L = 10;
    public static final int ZOOM_IN_TEND_231L = 11;
    public static final int ZOOM_OUT_TEND_231L = 12;

    public static final int FOCUS_FAR_TEND_231L = 13;
    public static final int FOCUS_NEAR_TEND_231L = 14;
    public static final int PTZ_STOP_TEND_231L = 15;

    /**
     * These strings are written on the task's background thread and read by the view through the
     * getters; volatile makes each new value visible across threads. They stay "N/A" until a
     * stream-info reply is handled.
     */
    private volatile String framerate = "N/A";
    private volatile String bitrate = "N/A";
    private volatile String codec = "N/A";

    /**
     * Raw numbers from the most recent reply; they persist between requests, so a reply missing a
     * key leaves the previous value in place.
     */
    private int framerateValue;
    private int bitrateValue;
    private int codecValue;
    private int resolutionValue;

    public CLSLiveViewPresenter(CLSCamera clsCamera, String ptzSpeed) {

        // A "0" is appended to the speed text, so a speed of "5" is sent to the camera as "50";
        // Liveview_SetPTZSpeed does the same.
        this.ptzspeed = ptzSpeed + "0";
        this.clsCamera = clsCamera;
        CLSHTTPApiWorker clshttpApiWorker = new CLSHTTPApiWorker();
        // The stream-info read starts as soon as the presenter exists, so codec, framerate and
        // bitrate fill in without a button press.
        clshttpApiWorker.execute(STREAM_INFO);
    }

    /**
     * Each listed id goes to its own background task as the single parameter. STREAM_INFO is not
     * among them, so stream data is read only from the constructor, and unlisted ids do nothing.
     */
    public void onClick(int nId) {
        switch (nId) {
            case PTZ_STOP:
            case PTZ_UP:
            case PTZ_DOWN:
            case PTZ_LEFT:
            case PTZ_RIGHT:
            case ZOOM_OUT:
            case ZOOM_IN:
            case FOCUS_FAR:
            case FOCUS_NEAR:
            case AUTO_FOCUS_TEND_231L:
            case ZOOM_IN_TEND_231L:
            case ZOOM_OUT_TEND_231L:
            case FOCUS_FAR_TEND_231L:
            case FOCUS_NEAR_TEND_231L:
            case PTZ_STOP_TEND_231L:
                CLSHTTPApiWorker clshttpApiWorker = new CLSHTTPApiWorker();
                clshttpApiWorker.execute(nId);
                break;
            default:

        }
    }

    /**
     * Each instance runs a single request. An AsyncTask can be executed only once, so both call
     * sites create a new worker. Any failure while building, sending or parsing is caught and
     * printed, and the view is never told.
     */
    class CLSHTTPApiWorker extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {

            String strUrl = null;
            HttpURLConnection hurlc = null;
            try {
                switch (params[0]) {
                    case PTZ_STOP:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=stop";
                        break;
                    case PTZ_UP:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=up," + ptzspeed;
                        break;
                    case PTZ_DOWN:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=down," + ptzspeed;
                        break;
                    case PTZ_LEFT:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=left," + ptzspeed;
                        break;
                    case PTZ_RIGHT:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=right," + ptzspeed;
                        break;
                    case STREAM_INFO:
                        // The stream number picks which keys to request. Stream 1 asks for
                        // VID_BANDWIDTH1 and VID_FRAMERATE, stream 2 for VID_BANDWIDTH2 and
                        // VID_DUALFRAMERATE, and stream 3 for VID_BANDWIDTH2 and
                        // VID_TRIPLEFRAMERATE; codec and resolution are requested for all three.
                        switch(clsCamera.MMPC_CAMERA_GetStream()) {
                            case 1:
                                strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                        + "/httpapi/ReadParam?action=readparam&VID_BANDWIDTH1=0&VID_FRAMERATE=0&VID_CODEC=0&VID_CODECRES=0";
                                break;
                            case 2:
                                strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                        + "/httpapi/ReadParam?action=readparam&VID_BANDWIDTH2=0&VID_DUALFRAMERATE=0&VID_CODEC=0&VID_CODECRES=0";
                                break;
                            case 3:
                                strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                        + "/httpapi/ReadParam?action=readparam&VID_BANDWIDTH2=0&VID_TRIPLEFRAMERATE=0&VID_CODEC=0&VID_CODECRES=0";
                                break;
                            // Any other stream number leaves strUrl null, so building the URL
                            // below throws; the catch prints the error and the display strings
                            // keep their values.
                            default:
                                break;
                        }
                        break;
                    case ZOOM_OUT:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=zoomout," + ptzspeed;
                        break;
                    case ZOOM_IN:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=zoomin," + ptzspeed;
                        break;
                    case FOCUS_FAR:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=focusfar," + ptzspeed;
                        break;
                    case FOCUS_NEAR:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/httpapi/SendPTZ?action=sendptz&PTZ_MOVE=focusnear," + ptzspeed;
                        break;
                    // The /control commands send a ptzmove code with fixed ptzconf and ptzid.
                    // Autofocus and stop send value 0, while zoom and focus send the current
                    // speed.
                    case AUTO_FOCUS_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=14&value=0&ptzconf=2300&ptzid=1";
                        break;
                    case ZOOM_IN_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=10" + "&value=" + ptzspeed + "&ptzconf=2300" + "&ptzid=1";
                        break;
                    case ZOOM_OUT_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=11" + "&value=" + ptzspeed + "&ptzconf=2300" + "&ptzid=1";
                        break;
                    case FOCUS_FAR_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=13" + "&value=" + ptzspeed + "&ptzconf=2300" + "&ptzid=1";
                        break;
                    case FOCUS_NEAR_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=12" + "&value=" + ptzspeed + "&ptzconf=2300" + "&ptzid=1";
                        break;
                    case PTZ_STOP_TEND_231L:
                        strUrl = "http://" + clsCamera.MMPC_CAMERA_GetIP() + ":" + clsCamera.MMPC_CAMERA_GetHttpPort()
                                + "/control?ptzmove=9&value=0&ptzconf=2300&ptzid=1";
                        break;
                    default:
                        break;
                }

                System.out.println(strUrl);
                URL url = new URL(strUrl);

                // Builds an HTTP Basic Authorization header from the camera's id and password,
                // Base64-encoded with NO_WRAP because a line break would corrupt the header value.
                String userAuth = clsCamera.MMPC_CAMERA_GetId() + ":" + clsCamera.MMPC_CAMERA_GetPassword();
                String authStringEnc = "Basic " + new String(Base64.encode(userAuth.getBytes(), Base64.NO_WRAP));

                hurlc = (HttpURLConnection)url.openConnection();
                hurlc.addRequestProperty("Authorization", authStringEnc);
                hurlc.addRequestProperty("Content-Type", "text/explain");
                // A plain GET with no request body; caching is off so every command and every
                // stream-info read reaches the camera.
                hurlc.setRequestMethod("GET");
                hurlc.setDoOutput(false);
                hurlc.setDoInput(true);
                hurlc.setUseCaches(false);
                hurlc.setDefaultUseCaches(false);
                hurlc.connect();

                // The reply is read for every command, not only STREAM_INFO, and treated as
                // key=value lines.
                BufferedReader in = new BufferedReader(new InputStreamReader(hurlc.getInputStream()));
                String inputLine;

                String[] splitone;

                while ((inputLine = in.readLine()) != null)
                {
                    // A line such as "VID_FRAMERATE=3" splits into key and value. A non-numeric
                    // value, or a known key with nothing after '=', throws; that abandons the rest
                    // of the reply and skips the string update.
                    splitone= inputLine.split("=");
                    // Both bandwidth keys share one field because a request asks only for the one
                    // that matches the camera's stream.
                    if (splitone[0].equals("VID_BANDWIDTH1")){
                        bitrateValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + bitrateValue);
                    } else if (splitone[0].equals("VID_BANDWIDTH2")){
                        bitrateValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + bitrateValue);
                    }else if (splitone[0].equals("VID_FRAMERATE")){
                        framerateValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + framerateValue);
                    } else if (splitone[0].equals("VID_DUALFRAMERATE")) {
                        framerateValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + framerateValue);
                    } else if (splitone[0].equals("VID_TRIPLEFRAMERATE")) {
                        framerateValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + framerateValue);
                    } else if (splitone[0].equals("VID_CODEC")) {
                        codecValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + codecValue);
                    } else if (splitone[0].equals("VID_CODECRES")) {
                        resolutionValue = Integer.parseInt(splitone[1]);
                        Log.e("HTTP_API", splitone[0] + ": " + resolutionValue);
                    }
                }

                in.close();
                hurlc.disconnect();

                // Strings are rebuilt only after a stream-info reply. Bitrate is set before codec
                // because HTTP_GetCodec may overwrite it: a codec value of 2 yields "JPEG" and
                // resets bitrate from, for example, "2048kbps" back to "N/A".
                if(params[0] == STREAM_INFO) {
                    bitrate = String.valueOf(bitrateValue) + "kbps";
                    framerate = HTTP_GetFramerate(framerateValue);
                    codec = HTTP_GetCodec(codecValue);

                }

            }catch(Exception e)
            {
                e.printStackTrace();
            } finally {
                // Runs on both paths, so the connection is also closed when an exception skips the
                // disconnect above.
                if (hurlc != null) hurlc.disconnect();
            }
            return null;
        }
    }

    /**
     * Maps the camera's framerate index to text by position, from 0 for "30fps" to 7 for "5fps";
     * for example, 3 gives "15fps". Any other index returns null, which then replaces the
     * displayed framerate.
     */
    private String HTTP_GetFramerate(int framerateValue) {
        String framerate = null;
        switch (framerateValue) {
            case 0:
                framerate = "30fps";
                break;
            case 1:
                framerate = "25fps";
                break;
            case 2:
                framerate = "20fps";
                break;
            case 3:
                framerate = "15fps";
                break;
            case 4:
                framerate = "10fps";
                break;
            case 5:
                framerate = "8fps";
                break;
            case 6:
                framerate = "6fps";
                break;
            case 7:
                framerate = "5fps";
                break;
            default:
                break;
        }
        return framerate;
    }

    /**
     * Maps the codec value to a name, and for several values the result depends on the camera's
     * stream number. The bitrate is reset to "N/A" whenever the result is JPEG. For example, value
     * 8 gives "H.264" on stream 1, "JPEG" with no bitrate on stream 2, and "H.264" on any other
     * stream. Values outside 0 to 9 return null.
     */
    private String HTTP_GetCodec(int codecValue) {

        String codec = null;
        switch(codecValue) {
            case 0:
                codec = "H.264";
                break;
            case 1:
                codec = "MPEG4";
                break;
            case 2:
                codec = "JPEG";
                bitrate = "N/A";
                break;
            case 3:
                if (clsCamera.MMPC_CAMERA_GetStream() == 1) {
                    codec = "H.264";
                } else {
                    codec = "JPEG";
                    bitrate = "N/A";
                }
                break;
            case 4:
                if (clsCamera.MMPC_CAMERA_GetStream() == 1) {
                    codec = "MPEG4";
                } else {
                    codec = "JPEG";
                    bitrate = "N/A";
                }
                break;
            case 5:
                codec = "H.264";
                break;
            case 6:
                codec = "MPEG4";
                break;
            case 7:
                if (clsCamera.MMPC_CAMERA_GetStream() == 1) {
                    codec = "H.264";
                } else {
                    codec = "MPEG4";
                }
                break;
            case 8:
                if (clsCamera.MMPC_CAMERA_GetStream() == 1) {
                    codec = "H.264";
                } else if (clsCamera.MMPC_CAMERA_GetStream() == 2) {
                    codec = "JPEG";
                    bitrate = "N/A";
                } else {
                    codec = "H.264";
                }
                break;
            case 9:
                if (clsCamera.MMPC_CAMERA_GetStream() == 1) {
                    codec = "MPEG4";
                } else if (clsCamera.MMPC_CAMERA_GetStream() == 2) {
                    codec = "JPEG";
                    bitrate = "N/A";
                } else {
                    codec = "MPEG4";
                }
                break;
            default:
                break;
        }
        return codec;
    }

    /**
     * Affects every task whose URL is built after this call, because the URL is built inside
     * doInBackground. The same "0" suffix is appended, so "3" becomes "30".
     */
    public void Liveview_SetPTZSpeed(String ptzSpeed) {
        this.ptzspeed = ptzSpeed + "0";
    }
    /**
     * The getters return whatever the last stream-info reply produced: "N/A" before any reply, or
     * null for an unmapped framerate or codec value.
     */
    public String Liveview_GetCodec() {
        return codec;
    }
    public String Liveview_GetFramerate() {
        return framerate;
    }
    public String Liveview_GetBitrate() {
        return bitrate;
    }
}
