/*
 * Raw Comparator over File objects that delegates to MergeActivity.compareByNameLength; non-File
 * arguments throw ClassCastException.
 */
package app.download.ui;

import java.io.File;
import java.util.Comparator;

public final class FileNameLengthComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return MergeActivity.compareByNameLength((File) first, (File) second);
    }
}
