/*
 * Inherits all state and behaviour from BusinessPart unchanged.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

/**
 * 技术部分的组件与偏差，成员同商务部分
 */
public class ComponentAndBias extends BusinessPart {

    public ComponentAndBias(String projectType, boolean bBias) {
        super(projectType, bBias);
    }
}
