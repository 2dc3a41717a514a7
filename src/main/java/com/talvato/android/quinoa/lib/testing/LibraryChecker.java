/*
 * Reports whether optional libraries are present at run time: Gson, Okio, OkHttp, and the Play
 * services location and GCM modules. Each method touches a class literal from that library. When
 * the class cannot be resolved, the NoClassDefFoundError is caught and the method returns false.
 * Only that error is caught, so any other failure reaches the caller.
 */
package com.talvato.android.quinoa.lib.testing;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import okio.Okio;

/**
 * This class holds methods for library existence checking.
 *
 */
public class LibraryChecker {

    public boolean gsonExists() {
        boolean gsonExists;
        try {
            // getName() only forces the class to resolve, and its result is discarded.
            Gson.class.getName();
            gsonExists = true;
        } catch (NoClassDefFoundError e) {
            gsonExists = false;
        }
        return gsonExists;
    }

    public boolean okioExists() {
        boolean exists;
        try {
            Okio.class.getName();
            exists = true;
        } catch (NoClassDefFoundError e) {
            exists = false;
        }
        return exists;
    }

    public boolean okHttpExists() {
        boolean okHttpExists;
        try {
            OkHttpClient.class.getName();
            okHttpExists = true;
        } catch (NoClassDefFoundError e) {
            okHttpExists = false;
        }
        return okHttpExists;
    }

    public boolean gpsLocationModuleExists() {
        boolean gpsLocationModuleExists;
        try {
            LocationServices.class.getName();
            gpsLocationModuleExists = true;
        } catch (NoClassDefFoundError e) {
            gpsLocationModuleExists = false;
        }
        return gpsLocationModuleExists;
    }

    public boolean gpsGcmModuleExists() {
        boolean gpsGcmModuleExists;
        try {
            GcmNetworkManager.class.getName();
            gpsGcmModuleExists = true;
        } catch (NoClassDefFoundError e) {
            gpsGcmModuleExists = false;
        }
        return gpsGcmModuleExists;
    }
}
