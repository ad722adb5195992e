/*
 * Stores the rate-dialog state as an integer in private SharedPreferences, under a key built from
 * the version string that init sets, so each version string keeps its own state. init must run
 * before the other methods, or the key becomes "rater_null".
 */
package com.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class MainSettings {
    private static final String STR_PREF = "FC_PREF";
    /**
     * Static, so every instance shares the version string from the most recent init.
     */
    private static String appVersion;

    public void init(Context context) {
        appVersion = "1.5.0";
    }
    public int getRatingState(Context context) {
        // Returns -1 on a first read or a failure. A first read also stores 0, so the next call
        // returns 0.
        int result = -1;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            final String key = "rater_" + appVersion;
            result = prefs.getInt(key, -1);
            if (result == -1)
            {
                SharedPreferences.Editor e = prefs.edit();
                e.putInt(key, 0);
                // apply writes to disk in the background and doesn't report failure.
                e.apply();
            }
        }
        catch (Exception e)
        {
            Log.d("rlt",e.getMessage());
        }
        return result;
    }
    public void setRatingState(Context context, int state) {
        try
        {
            SharedPreferences prefs = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            final String key = "rater_" + appVersion;
            SharedPreferences.Editor e = prefs.edit();
            // MainActivity stores 1 for "Never" and 2 for "Rate"; like the read, this uses apply
            // and only logs exceptions.
            e.putInt(key, state);
            e.apply();
        }
        catch (Exception e)
        {
            Log.d("rlt",e.getMessage());
        }
    }
}
