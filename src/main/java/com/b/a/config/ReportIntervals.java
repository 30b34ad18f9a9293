/*
 * Maps video durations in seconds to reporting cycle counts through a table of duration ceilings.
 * getIntervalFor sorts the keys ascending and returns the value of the first key not below the
 * duration, falling back to the largest key.
 */
package com.b.a.config;

import android.annotation.SuppressLint;

import com.b.a.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ReportIntervals {
    /**
     * Key is a duration ceiling in seconds, value the cycle count returned for durations up to it.
     */
    private HashMap<Integer, Integer> intervals = null;

    public ReportIntervals() {
        this.intervals = new HashMap<Integer, Integer>();
        try {
            // Six fixed entries; put replaces on a repeated key, so each duration has one cycle
            // count.
            this.addInterval(30, 5);
            this.addInterval(60, 10);
            this.addInterval(150, 15);
            this.addInterval(300, 20);
            this.addInterval(600, 30);
            this.addInterval(900, 60);
        } catch (Exception ex) {
            Logger.error("error", ex.getLocalizedMessage());
        }
    }

    private void addInterval(int durationSeconds, int cycles) throws Exception {
        if (durationSeconds > 0 || cycles > 0)
            this.intervals.put(durationSeconds, cycles);
        else
            throw new Exception("Interval must > 0");
    }

    private void removeInterval(int durationSeconds) {
        if (this.intervals.containsKey(durationSeconds))
            this.intervals.remove(durationSeconds);
    }

    public int getIntervalFor(int videoDurationSeconds) {
        // A negative duration is only logged; it then falls under the smallest key, giving 5.
        if (videoDurationSeconds < 0)
            Logger.error("Error", "videoDurationSeconds must be bigger than 0.");
        ArrayList<Integer> keys = this.getSortedIntervals(true);
        int length = keys.size();
        for (int i = 0; i < length; i++) {
            // Example: 200 s passes 30, 60 and 150 and stops at 300, giving 20.
            if (videoDurationSeconds <= keys.get(i)){
                return this.intervals.get(keys.get(i));
            }
        }
        // Durations past every key, such as 1000 s, take the largest key's value, 60.
        return this.intervals.get(keys.get(length - 1));
    }

    /**
     * 按key升序或降序排列
     *
     * @param ascending true为升序
     */
    private ArrayList<Integer> getSortedIntervals(Boolean ascending) {
        // Copies the keys into a new list, so sorting leaves the map untouched.
        ArrayList<Integer> keys = new ArrayList<Integer>();
        for (int key : this.intervals.keySet()) {
            keys.add(key);
        }

        if (ascending)
            Collections.sort(keys);
        else
            Collections.sort(keys, new KeyComparator());
        return keys;
    }

    private HashMap<Integer, Integer> getIntervalMap() {
        return this.intervals;
    }

    private class KeyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareKeys((Integer) o1, (Integer) o2);
        }

        public int compareKeys(Integer x, Integer y) {
            return (x > y) ? 1 : ((x == y) ? 0 : -1);
        }
    }
}
