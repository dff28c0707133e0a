package app.nativeloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibLoader implements LibraryInstaller {
    private static final String LIB_DIR = "lib";

    public static final class ApkLibEntry {
        public final ZipFile zipFile;
        public final ZipEntry entry;

        public ApkLibEntry(ZipFile zipFile, ZipEntry zipEntry) {
            this.zipFile = zipFile;
            this.entry = zipEntry;
        }
    }

    /**
     * Accepts null, and ignores an IOException thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the first match across APKs, or null; the returned ZipFile stays open and the caller
     * owns it.
     */
    public static ApkLibEntry findLibrary(Context context, String[] abis, String libraryName, LoadLogger logger) {
        String[] apkPaths = getApkPaths(context);
        int length = apkPaths.length;
        for (int i = 0; i < length; i++) {
            String apkPath = apkPaths[i];
            ZipFile zipFile = null;
            // Opening is tried up to five times, and if every attempt fails this APK is skipped.
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    // Mode 1 is ZipFile.OPEN_READ.
                    zipFile = new ZipFile(new File(apkPath), 1);
                    break;
                } catch (IOException ignored) {
                }
            }
            if (zipFile != null) {
                // The APK is scanned up to five times before it is closed.
                for (int pass = 0; pass < 5; pass++) {
                    // ABIs are tried in array order, so an earlier ABI wins over a later one.
                    for (String abi : abis) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(LIB_DIR);
                        char separator = File.separatorChar;
                        builder.append(separator);
                        builder.append(abi);
                        builder.append(separator);
                        builder.append(libraryName);
                        // For example, abi arm64-v8a and libfoo.so give lib/arm64-v8a/libfoo.so
                        // when the separator is '/'.
                        String entryPath = builder.toString();
                        logger.getClass();
                        LoadLogger.log("Looking for %s in APK %s...", new Object[]{entryPath, apkPath});
                        ZipEntry entry = zipFile.getEntry(entryPath);
                        if (entry != null) {
                            return new ApkLibEntry(zipFile, entry);
                        }
                    }
                }
                // Only reached when nothing matched, because a match returns with the file still
                // open.
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Collects the distinct ABI directory names that contain libraryName, across all APKs.
     */
    public static String[] listAbis(Context context, String libraryName) {
        // lib/x86_64/libfoo.so captures x86_64; a nested directory fails because the group
        // excludes the separator.
        Pattern pattern = Pattern.compile(LIB_DIR + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libraryName);
        HashSet abis = new HashSet();
        String[] apkPaths = getApkPaths(context);
        for (String apkPath : apkPaths) {
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(new File(apkPath), 1);
            } catch (IOException ignored) {
                continue;
            }
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                Matcher matcher = pattern.matcher(zipEntry.getName());
                if (matcher.matches()) {
                    abis.add(matcher.group(1));
                }
            }
        }
        // The order is undefined because the names come from a HashSet.
        return (String[]) abis.toArray(new String[abis.size()]);
    }

    /**
     * Puts the base APK first, then the split APKs in their listed order.
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        // splitSourceDirs is null or empty when the app has no splits.
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }
        String[] paths = new String[splitSourceDirs.length + 1];
        paths[0] = applicationInfo.sourceDir;
        System.arraycopy(splitSourceDirs, 0, paths, 1, splitSourceDirs.length);
        return paths;
    }
}
