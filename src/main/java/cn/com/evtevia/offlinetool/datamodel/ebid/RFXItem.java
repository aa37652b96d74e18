/*
 * A node of a technical-specification tree, each holding its own clause fields, an optional
 * attachment and an ordered child list. handleElecRfxItems walks the tree depth-first, visiting
 * each node before its children. Leaves become response-table rows, plus text-replacement entries
 * when a map is given, and any node's attachment is written to the temp directory.
 */
package cn.com.evtevia.offlinetool.datamodel.ebid;

import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 技术规范树的节点：条款号、名称、招标要求值、投标响应值和附带的规范文档
 */
public class RFXItem implements Serializable {

    private final String number;
    private final String name;
    private final String value;
    private final String response;
    private final AttFile attFile;
    private final List<RFXItem> children = new ArrayList<RFXItem>();

    public RFXItem(String number, String name, String value, String response, AttFile attFile) {
        this.number = number;
        this.name = name;
        this.value = value;
        this.response = response;
        this.attFile = attFile;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public List<RFXItem> getChildren() {
        return children;
    }

    /**
     * 遍历本节点及其子孙：叶子节点生成应答表行，附带的规范文档写入临时目录
     * @param tempPath 临时目录
     * @param rows 应答表行 {条款号, 名称, 招标要求值, 投标响应值}
     * @param files 规范文档
     */
    public void handleRfxItems(String tempPath, List<String[]> rows, List<File> files) {
        // Passing null as textMap skips the replacement entries.
        handleElecRfxItems(tempPath, null, rows, files);
    }

    /**
     * 同 handleRfxItems，并将每行的投标响应值以 ${名称} 放入技术模板的文本替换数据
     */
    public void handleElecRfxItems(String tempPath, Map<String, String> textMap, List<String[]> rows, List<File> files) {
        if (children.isEmpty()) {
            rows.add(new String[]{number, name, value, response});
            if (textMap != null) {
                // A later leaf with the same name overwrites the earlier value.
                textMap.put("${" + name + "}", response);
            }
        }
        if (attFile != null) {
            // tempPath must end with a separator; the random UUID prefix keeps attachments with
            // equal names from overwriting each other.
            files.add(AttachmentUtil.getFileFromBytes(attFile.getFile(), tempPath + UUID.randomUUID() + "_" + attFile.getFileName()));
        }
        for (RFXItem child : children) {
            child.handleElecRfxItems(tempPath, textMap, rows, files);
        }
    }
}
