/*
 * Static docx4j helpers that load and save packages and edit the main document part: placeholder
 * replacement, table filling from a pattern row, inserting other documents with their images, and
 * adding a barcode header. The private find walks content at any depth for a given class and
 * underlies most steps. insertDocument does the copying for both mergeFile forms and for
 * mergeMultiFiles. assignVariableValues matches a placeholder only inside one text node, which is
 * what repairWordDocument4Expression prepares templates for.
 */
package cn.com.evtevia.offlinetool.service.bid;

import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.docx4j.TraversalUtil;
import org.docx4j.XmlUtils;
import org.docx4j.dml.CTBlip;
import org.docx4j.finders.ClassFinder;
import org.docx4j.model.datastorage.migration.VariablePrepare;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart.AddPartBehaviour;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;

/**
 * Word 文档处理：读写、变量替换、表格填充、文档合并和页眉。无状态，可多线程同时调用
 */
public class WordHandle {

    private static final ObjectFactory factory = new ObjectFactory();

    /**
     * 读取 docx 文档
     */
    public static WordprocessingMLPackage getTemplateWordMLPackage(File file) throws Docx4JException {
        return WordprocessingMLPackage.load(file);
    }

    /**
     * 保存 docx 文档
     */
    public static void saveWordDocxFile(String path, WordprocessingMLPackage wordMLPackage) throws Docx4JException {
        wordMLPackage.save(new File(path));
    }

    /**
     * 修复模板：合并被 Word 拆到多个文本段中的 ${...} 表达式，写回原文件
     */
    public static void repairWordDocument4Expression(File file) throws Exception {
        WordprocessingMLPackage wordMLPackage = getTemplateWordMLPackage(file);
        // VariablePrepare joins adjacent runs that have the same formatting, so a ${...} split by
        // Word ends up in one text node.
        VariablePrepare.prepare(wordMLPackage);
        wordMLPackage.save(file);
    }

    /**
     * 替换正文（含表格）中的 ${...} 表达式，值为 null 时替换为空
     * @param textMap 表达式 -> 值
     */
    public static void assignVariableValues(Map<String, String> textMap, MainDocumentPart documentPart) {
        // Only the main body is searched, tables included; headers and footers are left unchanged.
        for (Object o : find(documentPart.getContent(), Text.class)) {
            Text text = (Text) o;
            String value = text.getValue();
            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                // Each entry is applied to the result of the earlier ones, so a value that itself
                // contains another key may be replaced again, depending on map order.
                value = value.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            text.setValue(value);
        }
    }

    /**
     * 填充表格：以表格最后一行为样式行，每条数据复制一行按顺序填入单元格，最后删除样式行
     * @param tableMap 表格序号 -> 行数据
     * @param addIndex 是否在每行前加序号列
     */
    public static void fillTable(Map<String, List<String[]>> tableMap, WordprocessingMLPackage wordMLPackage, boolean addIndex) {
        // Tables are counted anywhere in the body, in document order, so key 0 is the first table
        // found; keys must be decimal integers within range.
        List<Object> tables = find(wordMLPackage.getMainDocumentPart().getContent(), Tbl.class);
        for (Map.Entry<String, List<String[]>> entry : tableMap.entrySet()) {
            List<Object> rows = ((Tbl) tables.get(Integer.parseInt(entry.getKey()))).getContent();
            // The last row is removed as the pattern before copying, so an empty data list leaves
            // the table without that row.
            Tr pattern = (Tr) rows.remove(rows.size() - 1);
            int index = 0;
            for (String[] data : entry.getValue()) {
                Tr tr = XmlUtils.deepCopy(pattern);
                List<Object> cells = find(tr.getContent(), Tc.class);
                int column = 0;
                if (addIndex) {
                    // The number counts 1, 2, and so on within each table and takes the first
                    // cell.
                    setCellText((Tc) cells.get(column++), String.valueOf(++index));
                }
                // Extra data is dropped and extra cells keep the pattern's text: with four cells,
                // addIndex set and data {a,b,c,d}, the row reads 1, a, b, c.
                for (int i = 0; i < data.length && column < cells.size(); i++) {
                    setCellText((Tc) cells.get(column++), data[i]);
                }
                rows.add(tr);
            }
        }
    }

    /**
     * 将文件的整个文档（文字、表格、图片）插入到第一个含关键字的段落之后
     * @return 1 成功，0 没有含关键字的段落
     */
    public static int mergeFile(WordprocessingMLPackage wordMLPackage, File file, String keyword) throws Docx4JException {
        List<Object> content = wordMLPackage.getMainDocumentPart().getContent();
        for (int i = 0; i < content.size(); i++) {
            // Only top-level body paragraphs are checked, so a keyword inside a table cell is not
            // found; the first match wins.
            if (content.get(i) instanceof P && textOf((P) content.get(i)).contains(keyword)) {
                insertDocument(wordMLPackage, file, i + 1);
                return 1;
            }
        }
        return 0;
    }

