package com.fbi.dbversioning;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class DatabaseUtil {

    /** Copies a file over another, as a database backup over the original. */
    public static void copyFiles(String from, String to) throws IOException {
        // An existing target is overwritten. A missing source throws instead of copying.
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }
}
