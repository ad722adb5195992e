package com.melvitor.app;

import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README), not a test: takes MainActivity through create, start and resume under
 * Robolectric, its host here, and prints what it shows. The engine stand-in prints what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        int hidden = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        System.out.println("MainActivity created and resumed: " + activity.getLifecycle().getCurrentState());
        System.out.println("content view: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println("system bars hidden: " + ((bars.getRequestedVisibleTypes() & hidden) == 0)
                + ", shown again by a swipe: "
                + (bars.getSystemBarsBehavior() == WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE));
    }
}
