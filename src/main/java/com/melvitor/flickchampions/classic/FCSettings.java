/*
 * Keeps the rating-prompt state in the private SharedPreferences file FC_PREF under the key
 * "rater_" plus the app version name, so each version name has its own state and the prompt can
 * return after an update. init must run before the getter and setter, because they build the key
 * from the static version field it fills.
 */
package com.melvitor.flickchampions.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stateless apart from the static version name, so any instance reads and writes the same key.
 */
class FCSettings {
    //====================================================================// Constants
    private static final String STR_PREF = "FC_PREF";

    //====================================================================// Data
    private static String str_app_ver;



    //===================================================================================================
    //=====   Setters & getters
    //===================================================================================================
    /**
     * Initialize with app version number
     * @param context The application / activity context
     */
    public void init(Context context) {
        PackageInfo pi;
        try
        {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Static, so it is shared by all instances; if the package lookup fails it stays null
            // and the key becomes "rater_null".
            str_app_ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) { }
    }

    /**
     * Returns the stored state, or -1 when none exists yet; in that case 0 is written, so the
     * first call returns -1 and later calls return 0 until the state is changed.
     */
    public int getRatingState(Context context) {
        int rater_state = -1;

        try
        {
            SharedPreferences sp = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            String rater_ver = "rater_" + str_app_ver;
            rater_state = sp.getInt(rater_ver, -1);  // -1 is default (not rated)
            if (rater_state == -1) {
                SharedPreferences.Editor edt = sp.edit();
                edt.putInt(rater_ver, 0);        // 0 === show rating dialog
                // apply writes asynchronously, so an immediate second call may still read -1 from
                // memory.
                edt.apply();
            }

        } catch (Exception e) {
            // If any step throws, the method returns whatever rater_state held, -1 if the read
            // never happened.
            Log.d("rlt", e.getMessage());
        }

        return rater_state;
    }

    /**
     * Overwrites the state for the current version key; failures are only logged and the stored
     * value is left unchanged.
     */
    public void setRatingState(Context context, int state) {
        try
        {
            SharedPreferences sp = context.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            String rater_ver = "rater_" + str_app_ver;
            SharedPreferences.Editor edt = sp.edit();
            edt.putInt(rater_ver, state);
            edt.apply();

        } catch (Exception e) {
            Log.d("rlt", e.getMessage());
        }
    }


}
