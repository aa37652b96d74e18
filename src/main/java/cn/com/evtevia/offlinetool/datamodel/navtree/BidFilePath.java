/*
 * An immutable set of three working-directory paths. Callers such as RFXItem and BidFileExample
 * append file names to them directly, so each path must end with the separator.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

/**
 * 标书目录，均以分隔符结尾：模板副本及生成的部分文档、临时文件、投标文件
 */
public class BidFilePath {

    private final String templateFilePath;
    private final String tempFilePath;
    private final String attFilePath;

    public BidFilePath(String templateFilePath, String tempFilePath, String attFilePath) {
        this.templateFilePath = templateFilePath;
        this.tempFilePath = tempFilePath;
        this.attFilePath = attFilePath;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public String getAttFilePath() {
        return attFilePath;
    }
}
