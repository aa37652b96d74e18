/*
 * Tests for the price part in the normal, professional-service and electric-meter bid modes. Each
 * test builds a map from a template keyword to a list of files (given directly, taken from
 * bid-letter attachments, or taken from meter price forms). It then generates the price bid file
 * from the text and table data and seals it through sealPrice. Further tests check how
 * createPriceAttFile picks forms per meter model and per form key, and that a missing project type
 * or template folder fails with a fixed message.
 */
package cn.com.evtevia.offlinetool.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.PriceItem;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidFilePath;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidLetter;
import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;
import cn.com.evtevia.offlinetool.example.BidFileExample;
import cn.com.evtevia.offlinetool.excption.BidFileException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 报价部分：普通、专业服务、电能表三种模式
 */
public class PricePartTest extends BidFileTestBase {

    private String createPriceBidFile(String template, Map<String, List<File>> attFiles) {
        // Fills tableMap for the price type before the bid file is created, so the template's
        // table placeholders have rows.
        HashMap<String, String> textMap = service.creatBidfileTextAndTable(node, "key_bidding_price", tableMap);
        return service.createPriceBidFile(bidFilePath.getTemplateFilePath(), textMap, tableMap, template, attFiles);
    }

    private String sealPrice(String docName) throws Exception {
        String text = seal(docName, service.getBiddingFileBid(node, "key_bidding_price"), "key_bidding_price");
        assertFalse(text.contains("${"));
        // 89100.00 is the sum of the two sample rows, 64100.00 plus 25000.00.
        assertTrue(text.contains("|投标总价（元）：89100.00|"));
        return text;
    }

    /** 电能表报价表单，文件名决定是否合并 */
    private PriceItem meterItem(String model, String formName) throws Exception {
        PriceItem priceItem = new PriceItem("M-" + formName, "智能电能表", "国网某市供电公司", "用采工程", "C09");
        priceItem.getParamsMap().put("biaokuan", model);
        if (formName != null) {
            BiddingFile priceForm = new BiddingFile("key_priceform");
            priceForm.setFileName(formName);
            priceForm.getFiles().put("key_priceform", BidFileExample.createDocx("表单" + formName));
            priceItem.setPriceForm(priceForm);
        }
        return priceItem;
    }

    private Map<String, List<File>> createPriceAttFile(List<PriceItem> priceItems) {
        // The keyword map is keyed by project type "03", and 报价表单 maps to the key_priceform entry
        // of each price form.
        return service.createPriceAttFile(priceItems, bidFilePath,
                Collections.singletonMap("03", Collections.singletonMap("报价表单", "key_priceform")), "03");
    }

    @Test
    public void normalModeFillsPriceRowsAndMergesNothing() throws Exception {
        // Normal mode is given a file for 分项报价表, yet the text must end with the table rows, so
        // nothing is merged.
        String text = sealPrice(createPriceBidFile("报价投标模板.docx", Collections.singletonMap("分项报价表",
                Collections.singletonList(new File(template("商务偏差模板.docx"))))));
        assertTrue(text.endsWith("分项报价表|序号|项目单位|工程名称|物料编码|设备材料名称|单价（元）|总价（元）|"
                + "1|国网某市供电公司|110kV某变电站新建工程|500012345|电力电缆 YJV22-8.7/15kV 3×240|320.50|64100.00|"
                + "2|国网某县供电公司|10kV某线路改造工程|500067890|电缆终端头 10kV 3×240|1250.00|25000.00"));
    }

    @Test
    public void proServiceModeMergesTheBidLetterAttachments() throws Exception {
        // Set before building anything. Base setup resets it to normal for the next test.
        ConfigManager.settings.setProperty("bid.mode", "proservice");
        BidLetter bidLetter = new BidLetter();
        bidLetter.getParamsMap().put("key_pricenote", new AttFile("说明.docx", BidFileExample.createDocx("报价说明内容")));
        bidLetter.getParamsMap().put("key_pricedetail", new AttFile("明细.docx", BidFileExample.createDocx("服务明细内容")));
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("报价说明", "key_pricenote");
        keywords.put("服务报价明细", "key_pricedetail");
        // The two bid-letter attachments are picked out under project type "04" and merged after
        // their keywords, as the endsWith check below shows.
        Map<String, List<File>> attFiles = service.createProPriceAttFile(bidLetter, bidFilePath, Collections.singletonMap("04", keywords), "04");
        String text = sealPrice(createPriceBidFile("专业服务报价投标模板.docx", attFiles));
        assertTrue(text.endsWith("|报价说明|报价说明内容|服务报价明细|服务明细内容"));
    }

