/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games, not served at any version): the
 * members that GPGSvc calls, returning real Tasks. A sign-in service is not rebuilt: the player is
 * not signed in, and only a test's own call to setAuthenticated signs one in. The leaderboard and
 * achievement screens are plain intents; scores and unlocks sent are kept in sent, so that a test
 * can see what reached the service.
 */
package com.google.android.gms.games;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames {
    static boolean authenticated;

    /** What reached the service, a line each: "score <board> <score>" or "unlock <achievement>". */
    public static final List<String> sent = new ArrayList<>();

    public static void setAuthenticated(boolean signedIn) {
        authenticated = signedIn;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
