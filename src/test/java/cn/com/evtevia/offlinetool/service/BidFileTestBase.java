/*
 * Shared setup for the bid-file service tests. Before each test it points the data directory at a
 * fresh temporary folder, selects the normal bid mode, and builds a bid-file path layout under the
 * temporary root plus sample package 01 with its navigation node. Subclasses drive the service
 * through these fields and end with seal, which creates the barcode and the bid file and then
 * checks the result. The text helpers flatten a document's text runs into one pipe-joined string,
 * so tests can check whole passages with contains, startsWith or endsWith.
 */
package cn.com.evtevia.offlinetool.service;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidFilePath;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.example.BidFileExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.imageio.ImageIO;

import org.docx4j.TraversalUtil;
import org.docx4j.finders.ClassFinder;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.Text;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPart;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.relationships.Relationship;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 测试公共部分：随程序发布的模板复制到临时目录，示例招标包，普通招标模式
 */
public abstract class BidFileTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final IBidFileService service = BidFileServiceImpl.getInstance();
    protected BidFilePath bidFilePath;
    protected SGCCPackage pack;
    protected NavTreeNode node;
    /**
     * Filled by creatBidfileTextAndTable. Tests that call it more than once clear it first, so
     * rows from an earlier call do not carry over.
     */
    protected final Map<String, List<String[]>> tableMap = new HashMap<String, List<String[]>>();

    @Before
    public void setUpBase() throws Exception {
        // These settings are written again before every test, so a mode changed by one test
        // (proservice or electric) does not leak into the next one.
        ConfigManager.settings.setProperty("data.dir", folder.newFolder("data").getPath());
        ConfigManager.settings.setProperty("bid.mode", "normal");
        bidFilePath = BidFileExample.createBidFilePath(folder.getRoot());
        pack = BidFileExample.createSamplePackage("01");
        node = new NavTreeNode(pack);
    }

    protected String template(String name) {
        // Plain concatenation, so the template path must already end with a separator.
        return bidFilePath.getTemplateFilePath() + name;
    }

    /**
     * 为文档生成条形码并签章，检查投标文件的状态和页眉
     * @return 签章后文档的正文
     */
    protected String seal(String docName, BiddingFile biddingFile, String type) throws Exception {
        File barcode = service.createBarcode(node, "V0001", bidFilePath.getTempFilePath() + "barcode.png", type);
        service.createBidFile(docName, bidFilePath, biddingFile, type, barcode);
        assertEquals(2, biddingFile.getStatus());
        // Callers may plant a key_enc entry beforehand; creating the bid file must drop it.
        assertNull(biddingFile.getFiles().get("key_enc"));
        assertEquals(0, new File(bidFilePath.getTempFilePath()).list().length);
        WordprocessingMLPackage sealed = WordprocessingMLPackage.load(new ByteArrayInputStream(biddingFile.getFiles().get("key_docx")));
        HeaderPart header = sealed.getDocumentModel().getSections().get(0).getHeaderFooterPolicy().getDefaultHeader();
        // The default header of the first section carries the version text, and its first
        // relationship points at the barcode image.
        assertEquals(biddingFile.getVersion(), text(header.getContent()).trim());
        Relationship image = header.getRelationshipsPart().getRelationships().getRelationship().get(0);
        BinaryPart barcodePart = (BinaryPart) header.getRelationshipsPart().getPart(image);
        // Only the suffix is checked, because the prefix depends on the type, for example busi,
        // tech or price.
        assertTrue(decodeBarcode(barcodePart.getBytes()).endsWith("-SGCC-2026-001-OBJ-01-PKG-03-V0001"));
        return text(sealed.getMainDocumentPart().getContent());
    }

    /**
     * @return 正文（含表格）所有文本段，以 | 连接
     */
    protected static String text(File docx) throws Exception {
        return text(WordprocessingMLPackage.load(docx).getMainDocumentPart().getContent());
    }

    /**
     * ClassFinder collects every Text node in document order, including those inside tables. The
     * values are joined with "|", so runs "a" and "b" give "a|b", and an empty run shows up as
     * "||".
     */
    protected static String text(List<Object> content) {
        ClassFinder finder = new ClassFinder(Text.class);
        new TraversalUtil(content, finder);
        StringJoiner text = new StringJoiner("|");
        for (Object o : finder.results) {
            text.add(((Text) o).getValue());
        }
        return text.toString();
    }

    /**
     * Reads the PNG, binarizes it and lets MultiFormatReader try its supported formats; it throws
     * if no code is found.
     */
    protected static String decodeBarcode(byte[] png) throws Exception {
        BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png)));
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
