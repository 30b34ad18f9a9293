package com.mirevio.pad.provider;

import android.net.Uri;

/**
 * Addresses of PlayHistoryProvider. A row id appended to contentUri gives the row address
 * "histories/#" that the provider matches.
 */
public class PlayHistoryContract {

	public static final Uri contentUri = Uri.parse("content://com.mirevio.pad.provider.PlayHistory/histories");
}
