/*
 * Drives FCActivity under Robolectric through ScreenTestBase and checks its immersive system UI,
 * billing readiness, purchase and ad callbacks, dialogs, activity results and music. Engine calls
 * are read in order through engine.take(). purchaseCalls keeps only the yeahReturnIAB results,
 * because showing a dialog also sends other calls. The tests invoke listener fields such as
 * mGotInventoryListener, purchasedOrNot and iabHelper directly, with built IabResult,
 * BillingResult and Purchase values. This lets each store outcome be tested without a store.
 */
package com.melvitor.flickchampions.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.melvitor.app.ScreenTestBase;
import com.melvitor.flickchampions.classic.util.IabResult;
import com.melvitor.flickchampions.classic.util.Inventory;
import com.melvitor.flickchampions.classic.util.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FCActivityTest extends ScreenTestBase<FCActivity> {
    /**
     * The product id the purchase listener accepts. A purchase with any other id is refused, as
     * the forged purchase check shows.
     */
    private static final String SKU = "com.melvitor.flickchampions.classic.unlockeverything";
    /**
     * Mask of the legacy immersive flags. Tests AND the decor view's visibility with it, so
     * unrelated flags do not affect the result.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    public FCActivityTest() {
        super(FCActivity.class);
    }

    private static AlertDialog dialog() {
        // Returns the latest platform AlertDialog, or null when none has been shown since the last
        // reset.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** What reached the engine about purchases: dialogs showing also make it reset touches. */
    private List<String> purchaseCalls() {
        List<String> calls = engine.take();
        // removeIf needs a mutable list. take returns an ArrayList, so this filters it in place
        // and keeps the original order.
        calls.removeIf(call -> !call.startsWith("yeahReturnIAB"));
        return calls;
    }

    private static Purchase bought(String sku) throws Exception {
        // Wraps a billing-library purchase of the given sku in the helper's Purchase type. The
        // JSON holds only the product id, state 0 and a token, with a fixed signature string.
        return new Purchase(new com.android.billingclient.api.Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2ln"));
    }

    @Test
    public void startsImmersiveWithBillingNotReadyAndGoesThroughItsLifecycle() {
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        assertEquals(0, activity.iabrdy);                       // no store: setup fails, no inventory
        assertTrue(activity.adsIsAvailRewarded());              // preloaded when the Fuse session started
        // Alternating pause and resume before the full shutdown must not throw.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void billingIsReadyOnlyAfterASuccessfulInventoryQuery() {
        // An error result with no inventory leaves billing not ready. Only OK together with an
        // inventory sets iabrdy to 1.
        activity.mGotInventoryListener.onQueryInventoryFinished(new IabResult(BillingResponseCode.ERROR, "x"), null);
        assertEquals(0, activity.iabrdy);
        activity.mGotInventoryListener.onQueryInventoryFinished(new IabResult(BillingResponseCode.OK, "x"), new Inventory());
        assertEquals(1, activity.iabrdy);
    }

    @Test
    public void barsComingBackResetTouchAndHideAgainAfterThreeSeconds() {
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags and dispatching the change makes the bars count as visible again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(Collections.singletonList("resetTouch()"), engine.take());
        // At 2900 ms the flags are still clear. The extra 100 ms reaches the 3000 ms delay, after
        // which immersive mode is applied again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void activityResultsGoToTheEngine() {
        Intent request = new Intent("some.REQUEST");
        activity.startActivityForResult(request, 42);
        // Request code 42 and result code 7 are forwarded unchanged, and both Intents print as
        // object.
        shadowOf(activity).receiveResult(request, 7, new Intent());
        assertEquals(Collections.singletonList("nativeOnActivityResult(object, 42, 7, object)"), engine.take());
    }

    @Test
    public void iabDialogAnswersNotReadyOrOffersTheItem() {
        // With iabrdy at 0, the engine gets -666 at once and a dialog is shown, which its positive
        // button closes.
        activity.showIABdlg("0");
        assertEquals(Collections.singletonList("yeahReturnIAB(-666)"), purchaseCalls());
        assertTrue(dialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);

        // Marking billing ready by hand lets the offer dialog appear. Its negative button declines
        // and reports -666.
        activity.iabrdy = 1;
        activity.showIABdlg("0");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("yeahReturnIAB(-666)"), purchaseCalls());
        activity.showIABdlg("0");
        click(DialogInterface.BUTTON_POSITIVE);                 // Ok buys: no store here
        assertEquals(Collections.singletonList("yeahReturnIAB(-666)"), purchaseCalls());
        assertEquals("Purchase unsuccessful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseResultsReachTheEngineAndAForgedPurchaseIsRefused() throws Exception {
        // A successful purchase of SKU reports 0 and, after idle, shows the unlock toast.
        activity.purchasedOrNot.onIabPurchaseFinished(new IabResult(BillingResponseCode.OK, "x"), bought(SKU));
        idle();
        assertEquals("Unlocked all games\n and ads removed!", ShadowToast.getTextOfLatestToast());
        // Item already owned counts as a restore: it also reports 0, with a null purchase, and
        // shows the restored toast.
        activity.purchasedOrNot.onIabPurchaseFinished(new IabResult(BillingResponseCode.ITEM_ALREADY_OWNED, "x"), null);
        idle();
        assertEquals("RESTORED: Unlocked all games\n and ads removed!", ShadowToast.getTextOfLatestToast());
        // OK with another product id is refused with -666, and no unlock toast follows.
        activity.purchasedOrNot.onIabPurchaseFinished(new IabResult(BillingResponseCode.OK, "x"), bought("other.item"));
        assertEquals(Arrays.asList("yeahReturnIAB(0)", "yeahReturnIAB(0)", "yeahReturnIAB(-666)"), engine.take());

        // launchIAB fails without a store and reports -666. The following OK update for SKU and
        // the cancel each report -666 too, giving three calls.
        activity.launchIAB(0);
        activity.iabHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(new com.android.billingclient.api.Purchase(
                        "{\"productId\":\"" + SKU + "\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2ln")));
        activity.iabHelper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        idle();
        assertEquals(Arrays.asList("yeahReturnIAB(-666)", "yeahReturnIAB(-666)", "yeahReturnIAB(-666)"), engine.take());
        assertEquals("Purchase unsuccessful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialShowsWithoutPreloadAndRewardedAdRewardsThenCloses() {
        assertFalse(activity.adsIsAvailInterstitial());
        activity.adsShowInterstitial();
        activity.adsShowRewarded();
        // In call order, the engine gets adShown(0), then the reward, then adShown(1) and
        // adShown(0).
        assertEquals(Arrays.asList("adShown(0)", "yeahRewarded()", "adShown(1)", "adShown(0)"), engine.take());
        assertTrue(activity.adsIsAvailRewarded());              // the closing ad preloaded the next
    }

    @Test
    public void dialogsStoreTheRatingPerVersionAndOpenTheirLinks() throws InterruptedException {
        activity.showRaterDlg();
        // Not Now leaves the state undecided, so the dialog shows again. Never then stores 1.
        click(DialogInterface.BUTTON_NEGATIVE);
        activity.showRaterDlg();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, activity.getSharedPreferences("FC_PREF", 0).getInt("rater_1.7.6", -1));
        // After the reset, a null latest dialog shows that state 1 keeps the rater dialog from
        // appearing.
        ShadowAlertDialog.reset();
        activity.showRaterDlg();
        assertNull(dialog());
        // Resetting to 0 allows the Rate test: Rate stores 2 and opens the store page for this
        // app's package.
        activity.getSharedPreferences("FC_PREF", 0).edit().putInt("rater_1.7.6", 0).commit();
        activity.showRaterDlg();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.getSharedPreferences("FC_PREF", 0).getInt("rater_1.7.6", -1));
        assertEquals("https://play.google.com/store/apps/details?id=com.melvitor.flickchampions.classic",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.showDlgFB();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://www.facebook.com/examplefanpage", shadowOf(activity).getNextStartedActivity().getDataString());
        // appExit starts the home screen with no confirmation click.
        activity.appExit();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        fromEngineThread(() -> activity.showToastAlert("from the engine"));
        assertEquals("from the engine", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicResumesOnResumeOnlyWhileItShouldPlay() {
        // Every data source reports a 1000 ms duration and no preparation delay, so playback
        // starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.msxPlay("music.ogg");
        assertTrue(activity.player.isPlaying());
        assertTrue(activity.player.isLooping());
        activity.msxSetVolume(50);
        assertEquals(0.5f, shadowOf(activity.player).getLeftVolume(), 0f);
        // Stopping pauses the music, and restarting resumes it because it was playing before.
        controller.pause().stop();
        assertFalse(activity.player.isPlaying());
        controller.restart().resume();
        assertTrue(activity.player.isPlaying());
        // After pauseMSX, the music stays paused through a full stop, restart and resume cycle.
        activity.pauseMSX();
        controller.pause().stop().restart().resume();
        assertFalse(activity.player.isPlaying());
        activity.msxPlay("missing.ogg");
        assertFalse(activity.player.isPlaying());
    }
}
