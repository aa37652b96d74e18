/*
 * Runs the whole bid-generation flow once on a built-in package, as the tool's screens would drive
 * the service. main prepares working directories and template copies, builds the package, marks
 * its specs as waiting and starts a Channel. For each of the business, technical and price parts
 * it then asks IBidFileService for texts and tables, the part document, a barcode and the final
 * bid file. Each part's key_docx bytes are written to the output directory.
 */
package cn.com.evtevia.offlinetool.example;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.PriceItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.RFXItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidFilePath;
import cn.com.evtevia.offlinetool.datamodel.navtree.BusinessPart;
import cn.com.evtevia.offlinetool.datamodel.navtree.ComponentAndBias;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.datamodel.navtree.RfxProduceStatus;
import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;
import cn.com.evtevia.offlinetool.datamodel.util.WaitingDlg;
import cn.com.evtevia.offlinetool.excption.BidFileException;
import cn.com.evtevia.offlinetool.service.BidFileServiceImpl;
import cn.com.evtevia.offlinetool.service.IBidFileService;
import cn.com.evtevia.offlinetool.service.thread.Channel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.R;

/**
 * 示例：像投标工具的界面一样，为一个示例招标包生成签章后的商务、技术、报价投标文件，写入命令行给出的目录
 */
public class BidFileExample {

    private static final String PROVIDER_ID = "V0001";

    public static void main(String[] args) throws Exception {
        // The first argument names the output directory; without one, output under the working
        // directory is used.
        File outDir = new File(args.length > 0 ? args[0] : "output");
        outDir.mkdirs();
        // Templates, temp files and bid files go under a fresh system temp directory for each run.
        BidFilePath bidFilePath = createBidFilePath(Files.createTempDirectory("bidfile").toFile());
        SGCCPackage pack = createSamplePackage("01");
        NavTreeNode navTreeNode = new NavTreeNode(pack);
        // Marks both sample specs as waiting (status 1) before any part is generated.
        RfxProduceStatus.getDefault().initRfxStatus(pack);
        Channel channel = new Channel(2);
        // The channel is started once here and passed to createRfxFile for the technical part.
        channel.startWorkers();

        String type = pack.getProjectType();
        BusinessPart businessPart = new BusinessPart(type, false);
        // These attachment keys match the values that busiKeywords and techKeywords map document
        // keywords to.
        businessPart.getAttFiles().put("key_busiauth", new AttFile("授权书.docx", createDocx("法定代表人授权书：兹授权张三代表本公司参加投标。")));
        businessPart.getAttFiles().put("key_busiqual", new AttFile("资格证明.docx", createDocx("资格证明文件：营业执照、资质证书。")));
        ComponentAndBias componentAndBias = new ComponentAndBias(type, false);
        componentAndBias.getAttFiles().put("key_techsupport", new AttFile("技术支持.docx", createDocx("技术支持资料：型式试验报告。")));

        IBidFileService service = BidFileServiceImpl.getInstance();
        String templatePath = bidFilePath.getTemplateFilePath();
        for (String part : new String[]{"key_bidding_busi", "key_bidding_tech", "key_bidding_price"}) {
            try {
                BiddingFile biddingFile = service.getBiddingFileBid(navTreeNode, part);
                Map<String, List<String[]>> tableMap = new HashMap<String, List<String[]>>();
                // tableMap goes to creatBidfileTextAndTable together with the node and part, and
                // the same map then feeds the part's create method.
                HashMap<String, String> textMap = service.creatBidfileTextAndTable(navTreeNode, part, tableMap);
                // config.properties must have key_bidding_<part>.<type> entries; a missing part
                // throws NullPointerException here, and a missing type gives a null template.
                String template = ConfigManager.filesTemplate.get(part).get(type);
                String docName;
                if ("key_bidding_busi".equals(part)) {
                    docName = service.createBusiBidFile(templatePath, textMap, tableMap,
                            service.createBusiAttFile(businessPart, bidFilePath, busiKeywords(type)), template);
                } else if ("key_bidding_tech".equals(part)) {
                    // Technical attachments and the specification file are prepared before the
                    // technical document that takes them.
                    Map<String, File> techAttMap = service.createTechAttFile(componentAndBias, bidFilePath, techKeywords(type));
                    String rfxFile = service.createRfxFile(navTreeNode, bidFilePath, channel);
                    docName = service.createTechBidFile(templatePath, textMap, tableMap, rfxFile, techAttMap, template);
                } else {
                    docName = service.createPriceBidFile(templatePath, textMap, tableMap, template, new HashMap<String, List<File>>());
                }
                // Every part writes its barcode to the same temp path, so each iteration
                // overwrites the previous image.
                File barcode = service.createBarcode(navTreeNode, PROVIDER_ID, bidFilePath.getTempFilePath() + "barcode.png", part);
                service.createBidFile(docName, bidFilePath, biddingFile, part, barcode);
                // Uses the file name that the service set on biddingFile.
                AttachmentUtil.getFileFromBytes(biddingFile.getFiles().get("key_docx"), new File(outDir, biddingFile.getFileName()).getPath());
                System.out.println(biddingFile.getFileName() + " " + biddingFile.getVersion());
            } catch (BidFileException ex) {
                // Only BidFileException is caught, so the loop moves on to the next part, while
                // any other exception ends main.
                System.out.println(part + " 投标文件生成失败");
            }
        }
        // Closes the progress dialog if one was shown; hideWaitingDlg does nothing when none
        // exists.
        WaitingDlg.hideWaitingDlg();
    }

