/*
 * Builds the technical specification response document for one specification item and reports
 * where it was saved. execute first merges in a filled project-unit section from
 * createUnitTemplate. Then, for each child item, it adds a heading paragraph and, except for the
 * two drawing items, a filled response table with its files from getRfxTable. The saved path goes
 * into the shared paramsMap, and the outcome is recorded in RfxProduceStatus, which is then
 * serialized.
 */
package cn.com.evtevia.offlinetool.service.thread;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.ebid.PriceItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.RFXItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.datamodel.navtree.RfxProduceStatus;
import cn.com.evtevia.offlinetool.service.bid.WordHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

/**
 * 客户端请求类。
 * 客户端的所有的请求都被封装成能够执行的任务request
 * 
 */
public class Request{
	/**
	 * Template directory prefix. File names are appended by plain concatenation, so it needs a
	 * trailing separator.
	 */
	private final String templateFilePath;
	/**
	 * Temp output prefix, joined the same way as templateFilePath.
	 */
	private final String tempFilePath;
	/**
	 * Map supplied by the caller that receives the generated file path from execute.
	 */
	private final Map<String, String> paramsMap;
	private final String packName;
	private final RFXItem rfxItem;
	private final NavTreeNode navTreeNode;
	private final static Log logger = LogFactory.getLog(Request.class);

    public Request(String packName, Map<String, String> paramsMap, String templateFilePath, String tempFilePath,
                   RFXItem rfxItem, NavTreeNode navTreeNode) {
        this.templateFilePath = templateFilePath;
        this.tempFilePath = tempFilePath;
        this.paramsMap = paramsMap;
        this.packName = packName;
        this.rfxItem = rfxItem;
        this.navTreeNode = navTreeNode;
    }


    /**
     * 生成技术规范应答文件
     */
    public void execute() {
        String temTechFile = "";
        try {
            WordprocessingMLPackage wordprocessingMLPackage = WordprocessingMLPackage.createPackage();
            MainDocumentPart documentPart = wordprocessingMLPackage.getMainDocumentPart();
            String rfxNumber = rfxItem.getNumber();
            String rfxName = rfxItem.getName();

            // The timestamp prefix gives each run for the same item its own output name.
            temTechFile = tempFilePath + System.currentTimeMillis() + "_" + rfxNumber + "_techRfx.docx";

            //合并项目单位技术应答模板
            createUnitTemplate(wordprocessingMLPackage);
            // The unit section is merged with -1. Each child decrements before its merge, so the
            // children get -2, -3 and so on, in order.
            int index = -1;
            List<RFXItem> rfxItems = rfxItem.getChildren();
            if (rfxItems != null) {
                for (int i = 0; i < rfxItems.size(); i++) {
                    documentPart.addParagraphOfText("(" + (i + 1) + ")" + rfxItems.get(i).getName());
                    File file = getRfxFile(rfxItems.get(i));
                    if (file != null) {
                        index--;
                        WordHandle.mergeFile(wordprocessingMLPackage, file, index);
                    }
                }
            }
            //保存文件
            WordHandle.saveWordDocxFile(temTechFile, wordprocessingMLPackage);
            //将文件地址放入map中
            String[] numb = rfxNumber.split("\\.");
            // The key is the last dot-separated segment of the item number: 3.2.5 gives 5, and a
            // number without dots is used whole.
            paramsMap.put(numb[numb.length - 1], temTechFile);
            //修改异步标识
            RfxProduceStatus.getDefault().setRfxStatus(packName, rfxName, 3);
            //序列化
            RfxProduceStatus.serialize();
        } catch (Exception ex) {
            // Any failure here, including one from createUnitTemplate or handleRfxTitleTab, sets
            // status 4 instead of 3 and still serializes.
            logger.debug("技术规范生成失败" + ex.getMessage());
            //RfxProduceStatus做失败处理
            RfxProduceStatus.getDefault().setRfxStatus(packName, rfxItem.getName(), 4);
            //序列化
            RfxProduceStatus.serialize();
        }
    }

