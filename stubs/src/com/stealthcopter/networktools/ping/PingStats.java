// Stand-in for com.stealthcopter.networktools.ping.PingStats (networktools is not served here):
// the totals of one run of the stand-in Ping.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingStats {

    private final InetAddress address;
    private final long noPings;
    private final long packetsLost;
    private final float averageTimeTaken;
    private final float minTimeTaken;
    private final float maxTimeTaken;

    /** Times are in milliseconds, over the pings that were answered (0 when none was). */
    public PingStats(InetAddress address, long noPings, long packetsLost, float averageTimeTaken,
                     float minTimeTaken, float maxTimeTaken) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        this.averageTimeTaken = averageTimeTaken;
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;
    }

    public float getAverageTimeTaken() {
        return averageTimeTaken;
    }

    public float getMinTimeTaken() {
        return minTimeTaken;
    }

    public float getMaxTimeTaken() {
        return maxTimeTaken;
    }

    @Override
    public String toString() {
        return "PingStats{address=" + address + ", noPings=" + noPings + ", packetsLost=" + packetsLost
                + ", averageTimeTaken=" + averageTimeTaken + ", minTimeTaken=" + minTimeTaken
                + ", maxTimeTaken=" + maxTimeTaken + "}";
    }
}
