/*
 * Tests for the technical part. createRfxFile builds response documents on a two-worker Channel
 * and merges them by spec number. createTechBidFile fills the technical template and merges the
 * response file and attachments, and the result is sealed through the base class. Before each test
 * the package's production statuses are initialised and the workers are started. After an RFX run,
 * assertStatusesWaitingAndSaved checks that the in-memory statuses match those saved in
 * rfxProduceStatus.ser. Electric mode instead builds commitment text from flags and a single meter
 * response file via createElecRfxFile.
 */
package cn.com.evtevia.offlinetool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.Constants;
import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.navtree.ComponentAndBias;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.datamodel.navtree.RfxProduceStatus;
import cn.com.evtevia.offlinetool.example.BidFileExample;
import cn.com.evtevia.offlinetool.excption.BidFileException;
import cn.com.evtevia.offlinetool.service.thread.Channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.junit.Before;
import org.junit.Test;

/**
 * 技术部分：附件、工作线程生成的技术规范应答文件、技术投标文件和电能表模式
 */
public class TechPartTest extends BidFileTestBase {

    private static final String SPEC_3 = "7.3项目货物技术特性逐条逐项应答文件 (10kV某线路改造工程)|序号|项目单位|工程名称|设备材料名称|"
            + "1|国网某县供电公司|10kV某线路改造工程|电缆终端头 10kV 3×240|(1)技术参数特性表|技术参数响应表|序号|条款号|参数名称|"
            + "招标要求值|投标响应值|1|2.3.1.1|额定电压|10kV|10kV|2|2.3.1.2|使用寿命|≥30年|30年|电缆终端头(C02) 专用技术规范书||(2)电气主接线图";

    /**
     * JUnit creates a new instance per test, so each test gets fresh workers. Because they are
     * daemon threads, leftover workers do not keep the JVM alive.
     */
    private final Channel channel = new Channel(2);

    @Before
    public void setUp() {
        RfxProduceStatus.getDefault().initRfxStatus(pack);
        channel.startWorkers();
    }

    private Map<String, File> createTechAttFile(boolean bBias) throws Exception {
        ComponentAndBias componentAndBias = new ComponentAndBias(pack.getProjectType(), bBias);
        componentAndBias.getAttFiles().put("key_techsupport", new AttFile("支持.docx", BidFileExample.createDocx("支持资料内容")));
        return service.createTechAttFile(componentAndBias, bidFilePath, BidFileExample.techKeywords(pack.getProjectType()));
    }

