/*
 * Tests for the business part. createBusiAttFile maps template keywords to the uploaded
 * attachments and to the deviation template. createBusiBidFile fills a template with text and
 * table data and merges those attachments at their keywords, and the result is sealed through the
 * base class. The sealing test runs twice on the same BiddingFile to check that the version moves
 * from V1.0 to V2.0.
 */
package cn.com.evtevia.offlinetool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.navtree.BusinessPart;
import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;
import cn.com.evtevia.offlinetool.example.BidFileExample;
import cn.com.evtevia.offlinetool.excption.BidFileException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 商务部分：附件、商务投标文件和签章
 */
public class BusinessPartTest extends BidFileTestBase {

    /**
     * With bBias false, 商务偏差表 maps to the deviation template file itself. With true, the key is
     * still present but maps to null.
     */
    private Map<String, File> createAttFiles(boolean bBias) throws Exception {
        BusinessPart businessPart = new BusinessPart("01", bBias);
        businessPart.getAttFiles().put("key_busiauth", new AttFile("授权.docx", BidFileExample.createDocx("授权书内容")));
        businessPart.getAttFiles().put("key_busiqual", new AttFile("资格.docx", BidFileExample.createDocx("资格证明内容")));
        return service.createBusiAttFile(businessPart, bidFilePath, BidFileExample.busiKeywords("01"));
    }

    @Test
    public void createBusiAttFileTakesUploadsAndTheDeviationTemplate() throws Exception {
        Map<String, File> files = createAttFiles(false);
        assertEquals(new File(template("商务偏差模板.docx")), files.get("商务偏差表"));
        assertTrue(text(files.get("法定代表人授权书")).contains("授权书内容"));
        assertTrue(text(files.get("资格证明文件")).contains("资格证明内容"));

        files = createAttFiles(true);
        assertTrue(files.containsKey("商务偏差表"));
        assertNull(files.get("商务偏差表"));
    }

    @Test
    public void businessBidFileIsFilledMergedAndSealed() throws Exception {
        BiddingFile biddingFile = service.getBiddingFileBid(node, "key_bidding_busi");
        // A stale encrypted entry is planted here so that seal can check that creating the bid
        // file removes it.
        biddingFile.getFiles().put("key_enc", new byte[]{1});
        for (String version : new String[]{"V1.0", "V2.0"}) {
            // Cleared on each pass because the same map is refilled by creatBidfileTextAndTable.
            tableMap.clear();
            HashMap<String, String> textMap = service.creatBidfileTextAndTable(node, "key_bidding_busi", tableMap);
            String docName = service.createBusiBidFile(bidFilePath.getTemplateFilePath(), textMap, tableMap,
                    createAttFiles(false), "商务投标模板.docx");
            String text = seal(docName, biddingFile, "key_bidding_busi");
            assertEquals(version, biddingFile.getVersion());
            assertFalse(text.contains("${"));
            assertTrue(text.contains("项目编号：SGCC-2026-001"));
            // The pipe-joined sequence checks order as well as content: the two table rows come
            // first, then each attachment's heading followed by its merged text.
            assertTrue(text.contains("设备材料名称|1|国网某市供电公司|110kV某变电站新建工程|电力电缆 YJV22-8.7/15kV 3×240|"
                    + "2|国网某县供电公司|10kV某线路改造工程|电缆终端头 10kV 3×240|二、法定代表人授权书|授权书内容|"
                    + "三、资格证明文件|资格证明内容|四、商务偏差表|商务偏差表"));
            // The generated document in the template folder must be gone after sealing.
            assertFalse(new File(template(docName)).exists());
        }
    }

    @Test(expected = BidFileException.class)
    public void createBusiBidFileFailsWhenTheTemplateLacksAKeyword() throws Exception {
        // Every attachment keyword must occur in the template. This one does not, so a
        // BidFileException is expected.
        File attachment = AttachmentUtil.getFileFromBytes(BidFileExample.createDocx("附件"), bidFilePath.getTempFilePath() + "a.docx");
        service.createBusiBidFile(bidFilePath.getTemplateFilePath(), new HashMap<String, String>(), tableMap,
                Collections.singletonMap("不存在的关键字", attachment), "商务投标模板.docx");
    }
}
