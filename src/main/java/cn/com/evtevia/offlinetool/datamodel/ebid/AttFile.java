/*
 * Holds an uploaded attachment's name and bytes; the array passed in is kept and returned as is,
 * without being copied.
 */
package cn.com.evtevia.offlinetool.datamodel.ebid;

import java.io.Serializable;

/**
 * 上传的附件：文件名和内容
 */
public class AttFile implements Serializable {

    private final String fileName;
    private final byte[] file;

    public AttFile(String fileName, byte[] file) {
        this.fileName = fileName;
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFile() {
        return file;
    }
}
