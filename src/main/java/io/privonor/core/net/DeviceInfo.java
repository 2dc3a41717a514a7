/*
 * Takes a snapshot of device and runtime facts once, in the constructor, from Build constants, the
 * Java runtime, file-system statistics and values the SDK configuration already holds. It then
 * turns that snapshot into a JSON object. Every field is final, so the snapshot never refreshes,
 * and a new instance is needed for current values. The JSON writes each field under a snake_case
 * key and leaves out any field that is null.
 */
package io.privonor.core.net;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import io.privonor.sdk.DeviceStorage;
import io.privonor.sdk.SdkConfig;
import io.privonor.sdk.TimeFormatter;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements JsonObjectConvertible {
    public final String name;
    public final String family;
    public final String model;
    public final String modelId;
    public final String arch;
    public final Double batteryLevel;
    public final String manufacturer;
    public final String screenResolution;
    public final Integer screenHeightPixels;
    public final Integer screenWidthPixels;
    public final Boolean online;
    public final Boolean charging;
    public final Boolean simulator;
    public final Long memorySize;
    public final Long freeMemory;
    public final Long usableMemory;
    public final Long storageSize;
    public final Long freeStorage;
    public final Long externalStorageSize;
    public final Long externalFreeStorage;
    public final String bootTime;
    public final String timezone;
    public final String language;
    public final Integer processorCount;
    public final String deviceType;

    /**
     * The context must be an SdkConfig, otherwise the cast below throws ClassCastException.
     * Battery level, charging state, screen size and device type all come from it.
     */
    public DeviceInfo(ClientContext clientContext) {
        this.name = Build.MODEL;
        this.family = Build.BRAND;
        // Model repeats Build.MODEL, and manufacturer below repeats Build.BRAND, so each pair
        // always carries the same value.
        this.model = this.name;
        this.modelId = Build.ID;
        this.arch = Build.CPU_ABI;
        SdkConfig sdk = (SdkConfig) clientContext;
        this.batteryLevel = sdk.batteryLevel;
        this.manufacturer = this.family;
        // Built from the configured screen size as width x height: x=1080 and y=2340 give
        // "1080x2340".
        this.screenResolution = sdk.screenSize.x + "x" + sdk.screenSize.y;
        this.screenHeightPixels = Integer.valueOf(sdk.screenSize.y);
        this.screenWidthPixels = Integer.valueOf(sdk.screenSize.x);
        // Always TRUE in this constructor.
        this.online = Boolean.TRUE;
        this.charging = sdk.charging;
        // The device counts as a simulator when the build fingerprint contains the substring
        // "generic".
        this.simulator = Boolean.valueOf(Build.FINGERPRINT.contains("generic"));
        // These three figures describe this process's Java heap, not device RAM: the current heap
        // size, the free space inside it, and the most the heap may grow to.
        this.memorySize = Long.valueOf(Runtime.getRuntime().totalMemory());
        this.freeMemory = Long.valueOf(Runtime.getRuntime().freeMemory());
        this.usableMemory = Long.valueOf(Runtime.getRuntime().maxMemory());
        File data = Environment.getDataDirectory();
        StatFs dataStat = new StatFs(data.getPath());
        long dataBlockSize = dataStat.getBlockSizeLong();
        // Total size of the data partition in bytes, found as block count times block size:
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        this.storageSize = Long.valueOf(dataStat.getBlockCountLong() * dataBlockSize);
        this.freeStorage = DeviceStorage.getFreeStorage();
        Long externalFree = null;
        Long externalSize = null;
        // External figures are gathered only when the storage state is "mounted"; otherwise both
        // stay null and are left out of the JSON. Each figure checks the state again and builds
        // its own StatFs.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File external = Environment.getExternalStorageDirectory();
            StatFs externalStat = new StatFs(external.getPath());
            long externalBlockSize = externalStat.getBlockSizeLong();
            externalSize = Long.valueOf(externalStat.getBlockCountLong() * externalBlockSize);
        }
        this.externalStorageSize = externalSize;
        if (Environment.getExternalStorageState().equals("mounted")) {
            File external = Environment.getExternalStorageDirectory();
            StatFs externalStat = new StatFs(external.getPath());
            long externalBlockSize = externalStat.getBlockSizeLong();
            // Counts the available blocks, the free ones apps may use, times the block size.
            externalFree = Long.valueOf(externalStat.getAvailableBlocksLong() * externalBlockSize);
        }
        this.externalFreeStorage = externalFree;
        // Wall-clock milliseconds at boot: the current time minus the time elapsed since boot,
        // deep sleep included. A current time of 10,000,000 and 4,000,000 elapsed give 6,000,000.
        long uptime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        this.bootTime = TimeFormatter.format(uptime);
        this.timezone = TimeZone.getDefault().getID();
        // The locale in string form, such as "en_US"; the timezone above is an ID such as "UTC".
        this.language = Locale.getDefault().toString();
        this.processorCount = Integer.valueOf(Runtime.getRuntime().availableProcessors());
        this.deviceType = sdk.deviceType;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // The name is put without a null check, and org.json drops a key whose value is null, so a
        // null name is simply absent.
        JSONObject deviceObject = new JSONObject().put("name", this.name);
        if (this.family != null) {
            deviceObject.put("family", this.family);
        }
        if (this.model != null) {
            deviceObject.put("model", this.model);
        }
        if (this.modelId != null) {
            deviceObject.put("model_id", this.modelId);
        }
        if (this.arch != null) {
            deviceObject.put("arch", this.arch);
        }
        if (this.batteryLevel != null) {
            deviceObject.put("battery_level", this.batteryLevel);
        }
        if (this.manufacturer != null) {
            deviceObject.put("manufacturer", this.manufacturer);
        }
        if (this.screenResolution != null) {
            deviceObject.put("screen_resolution", this.screenResolution);
        }
        if (this.screenHeightPixels != null) {
            deviceObject.put("screen_height_pixels", this.screenHeightPixels);
        }
        if (this.screenWidthPixels != null) {
            deviceObject.put("screen_width_pixels", this.screenWidthPixels);
        }
        if (this.online != null) {
            deviceObject.put("online", this.online);
        }
        if (this.charging != null) {
            deviceObject.put("charging", this.charging);
        }
        if (this.simulator != null) {
            deviceObject.put("simulator", this.simulator);
        }
        if (this.memorySize != null) {
            deviceObject.put("memory_size", this.memorySize);
        }
        if (this.freeMemory != null) {
            deviceObject.put("free_memory", this.freeMemory);
        }
        if (this.usableMemory != null) {
            deviceObject.put("usable_memory", this.usableMemory);
        }
        if (this.storageSize != null) {
            deviceObject.put("storage_size", this.storageSize);
        }
        if (this.freeStorage != null) {
            deviceObject.put("free_storage", this.freeStorage);
        }
        if (this.externalStorageSize != null) {
            deviceObject.put("external_storage_size", this.externalStorageSize);
        }
        if (this.externalFreeStorage != null) {
            deviceObject.put("external_free_storage", this.externalFreeStorage);
        }
        if (this.bootTime != null) {
            deviceObject.put("boot_time", this.bootTime);
        }
        if (this.timezone != null) {
            deviceObject.put("timezone", this.timezone);
        }
        if (this.language != null) {
            deviceObject.put("language", this.language);
        }
        if (this.processorCount != null) {
            deviceObject.put("processor_count", this.processorCount);
        }
        if (this.deviceType != null) {
            deviceObject.put("device_type", this.deviceType);
        }
        return deviceObject;
    }
}
