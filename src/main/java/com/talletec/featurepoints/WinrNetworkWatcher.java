package com.talletec.featurepoints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for network activity changes and rebroadcasts them
 * so that FeaturePoints gets informed.
 */
public class WinrNetworkWatcher extends BroadcastReceiver {
	private final String tag = "com.dl.am.NetWorkConnector";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent();
		i.setAction(tag);
		context.sendBroadcast(i);
	}

}
