/*
 * Handles a broadcast that carries a "referrer" extra. It stores that extra in the default shared
 * preferences and passes campaign or referrer data to the EasyTracker analytics tracker. When
 * utm_source is fpreferral, it also saves utm_content as referralCode. Last, it hands the same
 * intent to com.ralbetia.RalbetiaInstallReceiver.
 */
package com.talletec.featurepoints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class FeaturePointsReceiver extends BroadcastReceiver{

	public String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Campaign tracking for Google Analytics.
		referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("referrer", referrer);
			ed.commit();
			Uri uri = intent.getData();
			// Campaign parameters come from the intent's data URI when there is one, and otherwise
			// from the referrer string. In both branches utm_source takes priority: the whole
			// encoded query goes to setCampaign, and the bare referrer is used only when
			// utm_source is missing.
			if(uri != null){
				String utm_source = uri.getQueryParameter("utm_source");
				String utm_content = uri.getQueryParameter("utm_content");
				EasyTracker easyTracker = EasyTracker.getInstance();
				easyTracker.setContext(context);
				if(utm_source != null){
					EasyTracker.getTracker().setCampaign(uri.getEncodedQuery());
				}
				else if(referrer != null){
					EasyTracker.getTracker().setReferrer(referrer);
				}
				if (utm_source != null &&
						utm_source.equalsIgnoreCase("fpreferral") &&
						utm_content != null) {
					ed.putString("referralCode", utm_content);
					ed.commit();
				}
			}else{
				// Putting a base URL and "?" in front of the referrer lets Uri parse it as a
				// query, so "utm_source=fpreferral&utm_content=ABC" stores referralCode "ABC";
				// utm_source is matched without regard to case.
				Uri newUri = Uri.parse("http://www.featurepoints.com/?"+referrer);
				String para1 = newUri.getQueryParameter("para1");
				String utm_source = newUri.getQueryParameter("utm_source");
				String utm_content = newUri.getQueryParameter("utm_content");
				EasyTracker easyTracker = EasyTracker.getInstance();
				easyTracker.setContext(context);
				if(utm_source != null){
					EasyTracker.getTracker().setCampaign(newUri.getEncodedQuery());
				}
				else if(referrer != null){
					EasyTracker.getTracker().setReferrer(referrer);
				}
				if (utm_source != null &&
						utm_source.equalsIgnoreCase("fpreferral") &&
						utm_content != null) {
					ed.putString("referralCode", utm_content);
					ed.commit();
				}
			}
		}
		Log.w("REFERRER", "Referer is: " + referrer);
		final String RALBETIA_REF = "com.ralbetia.RalbetiaInstallReceiver";
		// Runs even when the intent has no extras. Reflection errors are only printed, so the
		// tracking done above is not undone if that receiver cannot be created.
		try {
			((BroadcastReceiver) Class.forName(RALBETIA_REF).newInstance()).onReceive(context, intent);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
