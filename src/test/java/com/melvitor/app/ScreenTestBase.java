package com.melvitor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sets a screen up as the host starts it before each test, ends it after, and collects the engine's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase<T extends Activity> {
    @Rule public final EngineCalls engine = new EngineCalls();

    private final Class<T> screen;
    protected ActivityController<T> controller;
    protected T activity;

    protected ScreenTestBase(Class<T> screen) {
        this.screen = screen;
    }

    @Before
    public void start() {
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void end() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /** A touch event: action, then each pointer as id, x, y. */
    protected static MotionEvent touch(int action, int... idsAndCoords) {
        int n = idsAndCoords.length / 3;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idsAndCoords[3 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idsAndCoords[3 * i + 1];
            at[i].y = idsAndCoords[3 * i + 2];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Runs call on a thread of its own, as the engine calls in, then runs what it posted to the main thread. */
    protected static void fromEngineThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
