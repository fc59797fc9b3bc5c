/*
 * Stand-in for GStreamer's Java entry point, which ships with the native GStreamer SDK that can't be
 * had here. The live view calls init(Context) before it creates its player; the real one loads
 * GStreamer's plug-ins, the stand-in has nothing to load and returns.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public class GStreamer {

    public static void init(Context context) throws Exception {
    }
}
