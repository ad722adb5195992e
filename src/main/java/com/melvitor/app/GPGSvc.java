/*
 * Connects to Play Games services. signIn checks asynchronously whether the player is already
 * authenticated. On success it creates the achievements and leaderboards clients and sets
 * isSignedIn. Every other feature checks both a client and that flag. Nothing is queued, so calls
 * made before the check completes do nothing. Each public method also stores its activity argument
 * in activity_ref, which later asynchronous callbacks use.
 */
package com.melvitor.app;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;

public class GPGSvc
{
    private static final String TAG = "GameServices";
    private LeaderboardsClient mLeaderboardsClient;
    private AchievementsClient mAchievementsClient;
    private MainActivity activity_ref;
    private boolean isSignedIn;

    public static final int RC_SIGN_IN = 9001;
    /**
     * Request code used when opening the leaderboard and achievement screens. onActivityResult
     * here ignores their results.
     */
    public static final int RC_UNUSED = 5001;

    public GPGSvc() {
        this.mLeaderboardsClient = null;
        this.mAchievementsClient = null;
        this.activity_ref = null;
        this.isSignedIn = false;
    }

    public void init(MainActivity activity)
    {
        this.activity_ref = activity;
        // After init returns, the clients exist only once the authentication callback has
        // succeeded.
        this.signIn(this.activity_ref);
    }

    public void signIn(MainActivity activity)
    {
        try {
            this.activity_ref = activity;
            Log.d(TAG, "init");
            GamesSignInClient gsc = PlayGames.getGamesSignInClient(this.activity_ref);

            // Attempt to check if the user is already signed in
            gsc.isAuthenticated().addOnCompleteListener(task -> {
                boolean isAuthenticated = false;

                // A failed task is treated the same as not being authenticated.
                if (task.isSuccessful())
                {
                    AuthenticationResult authResult = task.getResult();
                    isAuthenticated = authResult.isAuthenticated();
                }

                if (isAuthenticated)
                {
                    this.mAchievementsClient = PlayGames.getAchievementsClient(this.activity_ref);
                    this.mLeaderboardsClient = PlayGames.getLeaderboardsClient(this.activity_ref);
                    this.isSignedIn = true;
                    Log.d(TAG, "Sign-in successful");
                }
                else
                {
                    // The clients from an earlier success are kept, but the cleared flag blocks
                    // their use.
                    this.isSignedIn = false;
                    Log.e(TAG, "Sign-in failed or canceled");
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the check leaves the service marked as signed out.
            this.isSignedIn = false;
        }
    }

    /**
     * Ignores its argument and returns the result of the last completed check.
     */
    public boolean isSignedIn(MainActivity activity)
    {
        return this.isSignedIn;
    }

    public void showLdbsUI(MainActivity activity)
    {
        Log.d(TAG, "showLdbsUI");
        this.activity_ref = activity;
        if (isSignedIn(this.activity_ref))
        {
            // If the player is not signed in or has no leaderboard client, control falls through
            // to a new sign-in check. A failure to fetch the intent also retries sign-in.
            if (this.mLeaderboardsClient != null) {
                this.mLeaderboardsClient.getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> {
                        if (intent != null)
                            ActivityCompat.startActivityForResult(this.activity_ref, intent, RC_UNUSED, null);
                    })
                    .addOnFailureListener(command -> signIn(this.activity_ref));
                return;
            }
        }
        this.signIn(this.activity_ref);
    }

    public void showAchvsUI(MainActivity activity)
    {
        Log.d(TAG, "showAchvsUI");
        this.activity_ref = activity;

        // Unlike the leaderboards screen, this does nothing when unavailable and never retries
        // sign-in.
        if (this.mAchievementsClient != null) {
            if (isSignedIn(this.activity_ref)) {
                this.mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(intent ->
                        ActivityCompat.startActivityForResult(this.activity_ref, intent, RC_UNUSED, null))
                    .addOnFailureListener(command -> { });
            }
        }
    }

    public void ldbsSubmitScore(MainActivity activity, String id, long score)
    {
        this.activity_ref = activity;
        try {
            if (this.mLeaderboardsClient != null) {
                if (isSignedIn(this.activity_ref)) {
                    // Fire-and-forget: the task result is not observed, and any exception is
                    // swallowed.
                    this.mLeaderboardsClient.submitScore(id, score);
                }
            }
        } catch (Exception e) { }
    }
    public void achvUnlock(MainActivity activity, String id)
    {
        this.activity_ref = activity;
        try {
            if (this.mAchievementsClient != null) {
                if (isSignedIn(this.activity_ref)) {
                    this.mAchievementsClient.unlock(id);
                }
            }
        } catch (Exception e) { }
    }

    public void onActivityResult(MainActivity activity, int requestCode, int resultCode, Intent data)
    {
    }

    // activity events
    public void onPause(MainActivity activity) { }
    public void onResume(MainActivity activity) { }
    public void onStop(MainActivity activity) {  }
}
