/*
 * Tests for smaller service calls on the sample package. getBiddingFileBid creates a bidding file
 * on the first request and keeps it in the package. createBarcode encodes a type prefix, the
 * project, object and package ids, and a version. deletOldFile removes a file together with its
 * .enc copy. creatBidfileTextAndTable fills placeholders and table rows according to file type and
 * bid mode.
 */
package cn.com.evtevia.offlinetool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

/**
 * 投标文件、条形码、旧文件清理和文本表格数据
 */
public class ServiceTest extends BidFileTestBase {

    @Test
    public void getBiddingFileBidCreatesOnceThenReturnsTheSameFile() {
        assertNull(pack.getBiddingFiles().get("key_bidding_tech"));
        // The first call creates the file and stores it in the package. Later calls return that
        // same object.
        assertSame(service.getBiddingFileBid(node, "key_bidding_tech"), service.getBiddingFileBid(node, "key_bidding_tech"));
        assertSame(pack.getBiddingFiles().get("key_bidding_tech"), service.getBiddingFileBid(node, "key_bidding_tech"));
    }

    @Test
    public void createBarcodeEncodesTypeAndIds() throws Exception {
        String[][] types = {{"key_bidding_busi", "busi"}, {"key_bidding_tech", "tech"}, {"key_bidding_price", "price"}};
        for (String[] type : types) {
            File barcode = service.createBarcode(node, "V9", bidFilePath.getTempFilePath() + type[1] + ".png", type[0]);
            // For example, the price type with version V9 decodes as
            // "price-SGCC-2026-001-OBJ-01-PKG-03-V9".
            assertEquals(type[1] + "-SGCC-2026-001-OBJ-01-PKG-03-V9", decodeBarcode(AttachmentUtil.getBytesFromFile(barcode)));
        }
    }

    @Test
    public void deletOldFileRemovesFileAndEncryptedCopy() throws Exception {
        String dir = bidFilePath.getAttFilePath();
        // Passing either the plain name or the .enc name must remove both files.
        for (String name : new String[]{"a.docx.enc", "a.docx"}) {
            new File(dir + "a.docx").createNewFile();
            new File(dir + "a.docx.enc").createNewFile();
            service.deletOldFile(dir, name, "key_bidding_busi");
            assertFalse(new File(dir + "a.docx").exists());
            assertFalse(new File(dir + "a.docx.enc").exists());
        }
    }

    @Test
    public void creatBidfileTextAndTableByTypeAndMode() {
        HashMap<String, String> textMap = service.creatBidfileTextAndTable(node, "key_bidding_tech", tableMap);
        assertEquals("SGCC-2026-001", textMap.get("${项目编号}"));
        assertEquals("OBJ-01", textMap.get("${标的编号}"));
        assertEquals("PKG-03", textMap.get("${包号}"));
        // The tech table is keyed "0". Row 1 is the second item, and column 1 is its project name.
        assertEquals("10kV某线路改造工程", tableMap.get("0").get(1)[1]);

        tableMap.clear();
        textMap = service.creatBidfileTextAndTable(node, "key_bidding_price", tableMap);
        assertEquals("89100.00", textMap.get("${投标总价}"));
        assertEquals("PKG-03", textMap.get("${包号}"));
        // The price table is keyed "1", and column 6 of row 1 holds the second item's total. No
        // tech table "0" is produced for this type.
        assertEquals("25000.00", tableMap.get("1").get(1)[6]);
        assertFalse(tableMap.containsKey("0"));

        tableMap.clear();
        ConfigManager.settings.setProperty("bid.mode", "proservice");
        textMap = service.creatBidfileTextAndTable(node, "key_bidding_price", tableMap);
        assertEquals("89100.00", textMap.get("${投标总价}"));
        // Professional-service mode keeps the same total but produces no table rows.
        assertTrue(tableMap.isEmpty());
    }
}
