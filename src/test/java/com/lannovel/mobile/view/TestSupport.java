/*
 * Helpers for Robolectric tests that start MainActivity from its launcher intent, fake the Wi-Fi
 * state, send synthetic touches, run the drawer's slide frame by frame, lay lists out at a fixed
 * 1080 by 1920 size and wait for background work. Most helpers end by idling the main looper, so
 * work posted during the step runs before the test checks state. tapDrawerRow relies on settle,
 * while awaitBackground and waitFor wait in two different ways for work off the main thread.
 */
package com.lannovel.mobile.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives the app as a user and the host would: launcher start, Wi-Fi state, touches. */
final class TestSupport {

    /**
     * The application Robolectric created for this test.
     */
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity of the manifest's launcher entry, as the home screen does. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class comes from the launcher intent's component, so the test starts whatever
        // activity the manifest marks as launcher; the unchecked cast takes it to be MainActivity.
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle afterwards runs work posted during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Registers a Wi-Fi NetworkInfo with subtype 0, marked available, and connected only when
        // the argument is true.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    static void touch(View view, int action) {
        // The touch lands at the view's centre in its own coordinates; a 200 by 80 view is touched
        // at (100, 40).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event returns to the pool only after dispatch; the idle then runs click callbacks
        // the view posted.
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** Opens the drawer and taps its row at the position, as a finger on the row would. */
    static void tapDrawerRow(MainActivity activity, int position) {
        // Opened without animation and idled so the rows are laid out; for a row that is not
        // attached, findViewByPosition gives null and the next line throws.
        activity.clsDrawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        View row = activity.clsRecyclerView.getLayoutManager().findViewByPosition(position);
        // Row bounds are in the RecyclerView's coordinates, matching the view that receives the
        // events; a row with top 120 and height 48 is touched at y 144.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.clsRecyclerView.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(activity);
    }

    /** Lets the drawer's slide run to its end: it moves a step at each frame that is drawn. */
    static void settle(Activity activity) {
        // Each pass moves the main looper clock on by 16 ms and draws the whole window, so 60
        // passes cover 960 ms of frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The list laid out as the screen shows it. */
    static ListView layOut(ListView list) {
        // Exact specs fix the list at 1080 by 1920, so it has a size and creates its child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Waits until every AsyncTask started so far has run. */
    static void awaitBackground() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were given, so the latch
        // counts down only after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Gives up after 10 seconds; the idle then runs the callbacks those tasks posted to the
        // main thread.
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("background work did not finish");
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds of wall time without idling the main looper, so
        // the condition has to become true through work on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