    /**
     * 将文件的整个文档（文字、表格、图片）追加到文档末尾
     * @param index 调用方的合并序号（-1、-2…）
     * @return 1
     */
    public static int mergeFile(WordprocessingMLPackage wordMLPackage, File file, int index) throws Docx4JException {
        insertDocument(wordMLPackage, file, wordMLPackage.getMainDocumentPart().getContent().size());
        return 1;
    }

    /**
     * 按顺序将各文件追加到文档末尾
     */
    public static void mergeMultiFiles(WordprocessingMLPackage wordMLPackage, List<File> files) throws Docx4JException {
        for (File file : files) {
            // The size is read again for each file, so the files follow one another in list order.
            insertDocument(wordMLPackage, file, wordMLPackage.getMainDocumentPart().getContent().size());
        }
    }

    /**
     * 创建每页的页眉：条形码和版本号
     */
    public static void createHeaderPart(WordprocessingMLPackage wordMLPackage, File barcode, String version, String type) throws Exception {
        MainDocumentPart documentPart = wordMLPackage.getMainDocumentPart();
        HeaderPart headerPart = new HeaderPart();
        // The header part is attached to the main part first, and the header reference below
        // points at this relationship's id.
        Relationship relationship = documentPart.addTargetPart(headerPart);
        // The image is created against the header part, so its relationship belongs to the header,
        // where the drawing lives.
        BinaryPartAbstractImage image = BinaryPartAbstractImage.createImagePart(wordMLPackage, headerPart, AttachmentUtil.getBytesFromFile(barcode));
        Drawing drawing = factory.createDrawing();
        drawing.getAnchorOrInline().add(image.createImageInline(barcode.getName(), type, 1, 2, false));
        R run = factory.createR();
        run.getContent().add(drawing);
        P p = documentPart.createParagraphOfText(" " + version);
        // Inserting the barcode run at index 0 puts the image before the space and the version
        // text.
        p.getContent().add(0, run);
        Hdr hdr = factory.createHdr();
        hdr.getContent().add(p);
        headerPart.setJaxbElement(hdr);

        HeaderReference reference = factory.createHeaderReference();
        reference.setId(relationship.getId());
        reference.setType(HdrFtrRef.DEFAULT);
        // Only the body-level section properties get the reference, and one is created if the body
        // has none; DEFAULT applies the header to that section's pages.
        SectPr sectPr = documentPart.getJaxbElement().getBody().getSectPr();
        if (sectPr == null) {
            sectPr = factory.createSectPr();
            documentPart.getJaxbElement().getBody().setSectPr(sectPr);
        }
        sectPr.getEGHdrFtrReferences().add(reference);
    }

    /**
     * @param keys 数字字符串
     * @return 升序排列的整数
     */
    public static int[] getSortkey(Object[] keys) {
        // Sorts numerically, e.g. {"10", "2", "1"} gives [1, 2, 10]; a non-numeric key throws
        // NumberFormatException.
        return Arrays.stream(keys).mapToInt(key -> Integer.parseInt(key.toString())).sorted().toArray();
    }

    private static List<Object> find(List<Object> content, Class<?> type) {
        ClassFinder finder = new ClassFinder(type);
        new TraversalUtil(content, finder);
        return finder.results;
    }

    /**
     * 将文件正文插入到 position 处，图片复制为本文档的图片部件
     */
    private static void insertDocument(WordprocessingMLPackage wordMLPackage, File file, int position) throws Docx4JException {
        MainDocumentPart source = getTemplateWordMLPackage(file).getMainDocumentPart();
        for (Object o : find(source.getContent(), CTBlip.class)) {
            CTBlip blip = (CTBlip) o;
            // The blip's r:embed id is resolved through the source part's relationships to find
            // the image part.
            BinaryPart imagePart = (BinaryPart) source.getRelationshipsPart().getPart(blip.getEmbed());
            // 先读入内容，部件移到本文档后不再从原文件读取
            imagePart.getBuffer();
            // RENAME_IF_NAME_EXISTS stops the image clashing with a same-named part already in
            // this document, and the blip is then pointed at the new relationship id.
            blip.setEmbed(wordMLPackage.getMainDocumentPart().addTargetPart(imagePart, AddPartBehaviour.RENAME_IF_NAME_EXISTS).getId());
        }
        wordMLPackage.getMainDocumentPart().getContent().addAll(position, source.getContent());
    }

    private static String textOf(P p) {
        StringBuilder text = new StringBuilder();
        // Concatenating all text nodes lets a keyword that is split across runs still match.
        for (Object o : find(p.getContent(), Text.class)) {
            text.append(((Text) o).getValue());
        }
        return text.toString();
    }

    private static void setCellText(Tc cell, String value) {
        // The cell's first child must be a paragraph. It is replaced by a new one that keeps the
        // paragraph properties but not the old runs or their formatting, and any further
        // paragraphs stay.
        P old = (P) cell.getContent().get(0);
        P p = factory.createP();
        p.setPPr(old.getPPr());
        R run = factory.createR();
        Text text = factory.createText();
        // A null value becomes empty text, e.g. a missing 单价 from SGCCPackage.handlePriceItems.
        text.setValue(value == null ? "" : value);
        run.getContent().add(text);
        p.getContent().add(run);
        cell.getContent().set(0, p);
    }
}
