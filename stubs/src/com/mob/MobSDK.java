// Stand-in for com.mob.MobSDK (the Mob SDK behind ShareSDK is not served here): records whether
// the user accepted the privacy policy and reports the submission as done.
package com.mob;

public final class MobSDK {

    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
