/*
 * Holds process-wide buffering and reporting settings in static fields with accessors, so every
 * reader sees the latest setter call. Reporting rates come from the ReportIntervals table by video
 * duration, hosts fall back to built-in defaults, and the sampling decision compares a hash of an
 * id against bufferRatio.
 */
package com.b.a.config;

import com.b.a.util.IdGenerator;

public class BufferConfig {

    private final static int MILLIS_PER_SECOND = 1000;// 毫秒/秒
    //#region Fields
    public static String VERSION = "2.0.1.0";

    private static String sdkVersion = "2.0.0.0";
    /**
     * Fraction sampled by shouldSample; setBufferRatio keeps it within 0 to 1.
     */
    private static double bufferRatio = 1;
    /**
     * Counters whose total rounds to 0 but exceeds this value still count as 1 in ProgressCounter.
     */
    private static double stallThreshold = 0.2;
    private static double bounceThreshold = 0.2;
    /**
     * Compared against the buffered total by BufferDecider; no setter changes it.
     */
    private static int bufferLimit = 60;

    private static String[] defaultHosts = new String[]{
            "http://recv-a.example/collect.gif",
            "http://recv-b.example/collect.gif"
    };
    /**
     * Null until setHosts is called; getHosts then answers with defaultHosts.
     */
    private static String[] hosts = null;
    private static int currentInterval = 30;
    private static int sampleInterval = 30;
    private static int minIntervalSeconds = 5;// 默认上报时间间隔
    private static ReportIntervals reportIntervals = new ReportIntervals();// 上报时间周期集合

    //#endregion Fields

    //#region Methods

    /**
     * 当前间隔时间
     */
    public static int getCurrentInterval() {
        return currentInterval;
    }

    public static void setCurrentInterval(int interval) {
        currentInterval = interval;
    }

    /**
     * 采样间隔时间
     */
    public static int getSampleInterval() {
        return sampleInterval;
    }

    public static void setSampleInterval(int interval) {
        sampleInterval = interval;
    }

    /**
     * SDK版本号
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static void setHosts(String[] value) {
        hosts = value;
    }

    public static String[] getHosts() {
        return hosts == null ? defaultHosts : hosts;
    }

    public static ReportIntervals getReportIntervals() {
        return reportIntervals;
    }

    /**
     * 900秒时长对应的上报周期
     */
    public static double getDefaultRate() {
        // With the default table, 900 is itself a key, so this gives 60.
        return getRateForDuration(900);
    }

    /**
     * 按时长获取上报周期
     *
     * @param durationSeconds 时长（秒）
     */
    public static double getRateForDuration(int durationSeconds) {
        return reportIntervals.getIntervalFor(durationSeconds);
    }

    public static double getMaxRateFactor() {
        return 5.0;
    }

    public static double getBounceThreshold() {
        return bounceThreshold;
    }

    /**
     * 设置弹跳阈值
     *
     * @param value 必须between 0 and 1
     * @throws Exception 如果值没在0-1之间就报错
     */
    public static void setBounceThreshold(double value) throws Exception {
        // Unlike setBufferRatio, an out-of-range value throws and leaves the old threshold in
        // place.
        if (value < 0 || value > 1)
            throw new Exception("BounceThreshold must be between 0 and 1.");
        else
            bounceThreshold = value;
    }

    /**
     * 缓存界限（限制）
     */
    public static int getBufferLimit() {
        return bufferLimit;
    }

    /**
     * 获得停止阀值
     */
    public static double getStallThreshold() {
        return stallThreshold;
    }

    /**
     * 获取最小间隔时间
     */
    public static int getMinIntervalSeconds() {
        return minIntervalSeconds;
    }

    /**
     * 获取缓冲率
     */
    public static double getBufferRatio() {
        return bufferRatio;
    }

    /**
     * 设置缓存率，默认情况来说0-1之间有效
     *
     * @param value 缓存率
     */
    public static void setBufferRatio(double value) {
        // Out-of-range values are ignored without an error, keeping the previous ratio.
        if (value >= 0 && value <= 1)
            bufferRatio = value;
    }

    /**
     * 检查是否在采样区间
     *
     * @param guids 标识
     */
    public static Boolean shouldSample(String guids) {
        // Example: with a ratio of 0.25 the bound is 250, so a remainder of 249 samples and 250
        // does not.
        return (IdGenerator.hash(guids) % 1000) < 1000 * bufferRatio ? true : false;
    }
    //#endregion Methods
}
