/*
 * Builds a DialogLoading and swaps its default text only for a non-empty message, so a null or ""
 * message keeps the resource default.
 */
package com.mirevio.pad.net.view;

import android.content.Context;

public class LoaderFactory {

    public static DialogLoading getDefaultDialogLoading(Context context) {
        return getDefaultDialogLoading(context, null);
    }

    public static DialogLoading getDefaultDialogLoading(Context context, String msg) {
        DialogLoading loading = new DialogLoading(context);
        if (msg != null && msg.length() > 0) {
            loading.setMessage(msg);
        }
        return loading;
    }
}