    @Test
    public void electricModeMergesOneFormPerMeterModel() throws Exception {
        ConfigManager.settings.setProperty("bid.mode", "electric");
        List<PriceItem> priceItems = pack.getPriceItems();
        priceItems.add(meterItem("DDZY-1", null));
        priceItems.add(meterItem("DDZY-1", "A.docx"));
        priceItems.add(meterItem("DDZY-1", "B.docx"));
        priceItems.add(meterItem("DTZY-3", "C.docx"));
        priceItems.add(meterItem("DTZY-9", "D.xlsx"));
        // The five added items cover three meter models, one item has no form, and three files are
        // expected under 报价表单, one per model.
        Map<String, List<File>> attFiles = createPriceAttFile(priceItems);
        assertEquals(3, attFiles.get("报价表单").size());
        String text = sealPrice(createPriceBidFile("电能表报价投标模板.docx", attFiles));
        // 表款的顺序不定：第一份表单在关键字后，其余追加在末尾
        assertTrue(text.matches(".*\\|报价表单\\|表单[AC]\\.docx\\|分项报价表\\|.*\\|7\\|.*\\|表单[AC]\\.docx"));
        assertTrue(text.contains("表单A.docx") && text.contains("表单C.docx"));
    }

    @Test
    public void electricModeFailsWithoutProjectTypeOrTemplateFolder() {
        // First case: full paths but a null project type. Second case: no template folder, with
        // type "03". Both must throw with the same message, and so must the cause.
        for (BidFilePath path : new BidFilePath[]{bidFilePath, new BidFilePath(null, bidFilePath.getTempFilePath(), null)}) {
            try {
                service.createPriceAttFile(pack.getPriceItems(), path, Collections.<String, Map<String, String>>emptyMap(),
                        path == bidFilePath ? null : "03");
                fail();
            } catch (BidFileException ex) {
                assertEquals("价格文件生成失败,请联系管理员！", ex.getMessage());
                assertEquals("价格文件生成失败,请联系管理员！", ex.getCause().getMessage());
            }
        }
    }

    @Test
    public void eachPriceKeywordGetsOnlyItsOwnForm() throws Exception {
        PriceItem priceItem = meterItem("DDZY-1", "A.docx");
        Map<String, byte[]> forms = priceItem.getPriceForm().getFiles();
        // A second form is stored under key_pricedetail, so each keyword should receive exactly
        // one file whose bytes equal the form stored under its own key.
        forms.put("key_pricedetail", BidFileExample.createDocx("明细A.docx"));
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("报价表单", "key_priceform");
        keywords.put("分项报价表", "key_pricedetail");
        Map<String, List<File>> attFiles = service.createPriceAttFile(Collections.singletonList(priceItem), bidFilePath,
                Collections.singletonMap("03", keywords), "03");
        for (String key : keywords.keySet()) {
            assertEquals(1, attFiles.get(key).size());
            assertArrayEquals(forms.get(keywords.get(key)), AttachmentUtil.getBytesFromFile(attFiles.get(key).get(0)));
        }
    }

    @Test
    public void meterModelsAreComparedByValue() throws Exception {
        List<PriceItem> priceItems = pack.getPriceItems();
        priceItems.add(meterItem("DDZY-1", null));
        // new String gives a distinct object with an equal value. The two DDZY-1 items must still
        // count as one model, giving one file.
        priceItems.add(meterItem(new String("DDZY-1"), "A.docx"));
        assertEquals(1, createPriceAttFile(priceItems).get("报价表单").size());
    }
}
