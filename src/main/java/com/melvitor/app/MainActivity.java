/*
 * Hosts the game in one full-screen activity: onCreate installs a GLView, hides the system bars
 * and creates the settings store, game services, billing, music player and ads. Lifecycle, focus,
 * activity-result and back-key events are relayed to those helpers and to native code. The public
 * methods wrap the helpers, and each dialog method builds into the shared alert field before
 * showing it through runOnUiThread. A 512-pixel bitmap and canvas live as long as the activity, so
 * text can be drawn and uploaded into a GL texture without reallocating.
 */
package com.melvitor.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.melvitor.ads.Ads;

public class MainActivity extends AppCompatActivity
{
  final static int YMENO_TEX_SIZE = 512; // side length of the text texture bitmap
  /**
   * Shared by every show*Dlg method. Each call replaces it, and the posted runnable reads the
   * field only when it runs, so the builder shown is the one assigned most recently.
   */
  AlertDialog.Builder alert;
  GLView mView = null;
  MPlayer mplayer = null;
  GPGSvc gpgs = null;
  Billing billing = null;

  // extra settings info; not music etc.
  MainSettings settings = null;

  // texture creation helpers

  final Bitmap bmpYmeno = Bitmap.createBitmap(YMENO_TEX_SIZE, YMENO_TEX_SIZE, Bitmap.Config.ARGB_8888);
  /**
   * Created once with the activity and reused by every getTextureYmeno call, which clears the
   * bitmap first. At ARGB_8888 the bitmap holds 512 × 512 × 4 = 1,048,576 bytes.
   */
  final Canvas canvasYmeno = new Canvas(bmpYmeno);


  /*****************************************************************************
   *--System Interop
   ******************************************************************************/

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mView = new GLView( getApplication(), this, false, 0, 0 );
    setContentView( mView );

    setSystemUIAction(false, true);

    // Settings are initialized here because MainSettings builds its preference key from the
    // version set in init, and showRaterDlg reads that key.
    settings = new MainSettings();
    settings.init(getApplicationContext());
    gpgs = new GPGSvc(); gpgs.init(this);
    billing = new Billing(); billing.init(this);
    mplayer = new MPlayer(); mplayer.init();
    Ads.init( this, AppDefs.ADS_PROVIDERS_USE );
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    Ads.onDestroy( this );

    // Only the player and billing objects are released and nulled here; gpgs and settings are left
    // as they are.
    mplayer.destroy(); mplayer = null;

    billing.onDestroy(); billing = null;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Each relay goes to the view first, then ads, then game services, and onResume follows the
    // same order.
    mView.onPause();

    Ads.onPause( this );

