package com.talletec.featurepoints;

import android.app.Application;

public class Utils extends Application{
	/**
	 * The Google Cloud Messaging sender id.
	 */
	public  static String GCMSenderId = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Lookup field for push notification system.
	 */
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";
	public static String sound = "";
	public static boolean notificationReceived = false;
}