    /**
     * 在工作目录下建立模板、临时、投标文件目录，并复制随程序发布的模板
     */
    public static BidFilePath createBidFilePath(File workDir) throws Exception {
        // dirs is reused in place: after the loop it holds the three paths, each with a trailing
        // separator, in template, temp, att order.
        String[] dirs = {"template", "temp", "att"};
        for (int i = 0; i < dirs.length; i++) {
            File dir = new File(workDir, dirs[i]);
            dir.mkdirs();
            dirs[i] = dir.getPath() + File.separator;
        }
        List<String> templates = new ArrayList<String>();
        // These four fixed templates, plus every template named in config.properties, must exist
        // under /templates on the classpath for the copy to succeed.
        Collections.addAll(templates, "技术应答模板.docx", "技术应答项目单位模板.docx", "商务偏差模板.docx", "技术偏差模板.docx");
        for (Map<String, String> partTemplates : ConfigManager.filesTemplate.values()) {
            templates.addAll(partTemplates.values());
        }
        for (String template : templates) {
            try (InputStream in = BidFileExample.class.getResourceAsStream("/templates/" + template)) {
                // REPLACE_EXISTING lets a template named by several config entries be copied more
                // than once.
                Files.copy(in, new File(dirs[0] + template).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return new BidFilePath(dirs[0], dirs[1], dirs[2]);
    }

    /**
     * 示例招标包：两行报价，技术规范第 6 章“专用部分”下两本规范
     * @param projectType 项目类型
     */
    public static SGCCPackage createSamplePackage(String projectType) throws Exception {
        // The two price rows below sum to 89100.00 in fillTextMap4Price.
        SGCCPackage pack = new SGCCPackage("SGCC-2026-001", "OBJ-01", "PKG-03", "2026年配网物资协议库存招标", projectType);
        PriceItem cable = new PriceItem("500012345", "电力电缆 YJV22-8.7/15kV 3×240", "国网某市供电公司", "110kV某变电站新建工程", "C01");
        cable.getParamsMap().put("单价", "320.50");
        cable.getParamsMap().put("总价", "64100.00");
        PriceItem joint = new PriceItem("500067890", "电缆终端头 10kV 3×240", "国网某县供电公司", "10kV某线路改造工程", "C02");
        joint.getParamsMap().put("单价", "1250.00");
        joint.getParamsMap().put("总价", "25000.00");
        pack.getPriceItems().add(cable);
        pack.getPriceItems().add(joint);

        RFXItem root = new RFXItem("0", "招标文件", null, null, null);
        // Five placeholder chapters put 技术规范 at root index 5, where RfxProduceStatus.initRfxStatus
        // looks for 专用部分.
        for (int i = 1; i <= 5; i++) {
            root.getChildren().add(new RFXItem(String.valueOf(i), "第" + i + "章", null, null, null));
        }
        RFXItem chapter = new RFXItem("6", "技术规范", null, null, null);
        RFXItem special = new RFXItem("6.2", "专用部分", null, null, null);
        // Each spec name becomes a status key in initRfxStatus.
        special.getChildren().add(createSpec("2.12", "电力电缆(C01)", "导体截面", "240mm²"));
        special.getChildren().add(createSpec("2.3", "电缆终端头(C02)", "额定电压", "10kV"));
        chapter.getChildren().add(special);
        root.getChildren().add(chapter);
        pack.setRfxItemRoot(root);
        return pack;
    }

    /**
     * Builds a spec with one section that carries a docx attachment and two leaves, plus one leaf
     * without values; RFXItem traversal turns it into three rows and one file.
     */
    private static RFXItem createSpec(String number, String name, String param, String value) throws Exception {
        RFXItem spec = new RFXItem(number, name, null, null, null);
        RFXItem section = new RFXItem(number + ".1", "技术参数特性表", null, null,
                new AttFile(number + "规范.docx", createDocx(name + " 专用技术规范书", drawImage())));
        // Here the requirement and the response are the same value.
        section.getChildren().add(new RFXItem(number + ".1.1", param, value, value, null));
        section.getChildren().add(new RFXItem(number + ".1.2", "使用寿命", "≥30年", "30年", null));
        spec.getChildren().add(section);
        spec.getChildren().add(new RFXItem(number + ".2", "电气主接线图", null, null, null));
        return spec;
    }

    /**
     * @return 一张示意图（png）
     */
    private static byte[] drawImage() throws Exception {
        // Draws a 240 by 80 RGB image, an orange background with a blue circle, and encodes it as
        // png in memory.
        BufferedImage image = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, 240, 80);
        graphics.setColor(Color.BLUE);
        graphics.fillOval(20, 10, 60, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Returns, for the one given project type, a map from document keyword to attachment key; the
     * outer map is immutable.
     */
    public static Map<String, Map<String, String>> busiKeywords(String type) {
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("法定代表人授权书", "key_busiauth");
        keywords.put("资格证明文件", "key_busiqual");
        keywords.put("商务偏差表", "key_busibias");
        return Collections.singletonMap(type, keywords);
    }

    public static Map<String, Map<String, String>> techKeywords(String type) {
        Map<String, String> keywords = new HashMap<String, String>();
        keywords.put("技术偏差表", "key_techbias");
        keywords.put("技术支持资料", "key_techsupport");
        return Collections.singletonMap(type, keywords);
    }

    /**
     * @return 一段文字的 docx 文档内容，作为上传的附件
     */
    public static byte[] createDocx(String text, byte[]... images) throws Exception {
        // Each image goes into its own paragraph after the text paragraph.
        WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.createPackage();
        wordMLPackage.getMainDocumentPart().addParagraphOfText(text);
        for (byte[] image : images) {
            // The text serves as both the image's file-name hint and its alt text.
            Inline inline = BinaryPartAbstractImage.createImagePart(wordMLPackage, image).createImageInline(text, text, 1, 2, false);
            Drawing drawing = new ObjectFactory().createDrawing();
            // addParagraphOfText with empty text still yields a paragraph whose first child is a
            // run, and the next line adds the drawing to that run.
            drawing.getAnchorOrInline().add(inline);
            ((R) wordMLPackage.getMainDocumentPart().addParagraphOfText("").getContent().get(0)).getContent().add(drawing);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wordMLPackage.save(out);
        return out.toByteArray();
    }
}
