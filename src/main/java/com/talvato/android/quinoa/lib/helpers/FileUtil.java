/*
 * Stateless file helpers passed around as an object, as to DirectoryLogZipper during the upload.
 * Failures come out as RuntimeException when zipping and as IOException when reading.
 */
package com.talvato.android.quinoa.lib.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

    /**
     * Compresses the file at sourcePath into a gzip file at zipPath.
     */
    public void zipIt(String sourcePath, String zipPath) {
        // Resources close in reverse order, so the GZIPOutputStream closes first and writes its
        // trailer; an existing file at zipPath is overwritten.
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * FileReader uses the platform's default charset; line ends are stripped, and an empty file
     * gives an empty list.
     */
    public List<String> readLinesFromFile(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * @return the files without the excluded one (which may be null)
     */
    public Collection<File> getFilesExcept(Collection<File> files, File excluded) {
        // Works on a copy, so the given collection is left unchanged; remove drops only the first
        // element equal to excluded.
        List<File> result = new ArrayList<>(files);
        if (excluded != null) {
            result.remove(excluded);
        }
        return result;
    }
}
