/*
 * Decides from progress counters and the buffered total whether buffering should start, reading
 * its thresholds from BufferConfig on each call.
 */
package com.b.a.buffer;

import com.b.a.config.BufferConfig;

class BufferDecider {

    public BufferDecider() {

    }

    //#region Methods
    public Boolean shouldStartBuffer(ProgressCounter[] counters, double totalBuffer) {
        // Null or empty counters return true before the ratio is taken, which also avoids dividing
        // by zero.
        if (counters == null || counters.length == 0) return true;

        int totalCount = counters.length;
        int negActivityCount = 0;
        for (ProgressCounter counter : counters) {
            if (counter.getRoundedValue() > 0) negActivityCount++;
        }

        // Example: 1 positive counter out of 5 gives 0.2, which is not below the default threshold
        // of 0.2, so the result is false.
        double activityRatio = (double) (negActivityCount) / (totalCount);
        double bounceThreshold = BufferConfig.getBounceThreshold();
        return activityRatio < bounceThreshold
                && totalBuffer < BufferConfig.getBufferLimit() ? true : false;
    }

    public Boolean isBelowBufferLimit(double totalBuffer) {
        return totalBuffer < BufferConfig.getBufferLimit() ? true : false;
    }

    public Boolean isUnderBufferLimit(double totalBuffer) {
        return totalBuffer < BufferConfig.getBufferLimit() ? true : false;
    }
    //#endregion Methods
}
