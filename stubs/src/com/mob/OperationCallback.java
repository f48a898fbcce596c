// Stand-in for com.mob.OperationCallback (the Mob SDK is not served here): the result of an
// operation that the SDK runs for the caller.
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable throwable);
}
