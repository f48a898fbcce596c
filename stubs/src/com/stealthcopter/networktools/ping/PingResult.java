// Stand-in for com.stealthcopter.networktools.ping.PingResult (networktools is not served here):
// the outcome of one ping made by the stand-in Ping.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {

    private final InetAddress address;
    private final boolean reachable;
    private final float timeTaken;

    /** timeTaken is in milliseconds. */
    public PingResult(InetAddress address, boolean reachable, float timeTaken) {
        this.address = address;
        this.reachable = reachable;
        this.timeTaken = timeTaken;
    }

    public boolean isReachable() {
        return reachable;
    }

    /** Round trip in milliseconds. */
    public float getTimeTaken() {
        return timeTaken;
    }

    @Override
    public String toString() {
        return "PingResult{address=" + address + ", reachable=" + reachable + ", timeTaken=" + timeTaken + "}";
    }
}
