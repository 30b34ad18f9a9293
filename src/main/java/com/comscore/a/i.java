/*
 * A timer task that applies a pending change of view state (a to b) and of session type (c to d)
 * to the core. It holds the core's monitor while it cancels any pending j_3 task, then replaces
 * each value that actually changed. For each changed pair it calls a() on the current value, b()
 * on the new one, J() or K(), and finally stores the new value.
 */
package com.comscore.a;

import java.util.TimerTask;

class i extends TimerTask {
    final c e;
    final e d;
    final a_2 b;
    final e c;
    final a_2 a;

    i(c core, a_2 viewState, a_2 viewState2, e sessionType, e sessionType2) {
        this.e = core;
        this.a = viewState;
        this.b = viewState2;
        this.c = sessionType;
        this.d = sessionType2;
    }

    public void run() {
        boolean callType = false;
        boolean callViewState = false;
        // Locking on the core keeps these updates from interleaving with other code synchronized
        // on the same core.
        synchronized (this.e) {
            if (this.e.j_3 != null) {
                this.e.j_3.cancel();
                this.e.k = null;
                this.e.j_3 = null;
            }
            if (this.a != this.b) {
                callViewState = true;
                // The argument is the core's current z, read before it is overwritten with b.
                this.e.a(this.e.z);
                this.e.b(this.b);
                this.e.J();
                this.e.z = this.b;
            }
            if (this.c != this.d) {
                callType = true;
                this.e.a(this.e.M);
                this.e.b(this.d);
                this.e.K();
                this.e.M = this.d;
            }
            // The transition callbacks run only after both z and M are replaced, so each callback
            // sees the final state of both fields.
            if (callViewState) {
                this.e.a(this.a, this.e.z);
            }
            if (callType) {
                this.e.a(this.c, this.e.M);
            }
        }
    }
}
