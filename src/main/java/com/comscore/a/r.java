package com.comscore.a;

class r implements Runnable {
    final c c_3;
    final String a;
    final String b;

    r(c core, String value, String value2) {
        this.c_3 = core;
        this.a = value;
        this.b = value2;
    }

    public void run() {
        c.access$4300(this.c_3, this.a, this.b);
    }
}
