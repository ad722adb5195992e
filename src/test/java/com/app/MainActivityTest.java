/*
 * Robolectric tests of MainActivity and its helpers, built on ScreenTestBase, which supplies the
 * activity, its controller, idle and fromEngineThread, and records engine calls as strings. Most
 * tests first drain those records with engine.take(), so the list they later compare holds only
 * the calls they caused. The tests cover the GL view's frames and touches, focus, dialogs, toasts,
 * billing, ads, music and text textures. A small EGL10 fake with fixed attribute tables checks
 * that GLView's config chooser takes only an exact match.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ads.Ads;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.flurry.android.FlurryAgent;
import com.melvitor.app.ScreenTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MainActivityTest extends ScreenTestBase<MainActivity> {
    public MainActivityTest() {
        super(MainActivity.class);
    }

    /**
     * Clicks a button on the newest dialog, then idles so its handler's posted work has run before
     * the test asserts.
     */
    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String nextUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when no activity was started; otherwise the data URI of the next started intent,
        // which is consumed by this call.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void startsImmersiveWithTheGameViewAndReleasesOnDestroy() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GLView);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the hide-navigation and fullscreen bits are masked out, so other system UI flags
        // may be set as well.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertTrue(FlurryAgent.isSessionActive());
        activity.flurrySendEvent("goal");
        // Only the cache call from creation is recorded; the Flurry event adds no engine call.
        assertEquals(Collections.singletonList("cache(object)"), engine.take());
        // Running the whole lifecycle down to destroy must leave the player and the billing helper
        // null.
        controller.pause().resume().pause().stop().destroy();
        assertNull(activity.player);
        assertNull(activity.billing);
    }

    @Test
    public void framesTouchAndBackKeyReachTheEngine() {
        engine.take();
        // A 640x360 surface change passes the size and the files directory to the engine's init.
        activity.mView.renderer.onSurfaceChanged(null, 640, 360);
        activity.mView.renderer.onDrawFrame(null);
        activity.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 5, 6));
        activity.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 7, 8, 1, 30, 40));
        // The pointer index is shifted into the action, so POINTER_UP for pointer 1 reaches the
        // engine as input(1, 6, ...), while the move above reports both pointers.
        activity.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 7, 8, 1, 30, 40));
        // ACTION_OUTSIDE is not handled: it returns false and adds no engine call.
        assertFalse(activity.mView.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0, 1, 1)));
        // Both back-key events are consumed and reach the engine as input calls for pointer 0 with
        // zero coordinates, with action 1979 for down and 1980 for up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("cache(object)", "init(object, " + activity.getFilesDir() + ", 640, 360)", "step()",
                "input(0, 0, 5, 6)", "input(0, 2, 7, 8)", "input(1, 2, 30, 40)", "input(1, 6, 30, 40)",
                "input(0, 1979, 0, 0)", "input(0, 1980, 0, 0)"), engine.take());
        // Back is passed to the engine instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusAndActivityResultsReachTheEngine() {
        engine.take();
        // The flags are cleared first, so the assertion shows that regaining focus sets immersive
        // sticky again.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        Intent request = new Intent("some.REQUEST");
        activity.startActivityForResult(request, 42);
        shadowOf(activity).receiveResult(request, 7, new Intent());
        // The activity result reaches the engine with its request code 42 and result code 7.
        assertEquals(Arrays.asList("focus(false)", "focus(true)", "nativeOnActivityResult(42, 7, object)"), engine.take());
    }

    @Test
    public void dialogsStoreTheRatingAndOpenTheirLinks() {
        activity.showRaterDlg();
        click(DialogInterface.BUTTON_POSITIVE);
        // Rating stores 2 under the versioned key and opens the store page; once it is stored,
        // showRaterDlg shows no dialog.
        assertEquals(2, activity.getSharedPreferences("FC_PREF", 0).getInt("rater_1.5.0", -1));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.flickchampions.classic", nextUrl());
        // After the reset, the newest dialog is null unless a new one is shown.
        ShadowAlertDialog.reset();
        activity.showRaterDlg();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.showExitDlg();
        // Only the positive button leaves the game, by starting the home screen; the negative
        // button and cancelling start nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.showExitDlg();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        activity.showExitDlg();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.showDlgFB();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.facebook.com/examplefanpage", nextUrl());
        activity.showAboutDlg(1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://pp.studio.example", nextUrl());
    }

    @Test
    public void toastsComeFromAnyThread() throws InterruptedException {
        // The toast is asked for off the main thread and still becomes the latest toast.
        fromEngineThread(() -> activity.showToastAlert("from the engine"));
        assertEquals("from the engine", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseWithoutAStoreIsUnsuccessfulAndAStoreResultIsReported() throws Exception {
        engine.take();
        // Index 3 is out of range, so nothing is reported; index 0 without a ready store reports
        // -1 after idling.
        activity.launchIAB(3);
        assertEquals(Collections.emptyList(), engine.take());
        activity.launchIAB(0);
        idle();
        assertEquals(Collections.singletonList("nativeIabCompleted(-1)"), engine.take());
        assertEquals("Purchase unsuccessful.", ShadowToast.getTextOfLatestToast());

        // The purchase is already acknowledged, so Billing reports it at once, with no acknowledge
        // call.
        String json = "{\"productId\":\"com.melvitor.flickchampions.classic.unlockeverything\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"t\",\"acknowledged\":true}";
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        activity.billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "sig")));
        idle();
        assertEquals(Collections.singletonList("nativeIabCompleted(0)"), engine.take());
        assertEquals("Unlocked all games\n and ads removed!", ShadowToast.getTextOfLatestToast());
        // A cancel with a null list reports -1.
        activity.billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        idle();
        assertEquals(Collections.singletonList("nativeIabCompleted(-1)"), engine.take());
    }

    @Test
    public void adsReportTheirCloseAndTheRewardThenLoadAgain() throws InterruptedException {
        engine.take();
        // An interstitial is already loaded when the test starts.
        assertTrue(activity.adsIsZoneAvailable(0));
        fromEngineThread(() -> activity.adsShowZone(0));
        // An empty slot, as after a failed load: the show reports -1 and starts a new load.
        ReflectionHelpers.setStaticField(Ads.class, "interstitialAd", null);   // as after a failed load
        activity.adsShowZone(0);
        // The slot stays empty until idling lets the new load finish.
        assertFalse(activity.adsIsZoneAvailable(0));
        idle();
        assertTrue(activity.adsIsZoneAvailable(0));
        activity.adsShowZone(1);
        // The rewarded show reports its reward before its close, and each show is reported in the
        // order it ran.
        assertEquals(Arrays.asList("nativeAdShown(0)", "nativeAdShown(-1)", "nativeAdRewarded()", "nativeAdShown(1)"), engine.take());
        // Type 2 is never available, whatever is loaded.
        assertFalse(activity.adsIsZoneAvailable(2));
    }

    @Test
    public void musicLoopsResumesOnFocusOnlyWhilePlayingAndMissesNothing() {
        // Every source gets a 1000 ms duration with no preparation delay, so a play starts once
        // the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.msxPlay("music.ogg");
        idle();
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.isLooping());
        // A volume of 50 becomes 0.5 on the player.
        activity.msxSetVolume(50);
        assertEquals(0.5f, shadowOf(activity.player).getLeftVolume(), 0f);
        controller.windowFocusChanged(false);
        assertFalse(activity.player.isPlaying());
        controller.windowFocusChanged(true);
        assertTrue(activity.player.isPlaying());
        // After an explicit pause, regaining focus must not start the music again.
        activity.pauseMSX();
        controller.windowFocusChanged(true);
        assertFalse(activity.player.isPlaying());
        // A missing file leaves the player stopped and throws nothing.
        activity.msxPlay("missing.ogg");
        idle();
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void textTextureIsCentredOnAClearedBitmap() {
        // The bitmap is filled with opaque blue, so a pixel of 0 afterwards shows that the texture
        // cleared it first.
        activity.bmpYmeno.eraseColor(0xff0000ff);
        activity.getTextureYmeno(3, "GOAL");
        assertEquals(0, activity.bmpYmeno.getPixel(5, 5));
        assertEquals("GOAL", shadowOf(activity.canvasYmeno).getDrawnTextEvent(0).text);
        // The text is drawn at x 256, the centre it is placed on.
        assertEquals(256f, shadowOf(activity.canvasYmeno).getDrawnTextEvent(0).x, 0f);
    }

    /** An EGL whose configs have the given {red, green, blue, alpha, depth, stencil} sizes. */
    private static class FakeEgl implements EGL10 {
        /**
         * Maps an EGL attribute to its column in each sizes row, for example EGL_DEPTH_SIZE to
         * column 4.
         */
        private final int[] names = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE};
        private final int[][] sizes;
        final EGLConfig[] configs;

        FakeEgl(int[]... sizes) {
            this.sizes = sizes;
            configs = new EGLConfig[sizes.length];
            for (int i = 0; i < sizes.length; i++) configs[i] = new EGLConfig() { };
        }

        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
            // Copies the first size configs when an array is given; the count is always the full
            // total, so a call with a null array only asks how many configs there are.
            if (out != null) System.arraycopy(configs, 0, out, 0, size);
            count[0] = configs.length;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
            int name = 0;
            while (names[name] != attribute) name++;
            // The row is the config's position in configs, the column is the attribute's position
            // in names.
            value[0] = sizes[Arrays.asList(configs).indexOf(config)][name];
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    @Test
    public void glViewChoosesTheExactConfigItIsAskedFor() {
        GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(activity.mView, "mEGLConfigChooser");
        // Config 0 has 8/8/8/8 colour with depth 24 and stencil 8; config 1 has 5/6/5/0 with depth
        // 16 and no stencil. The default view must pick config 1.
        FakeEgl egl = new FakeEgl(new int[] {8, 8, 8, 8, 24, 8}, new int[] {5, 6, 5, 0, 16, 0});
        assertEquals(egl.configs[1], chooser.chooseConfig(egl, null));
        GLSurfaceView.EGLConfigChooser translucent = ReflectionHelpers.getField(
                new GLView(activity, activity, true, 16, 8), "mEGLConfigChooser");
        assertEquals(egl.configs[0], translucent.chooseConfig(egl, null));
        // A config that is close but not exact, here with an alpha of 8, is not chosen, so the
        // result is null.
        assertNull(chooser.chooseConfig(new FakeEgl(new int[] {5, 6, 5, 8, 16, 0}), null));
        try {
            // With no configs at all, the chooser must throw IllegalArgumentException.
            chooser.chooseConfig(new FakeEgl(), null);
            throw new AssertionError("no config at all must throw");
        } catch (IllegalArgumentException expected) {
        }
    }
}
