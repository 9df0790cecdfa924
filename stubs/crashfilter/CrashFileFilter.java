// Stand-in for the crash collector's log file filter: keeps files with its ".npth" suffix.
package crashfilter;

import java.io.File;
import java.io.FileFilter;

public final class CrashFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".npth");
    }
}
