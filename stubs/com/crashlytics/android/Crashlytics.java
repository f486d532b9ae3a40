// Stand-in for Crashlytics, which no registry here serves: a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
}
