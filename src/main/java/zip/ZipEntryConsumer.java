/*
 * Extracts one zip entry on each accept call into destDir and skips any entry the filter rejects.
 * This lets the reader's entries be walked one at a time with this consumer.
 */
package zip;

import cn.hutool.core.compress.ZipReader;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.lang.Filter;

import java.io.File;
import java.io.InputStream;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipEntryConsumer implements Consumer<ZipEntry> {

    public final ZipReader reader;
    public final Filter<ZipEntry> filter;
    public final File destDir;

    public ZipEntryConsumer(
        ZipReader reader, Filter<ZipEntry> filter, File destDir
    ) {
        this.reader = reader;
        this.filter = filter;
        this.destDir = destDir;
    }

    @Override
    public final void accept(ZipEntry zipEntry) {
        // Each entry is extracted under the destination directory fixed at construction, as
        // ZipReader.readTo does; the reader's source (zip file or stream) is a private field, read reflectively.
        if (null != filter && !filter.accept(zipEntry)) return;
        // On Windows each '*' in the entry name becomes '_', so x*y.txt is written as x_y.txt.
        final File out = FileUtil.file(destDir, FileUtil.isWindows() ? StrUtil.replace(zipEntry.getName(), "*", "_") : zipEntry.getName());
        // A directory entry only creates the directory, and nothing is read for it.
        if (zipEntry.isDirectory()) { out.mkdirs(); return; }
        final ZipFile zipFile = (ZipFile) ReflectUtil.getFieldValue(reader, "zipFile");
        // When there is no zip file, the reader's input stream is read from its current position
        // instead.
        final InputStream in = null != zipFile ? ZipUtil.getStream(zipFile, zipEntry) : (InputStream) ReflectUtil.getFieldValue(reader, "in");
        // Passing false leaves the input open, which a shared reader stream needs so it can go on
        // to later entries.
        FileUtil.writeFromStream(in, out, false);
    }
}
