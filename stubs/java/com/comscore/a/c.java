// Stand-in for com.comscore.a.c, the core of the comScore analytics SDK whose front (o, b) and
// task classes are in the tree while the core is not. Plain: it holds the fields those classes
// read and write and answers every call with nothing done and a default value. It sends no hits;
// nothing in the app configures the SDK.
package com.comscore.a;

import android.content.Context;

import com.comscore.applications.d;
import com.comscore.utils.q;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every method body here is empty. Queries answer null, false, 0 or a new empty HashMap on each
 * call, so labels put into one map never appear in the next. v() returns this same object. The
 * fields start at their defaults, with M at e.INACTIVE, and change only when classes in the
 * package assign them directly.
 */
public class c {

	/** The settings holder the tasks write to. */
	public static class Settings {
		public void a(int n) { }
		public void b(int n) { }
		public void c(int n) { }
		public void d(int n) { }
		public void e(int n) { }
		public void b(String value) { }
		public void i() { }
	}

	/** A scheduled job the tasks reschedule. */
	public static class Job {
		public void d() { }
	}

	final Settings a = new Settings();
	final AtomicInteger A = new AtomicInteger();
	final AtomicInteger B = new AtomicInteger();
	int R, S, W;
	long X, ag;
	e M = e.INACTIVE;
	a_2 z;
	final HashMap ad = new HashMap();
	boolean af, aj, w;
	String[] am;
	Job d_3;
	TimerTask j_3;
	Object k;

	public void a(Context context) { }
	public void a(String url, boolean now) { }
	public void a(d type, HashMap labels, boolean now) { }
	void a(d type, HashMap labels) { }
	public void a(String key, String value, boolean now) { }
	public void b(String key, String value) { }
	public void a(HashMap labels, boolean now) { }
	public void a(HashMap labels) { }
	public HashMap aj() { return new HashMap(); }
	public HashMap ak() { return new HashMap(); }
	public String d(String key) { return null; }
	public String e(String key) { return null; }
	public void b(String value, boolean now) { }
	public void c(String value, boolean now) { }
	public void d(String value, boolean now) { }
	public void b(String value) { }
	void c(String value) { }
	public String ae() { return null; }
	public String Z() { return null; }
	public String ab() { return null; }
	public String ag() { return null; }
	public String af() { return null; }
	public String al() { return null; }
	public String[] aw() { return null; }
	public void a(String[] values, boolean now) { }
	public void a(q value, boolean now) { }
	public void b(q value, boolean now) { }
	public q an() { return null; }
	public q am() { return null; }
	public void a(int n, boolean now) { }
	public void b(int n, boolean now) { }
	public void c(int n, boolean now) { }
	public void d(int n, boolean now) { }
	public void e(int n, boolean now) { }
	public void a(int interval, boolean sendIfSameLabels, boolean now) { }
	void f(int n, boolean flag) { }
	public void a(long duration, boolean now) { }
	public void a(boolean enabled, boolean now) { }
	public void b(boolean enabled, boolean now) { }
	public void c(boolean enabled, boolean now) { }
	public void q(boolean enabled) { }
	public void t(boolean enabled) { }
	public void u(boolean now) { }
	public void A() { }
	public void B() { }
	public void C() { }
	public void D() { }
	public void z() { }
	public boolean W() { return false; }
	public boolean ao() { return false; }
	public boolean aA() { return false; }
	public boolean ap() { return false; }
	public boolean Y() { return false; }
	boolean aF() { return false; }
	public long av() { return 0; }
	public long at() { return 0; }
	public long au() { return 0; }
	public long ah() { return 0; }
	public int as() { return 0; }
	public int ar() { return 0; }
	public int aq() { return 0; }
	public c v() { return this; }
	public void b() { }
	public void c() { }
	void p() { }
	void E() { }
	void F() { }
	void J() { }
	void K() { }
	public void az() { }
	public void ay() { }
	void a(a_2 state) { }
	void b(a_2 state) { }
	void a(a_2 from, a_2 to) { }
	void a(e type) { }
	void b(e type) { }
	void a(e from, e to) { }
	static void access$4100(c core, q value) { }
	static void access$4200(c core, String value) { }
	static void access$4300(c core, String key, String value) { }
	static void access$4400(c core, q value) { }
	static void access$4500(c core, String value) { }
	static void access$4600(c core, String value) { }
}