    gpgs.onPause(this);
  }

  @Override protected void onResume()
  {
    super.onResume();
    mView.onResume();

    Ads.onResume( this );

    gpgs.onResume(this);
  }

  @Override protected void onStop()
  {
    super.onStop();
    mView.onStop();
    // Music is paused once the activity is no longer visible, and onStart does not resume it.
    mplayer.pause();
    gpgs.onStop(this);
  }

  @Override protected void onStart()
  {
    super.onStart();
    mView.onStart();
  }

  /***/

  private void setSystemUIAction(boolean show, boolean doSetBehavior)
  {
    // Lets the content draw edge to edge under the bar areas instead of being inset by them.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    if (windowInsetsController != null)
    {
           if (show) {windowInsetsController.show(WindowInsetsCompat.Type.systemBars());}
      else            {windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());}

      if (doSetBehavior)
      {
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      }
    }
  }

  /**
   * Relay window focus changes to the view, the music player and native code.
   */
  @Override
  public void onWindowFocusChanged( boolean focus )
  {
    super.onWindowFocusChanged(focus);

    mView.onWindowFocusChanged(focus);

    mplayer.focus(focus);

    Native.focus(focus);
    if (focus)
    {
      // Re-applies the hidden bars every time the window regains focus, for example after one of
      // the dialogs below closes.
      setSystemUIAction(false, true);
    }
  }

  /**
   * Activity Result passes to native code and to game services
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    nativeOnActivityResult(this, requestCode, resultCode, data);
    gpgs.onActivityResult( this, requestCode, resultCode, data);
  }

  /**
   * Handle back key
   */
  @Override
  public boolean onKeyDown( int keyCode, KeyEvent event )
  {
    // Both halves of the back key are consumed and forwarded as 1 for press and 0 for release, so
    // the superclass never receives the back key from these two methods.
    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    {
      mView.onBackKey(1);
      return true;
    }
    return super.onKeyDown( keyCode, event );
  }

  @Override
  public boolean onKeyUp( int keyCode, KeyEvent event )
  {
    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
    {
      mView.onBackKey(0);
      return true;
    }
    return super.onKeyUp( keyCode, event );
  }

  /*****************************************************************************
   *--SYSTEM INTEROP
   *****************************************************************************/

  public Context getContext() {return getApplicationContext();}

  public void moreGames() {}

  public void launchIAB( int iab_id ) { billing.launch_flow( this, iab_id ); }

  /**
   * Set by the exit dialog's buttons and read by its dismiss listener; showExitDlg resets it to
   * false at the start of each call.
   */
  private boolean app_exit_ret_val = false;

  public void appExit() {
    // Starts the home screen rather than finishing the activity, so this task moves to the
    // background.
    Intent i = new Intent(Intent.ACTION_MAIN);
    i.addCategory(Intent.CATEGORY_HOME);
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(i);
  }

  public void showToastAlert( final String finalText)
  {
    // runOnUiThread lets any thread call this: on the UI thread the toast is shown at once,
    // otherwise it is queued.
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Toast toast = Toast.makeText(getApplicationContext(), finalText, Toast.LENGTH_SHORT);
        toast.show();
      }
    });
  }

  public void launchURL( String s )
  {
    // Any string that Uri.parse accepts is passed to ACTION_VIEW; startActivity throws
    // ActivityNotFoundException when no installed app handles it.
    Uri uri = Uri.parse( s );
    startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
  }

  public void rateThizApp()
  {
    launchURL("https://play.google.com/store/apps/details?id=com.example.game");
  }

  public void showRaterDlg()
  {
    MainActivity context = this;
    // States are -1 when the key was missing on this call or the read failed, 0 for the stored
    // default, 1 after Never and 2 after Rate. Only -1 and 0 let the dialog show. For example, a
    // first call returns -1 and shows it, while a stored 1 returns early.
    int ratingState = settings.getRatingState(context);
    if (ratingState >= 1) { return; }

    alert = new AlertDialog.Builder(this);
    alert.setTitle("CONFIRMATION");
    alert.setMessage("Thanks for playing Flick Champions! Please leave a review!");
    alert.setCancelable(true);

    alert.setPositiveButton("Rate", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        try
        {
          // lock them out of rating screen once local user clicks to move to google play rating screen
          settings.setRatingState(context, 2);
        }
        catch (Exception e)
        {
          Log.d("rlt", e.getMessage());
        }
        rateThizApp();
      }
    });

    alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener()
    {
      // Not Now writes nothing, so the stored 0 lets the dialog appear again on the next call.
      public void onClick(DialogInterface dialog, int which)
      { /* nothing here */ }
    });

    alert.setNeutralButton("Never", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        try
        {
          settings.setRatingState(context, 1);
        }
        catch (Exception e)
        {
          Log.d("rlt", e.getMessage());
        }
      }
    });

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        alert.show();
      }
    });
  }

  public void showExitDlg()
  {
     // Reset here so that a cancel by back key or outside tap, which runs only the dismiss
     // listener, does not exit.
     app_exit_ret_val = false;
     alert = new AlertDialog.Builder(this);
     alert.setTitle("Exit App?" );

     alert.setCancelable(true);

     alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          app_exit_ret_val = true;
        }
      }
     );

     alert.setNegativeButton("No", new DialogInterface.OnClickListener()
     {
        public void onClick(DialogInterface dialog, int which)
        {
          app_exit_ret_val = false;
        }
     }
     );

     // A button's listener runs before the dialog is dismissed, so this listener sees the value
     // the button chose.
     alert.setOnDismissListener(new DialogInterface.OnDismissListener()
     {
       public void onDismiss(DialogInterface dialogInterface)
       {
         if( app_exit_ret_val )
         {
            // leave to the home screen once the dialog closes after "Yes"
            appExit();
         }
       }
     }
     );

    runOnUiThread(new Runnable()
    {
        @Override
        public void run()
        {
            alert.show();
        }
    });
  }

  public void showDlgFB()
  {
    alert = new AlertDialog.Builder(this);
    alert.setTitle("CONFIRMATION");
    alert.setMessage("In order to visit\nFlick Champions Fan Page\nyou will be redirected to the browser or FB App. Is it OK?");

    alert.setPositiveButton("Yes, proceed", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        launchURL("http://www.facebook.com/examplefanpage");
      }
    });

    alert.setNegativeButton("No, stay here", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        /* nothing is here */
      }
    });

    runOnUiThread(new Runnable()
    {@Override public void run(){ alert.show(); }});
  }

  /**
   * lic_type is captured by the listener and reaches showLicense only if the user confirms.
   */
  public void showAboutDlg( final int lic_type )
  {
    alert = new AlertDialog.Builder(this);
    alert.setTitle("EXAMPLE GAMES (C)2025");
    alert.setMessage("In order to view our Terms of Service, you will be redirected to the browser. Is it OK?");

    alert.setPositiveButton("Yes, proceed", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        showLicense( lic_type );
      }
    });

    alert.setNegativeButton("No, stay here", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        /* nothing is here */
      }
    });

    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        alert.show();
      }
    });
  }

  public void showLicense( int type )
  {
    // Type 1 opens the privacy policy page; type 0 and any other value open the terms page.
    if( type == 0 ){ launchURL( "https://tos.games.example" ); } // TOS
    else if( type == 1 ){ launchURL( "https://pp.games.example" ); } // PRIVACY POLICY
    else { launchURL( "https://tos.games.example" ); } // TOS
  }

  public boolean adsIsZoneAvailable( int ad_type, int zone ){ return Ads.isAvail( this, ad_type, zone ); }

  public void adsShowZone( int ad_type, int zone ){ Ads.showZone( this, ad_type, zone ); }

  public void gpgsAuthorize( boolean force_popup )
  {
    Log.d("GameServices", "gpgsAuthorize");
    gpgs.signIn( this );
  }

  public boolean gpgsIsAuthorized() { return gpgs.isSignedIn( this ); }

  public void gpgsLdbShowUI()
  {
    Log.d("GameServices", "gpgsLdbShowUI");
    gpgs.showLdbsUI( this );
  }

  public void gpgsAchvShowUI()
  {
    Log.d("GameServices", "gpgsAchvShowUI");
    gpgs.showAchvsUI( this );
  }

  public void gpgsLdbScore( String board_id, long score ) { gpgs.ldbsSubmitScore( this, board_id, score ); }

  public void gpgsAchvUnlock( String achv_id ) { gpgs.achvUnlock( this, achv_id ); }

  public void msxPlay( String res_name ) { mplayer.play( this, res_name ); }

  public void pauseMSX(){ mplayer.pause(); }

  public void msxStop() { mplayer.stop(); }

  public void msxSetVolume( int vol ){ mplayer.set_volume( vol ); }

  /**
   * Draws result_str as a single line of white, antialiased, fake-bold 42-pixel text, centered
   * horizontally at x 256 with its baseline at y 256. It then uploads the whole 512 × 512 bitmap
   * into texture engine_tex_frag. The GL calls need a current GL context on the calling thread.
   * The text is not wrapped, so a string wider than 512 pixels is cut off at both edges.
   */
  public void getTextureYmeno( int engine_tex_frag, String result_str )
  {
    // CLEAR OUT PREVIOUS DATA
    bmpYmeno.eraseColor( 0 );

    Paint p_str_color = new Paint();
    p_str_color.setTextSize( 42 );
    p_str_color.setAntiAlias( true );
    p_str_color.setARGB( 255, 255, 255, 255 );
    p_str_color.setTextAlign( Paint.Align.CENTER );
    p_str_color.setFakeBoldText( true );

    canvasYmeno.drawText( result_str, YMENO_TEX_SIZE/2, YMENO_TEX_SIZE/2, p_str_color );

    // Upload the bitmap into the engine's texture
    GLES10.glBindTexture( GLES10.GL_TEXTURE_2D, engine_tex_frag );
    // Uploads into mip level 0 with border 0; GLUtils takes the internal format and type from the
    // ARGB_8888 bitmap.
    GLUtils.texImage2D( GLES10.GL_TEXTURE_2D, 0, bmpYmeno, 0 );
  }

  /*****************************************************************************
   *--RLT NATIVE INTERFACE
   *****************************************************************************/

  public static native void nativeOnActivityResult( MainActivity instance, int requestCode, int resultCode, Intent data );
  public static native void nativeAdShown( int placementID, int placement_index );
  public static native void nativeAdRewarded();
  public static native void nativeIabCompleted( int iabID );
}
