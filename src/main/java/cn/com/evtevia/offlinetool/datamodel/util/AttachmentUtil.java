/*
 * Converts between files and byte arrays, rethrowing I/O failures as UncheckedIOException so
 * callers need no checked-exception handling.
 */
package cn.com.evtevia.offlinetool.datamodel.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * 附件读写工具
 */
public class AttachmentUtil {

    /**
     * 读取文件内容
     */
    public static byte[] getBytesFromFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * 将内容写入文件
     * @param bytes 内容
     * @param path 文件路径
     * @return 写入的文件
     */
    public static File getFileFromBytes(byte[] bytes, String path) {
        File file = new File(path);
        try {
            // Creates or truncates the file; its parent directory must already exist.
            Files.write(file.toPath(), bytes);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return file;
    }
}