    /**
     * 创建项目单位技术应答部分并合并到文档中
     */
    public void createUnitTemplate(WordprocessingMLPackage wordprocessingMLPackage) throws Docx4JException, JAXBException {
        //项目单位技术应答文件
        String temUnitFile = tempFilePath + System.currentTimeMillis() + "_" + rfxItem.getNumber() + "unittech.docx";

        Map<String, List<String[]>> fillTitTbs = new HashMap<>();
        String rfxName = rfxItem.getName();
        //标题
        String[] numb = rfxItem.getNumber().split("\\.");
        String rfxNum = numb[numb.length - 1];
        // For item number 2.4 the heading prefix is 8.4. If the configured tech template for this
        // project type is the named file, the prefix becomes 7.4.
        String rfxTitle = "8." + rfxNum;
        //技术投标模板使用第7章编号
        if ("技术投标模板.docx".equals(ConfigManager.filesTemplate.get("key_bidding_tech").
                get(navTreeNode.getTargetPackage().getProjectType()).toString())) {
            rfxTitle = "7." + rfxNum;
        }
        List<String[]> unitInforms = handleRfxTitleTab(navTreeNode, rfxName);
        String projectName = "";
        if (unitInforms != null && !unitInforms.isEmpty()) {
            // The first matching row supplies the project name for the heading. With no match, the
            // heading ends in empty parentheses.
            projectName = unitInforms.get(0)[1];
        }
        // Table 0 of the unit template receives one row per matching price item.
        fillTitTbs.put("0", unitInforms);

        //项目单位应答模板
        String templateFileUnit = templateFilePath.concat("技术应答项目单位模板.docx");
        WordprocessingMLPackage wordprocessingMLPackageUnit = WordHandle.getTemplateWordMLPackage(new File(templateFileUnit));
        WordHandle.fillTable(fillTitTbs, wordprocessingMLPackageUnit, true);
        // The filled unit template is saved to a temp file because mergeFile takes a File.
        WordHandle.saveWordDocxFile(temUnitFile, wordprocessingMLPackageUnit);

        wordprocessingMLPackage.
                getMainDocumentPart().
                addParagraphOfText(rfxTitle + "项目货物技术特性逐条逐项应答文件 (" + projectName + ")");
        WordHandle.mergeFile(wordprocessingMLPackage, new File(temUnitFile), -1);
    }


    /**
     * 获取规范条文（非平断面图、非电气主接线图）
     *
     * @param rFXItem
     * @throws JAXBException
     * @throws Docx4JException
     */
    public File getRfxFile(RFXItem rFXItem) throws Docx4JException, JAXBException {
        File file = null;
        String rfxName = rFXItem.getName();
        // The two drawing items get no file, so execute adds only their heading paragraph.
        if (!"电气主接线图".equals(rfxName)
                && !"平断面布置图".equals(rfxName)) {
            file = getRfxTable(rFXItem);
        }
        return file;
    }


    /**
     * 获取规范条文
     *
     * @param rFXItem
     * @throws JAXBException
     * @throws Docx4JException
     */
    public File getRfxTable(RFXItem rFXItem) throws Docx4JException, JAXBException {
        // A null item yields null, which execute skips without merging.
        if (rFXItem == null) {
            return null;
        }
        String temRfxFile = tempFilePath + System.currentTimeMillis() + rFXItem.getNumber() + "_rfx.doc";
        //填充技术应答
        Map<String, List<String[]>> fillTbs = new HashMap<>();
        List<String[]> rFXItems = new ArrayList<>();
        List<File> rFXFiles = new ArrayList<>();
        // handleRfxItems fills both lists. The rows go into table 0, and the files are merged
        // after the table.
        rFXItem.handleRfxItems(tempFilePath, rFXItems, rFXFiles);
        fillTbs.put("0", rFXItems);

        //技术应答模板
        String templateFileRfx = templateFilePath.concat("技术应答模板.docx");
        WordprocessingMLPackage wordprocessingMLPackageRFX = WordHandle.getTemplateWordMLPackage(new File(templateFileRfx));
        WordHandle.fillTable(fillTbs, wordprocessingMLPackageRFX, true);

        //合并技术规范文件
        WordHandle.mergeMultiFiles(wordprocessingMLPackageRFX, rFXFiles);

        //保存文件
        WordHandle.saveWordDocxFile(temRfxFile, wordprocessingMLPackageRFX);

        return new File(temRfxFile);
    }


    /**
     * 项目货物技术特性逐条逐项应答文件 中文本处理。
     */
    public List<String[]> handleRfxTitleTab(NavTreeNode navTreeNode, String rfxName) {
        List<String[]> titlelists = new ArrayList<>();
        // A name without an opening parenthesis yields an empty list, so the unit table gets no
        // rows.
        if (rfxName.lastIndexOf("(") == -1) {
            return titlelists;
        }
        // The tech code is the text inside the last parentheses: Cable (GW-01) gives GW-01. An
        // opening parenthesis with no closing one after it makes substring throw, and execute
        // records that as status 4.
        String techCode = rfxName.substring(rfxName.lastIndexOf("(") + 1, rfxName.lastIndexOf(")"));
        SGCCPackage pack = navTreeNode.getTargetPackage();
        List<PriceItem> priceItems = pack.getPriceItems();
        for (PriceItem priceItem : priceItems) {
            // Each price item whose tech spec code matches adds one row of project organisation,
            // project name and material name.
            if (techCode.equals(priceItem.getTechSpecCode())) {
                //项目单位、工程名称、设备材料名称
                titlelists.add(new String[]{priceItem.getProjectOrg(), priceItem.getProjectName(), priceItem.getMaterialName()});
            }
        }
        return titlelists;
    }

}
