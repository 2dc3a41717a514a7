/*
 * Reads a saved ConfigSettingsStatusResult from a JSON file. loadJsonString joins the file's lines
 * while holding the ConfigProvider.INSTANCE monitor, the same lock ConfigFileWriter takes, so a
 * read never overlaps a write. loadFromJson then decodes that text with Gson and returns null for
 * empty or undecodable content.
 */
package com.talvato.android.quinoa.lib.configuration;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class ConfigFileReader {

    private static final Tracer TRACER = new Tracer("ConfigFileReader");

    @Nullable
    public ConfigSettingsStatusResult loadFromJson(File file) {
        try {
            String json = loadJsonString(file);
            // A missing file also ends here, because loadJsonString returns an empty string for
            // it.
            if (json.isEmpty()) {
                return null;
            }

             return new Gson().fromJson(json, ConfigSettingsStatusResult.class);
        } catch (Exception e) {
            TRACER.traceWarning("Failed to load config", e);
        } catch (AssertionError e) {
            Exception ex = new Exception("Trapped thrown Error", e);
            // Evaluate if the cause of the error was from Gson
            if (e.getCause() instanceof NoSuchMethodException) {
                TRACER.traceWarning("Failed to load config", ex);
            } else {
                throw e;
            }
        }
        return null;
    }

    public String loadJsonString(File file) {
        Scanner inFile = null;

        String jsonData = "";

        synchronized (ConfigProvider.INSTANCE) {
            try {
                TRACER.trace("Reading config from file " + file.getAbsolutePath());
                inFile = new Scanner(file);

                while (inFile.hasNext()) {
                    final String line = inFile.nextLine();
                    // nextLine strips line endings, so lines are joined with no separator. For
                    // example, "{\"a\":" and "1}" become "{\"a\":1}", which is still valid JSON.
                    jsonData += line;
                }
                return jsonData;

            } catch (final FileNotFoundException ex) {
                // A missing file yields the data read so far
            } finally {
                if (inFile != null) {
                    inFile.close();
                }
            }
        }
        return jsonData;
    }
}
