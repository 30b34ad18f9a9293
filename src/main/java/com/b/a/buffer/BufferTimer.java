/*
 * Times buffering with a repeating one-second timer that adds elapsed wall-clock time to the
 * tracker's session. beginHandle stamps a start and either opens a new duration or enters loading
 * mode. Each tick adds the gap since the previous stamp: to the start offset in loading mode, else
 * to the last duration in seconds. endHandle ticks once more and stops the timer.
 */
package com.b.a.buffer;

import com.b.a.util.Logger;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类实现计时器（计算时间差值总和）
 */
class BufferTimer extends PlayerState {

    private static final int MILLIS_PER_SECOND = 1000;// 毫秒/秒
    private final int TICK_MS = 1000;//每秒执行一次
    /**
     * Static, so it spans all instances; a begin within TICK_MS of the previous one reuses the
     * last duration instead of adding a new one.
     */
    private static Date lastTick = null;// 最后一次上次
    private Timer timer = null;// 时间中介者
    private Date lastTime = null, now = null;// 最后一次时间
    private boolean loading = false;// 加载中

    public BufferTimer(PlaybackTracker tracker) {
        super(tracker);
    }

    @Override
    public void beginHandle(String playhead) {
        super.beginHandle(playhead);

        lastTime = new Date();//获得当前时间
        if (tracker.state != "initialized"
                && tracker.state != "preparing") {
            Logger.info("Buffer", "开始缓冲处理...");
            PlaybackStats session = tracker.getSession();
            if (lastTick == null || lastTime.getTime() - lastTick.getTime() > TICK_MS)
                session.addDuration(0);
        } else {
            Logger.info("Buffer", "将时间加入到loading中");
            loading = true;
        }
        lastTick = lastTime;
        timer = new Timer();// 实例化一个计时器类
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        };
        // Zero delay makes the first tick run at once, adding only the milliseconds since
        // lastTime.
        timer.schedule(timerTask, 0, TICK_MS);// 安排指定的任务在指定的时间开始进行重复的固定延迟执行。

    }

    private synchronized void tick() {
        now = new Date();
        double increment = now.getTime() - lastTime.getTime();
        lastTime = now;
        // 增量超过两个周期时重置为一个周期
        if (Math.abs(increment) > (2 * TICK_MS)) {
            Logger.info("Buffer", "buffer增量重置为" + TICK_MS);
            increment = TICK_MS;
        }
        if (loading) {
            PlaybackStats session = tracker.getSession();
            session.startOffset += (int) increment;
        } else {
            double increment_seconds = increment / (double) MILLIS_PER_SECOND;// 转为秒
            tracker.getSession().addToLastDuration(increment_seconds);
        }
    }

    @Override
    public void endHandle(String obj) {
        super.endHandle(obj);
        Logger.info("Buffer", "缓存结束");
        // Locks the same monitor as tick, so the timer thread cannot tick between the final tick
        // and the cancel.
        synchronized (this) {
            tick();//执行一次判断

            if (timer != null) {
                timer.cancel();// 计时结束
                timer = null;
            }
        }
    }
}
