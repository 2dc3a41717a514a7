package com.talvato.android.quinoa.lib.components.wifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.EventComponentStatuses;
import com.talvato.android.quinoa.lib.components.EventTypes;
import com.talvato.android.quinoa.lib.components.IControlComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.IControlTriggerableComponentSourceEventProducers;
import com.talvato.android.quinoa.lib.components.IRecordEventData;
import com.talvato.android.quinoa.lib.components.SensorComponentTypes;
import com.talvato.android.quinoa.lib.events.GenericEventData;
import com.talvato.android.quinoa.lib.events.IHaveEventData;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;
import com.talvato.android.quinoa.lib.visit.VisitDetectorConfigurator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiEventProducer extends BroadcastReceiver implements
        IControlComponentSourceEventProducers,
        IControlTriggerableComponentSourceEventProducers {

    private static final Tracer TRACER = new Tracer(WifiEventProducer.class.getSimpleName());
    /**
     * Values written under the "source" key of skip events, telling whether the skip happened
     * while receiving results or while triggering a scan.
     */
    private static final String SOURCE_RECEIVE_SCAN_RESULTS = "receive_scan_results";
    private static final String SOURCE_TRIGGER_SCAN = "trigger_scan";
    private static final String REASON_LOCATION_DISABLED = "location_disabled";
    private static final String REASON_WIFI_DISABLED = "wifi_disabled";
    /**
     * Bucket count for WifiManager.calculateSignalLevel, which maps each RSSI to 0..99, so stored
     * signal levels fall in that range.
     */
    private static final int NUM_WIFI_LEVELS = 100;

    /**
     * An ArrayList, so adding the same callback twice gets it notified twice, and removeCallback
     * drops only one occurrence.
     */
    private final List<IRecordEventData> callbacks;
    private QuinoaContext quinoaContext;
    private AppContext appContext;
    private DeviceServices deviceServices;
    private VisitDetectorConfigurator visitDetectorConfigurator;

    /**
     * Guards start and stop so the receiver is registered at most once and unregistered only while
     * registered.
     */
    private boolean isStarted;

    public WifiEventProducer(QuinoaContext quinoaContext, AppContext appContext, DeviceServices deviceServices,
                             VisitDetectorConfigurator visitDetectorConfigurator) {
        this.callbacks = new ArrayList<>();
        this.quinoaContext = quinoaContext;
        this.appContext = appContext;
        this.deviceServices = deviceServices;
        this.visitDetectorConfigurator = visitDetectorConfigurator;
    }

    @Override
    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as from the Wi-Fi manager, is traced and swallowed so the broadcast
        // never fails.
        try {
            // Only location services are checked here, not Wi-Fi state. Scan results are read from
            // the stored quinoaContext, not the broadcast's context.
            if (deviceServices.isLocationServicesEnabled()) {
                TRACER.trace("Received a wifi scan result: process");
                List<ScanResult> scanResults = quinoaContext.getWifiManager().getScanResults();
                // A null result list emits nothing at all, not even a skip event.
                if (scanResults != null) {
                    processWifiScanResults(scanResults);
                }
            } else {
                TRACER.trace("Received a wifi scan result: skip");
                recordSkipCollectionEvent(REASON_LOCATION_DISABLED, SOURCE_RECEIVE_SCAN_RESULTS);
            }
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public AppContext getAppContext() {
        return appContext;
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        // Registers through the quinoaContext given here, not the one held in the field.
        if (isStarted) {
            return;
        }
        isStarted = true;
        TRACER.trace("Starting wifi scanning.");

        quinoaContext.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (!isStarted) {
            return;
        }
        TRACER.trace("Stopping wifi scanning.");

        // isStarted is cleared only after unregistering succeeds, so if unregisterReceiver throws,
        // the producer still reports STARTED.
        quinoaContext.unregisterReceiver(this);
        isStarted = false;
    }

    @Override
    public EventComponentStatuses getStatus() {
        return isStarted ? EventComponentStatuses.STARTED : EventComponentStatuses.STOPPED;
    }

    @Override
    public SensorComponentTypes getType() {
        return SensorComponentTypes.WIFI;
    }

    @Override
    public void addCallback(IRecordEventData callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(IRecordEventData callback) {
        callbacks.remove(callback);
    }
    
    @Override
    @RequiresPermission(Manifest.permission.CHANGE_WIFI_STATE)
    public void trigger(QuinoaContext quinoaContext) {
        WifiManager wifiManager = quinoaContext.getWifiManager();
        // Wi-Fi is checked before location, so with both off the skip reason is wifi_disabled.
        // Results of a started scan reach callbacks only through onReceive, so only while started.
        if (wifiManager.isWifiEnabled()) {
            if (deviceServices.isLocationServicesEnabled()) {
                TRACER.trace("Triggering a wifi scan.");
                // The boolean returned by startScan is ignored, so a refused scan produces no
                // event.
                wifiManager.startScan();
            } else {
                TRACER.trace("Skipping triggering a wifi scan as location is disabled");
                recordSkipCollectionEvent(REASON_LOCATION_DISABLED, SOURCE_TRIGGER_SCAN);
            }
        } else {
            TRACER.trace("Skipping triggering a wifi scan as wifi is disabled");
            recordSkipCollectionEvent(REASON_WIFI_DISABLED, SOURCE_TRIGGER_SCAN);
        }
    }

    /**
     * Builds one detail per scan result and tracks the strongest. The comparison is strict and
     * starts at -1, so the first result always seeds it and ties keep the earlier one. Levels 40,
     * 72, 72 pick the first 72. An empty list yields a null strongest and a count of 0.
     */
    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    private void processWifiScanResults(List<ScanResult> scanResults) {
        List<WifiResultEventDetail> resultDetails = new ArrayList<>(scanResults.size());
        int strongestWifiResultSignal = -1;
        WifiResultEventDetail strongestWifiResultDetails = null;
        for (ScanResult result : scanResults) {
            int wifiResultSignal = WifiManager.calculateSignalLevel(result.level, NUM_WIFI_LEVELS);
            WifiResultEventDetail resultDetail = new WifiResultEventDetail(
                    attemptToObfuscate(result.BSSID), attemptToObfuscate(result.SSID), result.capabilities, result.frequency, wifiResultSignal
            );
            if (wifiResultSignal > strongestWifiResultSignal) {
                strongestWifiResultDetails = resultDetail;
                strongestWifiResultSignal = wifiResultSignal;
            }
            resultDetails.add(resultDetail);
        }
        // Passes the field quinoaContext, which createWifiEventItem uses for both the connection
        // check and the Wi-Fi manager.
        WifiEventData wifiEventData = createWifiEventItem(resultDetails, quinoaContext, strongestWifiResultDetails);

        notifyCallbacks(wifiEventData);
    }

    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    private WifiEventData createWifiEventItem(List<WifiResultEventDetail> resultDetails, QuinoaContext quinoaContext,
                                              WifiResultEventDetail strongestWifiResult) {
        // Builds a fresh DeviceServices for the connection check rather than using the injected
        // deviceServices field.
        boolean isConnectedToWifi = new DeviceServices(quinoaContext).isWifiConnected();
        String connectedSsid = getConnectedSsid(isConnectedToWifi, quinoaContext.getWifiManager());

        return new WifiEventData(
                new Date(), isConnectedToWifi, resultDetails, strongestWifiResult, resultDetails.size(), attemptToObfuscate(connectedSsid)
        );
    }

    /**
     * Returns "" unless connected with a non-null connection info and a non-empty SSID. Otherwise
     * it returns the SSID with every double quote removed, so "\"Home\"" becomes Home.
     */
    @RequiresPermission(Manifest.permission.ACCESS_WIFI_STATE)
    @SuppressWarnings("ConstantConditions")
    private String getConnectedSsid(boolean isConnectedToWifi, WifiManager wifiManager) {
        String ssid = "";
        if (isConnectedToWifi && wifiManager.getConnectionInfo() != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (!TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID().replace("\"", "");
            }
        }
        return ssid;
    }

    /**
     * Builds a GenericEventData whose details map has exactly two keys, reason and source, and
     * sends it to the same callbacks as scan data.
     */
    private void recordSkipCollectionEvent(String reason, String source) {
        Map<String, String> details = new HashMap<>();
        details.put("reason", reason);
        details.put("source", source);
        notifyCallbacks(new GenericEventData(new Date(), EventTypes.SKIP_WIFI_COLLECTION, details));
    }

    /**
     * Callbacks run synchronously on the calling thread, in the order they were added, with this
     * producer passed as the source.
     */
    private void notifyCallbacks(IHaveEventData eventData) {
        for (IRecordEventData callback : callbacks) {
            callback.onEventOccured(this, eventData);
        }
    }

    private String attemptToObfuscate(String field) {
        if (visitDetectorConfigurator.isLastVisitObfuscated()) {
            return PrivacyUtil.obfuscateWifiSsid(field);
        }
        return field;
    }

    @Override
    public String toString() {
        // Includes the superclass toString after the field list.
        return "WifiEventProducer{" +
                "callbacks=" + callbacks +
                ", quinoaContext=" + quinoaContext +
                ", appContext=" + appContext +
                ", deviceServices=" + deviceServices +
                ", visitDetectorConfigurator=" + visitDetectorConfigurator +
                ", isStarted=" + isStarted +
                "} " + super.toString();
    }

    @Override
    public String getName() {
        return "Wifi";
    }
}
