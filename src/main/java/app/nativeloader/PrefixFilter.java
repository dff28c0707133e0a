package app.nativeloader;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilter implements FilenameFilter {
    public final String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String name) {
        // Case-sensitive prefix match on the file name only; the directory is not considered.
        return name.startsWith(this.prefix);
    }
}
