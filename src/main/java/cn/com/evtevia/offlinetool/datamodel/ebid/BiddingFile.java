/*
 * Serializable holder for one bid document of a package: its version, file name, int status and a
 * map of named byte contents that callers fill through getFiles.
 */
package cn.com.evtevia.offlinetool.datamodel.ebid;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 招标包的一份投标文件（商务、技术、报价或报价表单）
 */
public class BiddingFile implements Serializable {

    private final String type;
    private String version;
    private String fileName;
    private int status;
    /** 文件内容：key_docx 签章后的文档，key_enc 加密文档，报价表单为关键字表中的键 */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public BiddingFile(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the live map, so callers add and read contents directly; BidFileExample, for
     * example, reads key_docx after createBidFile.
     */
    public Map<String, byte[]> getFiles() {
        return files;
    }
}
