// Stand-in for com.bytedance.boost_multidex.BoostMultiDex (not served here): loads an app's
// secondary dex files on old Android versions; this build has no secondary dex files, so there is
// nothing to install.
package com.bytedance.boost_multidex;

import android.content.Context;

public final class BoostMultiDex {

    private BoostMultiDex() {
    }

    public static void install(Context context) {
        // nothing to load
    }
}
