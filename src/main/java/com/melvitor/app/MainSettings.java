/*
 * Keeps the rating-prompt state in private shared preferences under a key that includes the
 * version set by init, so each new version starts with no stored state. init must run before the
 * getter or setter; otherwise the concatenation builds the key from "null".
 */
package com.melvitor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class MainSettings
{
    private static final String STR_PREF = "FC_PREF";
    private static String str_app_ver;

    public void init( Context ctxt )
    {
        str_app_ver = "1.7.6";
    }

    public int getRatingState( Context ctxt )
    {
        try
        {
           SharedPreferences sp = ctxt.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);

           // For example, version 1.7.6 gives the key rater_1.7.6.
           String cur_rating_state = "rater_" + str_app_ver;
           int ret_type = sp.getInt( cur_rating_state, -1 );
           if ( ret_type == -1 )
           {
               // "-1" indicates the version key does not yet exist in shared preferences
               SharedPreferences.Editor spEdit = sp.edit();
               spEdit.putInt( cur_rating_state, 0 );
               spEdit.apply();
           }

           // The missing-key case still returns -1 after storing 0, so the 0 is first returned on
           // the next call.
           return ret_type;
        }
        catch (Exception e)
        {
            Log.d( "rlt", e.getMessage() );
        }

        return -1;
    }

    public void setRatingState( Context ctxt, int state )
    {
        try
        {
            SharedPreferences sp = ctxt.getSharedPreferences(STR_PREF, Context.MODE_PRIVATE);
            String cur_rating_state = "rater_" + str_app_ver;

            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putInt( cur_rating_state, state );
            spEdit.apply();
        }
        catch (Exception e)
        {
            if( !e.getMessage().isEmpty() )
            {
               Log.d("rlt", e.getMessage());
            }
        }
    }
}
