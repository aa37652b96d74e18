/*
 * Serializable model of one tender package: fixed identifiers, its price rows, bid files keyed by
 * part and the root of the specification tree. The fill and handle methods turn that state into
 * the text-replacement maps and table rows used to fill Word templates. serialize stores the whole
 * object graph, attached bytes included, in the data directory.
 */
package cn.com.evtevia.offlinetool.datamodel.ebid;

import cn.com.evtevia.offlinetool.config.ConfigManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投标的招标包
 */
public class SGCCPackage implements Serializable {

    private final String projectID;
    private final String objectID;
    private final String packageID;
    private final String projectName;
    private final String projectType;
    private final List<PriceItem> priceItems = new ArrayList<PriceItem>();
    /** 投标文件：类型 -> 投标文件 */
    private final Map<String, BiddingFile> biddingFiles = new HashMap<String, BiddingFile>();
    private RFXItem rfxItemRoot;

    public SGCCPackage(String projectID, String objectID, String packageID, String projectName, String projectType) {
        this.projectID = projectID;
        this.objectID = objectID;
        this.packageID = packageID;
        this.projectName = projectName;
        this.projectType = projectType;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getPackageID() {
        return packageID;
    }

    public String getProjectType() {
        return projectType;
    }

    public List<PriceItem> getPriceItems() {
        return priceItems;
    }

    public Map<String, BiddingFile> getBiddingFiles() {
        return biddingFiles;
    }

    public RFXItem getRfxItemRoot() {
        return rfxItemRoot;
    }

    public void setRfxItemRoot(RFXItem rfxItemRoot) {
        this.rfxItemRoot = rfxItemRoot;
    }

    /**
     * 序列化到数据目录，文件以项目、标的、包编号命名
     */
    public void serialize() {
        // The file is named projectID_objectID_packageID.pkg, so saving the same package again
        // overwrites it; every object reachable from the package must be Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                ConfigManager.getDataFile(projectID + "_" + objectID + "_" + packageID + ".pkg")))) {
            out.writeObject(this);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * @return 商务、技术文件的文本替换数据
     */
    public HashMap<String, String> fillShowMap() {
        HashMap<String, String> textMap = new HashMap<String, String>();
        // Keys are ${...} placeholders matched against template text; a null field becomes empty
        // text in WordHandle.assignVariableValues.
        textMap.put("${项目编号}", projectID);
        textMap.put("${标的编号}", objectID);
        textMap.put("${包号}", packageID);
        textMap.put("${项目名称}", projectName);
        return textMap;
    }

    /**
     * @return 表 0 的行 {项目单位, 工程名称, 设备材料名称}
     */
    public List<String[]> fillTable() {
        List<String[]> rows = new ArrayList<String[]>();
        for (PriceItem priceItem : priceItems) {
            rows.add(new String[]{priceItem.getProjectOrg(), priceItem.getProjectName(), priceItem.getMaterialName()});
        }
        return rows;
    }

    /**
     * @return 报价文件的文本替换数据，含各行总价之和 ${投标总价}
     */
    public HashMap<String, String> fillTextMap4Price() {
        // Starts from the four common entries and adds the total to them.
        HashMap<String, String> textMap = fillShowMap();
        BigDecimal total = BigDecimal.ZERO;
        for (PriceItem priceItem : priceItems) {
            String price = priceItem.getParamsMap().get("总价");
            if (price != null) {
                // BigDecimal keeps cents exact, so the sample 64100.00 + 25000.00 gives 89100.00;
                // a non-numeric 总价 throws NumberFormatException.
                total = total.add(new BigDecimal(price));
            }
        }
        // toPlainString keeps large totals out of exponent notation.
        textMap.put("${投标总价}", total.toPlainString());
        return textMap;
    }

    /**
     * @return 报价表的行 {序号, 项目单位, 工程名称, 物料编码, 设备材料名称, 单价, 总价}
     */
    public List<String[]> handlePriceItems() {
        List<String[]> rows = new ArrayList<String[]>();
        for (PriceItem priceItem : priceItems) {
            // The row number is read before the add, so rows are numbered 1, 2, and so on; a
            // missing 单价 or 总价 stays null in the row.
            rows.add(new String[]{String.valueOf(rows.size() + 1), priceItem.getProjectOrg(), priceItem.getProjectName(),
                    priceItem.getMateriaID(), priceItem.getMaterialName(),
                    priceItem.getParamsMap().get("单价"), priceItem.getParamsMap().get("总价")});
        }
        return rows;
    }
}