    private void assertStatusesWaitingAndSaved() throws Exception {
        // The status key joins the project, object and package ids with no separator.
        Map<String, Integer> status = RfxProduceStatus.getDefault().getRfxMap().get("SGCC-2026-001OBJ-01PKG-03");
        assertEquals(2, status.size());
        // Two entries are expected, all with value 1, whether the run succeeded or failed.
        assertTrue(status.values().stream().allMatch(s -> s == 1));
        // The status saved to the data folder must match what is held in memory.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ConfigManager.getDataFile("rfxProduceStatus.ser")))) {
            assertEquals(status, ((RfxProduceStatus) in.readObject()).getRfxMap().get("SGCC-2026-001OBJ-01PKG-03"));
        }
    }

    @Test
    public void createTechAttFileTakesUploadsAndTheDeviationTemplate() throws Exception {
        Map<String, File> files = createTechAttFile(false);
        assertEquals(new File(template("技术偏差模板.docx")), files.get("技术偏差表"));
        assertTrue(text(files.get("技术支持资料")).contains("支持资料内容"));
        files = createTechAttFile(true);
        assertTrue(files.containsKey("技术偏差表"));
        assertNull(files.get("技术偏差表"));
    }

    /**
     * The timeout turns a wait on the workers that never finishes into a failure instead of a
     * hang.
     */
    @Test(timeout = 60000)
    public void createRfxFileMergesEverySpecInNumberOrder() throws Exception {
        File rfxFile = new File(service.createRfxFile(node, bidFilePath, channel));
        String text = text(rfxFile);
        // 7.3 comes before 7.12, so the merge compares spec numbers numerically rather than as
        // strings.
        assertTrue(text.startsWith(SPEC_3 + "|7.12项目货物技术特性逐条逐项应答文件 (110kV某变电站新建工程)|"));
        assertTrue(text.contains("|1|2.12.1.1|导体截面|240mm²|240mm²|2|2.12.1.2|使用寿命|"));
        WordprocessingMLPackage merged = WordprocessingMLPackage.load(rfxFile);
        // The merged file must keep two images from the individual responses.
        assertEquals(2, merged.getParts().getParts().values().stream().filter(p -> p instanceof BinaryPartAbstractImage).count());
        assertStatusesWaitingAndSaved();
    }

    @Test(timeout = 60000)
    public void createRfxFileFailsWithoutWaitingWhenAnItemFails() throws Exception {
        // Removing this template makes an item fail. createRfxFile must then throw without waiting
        // for the other items, and the statuses must still be saved.
        new File(template("技术应答项目单位模板.docx")).delete();
        try {
            service.createRfxFile(node, bidFilePath, channel);
            fail();
        } catch (BidFileException ex) {
            assertStatusesWaitingAndSaved();
        }
    }

    @Test(timeout = 60000)
    public void technicalBidFileIsFilledMergedAndSealed() throws Exception {
        HashMap<String, String> textMap = service.creatBidfileTextAndTable(node, "key_bidding_tech", tableMap);
        Map<String, File> attFiles = createTechAttFile(false);
        String docName = service.createTechBidFile(bidFilePath.getTemplateFilePath(), textMap, tableMap,
                service.createRfxFile(node, bidFilePath, channel), attFiles, "技术投标模板.docx");
        String text = seal(docName, service.getBiddingFileBid(node, "key_bidding_tech"), "key_bidding_tech");
        assertFalse(text.contains("${"));
        assertTrue(text.contains("|1|国网某市供电公司|110kV某变电站新建工程|电力电缆 YJV22-8.7/15kV 3×240|2|国网某县供电公司|"));
        assertTrue(text.contains("二、技术偏差表|技术偏差表|序号|条款|偏差内容|说明|1|无|无|无|三、技术支持资料|支持资料内容|"
                + "四、项目货物技术特性逐条逐项应答文件|" + SPEC_3));
    }

    @Test(timeout = 60000)
    public void frameworkAgreementNumbersFromEightAndMergesAtItsKeyword() throws Exception {
        // Sample package 02 is a framework agreement. Its statuses must be initialised again, and
        // its spec numbers start at 8 (for example 8.3).
        pack = BidFileExample.createSamplePackage("02");
        node = new NavTreeNode(pack);
        RfxProduceStatus.getDefault().initRfxStatus(pack);
        String docName = service.createTechBidFile(bidFilePath.getTemplateFilePath(), new HashMap<String, String>(), tableMap,
                service.createRfxFile(node, bidFilePath, channel), new HashMap<String, File>(), "框架协议技术投标模板.docx");
        assertTrue(text(new File(template(docName))).contains(
                "四、专用技术规范技术参数逐条逐项应答文件|8.3项目货物技术特性逐条逐项应答文件 (10kV某线路改造工程)"));
    }

    @Test
    public void electricModeFillsCommitmentsAndTheMeterResponse() throws Exception {
        ConfigManager.settings.setProperty("bid.mode", "electric");
        HashMap<String, String> textMap = service.creatBidfileTextAndTable(node, "key_bidding_tech", tableMap);
        Map<String, Object> flags = new HashMap<String, Object>();
        // The flags select 接受 when true and 不接受 when false, each followed by its note or an empty
        // cell. For example, bConditon false with no note gives "技术条件范围|不接受||". KEY_COM_OPERATENUM
        // becomes the 实验报告编号 text.
        flags.put("bClause", true);
        flags.put("bConditon", false);
        flags.put("bNum", true);
        flags.put("bReq", false);
        flags.put("noteClause", "备注一");
        flags.put("noteReq", "备注四");
        flags.put(Constants.KEY_COM_OPERATENUM, "BG-2026-07");
        service.createElecText(textMap, flags);
        String rfxFile = service.createElecRfxFile(node, textMap, bidFilePath);
        String docName = service.createTechBidFile(bidFilePath.getTemplateFilePath(), textMap, tableMap, rfxFile,
                new HashMap<String, File>(), "电能表技术投标模板.docx");
        BiddingFile biddingFile = service.getBiddingFileBid(node, "key_bidding_tech");
        String text = seal(docName, biddingFile, "key_bidding_tech");
        assertFalse(text.contains("${"));
        assertTrue(text.contains("技术通用招标文件|接受|备注一|技术条件范围|不接受||电能表数量|接受||差异要求|不接受|备注四|"
                + "实验报告编号：BG-2026-07|导体截面：240mm²；额定电压：10kV|五、表款技术参数逐条逐项应答文件|技术参数响应表|"));
        // The meter response lists the parameters of both specs in one numbered table (rows 1 to
        // 6), followed by both spec titles.
        assertTrue(text.endsWith("|1|2.12.1.1|导体截面|240mm²|240mm²|2|2.12.1.2|使用寿命|≥30年|30年|3|2.12.2|电气主接线图|||"
                + "4|2.3.1.1|额定电压|10kV|10kV|5|2.3.1.2|使用寿命|≥30年|30年|6|2.3.2|电气主接线图|||"
                + "电力电缆(C01) 专用技术规范书||电缆终端头(C02) 专用技术规范书|"));
    }
}
