/* Stand-in for Play Games Services v2 (com.google.android.gms.games, not served): see PlayGames. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String achievementId) {
        PlayGames.sent.add("unlock " + achievementId);
    }
}
