/*
 * Tracks the generation status of each specification per package, as a two-level concurrent map in
 * one shared instance. getDefault loads that instance from the data directory on first use, or
 * creates an empty one. initRfxStatus marks a package's specs as waiting, setRfxStatus updates
 * single entries and serialize writes the instance back. Both static methods synchronize on the
 * class, so the instance is created at most once.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.ebid.RFXItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 技术规范生成状态：1 等待，2 生成中，3 完成，4 失败。工作线程写入，生成方轮询，可跨线程使用
 */
public class RfxProduceStatus implements Serializable {

    private static final String FILE_NAME = "rfxProduceStatus.ser";
    private final static Log logger = LogFactory.getLog(RfxProduceStatus.class);
    private static RfxProduceStatus defaultStatus;

    /** 招标包（项目+标的+包编号） -> (规范名称 -> 状态) */
    private final Map<String, Map<String, Integer>> rfxMap = new ConcurrentHashMap<String, Map<String, Integer>>();

    /**
     * @return 唯一实例，数据目录中有保存的则读回
     */
    public static synchronized RfxProduceStatus getDefault() {
        if (defaultStatus == null) {
            File file = ConfigManager.getDataFile(FILE_NAME);
            // A missing or unreadable file falls back to a new empty instance, and read errors are
            // only logged at debug level.
            if (file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    defaultStatus = (RfxProduceStatus) in.readObject();
                } catch (IOException | ClassNotFoundException ex) {
                    logger.debug("技术规范生成状态读取失败" + ex.getMessage());
                }
            }
            if (defaultStatus == null) {
                defaultStatus = new RfxProduceStatus();
            }
        }
        return defaultStatus;
    }

    public Map<String, Map<String, Integer>> getRfxMap() {
        return rfxMap;
    }

    public void setRfxStatus(String pack, String rfxName, int status) {
        // Creates the package's inner map on first use; pack should be the same concatenated key
        // that initRfxStatus builds.
        rfxMap.computeIfAbsent(pack, k -> new ConcurrentHashMap<String, Integer>()).put(rfxName, status);
    }

    /**
     * 将招标包“专用部分”下的每本规范置为等待
     */
    public void initRfxStatus(SGCCPackage pack) {
        Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();
        // The root's child at index 5 must exist. Every spec under its 专用部分 children is set to 1;
        // in the sample package that is chapter 6 with its two specs.
        for (RFXItem part : pack.getRfxItemRoot().getChildren().get(5).getChildren()) {
            if ("专用部分".equals(part.getName())) {
                for (RFXItem rfxItem : part.getChildren()) {
                    status.put(rfxItem.getName(), 1);
                }
            }
        }
        // The key has no separator, e.g. SGCC-2026-001OBJ-01PKG-03, and putting a fresh inner map
        // resets any earlier statuses of the package.
        rfxMap.put(pack.getProjectID() + pack.getObjectID() + pack.getPackageID(), status);
    }

    /**
     * 保存到数据目录
     */
    public static synchronized void serialize() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ConfigManager.getDataFile(FILE_NAME)))) {
            // Going through getDefault first loads or creates the instance, so even a
            // never-requested instance is saved.
            out.writeObject(getDefault());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
