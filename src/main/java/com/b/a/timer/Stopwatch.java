/*
 * Tracks elapsed time in 100 ms steps on a java.util.Timer background thread. start schedules a
 * task that calls tick every 100 ms, and each tick adds 100 to the running total. stop cancels
 * both the timer and the task and clears them. reset zeroes the total but leaves a running timer
 * counting.
 */
package com.b.a.timer;

import java.util.Timer;
import java.util.TimerTask;

public class Stopwatch {
    private static final int TICK_INTERVAL_MS = 100;
    private TimerTask task;
    private double elapsedMillis = 0.0;
    private Timer timer = null;

    public Stopwatch() {
        this.elapsedMillis = 0.0;
    }

    private void tick() {
        this.elapsedMillis += 100;
    }

    public void start() {
        this.timer = new Timer();
        this.task = new TimerTask() {
            public void run() {
                Stopwatch.this.tick();
            }
        };
        // The delay is 0, so the first tick fires at once. One second after start, ticks at 0,
        // 100, … 1000 have run and getElapsed reads about 1100.
        this.timer.schedule(this.task, 0, 100);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
    }

    public void reset() {
        this.elapsedMillis = 0.0;
    }

    public double getElapsed() {
        return this.elapsedMillis;
    }
}
