// Stand-in for com.mob.MobSDK (the Mob SDK behind ShareSDK is not served here): takes the user's
// answer to the privacy policy and reports the submission as done.
package com.mob;

public final class MobSDK {

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        callback.onComplete(null);
    }
}
