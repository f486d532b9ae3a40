// Stand-in for Fabric, which no registry here serves: it starts no kit and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
