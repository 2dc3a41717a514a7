/*
 * Shared constants: user-facing error and status messages, a log tag, table names for settings and
 * contest-pass storage, the library name, and an Action enum whose only value is auth.
 */
package com.talletec.featurepoints;

public class Constants {
	
	public static final String TAGS = "am";

	
	public final static String ErrorNetWorkConnectivity = "Internet Disconnect,\nCan`t load the ContestPass";
	
	public final static String IllegaleServerResponse ="Server response is not valid.";
	
	public final static String loading = "Error connecting to server.";
	
	public final static String Conntectinge = "Connecting to server...";
	
	public final static String ServerUnreachable = "FeaturePoints is Unreachable!";
	
	public final static String NetworkUnreachable = "Network is Unreachable!";
	
	public final static String NetworkConnectionAbort = "Network Connection was aborted";

	/**
	 * Declared protected, so outside this package only subclasses of Constants can read it.
	 */
	protected static final String tableName = "settings";

	public static final String contestPassTable = "__CP_Tbl";

	public final static String libraryName = "FeaturePoints";

	public enum Action {
		auth
	};

}
