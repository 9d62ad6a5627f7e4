package zip;

import cn.hutool.core.compress.ZipReader;
import cn.hutool.core.lang.Filter;

import java.io.File;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;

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
        // Each entry goes to ZipReader.a with the reader, filter and destination directory fixed
        // at construction.
        ZipReader.a(reader, filter, destDir, zipEntry);
    }
}
