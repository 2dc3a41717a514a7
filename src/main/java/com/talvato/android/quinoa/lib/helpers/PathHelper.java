package com.talvato.android.quinoa.lib.helpers;

public final class PathHelper {
    private PathHelper() {
    }

    /**
     * @return the text after the file name's last dot, or "" when it has none
     */
    public static String getFileExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }
}
