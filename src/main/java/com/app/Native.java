package com.app;

import android.content.res.AssetManager;

/**
 * The engine's calls from GLView and MainActivity. They link against rlt_game, which MainActivity
 * loads when its class is initialised, before any view exists.
 */
class Native
{
    public static native void init( AssetManager am, String storage_path, int screen_x, int screen_y );

    public static native void step();

    public static native void input( int pointer, int action, int x, int y );

    public static native void focus( boolean gained );

    public static native void cache( MainActivity activity );
}
