// Stand-in for Play services' ProcessUtils: the process name, read from /proc/self/cmdline.
package com.google.android.gms.common.util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ProcessUtils {
    public static String getMyProcessName() {
        try {
            String s = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")), "UTF-8");
            int end = s.indexOf(0);
            return (end < 0 ? s : s.substring(0, end)).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
