/*
 * The first flag is never reset, so each line needs a new CsvWriter; numbers are written in their
 * String.valueOf form, for example 1.5f as 1.5.
 */
package com.talvato.android.quinoa.lib.helpers;

import java.io.Writer;
import java.io.IOException;

/**
 * Writes values as one comma-separated line.
 */
public class CsvWriter {
    private final Writer out;
    private boolean first = true;

    public CsvWriter(Writer out) {
        this.out = out;
    }

    public void write(float value) {
        write(String.valueOf(value));
    }

    public void write(long value) {
        write(String.valueOf(value));
    }

    public void write(String value) {
        try {
            if (!first) {
                out.write(',');
            }
            first = false;
            // A null still takes its slot, which gives an empty field. A value holding a comma or
            // a quote is quoted, with inner quotes doubled: a"b becomes "a""b".
            if (value != null) {
                out.write(value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the write methods need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
