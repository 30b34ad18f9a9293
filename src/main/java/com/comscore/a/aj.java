/*
 * A timer task that calls the core's ay() each time its timer fires.
 */
package com.comscore.a;

import java.util.TimerTask;

class aj extends TimerTask {
    final c a;

    aj(c core) {
        this.a = core;
    }

    public void run() {
        this.a.ay();
    }
}
