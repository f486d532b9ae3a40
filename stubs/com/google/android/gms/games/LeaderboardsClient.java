// Stand-in for Google Play Games' leaderboards client: it keeps each board's best score, and the
// board's intent names the board and carries that score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private final Map<String, Integer> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Integer best = bestScores.get(leaderboardId);
        if (best != null) {
            intent.putExtra(EXTRA_SCORE, best.intValue());
        }
        return Tasks.forResult(intent);
    }

    /**
     * This stub always keeps the higher score, while a real board may be set so that smaller
     * scores rank better.
     */
    public void submitScore(String leaderboardId, int score) {
        Integer best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }
}
