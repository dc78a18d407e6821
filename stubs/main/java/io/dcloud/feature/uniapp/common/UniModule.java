// Stand-in for the uni-app host's module base class, which no registry serves: only what the plug-in uses.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {

    /** Handed in by the host before it calls any method of the module. */
    public UniSDKInstance mUniSDKInstance;

    /** The host forwards its Activity's permission answers here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
