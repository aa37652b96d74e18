/*
 * Wraps one SGCCPackage and forwards its identifier getters to it; the package must not be null,
 * or those getters throw NullPointerException.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;

/**
 * 导航树节点，指向所投的招标包
 */
public class NavTreeNode {

    private final SGCCPackage targetPackage;

    public NavTreeNode(SGCCPackage targetPackage) {
        this.targetPackage = targetPackage;
    }

    public SGCCPackage getTargetPackage() {
        return targetPackage;
    }

    public String getProjectID() {
        return targetPackage.getProjectID();
    }

    public String getObjectID() {
        return targetPackage.getObjectID();
    }

    public String getPackageID() {
        return targetPackage.getPackageID();
    }
}
