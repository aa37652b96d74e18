/*
 * Serializable business-part state: a fixed project type and bias flag, plus a live attachment map
 * keyed by attachment keys such as key_busiauth, which BidFileExample fills before generating the
 * business document.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 商务部分：项目类型、投标人是否有偏差、上传的附件
 */
public class BusinessPart implements Serializable {

    private final String projectType;
    private final boolean bBias;
    /** 附件：附件键 -> 附件 */
    private final Map<String, AttFile> attFiles = new HashMap<String, AttFile>();

    public BusinessPart(String projectType, boolean bBias) {
        this.projectType = projectType;
        this.bBias = bBias;
    }

    public String getProjectType() {
        return projectType;
    }

    public boolean isbBias() {
        return bBias;
    }

    public Map<String, AttFile> getAttFiles() {
        return attFiles;
    }
}
