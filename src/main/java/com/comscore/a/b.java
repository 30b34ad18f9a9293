/*
 * A lazily created singleton that starts the shared core. The a(Context, String, String) method
 * binds the context, stores the c2 value and publisher, chooses the secure or plain collection
 * URL, and then sends a START hit. The hit map carries the c2 value and the name "start".
 */
package com.comscore.a;

import android.content.Context;

import java.util.HashMap;

public class b {
    private static b a = null;
    private static Object c = new Object();
    private String b;

    private b() {
    }

    public static b a() {
        // Double-checked creation under the lock object c, so concurrent first calls build only
        // one instance.
        if (a == null) {
            synchronized (c) {
                if (a == null) {
                    a = new b();
                }
            }
        }
        return a;
    }

    public void a(Context context, String c2, String pub) {
        String url;
        c core = o.G();
        core.a(context);
        // A null or empty c2 keeps the value stored by an earlier call, which may still be null on
        // the first call.
        if (c2 != null && c2.length() > 0) {
            this.b = c2;
        }
        if (pub != null && pub.length() > 0) {
            core.b(pub, true);
        }
        HashMap<String, String> hitMap = new HashMap();
        hitMap.put("c2", this.b);
        hitMap.put("name", "start");
        // The core's ap() result selects the https endpoint when true and the plain http endpoint
        // otherwise.
        if (core.ap()) {
            url = "https://sb.scorecardresearch.com/p2?";
        } else {
            url = "http://b.scorecardresearch.com/p2?";
        }
        core.a(url, false);
        core.a(com.comscore.applications.d.START, hitMap, true);
    }
}
