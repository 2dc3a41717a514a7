/*
 * Serializes a ConfigSettingsStatusResult to JSON and writes it as UTF-8 bytes. The write happens
 * under the ConfigProvider.INSTANCE monitor that ConfigFileReader also holds. Errors are logged
 * and not thrown, so the caller cannot tell whether the file was written.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.Gson;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class ConfigFileWriter {
    private static final Tracer TRACER = new Tracer("ConfigFileWriter");

    private final Gson gson = new Gson();

    void write(File file, ConfigSettingsStatusResult settings) {
        FileOutputStream outputStream = null;

        synchronized (ConfigProvider.INSTANCE) {
            try {
                TRACER.trace("Writing config file to " + file.getAbsolutePath());
                // The result of mkdirs is ignored. If the directory cannot be created, the
                // FileOutputStream constructor fails with FileNotFoundException, which is logged.
                file.getParentFile().mkdirs();
                // Opening the stream truncates any existing file, so the new JSON replaces the old
                // content.
                outputStream = new FileOutputStream(file);
                outputStream.write(gson.toJson(settings).getBytes("UTF-8"));
            } catch (final FileNotFoundException ex) {
                TRACER.traceError(ex);
            } catch (final UnsupportedEncodingException ex) {
                TRACER.traceError(ex);
            } catch (final IOException ex) {
                TRACER.traceError(ex);
            } finally {
                // The stream is closed even after a failed write, and a failure to close is only
                // logged.
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (final IOException ex) {
                        TRACER.traceError(ex);
                    }
                }
            }
        }
    }
}
