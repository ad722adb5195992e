/*
 * Runs the game as a NativeActivity and gives the native side Java services it calls back into:
 * in-app purchase dialogs and the purchase flow through IabHelper, FuseSDK rewarded and
 * interstitial ads, looping music from assets, toasts, and rating and link dialogs. onCreate loads
 * settings, forces immersive full screen, starts FuseSDK and begins billing setup, whose inventory
 * query sets iabrdy to 1 on success; showIABdlg will not offer a purchase before that. Purchase,
 * reward and ad-close outcomes go back to native code through yeahReturnIAB, yeahRewarded and
 * adShown. The have2play flag ties the music methods to onResume, so playback restarts there only
 * if music was last started and not paused or stopped.
 */
package com.melvitor.flickchampions.classic;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvitor.flickchampions.classic.util.IabHelper;
import com.melvitor.flickchampions.classic.util.IabResult;
import com.melvitor.flickchampions.classic.util.Inventory;
import com.melvitor.flickchampions.classic.util.Purchase;
import com.upsight.mediation.FuseError;
import com.upsight.mediation.FuseSDK;
import com.upsight.mediation.FuseSDKListener;
import com.upsight.mediation.IAPOfferInfo;
import com.upsight.mediation.RewardedInfo;
import com.upsight.mediation.VGOfferInfo;
import com.upsight.mediation.player.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FCActivity extends NativeActivity
{
    /**
     * Shared settings helper, created in onCreate and read by showRaterDlg, so onCreate must have
     * run before the rating dialog is requested.
     */
    static FCSettings settings;
    AlertDialog.Builder alert;
    /**
     * Parallel to iabz by index: iaby holds the dialog title shown before a purchase and resultz
     * the toast text after it succeeds; all three arrays have NO_IABZ entries.
     */
    String[] iaby, resultz;
	String[] iabz;
    /**
     * iabrdy stays 0 until the inventory query succeeds; lastiab keeps the index given to
     * launchIAB so the purchase listener can report it even when no Purchase object comes back.
     */
    int iabrdy = 0, lastiab=0;

    // Fuse app and zone ids
	static final String FUSE_APP_ID = "YOUR_FUSE_APP_ID";
	static final String FUSE_ZONE_INTERS = "7afddab3"; // Interstitial
	static final String FUSE_ZONE_REWARD = "39194a61"; // Video Reward

    /**
     * Both start at -666; iabno holds the index parsed in showIABdlg for the generic Ok button,
     * and iabreturn is set to a matched item index or to 88 on paths that end without a purchase.
     */
    int iabno=-666, iabreturn=-666;

    // number of in-app items
    public static final int NO_IABZ = 1;

    /**
     * One player is shared by all music methods and released in onDestroy, after which it cannot
     * be used again.
     */
    final MediaPlayer player = new MediaPlayer();
    /**
     * True only after msxPlay started playback successfully; pauseMSX and msxStop clear it so
     * onResume does not restart music the game turned off.
     */
    boolean have2play = false;

    /**
     * Runs when the class is initialized, before onCreate, so every native method declared below
     * can be bound; open_al is loaded before rlt_game.
     */
    static
{
    System.loadLibrary("open_al");
    System.loadLibrary("rlt_game");
}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come first: NativeActivity's own onCreate sets up the window and starts the native
        // side before the Java services below are prepared.
        super.onCreate(savedInstanceState);

        // init records the app version name that FCSettings uses to build its preference key.
        settings = new FCSettings();
        settings.init(this);

        Log.d("Relite", "Will create fuseListener");
        // set immersive mode

        View decorView = this.getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge; the listener below
        // then hides them again.
        decorView.setSystemUiVisibility(uiOptions);


        // attempt 2 set immersive mode
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                Log.d("decorView.visibility =", Integer.toString(visibility));
                // A visibility of 0 means the system bars came back; touch state is reset on the
                // native side and full screen is restored 3000 ms later.
                if (visibility == 0) {
                    resetTouch();
                    // Created on the UI thread where this listener runs, so the delayed runnable
                    // also runs on the UI thread and may touch the decor view.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            View decorView = getWindow().getDecorView();
                            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                    }, 3000L);
                }
            }
        });

        // FuseSDK is started before billing setup; ad calls made before its session starts may
        // find no ad available.
        startFuse();


        // IAB setup
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhVHRSZtVCVqpX2NYon/4PRHFyOxaJylS95y4ynH8KrXqh7IlTTivWWHdsKIiFdYD4AOIjimjqig7loxUhy5Bsr7eUdfGh5/c5R2aw/i2XS+rZ2y07Nua7vEP6MZGKHzV4/8EYB/m1N5bL9rA1k+QqMfB6fH5FwX7TsFiv645yj5Y5cM3VJkuuEhimSO0s3BAkgTQGBrOEy+o3KjMPt0bSJ06cHx8PfKcQRf2gISYObNEolNkaTEF3C7zNhwy7tBjI3E+iIQ1HLXAub5noiPB+zaWN+E0kIRbHeoXOSj2HFhxkZq58kDDx+Y9ZzDoCzwrGPwdB4wNYtRqa7MGS3bZpwIDAQAB";

        // Only index 0 is filled, matching NO_IABZ = 1.
        iaby = new String[NO_IABZ];
        iaby[0] = "Are you willing to\n unlock everything and remove ads?";
        resultz = new String[NO_IABZ];
        resultz[0] = "Unlocked all games\n and ads removed!";
        iabz = new String[NO_IABZ];
        iabz[0] = "com.melvitor.flickchampions.classic.unlockeverything";

        // The SKU list is captured by the setup callback below for the inventory query.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(iabz[0]);


        Log.d("IAB", "Creating IAB helper.");
        iabHelper = new IabHelper(this, base64EncodedPublicKey);
        iabHelper.enableDebugLogging(true); // debugging ON

        Log.d("IAB", "Starting setup.");
        // Setup completes asynchronously; purchases depend on the chain setup, then inventory
        // query, then mGotInventoryListener setting iabrdy.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("IAB", "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d("IAB", "Result failed.");
                    return;
                }
                // onDestroy nulls the helper, so a setup result arriving after destruction is
                // ignored.
                if (iabHelper == null) return;

                Log.d("IAB", "Setup successful. Querying inventory.");
                try {
                    // Results go to mGotInventoryListener; if another async operation is running
                    // only a log is written and iabrdy stays 0, so purchase dialogs keep saying
                    // billing is not ready.
                    iabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d("IAB", "Query unsuccessful - another operation.");
                }
            }
        });
    } // end onCreate

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stopping before release ends playback; after release the final player field still points
        // to an unusable instance.
        player.stop();
        player.release();

        Log.d("Relite", "Destroying helper.");
        // Pending billing listeners check this field for null and return early once it is cleared.
        if (iabHelper != null) iabHelper = null;
    }

    public void onStop()
    {
        super.onStop();
        // Pauses without clearing have2play, so onResume resumes the same track.
        if (player.isPlaying()) player.pause();

    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        // Only music that was started and not paused or stopped by the game is restarted.
        if (have2play)
        {
            if (!player.isPlaying()) player.start();
        }

    }

    @Override
     public void onWindowFocusChanged(boolean hasFocus)
    {
        // reset full screen
        super.onWindowFocusChanged(hasFocus);

        // Full-screen flags are reapplied on every focus change, for example when a dialog or the
        // purchase screen closes and the system bars had reappeared.
        View decorView = this.getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches native code first; then the billing helper gets a chance to consume
        // it.
        Log.d("IAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the native side and the helper for handling
        nativeOnActivityResult(this, requestCode, resultCode, data);

        // If the helper is gone or does not recognize the request code (launchIAB uses 666), the
        // result falls through to the default handling.
        if (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("IAB", "onActivityResult handled by IABUtil.");
        }
    }

    protected void onStart()
    {
        super.onStart();
    }
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    // END START AND SAVE


    public static native void nativeOnActivityCreated(NativeActivity activity, Bundle savedInstanceState);
    private static native void nativeOnActivityStarted(NativeActivity activity);
    private static native void nativeOnActivityResumed(NativeActivity activity);
    private static native void nativeOnActivityPaused(NativeActivity activity);
    private static native void nativeOnActivityStopped(NativeActivity activity);
    private static native void nativeOnActivitySaveInstanceState(NativeActivity activity, Bundle outState);
    private static native void nativeOnActivityDestroyed(NativeActivity activity);
    /**
     * Called from onActivityResult so native code sees every activity result, including billing
     * ones.
     */
    public static native void nativeOnActivityResult(NativeActivity activity, int requestCode, int resultCode, Intent data);

    /**
     * Sends the user to the home screen instead of finishing the activity, so the game stays in
     * the background.
     */
    public void appExit()
    {
	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Can be called off the UI thread.
     */
    public void showToastAlert(final String finalText)
    {
        // Toasts need a thread with a looper, so the call is posted to the UI thread; the
        // application context keeps the toast from holding the activity.
        FCActivity.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(getApplicationContext(), finalText, Toast.LENGTH_SHORT).show();
            }
        });
     }

    // start some other program
    public void launchURL(String urlString)
    {
        // Any scheme handled by an installed app works; if none can handle the URI, startActivity
        // throws ActivityNotFoundException.
        Uri uri = Uri.parse(urlString);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(launchBrowser);
    }

    // In-app billing helper
    IabHelper iabHelper;

    // Listener that's called when we finish querying the items and subscriptions we own


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Marks billing ready only when the query succeeded and returned an inventory; ownership
        // is not read here, and an already-owned item is recognized later when the purchase flow
        // reports response 7.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("IAB", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;
            Log.d("IAB", "iabHelper exists.");


            // Is it a failure?
            if (result.isFailure()) {
                Log.d("IAB", "Query inventory failed.");
                return;
                }
            // A null inventory leaves iabrdy at 0 without logging.
            if (inventory == null)
                {  return;}
            else {
                    Log.d("IAB", "Query inventory was successful.");
                    // billing is ready
                    iabrdy = 1;

                    return;
            }
        }
    };



    /**
     * lastiab is stored before the flow starts so the listener can report which item was
     * attempted; 666 is the request code that onActivityResult hands to the helper, and results go
     * to purchasedOrNot. Needs billing setup to have created iabHelper and thisiab to index iabz.
     */
    public void launchIAB(int thisiab)
    {
        Log.d("IAB", "will launchPurchaseFlow");
        try {
                lastiab = thisiab;
                iabHelper.launchPurchaseFlow(this, iabz[thisiab], 666, purchasedOrNot, "");
               }
        catch (IabHelper.IabAsyncInProgressException e)
                { Log.d("IAB", "Query unsuccessful - another operation."); }

    }

    /**
     * Reports every outcome to native code through yeahReturnIAB: a matched item index on success
     * or restore, otherwise -666.
     */
    IabHelper.OnIabPurchaseFinishedListener purchasedOrNot = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("IAB", "purchase listener finished");
            // Is it a failure?
            if (result.isFailure()) {


                // Response 7 for a valid lastiab is treated as a restore, e.g. lastiab 0 shows
                // "RESTORED: " followed by resultz[0] and calls yeahReturnIAB(0); the bound
                // lastiab < 1 equals NO_IABZ.
                if (result.getResponse() == 7 && lastiab >=0 && lastiab < 1) // 7 = Item already owned
                {
                    // Toast alert
                    Log.d("IAB", "Purchase successful");
                    Log.d("IAB", iabz[lastiab] );
                    showToastAlert("RESTORED: " + resultz[lastiab]);
                    yeahReturnIAB(lastiab);
                } else
                {
                    // Any other failure, including a cancelled purchase, reports -666 and sets
                    // iabreturn to 88.
                    Log.d("IAB", "Purchase failure");
                    iabreturn = 88;
                    yeahReturnIAB(-666);
                    showToastAlert("Purchase unsuccessful.");
                }
                return;
            }


            // item owned OK?
            boolean transOK = false;
            // Maps the purchased SKU back to its index, e.g. a SKU equal to iabz[0] sets iabreturn
            // to 0, shows resultz[0] and calls yeahReturnIAB(0).
            for (int q=0; q<NO_IABZ; q++)
            {
                if (purchase.getSku().equals(iabz[q]))
                {
                    transOK = true;
                    iabreturn = q;
                    Log.d("IAB", "Purchase successful");
                    Log.d("IAB", iabz[q] );
                    // alert player
                    showToastAlert(resultz[q]);

                    yeahReturnIAB(q);

                    break;
                }
            }
            // if transOK => ie purchase was OK
            if (!transOK)
            {
                iabreturn = 88;
                yeahReturnIAB(-666);
            }
        }


    };



    // Only used to get ratings
    public void rateThizApp()
    {
        // Opens the store listing for this package in whatever app handles the URL.
        launchURL("https://play.google.com/store/apps/details?id=com.melvitor.flickchampions.classic");
    }

    public void showRaterDlg()
    {
        // State -1 (first call), 0 (not yet rated) and lower prompt; 1 ("Never") and 2 ("Rate")
        // suppress the dialog for this app version. Can be called off the UI thread because only
        // the show call is posted there.
        int rater_state = settings.getRatingState(this);

        if (rater_state < 1) // not rated yet and not set to 1 (never rate)
        {
            // build dialog
            alert = new AlertDialog.Builder(this);
            alert.setTitle("Thanks for playing Flick Champions! Please leave a review!");
            // Cancelling, like "Not Now", stores nothing, so the dialog returns on the next call.
            alert.setCancelable(true);

            // The outer activity is captured for the click handlers, where this would be the
            // listener.
            final Context activity = this;
            alert.setPositiveButton("Rate", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try {
                        // State 2 is saved before leaving for the store page, so later calls skip
                        // the dialog.
                        settings.setRatingState(activity, 2);
                    } catch (Exception e) {
                        Log.d("rlt", e.getMessage());
                    }
                    rateThizApp();
                }
            });
            // Leaves the stored state at 0, so the dialog is offered again next time.
            alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });
            alert.setNeutralButton("Never", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    try {
                        // State 1 stops the dialog for this app version only, since the key
                        // includes the version name.
                        settings.setRatingState(activity, 1);
                    } catch (Exception e) {
                        Log.d("rlt", e.getMessage());
                    }
                }
            });


            // show on the UI thread
            runOnUiThread(new Runnable() {  public void run() { alert.show(); } });
        }   // end rater dialog entry

    }

    /**
     * Asks before leaving the game; only "Yes, proceed" opens the fan page link, and "No" just
     * closes the dialog.
     */
    public void showDlgFB()
    {
        // build dialog
        alert = new AlertDialog.Builder(this);
        alert.setTitle("CONFIRMATION");
        alert.setMessage("In order to visit\nFlick Champions Fan Page\nyou will be redirected to the browser or FB App. Is it OK?");

        alert.setPositiveButton("Yes, proceed", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                launchURL("http://www.facebook.com/examplefanpage");
            }
        });
        alert.setNegativeButton("No, stay here", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });

        // show on the UI thread
        runOnUiThread(new Runnable() {  public void run() {  alert.show(); } });
    }


    // ADS
    public boolean adsIsAvailRewarded()
    {
        // Both checks ask FuseSDK about a fixed zone id, so native code can decide whether to
        // offer an ad button.
        return FuseSDK.isAdAvailableForZoneID(FUSE_ZONE_REWARD);
    }

    public boolean adsIsAvailInterstitial()
    {
        return FuseSDK.isAdAvailableForZoneID(FUSE_ZONE_INTERS);
    }

    /**
     * Requests the pre-roll and post-roll screens around the rewarded video; the reward itself
     * arrives later through rewardedAdCompleteWithObject.
     */
    public void adsShowRewarded()
    {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("FuseRewardedAdOptionKey_ShowPreRoll", "true");
        hash.put("FuseRewardedAdOptionKey_ShowPostRoll", "true");

        if (FuseSDK.isAdAvailableForZoneID(FUSE_ZONE_REWARD))
        {
            FuseSDK.showAdForZoneID(FUSE_ZONE_REWARD, hash);
        }
        // iabreturn is set to 88 whether or not an ad was available and shown.
        iabreturn = 88;
    }

    public void adsShowInterstitial()
    {
        // Shown without an availability check and with no options.
        FuseSDK.showAdForZoneID(FUSE_ZONE_INTERS, null);
        iabreturn = 88;
    }

    // call START IAB
    public void showIABdlg(String iabText)
    {

        // While inventory is not confirmed, the user sees a notice and native code gets -666 at
        // once, so it does not wait for a purchase.
        if (iabrdy == 0)
        {
            alert = new AlertDialog.Builder(this);
            alert.setTitle("In-App Billing not ready.\nPlease check back later.");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton) {}});

            // show on the UI thread
            runOnUiThread(new Runnable()   {   public void run() {
                alert.show();     }  });
            yeahReturnIAB(-666);
            iabreturn = 88;
        } else {
            // The argument carries a decimal purchase number; non-numeric text throws
            // NumberFormatException.
            int thisiab = Integer.parseInt(iabText);
            // Kept in a field because the generic Ok button's click handler runs later and reads
            // it.
            iabno = thisiab;

            // build dialog
            alert = new AlertDialog.Builder(this);
            // The title comes from iaby by the parsed index.
            alert.setTitle(iaby[thisiab]);
            // Not cancelable, so the dialog closes only through a button whose handler reports the
            // outcome or starts the purchase flow.
            alert.setCancelable(false);

            // Codes 11, 12 and 13 choose special layouts; any other code uses a plain Ok/Cancel
            // dialog for that item.
            if (thisiab == 11)
            {
                alert.setPositiveButton("Remove Ads\nOnly", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        launchIAB(0);
                    }
                });
                alert.setNegativeButton("Skip this\npurchase", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Skipping reports -666 so native code stops waiting for a purchase
                        // result.
                        yeahReturnIAB(-666);
                        iabreturn = 88;
                    }
                });
                alert.setNeutralButton("Remove Ads &\nUnlock EVERYTHING", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        launchIAB(11);
                    }
                });

                // show on the UI thread
                runOnUiThread(new Runnable()  {  public void run() {  alert.show(); } });
            } else if (thisiab == 12)
            {
                alert.setPositiveButton("Unlock EVERYTHING", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        launchIAB(11);
                    }
                });
                alert.setNegativeButton("Not this time", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        iabreturn = 88;
                        yeahReturnIAB(-666);
                    }
                });
                // show on the UI thread
                runOnUiThread(new Runnable() {   public void run() {   alert.show(); }  } );

            } else if (thisiab == 13)
            {
                // Code 13 shows only a toast, without a dialog, and reports -666 straight away.
                runOnUiThread(new Runnable() {
                    public void run() {
                           Toast.makeText(getApplicationContext(), "Once unlocked :)", Toast.LENGTH_SHORT).show();
                }});
                iabreturn = 88;
                yeahReturnIAB(-666);
            } else  {

                // Ok starts the purchase for the stored iabno; its result arrives in
                // purchasedOrNot.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        launchIAB(iabno);
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        // Cancel reports -666 and sets iabreturn to 88, like the other decline
                        // buttons.
                        iabreturn = 88;
                        yeahReturnIAB(-666);
                    }
                });
                // show on the UI thread
                runOnUiThread(new Runnable() {  public void run() {  alert.show(); } });
            }
        }


    }
    // native callbacks
    public native void yeahReturnIAB(int result);
    /**
     * Implemented in the native libraries loaded by the static block; yeahRewarded is called when
     * a rewarded ad completes.
     */
    public native void yeahRewarded();



    /**
     * Most listener callbacks are empty; only ad availability, display failures, closing, reward
     * completion and session events log or act. The listener must exist before FuseSDK.init, which
     * receives it with the app id and this activity.
     */
    public void startFuse()
    {
        FuseSDKListener fuseListener = new FuseSDKListener() {

            @Override
            public void IAPOfferAcceptedWithObject(IAPOfferInfo arg0)
            {
                // called if a player chooses to purchase an IAP offer
            }

            @Override
            public void accountLoginComplete(int arg0, String arg1)
            {
                // called when a player's account has successfully logged into or out of Fuse
            }

            @Override
            public void accountLoginError(String arg0, FuseError arg1)
            {
                // called when a player is having issues logging in or out of Fuse
            }

            @Override
            public void adAvailabilityResponse(boolean isAvailable, String zoneID, int error)
            {
                // Availability answers are only logged; callers query availability directly
                // through adsIsAvail methods.
                Log.d("fusexxx ad resp zone:", zoneID);
                if (!isAvailable)
                {
                    Log.d("fusexxx ad available:", "FALSE");
                } else
                {
                    Log.d("fusexxx ad available:", "TRUE");
                }
                Log.d("fusexxx response error:", Integer.toString(error));
            }


            @Override
            public void adDidShow(int arg0, int arg1)
            {
            }

            @Override
            public void adDeclined()
            {
            }

            @Override
            public void adFailedToDisplay() {

                Log.d("fusexxx", "Ad failed to display!");
            }

            // Each closed ad triggers a preload of the next rewarded ad so a later
            // adsIsAvailRewarded check can succeed.
            @Override
            public void adWillClose() {

                // pre-load a rewarded
                FuseSDK.preloadAdForZoneID(FUSE_ZONE_REWARD);

                // adShown(0) is sent on close; a completed rewarded ad sends adShown(1) instead.
                adShown(0); // native call reset
            }

            @Override
            public void didReceiveGCMRegistrationToken(String arg0) {
            }

            @Override
            public void friendAccepted(String arg0, FuseError arg1) {
            }

            @Override
            public void friendAdded(String arg0, FuseError arg1) {
            }

            @Override
            public void friendRejected(String arg0, FuseError arg1) {
            }

            @Override
            public void friendRemoved(String arg0, FuseError arg1) {
            }

            @Override
            public void friendsListError(FuseError arg0) {
            }

            @Override
            public void friendsListUpdated(ArrayList<Player> arg0) {
            }

            @Override
            public void friendsMigrated(String oldPlayerId, FuseError error) {
            }

            @Override
            public void gameConfigurationReceived() {
            }

            @Override
            public void handleAdClickWithUrl(String url) {
            }

            @Override
            public void notificationAction(String url) {
            }

            @Override
            public void notificationWillClose() {
            }

            @Override
            public void purchaseVerification(int itemCount, String errorMsg, String transactionID) {
            }

            @Override
            public void rewardedAdCompleteWithObject(RewardedInfo adInfo) {

                // The reward is granted before adShown(1), so native code sees the reward before
                // the shown notice.
                yeahRewarded(); // native call reward
                adShown(1);
            }

            @Override
            public void sessionLoginError(FuseError arg0)
            {
                Log.d("fusexxx session error",  String.valueOf(arg0));
            }

            @Override
            public void sessionStartReceived() {
                Log.d("fusexxx", "session start received");
                // Exceptions from the preload are swallowed so a failed preload does not disturb
                // session start.
                try {
                FuseSDK.preloadAdForZoneID(FUSE_ZONE_REWARD);
                } catch (Exception e) {}
            }

            @Override
            public void timeUpdated(Date arg0) {
            }

            @Override
            public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo arg0) {
            }

        };  // end fuse listener

        // init Fuse SDK
        FuseSDK.init(FUSE_APP_ID, this, null, fuseListener);
    }

    // simple media player
    public void msxPlay(String musName)
    {
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed, so a new track can replace one that is playing or stopped.
        player.reset();

        try {
            AssetManager am = getAssets();

            // openFd works only for assets stored uncompressed; the descriptor may be closed once
            // setDataSource returns, which try-with-resources does.
            try (AssetFileDescriptor afd = am.openFd(musName)) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            // prepare is synchronous, so start can follow right away.
            player.prepare();
            player.start();
            player.setLooping(true);
            // Set only after playback started, so onResume restarts music only after a successful
            // msxPlay.
            have2play = true;

        } catch (IOException e)
        {
            // An IOException, such as a missing asset, is only logged and leaves have2play as it
            // was.
            Log.d("media player", e.getMessage());
        }
        catch (IllegalArgumentException k)
        {
            Log.d("media player", k.getMessage());
            // An invalid data source stops playback and clears have2play.
            msxStop();
        }
    }

    public void pauseMSX()
    {
        // Clearing have2play here, unlike onStop, keeps onResume from restarting the paused music.
        if (player.isPlaying()) player.pause();
        have2play = false;
    }

    public void msxStop()
    {
        // stop is skipped when nothing is playing; the next msxPlay resets the player in any case.
        if (player.isPlaying()) player.stop();
        have2play = false;
    }

    public void msxSetVolume(int vol)
    {
        // vol is a percentage mapped to the 0.0 to 1.0 gain of both channels, e.g. 50 gives 0.5
        // left and right.
        player.setVolume(((float) vol / 100), ((float) vol / 100));
    }

    // native support
    public native void adShown(int i);
    /**
     * Implemented in the loaded native libraries; resetTouch is called whenever the system bars
     * reappear.
     */
    public native void resetTricky();
    public native void resetTouch();
    public native void yeahReset();
}   // end Activity
