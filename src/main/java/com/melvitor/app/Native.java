/*
 * Declares the static entry points of the native game library. The static block loads that library
 * when the class is first used, before any of these methods runs.
 */
package com.melvitor.app;

import android.content.res.AssetManager;

class Native
{
  public MainActivity activity;

  public static native void init( AssetManager am, String storage_path, int screen_x, int screen_y );

  public static native void setAM( AssetManager am );

  public static native void start();

  public static native void stop();

  public static native void step();

  public static native void input( int pointer_id, int action, int x, int y );

  public static native void focus( boolean gained );

  public static native void cache( MainActivity activity );

  static
  {
    System.loadLibrary("rlt_game");
  }
}
