/*
 * One row of a package's price list: material and project fields fixed at construction, a mutable
 * map of the bidder's entries and an optional price form. SGCCPackage reads 单价 and 总价 from that
 * map to build the price rows and the bid total.
 */
package cn.com.evtevia.offlinetool.datamodel.ebid;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 招标包报价清单的一行
 */
public class PriceItem implements Serializable {

    private final String materiaID;
    private final String materialName;
    private final String projectOrg;
    private final String projectName;
    private final String techSpecCode;
    /** 投标人填写的值：biaokuan 表款，单价，总价 */
    private final Map<String, String> paramsMap = new HashMap<String, String>();
    /** 报价表单（电能表招标） */
    private BiddingFile priceForm;

    public PriceItem(String materiaID, String materialName, String projectOrg, String projectName, String techSpecCode) {
        this.materiaID = materiaID;
        this.materialName = materialName;
        this.projectOrg = projectOrg;
        this.projectName = projectName;
        this.techSpecCode = techSpecCode;
    }

    public String getMateriaID() {
        return materiaID;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getProjectOrg() {
        return projectOrg;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTechSpecCode() {
        return techSpecCode;
    }

    /**
     * 总价 must be a decimal string, because SGCCPackage.fillTextMap4Price parses it with
     * BigDecimal; a row without 总价 is skipped there.
     */
    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public BiddingFile getPriceForm() {
        return priceForm;
    }

    public void setPriceForm(BiddingFile priceForm) {
        this.priceForm = priceForm;
    }
}
