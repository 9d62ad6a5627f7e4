/*
 * Extracts a zip archive entry by entry into a target directory, creating folders as needed and
 * overwriting existing files. Any entry whose resolved path falls outside that directory is
 * skipped.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {


    public static void unzip(String pathname, String targetPath) throws IOException {

        try (FileInputStream fis = new FileInputStream(pathname);//压缩文件
             ZipInputStream zis = new ZipInputStream(fis);) {

            // The trailing separator stops a sibling such as /data/out2 from passing the prefix
            // test for /data/out.
            String targetRoot = new File(targetPath).getCanonicalPath() + File.separator;
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // skip entries that would land outside the target directory
                if (!new File(targetPath, name).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                // 如果是文件夹就在本地创建相应的文件夹
                if (entry.isDirectory()) {
                    // Drops the trailing slash of the directory entry name.
                    name = name.substring(0, name.length() - 1);
                    new File(targetPath + File.separator + name).mkdirs();
                } else {
                    // 如果是文件则创建文件，并将文件内容写入本地
                    File file = new File(targetPath + File.separator + name);
                    // Archives may list a file without an entry for its folder.
                    file.getParentFile().mkdirs();
                    // An existing file is truncated by the stream opened next.
                    file.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // 将该条目的字节码填入
                        int len;
                        byte[] buf = new byte[1024];
                        // read returns -1 at the end of the current entry, not the archive, so
                        // each file gets only its own bytes.
                        while ((len = zis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            fos.flush();
                        }
                    }
                }
            }
        }
    }

}
