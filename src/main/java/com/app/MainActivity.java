/*
 * Runs the game as one full-screen activity whose content is a GLView, and exposes public helpers
 * for dialogs, toasts, URLs, ads, billing, Flurry events, looping background music and text
 * textures. onCreate builds the view, hides the system bars, then sets up settings, Flurry, ads
 * and billing in that order. Lifecycle callbacks pass pause, resume, focus and destroy on to the
 * view, Ads, the media player and Native. The dialog helpers share one builder field and post
 * show() to the UI thread, so they can be invoked off that thread. Music state lives in player and
 * have2play, which focus changes read to resume playback.
 */
package com.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ads.Ads;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {

    GLView mView;
    /**
     * Set only once a track has been prepared and started; pauseMSX and msxStop clear it, and only
     * while it is set does regaining focus restart the music.
     */
    boolean have2play=false;
    /**
     * Created with the activity and released in onDestroy, which leaves the field null.
     */
    MediaPlayer player=new MediaPlayer();
    Billing billing = null;
    static MainSettings settings;
    /**
     * Side length of a square power-of-two bitmap; getTextureYmeno reuses this bitmap and its
     * canvas on every call.
     */
    final static int YMENO_TEX_SIZE = 512;
    final Bitmap bmpYmeno = Bitmap.createBitmap(YMENO_TEX_SIZE, YMENO_TEX_SIZE, Bitmap.Config.ARGB_8888);
    final Canvas canvasYmeno = new Canvas(bmpYmeno);
    public static native void nativeAdRewarded();
    public static native void nativeAdShown(int zone);
    public static native void nativeIabCompleted(int result);
    public static native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);

    static {
        // Loads the native library once, when the class is initialized and before any native
        // method can run.
        System.loadLibrary("rlt_game");
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view gets the application context while the renderer gets this activity; false, 0, 0
        // request 5/6/5 color with no depth or stencil minimum.
        mView= new GLView(getApplication(), this, false, 0, 0);
        setContentView(mView);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The same flags are set again on every focus change in onWindowFocusChanged.
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                              WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );

        // init must precede any rating query, because the rating key is built from the version
        // string it sets.
        settings = new MainSettings();
        settings.init(getApplicationContext());
        flurryInit();
        adsInit();
        billing=new Billing();
        billing.init(this);
    }
    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Order is ads, then player, then billing; after this, player and billing are null.
        Ads.onDestroy(this);
        player.stop();
        player.release();
        player=null;
        Log.d("Relite", "Destroying helper.");
        billing.onDestroy();
        billing=null;
    }
    @Override protected void onPause()
    {
        super.onPause();
        // Pauses the GL render thread before Ads is notified; onResume restarts it in the same
        // order.
        mView.onPause();
        Ads.onPause(this);
    }
    @Override protected void onResume()
    {
        super.onResume();
        mView.onResume();
        Ads.onResume(this);
    }
    @Override protected void onStop()
    {
        super.onStop();
        try
        {
            // Any exception from the player is ignored.
            if (player.isPlaying()) player.pause();
        }
        catch (Exception e) { }
    }
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mView.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        try
        {
            if (hasFocus == true)
            {
                // Restarts music only if a track was started and not stopped since. Losing focus
                // pauses without clearing have2play, so the next focus gain resumes it.
                if (have2play==true) if (player.isPlaying()==false) player.start();
            }
            else
            {
                if (player.isPlaying()) player.pause();
            }
        }
        catch (Exception e) { }
        // Native.focus is reached even when the player threw, because that exception is caught
        // above.
        Native.focus(hasFocus);
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("IAB", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        nativeOnActivityResult(requestCode, resultCode, data);
    }
    @Override public boolean onKeyDown(int keyCode,KeyEvent event) {
        // Consuming the back key keeps the system from finishing the activity. Key repeats also
        // arrive here as ACTION_DOWN, so holding back sends a press for each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN) mView.onBackKey(1);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    @Override public boolean onKeyUp(int keyCode,KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Every back release sends state 0.
            mView.onBackKey(0);
            return true;
        }
        return super.onKeyUp(keyCode,event);
    }
    public void launchIAB(int iab) {
        billing.launch_flow(this, iab);
    }
    public void appExit()
    {
        // Brings up the home screen instead of finishing, so the activity and its native state
        // stay alive.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }
    public void showToastAlert(final String finalText) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), finalText, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void launchURL(String address)
    {
        Uri uri = Uri.parse(address);
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    public void rateThizApp() {
        launchURL("https://play.google.com/store/apps/details?id=com.example.flickchampions.classic");
    }

    /**
     * Shared by every dialog helper. Each call replaces it, and the posted Runnable reads the
     * field when it runs, not when it was posted.
     */
    AlertDialog.Builder alert;
    public void showRaterDlg()
    {
        // State -1 means never read, 0 undecided, 1 "Never" and 2 "Rate". The first call returns
        // -1 and stores 0, so the dialog shows until a button stores 1 or 2.
        if (settings.getRatingState(this)>=1) return;
        final MainActivity context=this;
        alert = new AlertDialog.Builder(this);
        alert.setTitle("CONFIRMATION");
        alert.setMessage("Thanks for playing Flick Champions! Please leave a review!");
        alert.setCancelable(true);
        alert.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try
                {
                    // The state is stored before the store page opens; if storing fails, it is
                    // logged and the page still opens.
                    settings.setRatingState(context, 2);
                }
                catch (Exception e)
                {
                    Log.d("rlt",e.getMessage());
                }
                rateThizApp();
            }
        });
        alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            // Leaves the state at 0, so the dialog can appear again later.
            public void onClick(DialogInterface dialog,int which) { }
        });
        alert.setNeutralButton("Never", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                try
                {
                    settings.setRatingState(context, 1);
                }
                catch (Exception e)
                {
                    Log.d("rlt",e.getMessage());
                }
            }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }
    private boolean app_exit_ret_val=false;
    public void showExitDlg()
    {
        // Cleared on each call so a "Yes" from an earlier dialog can't carry over into this one.
        app_exit_ret_val = false;
        alert = new AlertDialog.Builder(this);
        alert.setTitle("Exit App?");
        alert.setCancelable(true);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                app_exit_ret_val = true;
            }
        });
        alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                app_exit_ret_val = false;
            }
        });
        // Exit happens at dismissal, which follows every button press and every cancel. A cancel
        // leaves app_exit_ret_val as the last button pressed in this dialog set it.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (app_exit_ret_val) appExit();
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }
    public void showDlgFB()
    {
        alert = new AlertDialog.Builder(this);
        alert.setTitle("CONFIRMATION");
        alert.setMessage("In order to visit\nFlick Champions Fan Page\nyou will be redirected to the browser or FB App. Is it OK?");
        alert.setPositiveButton("Yes, proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                launchURL("http://www.facebook.com/examplefanpage");
            }
        });
        alert.setNegativeButton("No, stay here",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }
    public void moreGames()
    {
    }

    public void showAboutDlg(final int lic_type)
    {
        alert = new AlertDialog.Builder(this);
        alert.setTitle("EXAMPLE STUDIO (C)2021");
        alert.setMessage("In order to view our Terms of Service, you will be redirected to the browser. Is it OK?");
        alert.setPositiveButton("Yes, proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // lic_type is passed through unchanged to pick the address.
                showLicense(lic_type);
            }
        });
        alert.setNegativeButton("No, stay here",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) { }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                alert.show();
            }
        });
    }
    public void showLicense(final int lic_type)
    {
        // All three branches open the same address.
        if (lic_type == 0) {
            launchURL("https://pp.studio.example");
        } else if (lic_type == 1) {
            launchURL("https://pp.studio.example");
        } else {
            launchURL("https://pp.studio.example");
        }
    }

    public void adsInit() {
        Ads.init(this);
    }
    public boolean adsIsZoneAvailable(int type) {
        // Zone types go straight to Ads; their meaning is set by the caller.
        return Ads.isAvail(this, type);
    }
    public void adsShowZone(int type) {
        Ads.showZone(this, type);
    }

    public void flurryInit()
    {
        final FlurryAgentListener l=new FlurryAgentListener() {
            @Override
            public void onSessionStarted() { }
        };
        // Built with this activity before ads and billing are set up; it logs at verbose level,
        // captures uncaught exceptions and uses a 10 ms continue-session window.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10l)
                .withLogLevel(Log.VERBOSE)
                .withListener(l)
                .build(this, "FLURRY_API_KEY");
    }
    public void flurrySendEvent(String tag)
    {
        // Each tag is logged twice: once alone and once with the parameter FCC=CLASSIC.
        FlurryAgent.logEvent(tag);
        Map<String,String> p=new HashMap<String,String>();
        p.put("FCC", "CLASSIC");
        FlurryAgent.logEvent(tag,p);
    }
    public void msxPlay(String asset)
    {
        try
        {
            // reset returns the player to its idle state, so setDataSource is legal whatever state
            // the previous track left it in.
            player.reset();
            // The player keeps its own copy of the descriptor, so the asset's is closed at once.
            try (AssetFileDescriptor fdcopy=getAssets().openFd(asset))
            {
                // The asset's descriptor belongs to the whole APK, so the start offset and length
                // are needed to play just this asset. A compressed asset makes openFd throw an
                // IOException, which is caught below.
                player.setDataSource(fdcopy.getFileDescriptor(),fdcopy.getStartOffset(),fdcopy.getLength());
            }
            // prepareAsync returns at once, so the listener is set first. Starting, looping and
            // setting have2play all happen in onPrepared.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override public void onPrepared(MediaPlayer a)
                {
                    try
                    {
                        player.start();
                        player.setLooping(true);
                        have2play = true;
                    }
                    catch (Exception e) { }
                }
            });
            player.prepareAsync();
        }
        catch (IOException e)
        {
            // Only logged; have2play and the player's state are left as they were.
            Log.d("media player", e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.d("media player", e.getMessage());
            // A bad data source also stops playback and clears have2play.
            msxStop();
        }
    }
    public void pauseMSX() {
        try
        {
            // have2play is cleared first, so a later focus gain won't restart the music.
            have2play = false;
            if (player.isPlaying()) player.pause();
        }
        catch (Exception e) { }
    }
    public void msxStop() {
        try
        {
            have2play = false;
            if (player.isPlaying()) player.stop();
        }
        catch (Exception e) { }
    }
    public void msxSetVolume(int i) {
        try
        {
            // Maps a percentage to the player's gain on both channels; for example, 50 gives 0.5f
            // and 100 gives 1.0f.
            player.setVolume(i / 100.0F, i / 100.0F);
        }
        catch (Exception e) { }
    }
    public void getTextureYmeno(int hdl,String text)
    {
        // Clears to fully transparent, so text from the previous call doesn't remain.
        bmpYmeno.eraseColor(0);
        final Paint paint=new Paint();
        paint.setTextSize(42.0f);
        paint.setAntiAlias(true);
        paint.setARGB(255, 255, 255, 255);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Centered horizontally at x=256 by the CENTER alignment; y is the baseline, so the glyphs
        // sit above the middle row. Text wider than 512 pixels is clipped.
        canvasYmeno.drawText(text, YMENO_TEX_SIZE / 2, YMENO_TEX_SIZE / 2, paint);
        // These GL calls need the GL thread's current context. They bind texture hdl and upload
        // the whole 512x512 bitmap as level 0, replacing its contents.
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, hdl);
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bmpYmeno, 0);
    }
}
