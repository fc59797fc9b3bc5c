/*
 * Stand-in for libgstreamer_android, the GStreamer SDK's native library, which can't be had here.
 * The live view only loads it; the player stand-in (mediaplayer.c) needs nothing from it.
 */
