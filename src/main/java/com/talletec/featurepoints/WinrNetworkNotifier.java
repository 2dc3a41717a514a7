package com.talletec.featurepoints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.talletec.featurepoints.ui.home.HomeActivity;

/**
 * This Receiver Listen Network Change and Notify FeaturePoints Class
 * to inform User. If the Network is Off it alert FeaturePoints class
 * to inform user.
 */
public class WinrNetworkNotifier extends BroadcastReceiver {
	/**
	 * The isNetwork represent the Status of network.
	 */
	private static boolean isNetwork;

	private Handler handle = new Handler();
	/**
	 * set Network of OFF/ON status
	 * @param con
	 */
	public WinrNetworkNotifier(HomeActivity con) {
		isNetwork = isNetwork(con);
	}

	@Override
	public void onReceive(final Context con, final Intent intent) {

		if (intent.getAction().equalsIgnoreCase(
				"com.dl.am.NetWorkConnector")) {

			isNetwork = isNetwork(con);
			if (isNetwork) {
				runCallBackServer(con);
			} else {
				((HomeActivity) con).enableReload();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						handle.post(new DialoguePopUp(con, "Network is unreachable!"));
					}
				});
				t.start();
			}
		}
	}

	/**
	 * run for Server call back purpose.
	 * @param con
	 */
	private void runCallBackServer(Context con) {
		if (con instanceof HomeActivity) {
			((HomeActivity) con).connecToServer();
		} else {
			throw new ClassCastException(
					"FreeAppWin or subclass of FreeAppWin can authenticate only!");
		}
	}

	/***
	 * 
	 * @return true if ON and false if OFF 
	 */
	protected static boolean isNetworkActive() {
		return isNetwork;
	}

	private boolean isNetwork(Context con) {
		boolean isNetwork = false;
		boolean wifi = false;
		boolean mNetwork = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				wifi = true;
				if (wifi) {
					isNetwork = true;
				}
			} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
				mNetwork = true;
				if (mNetwork) {
					isNetwork = true;
				}
			}
			if (wifi || mNetwork) {
				isNetwork = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNetwork;
	}
}
