// Stand-in for Google Play Games (play-services-games), which no registry here serves: the
// leaderboards live in this process.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private static final LeaderboardsClient leaderboards = new LeaderboardsClient();

    private Games() {
    }

    /**
     * Both arguments are ignored here, and every caller shares one in-process client.
     */
    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return leaderboards;
    }
}
