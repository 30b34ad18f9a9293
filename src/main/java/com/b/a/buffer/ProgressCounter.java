package com.b.a.buffer;

import com.b.a.config.BufferConfig;

class ProgressCounter {
    //#region Fields
    private int sampleId = -1;
    private double accumulated = 0.0;
    //#endregion Fields

    //#region Constructor
    public ProgressCounter(int id) {
        this.sampleId = id;
    }
    //#endregion Constructor

    //#region Methods

    /**
     * 累积的
     * @param amount 增量
     */
    public void accumulate(double amount) {
        accumulated += amount;
    }

    /**
     * Rounds to the nearest int, but a value between the stall threshold and 0.5 still counts as
     * 1. Example: with threshold 0.2, 0.3 gives 1 and 0.15 gives 0.
     */
    public int getRoundedValue() {
        int value = (int)Math.round(accumulated);
        if (value == 0 &&
                accumulated > BufferConfig.getStallThreshold()) {
            value = 1;
        }
        return value;
    }

    /**
     * 获得id
     */
    public int getId() {
        return sampleId;
    }
    //#endregion Methods


}
