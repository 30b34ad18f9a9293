package com.comscore.a;

import android.content.Context;

import java.util.HashMap;

/**
 * A static facade over one c instance, created when the class loads. The static methods forward,
 * either directly or through a(int, boolean), to that shared core, and most setters append true as
 * a trailing flag. The hit methods pick a hit type: j sends START, k and b(HashMap) send VIEW, l
 * and c(HashMap) send HIDDEN, and d(HashMap) sends AGGREGATE. G hands out the core itself, so
 * other classes change the same state.
 */
public class o {
    private static c a = null;

    static {
        // The single core is built here, before any static method can run, so a is never null when
        // read.
        a = new c();
    }

    public static long E() {
        return a.av();
    }

    public static int A() {
        return a.as();
    }

    /**
     * The events map is passed as given with the VIEW type. k() sends the same type with a fresh
     * empty map.
     */
    public static void b(HashMap events) {
        a.a(com.comscore.applications.d.VIEW, events, true);
    }

    public static void d() {
        a.C();
    }

    public static void d(boolean enabled) {
        a.c(enabled, true);
    }

    public static void e(String c2) {
        a.b(c2, true);
    }

    public static void a(com.comscore.utils.q value) {
        a.b(value, true);
    }

    public static boolean H() {
        return a.W();
    }

    public static void j() {
        a.a(com.comscore.applications.d.START, new HashMap(), true);
    }

    public static void b(String key, String value) {
        a.a(key, value, true);
    }

    public static void a() {
        a.z();
    }

    /**
     * f passes true as the second argument. e(HashMap) below calls the one-argument a(events)
     * instead.
     */
    public static void f(HashMap events) {
        a.a(events, true);
    }

    public static void e(HashMap events) {
        a.a(events);
    }

    public static String[] I() {
        return a.aw();
    }

    public static void a(Context context) {
        a.a(context);
    }

    public static String t() {
        return a.ae();
    }

    public static void c() {
        a.B();
    }

    public static String m() {
        return a.Z();
    }

    public static void b(boolean enable) {
        a.b(enable, true);
    }

    public static long C() {
        return a.at();
    }

    public static void c(int timeout) {
        a.b(timeout, true);
    }

    /**
     * This calls the core's one-argument b(String), without the trailing true that the other
     * string setters pass.
     */
    public static void b(String value) {
        a.b(value);
    }

    public static void d(String value) {
        a.c(value, true);
    }

    public static void e(int n) {
        a.d(n, true);
    }

    public static void c(boolean enabled) {
        a.q(enabled);
    }

    public static void d(int interval) {
        a.c(interval, true);
    }

    public static boolean J() {
        return a.ao();
    }

    public static void b(int n) {
        a.a(n, true);
    }

    public static String f(String value) {
        return a.e(value);
    }

    public static HashMap w() {
        return a.aj();
    }

    public static long D() {
        return a.au();
    }

    /**
     * This is the only instance method, so it needs an o object, yet it reads the same static
     * core.
     */
    public boolean i() {
        return a.aA();
    }

    public static void b(com.comscore.utils.q value) {
        a.a(value, true);
    }

    public static void e() {
        a.D();
    }

    public static boolean F() {
        return a.ap();
    }

    public static com.comscore.utils.q r() {
        return a.an();
    }

    public static com.comscore.utils.q s() {
        return a.am();
    }

    public static String K() {
        return a.ag();
    }

    public static void k() {
        a.a(com.comscore.applications.d.VIEW, new HashMap(), true);
    }

    public static int z() {
        return a.ar();
    }

    public static void c(String pub) {
        a.d(pub, true);
    }

    public static void d(HashMap events) {
        a.a(com.comscore.applications.d.AGGREGATE, events, true);
    }

    /**
     * Goes through a(int, boolean), so the core receives a(60, true, true): an interval of 60 with
     * sendIfSameLabels set.
     */
    public static void g() {
        a(60, true);
    }

    public static void a(long duration) {
        a.a(duration, true);
    }

    public static String g(String str) {
        return a.d(str);
    }

    public static void b() {
        a.A();
    }

    public static void l() {
        a.a(com.comscore.applications.d.HIDDEN, new HashMap(), true);
    }

    public static int y() {
        return a.aq();
    }

    public static HashMap v() {
        return a.ak();
    }

    public static void u() {
        a.u(true);
    }

    /**
     * Defaults sendIfSameLabels to true. For example, a(30) reaches the core as a(30, true, true).
     */
    public static void a(int interval) {
        a(interval, true);
    }

    public static void a(int interval, boolean sendIfSameLabels) {
        a.a(interval, sendIfSameLabels, true);
    }

    public static void a(String value) {
        a.a(value, true);
    }

    /**
     * Unlike b(String, String), which calls a.a(key, value, true), this routes to the core's
     * two-argument b(key, value).
     */
    public static void a(String key, String value) {
        a.b(key, value);
    }

    public static void a(boolean enabled) {
        a.a(enabled, true);
    }

    public static void a(String[] values) {
        a.a(values, true);
    }

    public static String q() {
        return a.ab();
    }

    public static void h() {
        a.az();
    }

    public static void e(boolean enabled) {
        a.t(enabled);
    }

    public static long p() {
        return a.ah();
    }

    public static String o() {
        return a.af();
    }

    public static String n() {
        return a.al();
    }

    public static boolean x() {
        return a.Y();
    }

    public static void c(HashMap events) {
        a.a(com.comscore.applications.d.HIDDEN, events, true);
    }

    /**
     * Reaches the object returned by the core's v() and calls b() on it, rather than calling a
     * core method directly.
     */
    public static void B() {
        a.v().b();
    }

    public static void f(int interval) {
        a.e(interval, true);
    }

    /**
     * Returns the shared instance itself. The b class uses it to configure and start the same core
     * that these static methods drive.
     */
    public static c G() {
        return a;
    }

    public static void f() {
        a.ay();
    }
}
