/*
 * Drives MainActivity under Robolectric through ScreenTestBase and checks what each public entry
 * point hands on: calls to the engine, read back in order from engine.take(), dialogs, started
 * intents, toasts, stored preferences, PlayGames sends, media playback and a drawn text bitmap.
 * Each test gets a freshly set-up activity. Most tests first call engine.take() to drop the calls
 * made during setup, so they compare only the calls from the steps under test. The dialog, click
 * and nextUrl helpers read the latest dialog and started activity. click idles the main looper so
 * that posted work runs before the assertions.
 */
package com.melvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.PlayGames;
import com.melvitor.ads.AdMobBanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends ScreenTestBase<MainActivity> {
    public MainActivityTest() {
        super(MainActivity.class);
    }

    /**
     * Runs after each test because PlayGames keeps its authenticated flag and sent list in static
     * state, which would otherwise carry into the next test.
     */
    @After
    public void signOut() {
        PlayGames.setAuthenticated(false);
        PlayGames.sent.clear();
    }

    /**
     * The cast throws ClassCastException if the latest dialog is not an androidx AlertDialog.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * button is a DialogInterface.BUTTON_* constant. Idling afterwards lets anything the click
     * handler posted to the main looper run before the test checks preferences or intents.
     */
    private void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private String nextUrl() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next one. A null result means nothing was started, which the tests use to show that
        // a button opened no link.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private int ratingState() {
        // -1 is the default when the key is absent. The tests expect 0 after the first show, 1
        // after Never and 2 after Rate.
        return activity.getSharedPreferences("FC_PREF", 0).getInt("rater_1.7.6", -1);
    }

    @Test
    public void startsWithTheGameViewAndTheEngineThroughTheLifecycle() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GLView);
        // bars masks the status and navigation bar types. An AND result of 0 means neither type is
        // requested visible, so both were hidden at start.
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & bars);
        // setup runs create, start and resume, which together yield exactly these two calls. A
        // later pause and stop yield only stop(), and start and resume yield only start(), so
        // cache(object) comes once per creation.
        assertEquals(Arrays.asList("cache(object)", "start()"), engine.take());
        controller.pause().stop();
        assertEquals(Collections.singletonList("stop()"), engine.take());
        controller.start().resume();
        assertEquals(Collections.singletonList("start()"), engine.take());
        controller.pause().stop().destroy();
        // After destroy, the activity's music player and billing references are expected to be
        // null.
        assertNull(activity.mplayer);
        assertNull(activity.billing);
    }

    @Test
    public void framesInitTheEngineOnSurfaceChangeAndStepIt() {
        engine.take();
        // Calls the renderer directly with a null GL handle. onSurfaceChanged is expected to
        // produce cache, then init with the files directory and 800x480, then setAM. The first
        // onDrawFrame adds a single step().
        activity.mView.renderer.onSurfaceChanged(null, 800, 480);
        activity.mView.renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("cache(object)", "init(object, " + activity.getFilesDir() + ", 800, 480)",
                "setAM(object)", "step()"), engine.take());
    }

    @Test
    public void touchSendsTheChangedPointerAndEveryPointerOnAMove() {
        engine.take();
        assertTrue(activity.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20)));
        // The expected input arguments read as pointer id, action, x, y. DOWN sends action 0 for
        // pointer 0 only. MOVE, action 2, sends every pointer, here ids 0 and 1.
        assertTrue(activity.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 1, 30, 40)));
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 6 | 256 = 262. Only the pointer at index 1
        // is reported, with the masked action 6, as input(1, 6, 30, 40).
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertTrue(activity.mView.dispatchTouchEvent(touch(pointerUp, 0, 11, 21, 1, 30, 40)));
        // ACTION_OUTSIDE is not handled: onTouchEvent returns false and no input call is expected
        // for it.
        assertFalse(activity.mView.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0, 1, 1)));
        assertEquals(Arrays.asList("input(0, 0, 10, 20)", "input(0, 2, 11, 21)", "input(1, 2, 30, 40)",
                "input(1, 6, 30, 40)"), engine.take());
    }

    @Test
    public void backKeyGoesToTheEngineAndIsConsumed() {
        engine.take();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The down and up edges are forwarded with codes 1979 and 1980. Both events are consumed,
        // so the activity does not finish.
        assertEquals(Arrays.asList("input(0, 1979, 0, 0)", "input(0, 1980, 0, 0)"), engine.take());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusReachesTheEngineOnceAndHidesTheBarsAgain() {
        engine.take();
        // Showing all system bars first makes the later check meaningful: regaining focus must
        // hide the status bar again.
        activity.getWindow().getInsetsController().show(WindowInsets.Type.systemBars());
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        // Each focus change is expected to reach the engine exactly once, in order.
        assertEquals(Arrays.asList("focus(false)", "focus(true)"), engine.take());
        assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.statusBars());
    }

    @Test
    public void activityResultsReachTheEngine() {
        Intent request = new Intent("some.REQUEST");
        activity.startActivityForResult(request, 42);
        engine.take();
        // receiveResult matches the earlier request, so the engine gets the original request code
        // 42 and result code 7. Both Intent arguments print as object.
        shadowOf(activity).receiveResult(request, 7, new Intent());
        assertEquals(Collections.singletonList("nativeOnActivityResult(object, 42, 7, object)"), engine.take());
    }

    @Test
    public void ratingDialogStoresTheAnswerPerVersion() {
        activity.showRaterDlg();                      // first read: -1, 0 stored
        assertEquals(0, ratingState());
        click(DialogInterface.BUTTON_NEGATIVE);       // Not Now: nothing stored
        assertEquals(0, ratingState());
        // Clears the recorded dialog, so the next dialog() call returns the newly shown dialog,
        // not the dismissed one.
        ShadowDialog.reset();
        activity.showRaterDlg();
        assertTrue(dialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);       // Rate
        assertEquals(2, ratingState());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", nextUrl());
        ShadowDialog.reset();
        // With state 2 stored, showRaterDlg must show nothing, which the null latest dialog after
        // the reset proves.
        activity.showRaterDlg();
        assertNull(ShadowDialog.getLatestDialog());

        // Writing 0 back restores the undecided state so that Never can be tested on a fresh
        // dialog. commit writes synchronously before the next read.
        activity.getSharedPreferences("FC_PREF", 0).edit().putInt("rater_1.7.6", 0).commit();
        activity.showRaterDlg();
        click(DialogInterface.BUTTON_NEUTRAL);        // Never
        assertEquals(1, ratingState());
        assertNull(nextUrl());
    }

    @Test
    public void exitDialogLeavesToHomeOnlyOnYes() {
        activity.showExitDlg();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Not Now and a cancel both leave without starting anything. One null check covers both,
        // because neither queued an intent.
        activity.showExitDlg();
        dialog().cancel();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.showExitDlg();
        click(DialogInterface.BUTTON_POSITIVE);
        // Yes starts the home screen rather than finishing, so the activity stays alive.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
        // A cancel after a Yes must not start anything new; the earlier home intent was already
        // taken from the queue.
        activity.showExitDlg();
        dialog().cancel();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fanPageAndAboutDialogsOpenTheirLinks() {
        activity.showDlgFB();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextUrl());
        activity.showDlgFB();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.facebook.com/examplefanpage", nextUrl());
        // Types 0 and 2 both open the first page, and type 1 opens the second.
        String[] pages = {"https://tos.games.example", "https://pp.games.example", "https://tos.games.example"};
        for (int type = 0; type < pages.length; type++) {
            activity.showAboutDlg(type);
            click(DialogInterface.BUTTON_POSITIVE);
            assertEquals(pages[type], nextUrl());
        }
    }

    @Test
    public void toastsComeFromAnyThread() throws InterruptedException {
        // fromEngineThread joins the worker thread and then idles the main looper. The toast
        // therefore shows up only if showToastAlert posted it to the main thread.
        fromEngineThread(() -> activity.showToastAlert("from the engine"));
        assertEquals("from the engine", ShadowToast.getTextOfLatestToast());
        // getContext is expected to return the application context, not the activity.
        assertEquals(activity.getApplicationContext(), activity.getContext());
        activity.launchURL("https://example.org/x");
        assertEquals("https://example.org/x", nextUrl());
    }

    @Test
    public void purchaseReportsCancelsAndFailuresAndBuysNothingWithoutAStore() throws Exception {
        engine.take();
        activity.launchIAB(5);                        // out of range
        activity.launchIAB(0);                        // products never loaded: store unavailable
        idle();
        // Neither launch may reach the engine, not even as a failed purchase.
        assertEquals(Collections.emptyList(), engine.take());
        // A user cancel and a generic error are handled alike: each reports -1 through
        // nativeIabCompleted and shows the same toast.
        for (int code : new int[] {BillingResponseCode.USER_CANCELED, BillingResponseCode.ERROR}) {
            activity.billing.purchasesUpdatedListener.onPurchasesUpdated(
                    BillingResult.newBuilder().setResponseCode(code).build(), null);
            idle();
            assertEquals(Collections.singletonList("nativeIabCompleted(-1)"), engine.take());
            assertEquals("Purchase unsuccessful.", ShadowToast.getTextOfLatestToast());
        }
        // A successful, unacknowledged purchase of the known product is expected to produce no
        // engine call while no store is connected.
        Purchase bought = new Purchase("{\"productId\":\"com.melvitor.flickchampions.classic.unlockeverything\","
                + "\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":false}", "sig");
        activity.billing.purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), Collections.singletonList(bought));
        idle();
        assertEquals(Collections.emptyList(), engine.take());
    }

    @Test
    public void adsShowUnityFirstThenAdMob() {
        engine.take();
        assertTrue(activity.adsIsZoneAvailable(0, 0));
        activity.adsShowZone(0, 0);
        activity.adsShowZone(1, 0);
        // For each Unity show, the engine gets the zone and 0, then -1, -1.
        assertEquals(Arrays.asList("nativeAdShown(0, 0)", "nativeAdShown(-1, -1)",
                "nativeAdShown(1, 0)", "nativeAdShown(-1, -1)"), engine.take());
        // zone 1 is no Unity placement: AdMob serves it
        assertTrue(activity.adsIsZoneAvailable(1, 1));
        activity.adsShowZone(1, 1);
        // The AdMob show of zone 1 yields this sequence of four calls, in order.
        assertEquals(Arrays.asList("nativeAdShown(-1, -1)", "nativeAdShown(1, 0)", "nativeAdShown(-1, -1)",
                "nativeAdShown(-1, -1)"), engine.take());
        assertFalse(activity.adsIsZoneAvailable(1, 1));   // shown; the next one loads
        // Idling lets the replacement load, which was posted after the show, complete.
        idle();
        assertTrue(activity.adsIsZoneAvailable(1, 1));
        assertTrue(activity.adsIsZoneAvailable(0, 1));
        activity.adsShowZone(0, 1);
        // The AdMob show of zone 0 reports 0, 0 three times in a row.
        assertEquals(Arrays.asList("nativeAdShown(0, 0)", "nativeAdShown(0, 0)", "nativeAdShown(0, 0)"), engine.take());
        assertFalse(activity.adsIsZoneAvailable(0, 1));   // shown; the next one loads
        idle();
        assertTrue(activity.adsIsZoneAvailable(0, 1));
    }

    @Test
    public void bannerIsABottomCentredOverlayHiddenUntilShown() {
        AdMobBanner banner = new AdMobBanner();
        banner.init(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // init adds an overlay container as the content view's second child, after the game view.
        // The AdView is that container's first child.
        View adView = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertTrue(adView instanceof AdView);
        int[] rules = ((RelativeLayout.LayoutParams) adView.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(View.INVISIBLE, adView.getVisibility());
        banner.start();
        banner.show();
        assertEquals(View.VISIBLE, adView.getVisibility());
        // setAlpha clamps to 0..255: 300 reads back as 255 and -4 reads back as 0.
        banner.setAlpha(300);
        assertEquals(255, banner.getAlpha());
        banner.setAlpha(-4);
        assertEquals(0, banner.getAlpha());
        banner.hide();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        // The remaining lifecycle calls only need to run without throwing.
        banner.pause();
        banner.resume();
        banner.destroy();
    }

    @Test
    public void gameServicesSendOnlyWhenSignedIn() {
        assertFalse(activity.gpgsIsAuthorized());
        activity.gpgsLdbScore("board", 120);
        activity.gpgsAchvUnlock("first");
        activity.gpgsLdbShowUI();
        activity.gpgsAchvShowUI();
        idle();
        // While signed out, nothing is sent and no screen is started, even after idling lets
        // posted work run.
        assertEquals(Collections.emptyList(), PlayGames.sent);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // PlayGames is marked authenticated before gpgsAuthorize(true), and the result of
        // authorizing is delivered only after idle.
        PlayGames.setAuthenticated(true);
        activity.gpgsAuthorize(true);
        idle();
        assertTrue(activity.gpgsIsAuthorized());
        activity.gpgsLdbScore("board", 120);
        activity.gpgsAchvUnlock("first");
        // Score and unlock are sent at once, in call order, as "score <board> <value>" and "unlock
        // <id>".
        assertEquals(Arrays.asList("score board 120", "unlock first"), PlayGames.sent);
        activity.gpgsLdbShowUI();
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.intent.getAction());
        // Both Play Games screens are started for result with GPGSvc.RC_UNUSED as the request
        // code.
        assertEquals(GPGSvc.RC_UNUSED, screen.requestCode);
        activity.gpgsAchvShowUI();
        idle();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void musicLoopsOnceMissesNothingAndStaysStoppedOnFocus() {
        // Every data source reports a 1000 ms duration and no preparation delay, so playback
        // starts once the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.msxPlay("music.ogg");
        idle();
        assertTrue(activity.mplayer.player.isPlaying());
        assertTrue(activity.mplayer.player.isLooping());
        // The volume is taken as a percentage: 50 sets both channels to 0.5.
        activity.msxSetVolume(50);
        assertEquals(0.5f, shadowOf(activity.mplayer.player).getLeftVolume(), 0f);
        assertEquals(0.5f, shadowOf(activity.mplayer.player).getRightVolume(), 0f);
        controller.windowFocusChanged(false);
        assertFalse(activity.mplayer.player.isPlaying());
        controller.windowFocusChanged(true);
        assertTrue(activity.mplayer.player.isPlaying());
        // After an explicit stop, a focus gain must not restart playback.
        activity.msxStop();
        controller.windowFocusChanged(true);
        assertFalse(activity.mplayer.player.isPlaying());

        activity.msxPlay("missing.ogg");
        idle();
        assertFalse(activity.mplayer.player.isPlaying());
    }

    @Test
    public void textTextureIsWhiteBoldCentredOnAClearedBitmap() {
        // Painting the bitmap opaque first shows that getTextureYmeno clears it: pixel (5, 5) must
        // then read 0, fully transparent.
        activity.bmpYmeno.eraseColor(0xff0000ff);
        activity.getTextureYmeno(3, "GOAL");
        assertEquals(512, activity.bmpYmeno.getWidth());
        assertEquals(0, activity.bmpYmeno.getPixel(5, 5));
        ShadowCanvas canvas = shadowOf(activity.canvasYmeno);
        // The last text event is the one from this call. Its x of 256 is the middle of the
        // 512-pixel width.
        ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1);
        assertEquals("GOAL", text.text);
        assertEquals(256f, text.x, 0f);
        assertEquals(256f, text.y, 0f);
        assertEquals(0xffffffff, text.paint.getColor());
        assertEquals(Paint.Align.CENTER, text.paint.getTextAlign());
    }
}
