package ma.mbo.oldneedforspeed;

/**
 * The race layouts' view ids, as the race fragments look them up.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final class R_Ids {
        public static final int c1 = R.id.c1;
        public static final int c2 = R.id.c2;
        public static final int c3 = R.id.c3;
        public static final int c4 = R.id.c4;
        public static final int relativeLayout = R.id.relativeLayout;
        public static final int playerView = R.id.playerView;

        private R_Ids() {
        }
    }
}
