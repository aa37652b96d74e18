/*
 * Builds the price, technical and business tender documents as docx files from Word templates,
 * using the docx4j package model through WordHandle. The create*AttFile methods write uploaded
 * attachment bytes to temp files keyed by template keyword. The create*BidFile methods fill a
 * template's placeholders and tables, merge those files at their keywords, and save a timestamped
 * docx in the template directory. createBidFile then loads such a file, stamps the barcode from
 * createBarcode and a version into the header, and signs it. It stores the signed bytes in the
 * package's BiddingFile and deletes the files on disk. Technical spec generation runs worker
 * threads and coordinates them through statuses shared in RfxProduceStatus.
 */
package cn.com.evtevia.offlinetool.service;

import QuavoRix.UTCForJavaSeal;

import cn.com.evtevia.offlinetool.config.ConfigManager;
import cn.com.evtevia.offlinetool.datamodel.Constants;
import cn.com.evtevia.offlinetool.datamodel.ebid.AttFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.PriceItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.RFXItem;
import cn.com.evtevia.offlinetool.datamodel.ebid.SGCCPackage;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidFilePath;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidLetter;
import cn.com.evtevia.offlinetool.datamodel.navtree.BusinessPart;
import cn.com.evtevia.offlinetool.datamodel.navtree.ComponentAndBias;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.datamodel.navtree.RfxProduceStatus;
import cn.com.evtevia.offlinetool.datamodel.util.AttachmentUtil;
import cn.com.evtevia.offlinetool.datamodel.util.DialogUtil;
import cn.com.evtevia.offlinetool.datamodel.util.WaitingDlg;
import cn.com.evtevia.offlinetool.excption.BidFileException;
import cn.com.evtevia.offlinetool.service.bid.BarcodeUtil;
import cn.com.evtevia.offlinetool.service.bid.WordHandle;
import cn.com.evtevia.offlinetool.service.thread.Channel;
import cn.com.evtevia.offlinetool.service.thread.ClientThread;
import cn.com.evtevia.offlinetool.service.thread.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * Holds no per-call state: every method works only on its arguments, the logger, and the statics
 * WaitingDlg, ConfigManager and RfxProduceStatus.
 */
public class BidFileServiceImpl implements IBidFileService {
    /**
     * Private so that the eagerly built `instance` stays the only object of this class.
     */
    private BidFileServiceImpl() {

    }

    /**
     * Created when the class loads, so getInstance needs no locking and always returns this same
     * object.
     */
    private static BidFileServiceImpl instance = new BidFileServiceImpl();
    private final static Log logger = LogFactory.getLog(BidFileServiceImpl.class);

    public static BidFileServiceImpl getInstance() {
        return instance;
    }


    /**
     * 生成当前条形码
     *
     * @param navTreeNode
     * @param barcodePath
     * @param type
     * @return 条形码文件
     * @throws BidFileException 出现异常
     */
    @Override
    public File createBarcode(NavTreeNode navTreeNode, String providerId, String barcodePath, String type) throws BidFileException {
        File barcode = null;
        // An unrecognised type leaves barType null, and the concatenation below then writes the
        // text "null" as the prefix.
        String barType = null;
        if ("key_bidding_price".equals(type)) {
            barType = "price";
        } else if ("key_bidding_tech".equals(type)) {
            barType = "tech";
        } else if ("key_bidding_busi".equals(type)) {
            barType = "busi";
        }
        try {
            // Hyphen-joined payload, e.g. type key_bidding_tech with project P1, object O2,
            // package K3 and provider V9 gives "tech-P1-O2-K3-V9".
            String msg = barType + "-" + navTreeNode.getProjectID() + "-" + navTreeNode.getObjectID() + "-" + navTreeNode.getPackageID() + "-" + providerId;
            barcode = BarcodeUtil.generateBarcode(barcodePath, msg);
            logger.debug("条形码生成成功");
        } catch (Exception ex) {
            logger.debug("条形码生成失败");
            throw new BidFileException("投标文件生成失败,请联系管理员！", ex);
        }
        return barcode;
    }

    /**
     * 获取指定类型的投标文件
     *
     * @param navTreeNode
     * @param type
     * @return 投标文件
     */
    @Override
    public BiddingFile getBiddingFileBid(NavTreeNode navTreeNode, String type) {
        SGCCPackage pack = navTreeNode.getTargetPackage();
        // Created on first request and stored in the package's map, so later calls with the same
        // type return the same object and see its changes.
        BiddingFile biddingFile = pack.getBiddingFiles().get(type);
        if (biddingFile == null) {
            biddingFile = new BiddingFile(type);
            pack.getBiddingFiles().put(type, biddingFile);
        }
        return biddingFile;
    }

    /**
     * 生成投标文件
     *
     * @param srcFileName
     * @param bidFilePath
     * @param biddingFile
     * @param type
     * @param barcode
     * @throws BidFileException 文件问题
     */
    @Override
    public void createBidFile(String srcFileName, BidFilePath bidFilePath, BiddingFile biddingFile, String type, File barcode) throws BidFileException {
        String desFilePath = null;
        // Runs before the try block, so a parse failure escapes as NumberFormatException rather
        // than BidFileException. The first build gets V1.0; later ones drop the first character
        // and add 1 as a double, e.g. "V1.0" gives "V2.0" and "V2.5" gives "V3.5".
        String version = biddingFile.getVersion() == null ? "V1.0" : "V" + (Double.parseDouble(biddingFile.getVersion().substring(1)) + 1);
        String typeHead = null;
        if ("key_bidding_price".equals(type)) {
            typeHead = "price";
        } else if ("key_bidding_tech".equals(type)) {
            typeHead = "tech";
        } else if ("key_bidding_busi".equals(type)) {
            typeHead = "busi";
        }
        try {
            // Each build gets a fresh random file name, and that name stays on biddingFile even if
            // a later step throws.
            biddingFile.setFileName(typeHead + "-" + UUID.randomUUID().toString() + ".docx");
            desFilePath = bidFilePath.getAttFilePath() + biddingFile.getFileName();
            WordprocessingMLPackage wordprocessingMLPackage = WordHandle.getTemplateWordMLPackage(new File(bidFilePath.getTemplateFilePath() + srcFileName));
            File file = new File(desFilePath);
            // Creates the attachment directory on first use so that saving the docx does not fail.
            file.getParentFile().mkdirs();
            WordHandle.createHeaderPart(wordprocessingMLPackage, barcode, version, type);
            logger.debug("插入条形码和版本号");
            WordHandle.saveWordDocxFile(desFilePath, wordprocessingMLPackage);
            logger.debug("保存文档至缺省目录");
            // Maps key_enc to null, so the bidding file no longer carries encrypted content from
            // an earlier build.
            biddingFile.getFiles().put("key_enc", null);
            // The raised version is recorded before signing, so a failed signature still leaves
            // the new version on biddingFile.
            biddingFile.setVersion(version);
            logger.debug("版本号更新成功");

            UTCForJavaSeal utcForJava = new UTCForJavaSeal();
            // Signs the saved docx in place; 0 means success, and any other code is shown to the
            // user and aborts the build.
            int resultCode = utcForJava.DoBatchSealinByKey(desFilePath, 0, Constants.ENCRY_CODE);
            logger.debug(utcForJava.GetErrorInfo(resultCode));
            if (resultCode != 0) {
                DialogUtil.showAlertDlg(utcForJava.GetErrorInfo(resultCode) + ",签章失败。");
                logger.debug(utcForJava.GetErrorInfo(resultCode));
                throw new BidFileException("电子签章失败");
            }
            // Only the signed file's bytes are stored, and status 2 is set only after they are in
            // the map.
            biddingFile.getFiles().put("key_docx", AttachmentUtil.getBytesFromFile(new File(desFilePath)));
            logger.debug("投标文件存储进包中成功！");
            biddingFile.setStatus(2);

        } catch (Exception ex) {
            logger.debug("投标文件生成失败");
            throw new BidFileException("投标文件生成失败,请联系管理员！", ex);
        } finally {
            /** 删除临时文件 */
            for (File f : new File(bidFilePath.getTempFilePath()).listFiles()) {
                f.delete();
            }
        }
        // Reached only on success: the filled source in the template directory and the signed copy
        // are removed, so the document then exists only as bytes in biddingFile.
        new File(bidFilePath.getTemplateFilePath() + srcFileName).delete();
        new File(desFilePath).delete();
    }

    /**
     * 删除旧的投标文件
     *
     * @param attFilePath
     * @param fileName
     * @param type
     * @throws BidFileException
     */
    @Override
    public void deletOldFile(String attFilePath, String fileName, String type) {
        // Encrypted copies share the plain name plus ".enc", so trimming from ".enc" lets either
        // name remove both, e.g. "a.docx.enc" becomes "a.docx". A path ending in "enc" without
        // ".enc" makes indexOf return -1, so substring throws and the call ends in
        // BidFileException.
        String path = attFilePath + fileName;
        try {
            /** 去掉.enc后缀，删除原文件及其加密文件 */
            if (path.endsWith("enc")) {
                path = path.substring(0, path.indexOf(".enc"));
            }
            // File.delete returns false rather than throwing when the file is absent, so a missing
            // plain or encrypted copy is ignored.
            new File(path).delete();

            new File(path + ".enc").delete();

        } catch (Exception ex) {
            logger.debug("旧目录删除失败");
            throw new BidFileException("文件删除失败,请联系管理员！", ex);
        } finally {
            if (path == null) {
                throw new BidFileException("文件删除失败,请联系管理员！");
            }

        }
    }

    /**
     * 生成商务模板
     *
     * @param businessPart
     * @param bidFilePath
     * @param busiMap
     * @return 商务文件附件模板
     * @throws BidFileException
     */
    @Override
    public Map<String, File> createBusiAttFile(BusinessPart businessPart, BidFilePath bidFilePath,
                                               Map<String, Map<String, String>> busiMap) throws BidFileException {
        Map<String, File> files = new HashMap<String, File>();
        File file = null;
        try {
            // Maps each template keyword to an attachment key for this project type. An unknown
            // project type yields null, and the loop's NullPointerException becomes
            // BidFileException.
            Map<String, String> busiXml = busiMap.get(businessPart.getProjectType());
            for (String key : busiXml.keySet()) {
                // Without a business deviation, that keyword gets the blank deviation template
                // from the template directory instead of an uploaded file.
                if ("key_busibias".equals(busiXml.get(key)) && !businessPart.isbBias()) {
                    file = new File(bidFilePath.getTemplateFilePath().concat("商务偏差模板.docx"));
                } else {
                    AttFile attFile = businessPart.getAttFiles().get(busiXml.get(key));
                    if (attFile != null) {
                        // The keyword is prefixed to the temp file name so that uploads with the
                        // same original name under different keywords do not overwrite each other.
                        file = AttachmentUtil.getFileFromBytes(attFile.getFile(), bidFilePath.getTempFilePath() + key + attFile.getFileName());
                    } else {
                        // A null entry marks a keyword with no upload; createBusiBidFile skips
                        // null files when merging.
                        file = null;
                    }
                }
                files.put(key, file);
            }

        } catch (Exception ex) {
            logger.debug("商务投标文件附件模板生成失败");
            throw new BidFileException("商务投标文件生成失败,请联系管理员！", ex);
        }
        return files;
    }

    /**
     * 生成商务投标文件
     *
     * @param templateFilePath
     * @param textMap
     * @param fillTbs
     * @param busiAttMap
     * @param bidTemplateFile
     * @return 商务投标文件
     */
    @Override
    public String createBusiBidFile(String templateFilePath, HashMap<String, String> textMap, Map<String, List<String[]>> fillTbs,
                                    Map<String, File> busiAttMap, String bidTemplateFile) {
        String result = "";
        int i = 1;
        try {
            result = System.currentTimeMillis() + "_busi02.docx";
            WaitingDlg.setValue(30, "读取模板");
            // The template is repaired on disk before it is loaded, so the placeholders replaced
            // below are found in the loaded package.
            WordHandle.repairWordDocument4Expression(new File(templateFilePath + bidTemplateFile));
            WordprocessingMLPackage wordMLPackage = WordHandle.getTemplateWordMLPackage(new File(templateFilePath + bidTemplateFile));
            WordHandle.assignVariableValues(textMap, wordMLPackage.getMainDocumentPart());
            WordHandle.fillTable(fillTbs, wordMLPackage, true);
            WaitingDlg.setValue(50, "插入数据");
            // Integer share of the 40 progress points per attachment, e.g. 3 attachments give 13
            // and progress 63, 76, 89. An empty map makes this division throw, which ends in
            // BidFileException.
            int m = 40 / busiAttMap.size();
            int n = 1;
            for (String keyWord : busiAttMap.keySet()) {
                if (busiAttMap.get(keyWord) != null) {
                    /** 合并商务投标文件附件 */
                    i = WordHandle.mergeFile(wordMLPackage, busiAttMap.get(keyWord), keyWord);
                    WaitingDlg.setValue(50 + m * n, "插入附件" + keyWord);
                    n++;
                }
                // i keeps the last mergeFile result, so 0 aborts the build; a null entry leaves
                // the previous result in place.
                if (i == 0) {
                    throw new BidFileException();
                }
            }
            // Only the timestamped file name is returned, so callers must join it with
            // templateFilePath, as createBidFile does with its srcFileName.
            WordHandle.saveWordDocxFile(templateFilePath + result, wordMLPackage);
            logger.debug("商务文件临时投标文件生成成功");
        } catch (Exception ex) {
            logger.debug("商务文件临时投标文件生成失败");
            throw new BidFileException("商务投标文件生成失败,请联系管理员！", ex);
        }
        return result;
    }

    /**
     * 生成技术附件模板
     *
     * @param compAndBias
     * @param bidFilePath
     * @param techMap
     * @return 组件和偏差表
     * @throws BidFileException
     */
    @Override
    public Map<String, File> createTechAttFile(ComponentAndBias compAndBias, BidFilePath bidFilePath,
                                               Map<String, Map<String, String>> techMap) throws BidFileException {
        Map<String, File> filesMap = new HashMap<String, File>();
        File file = null;
        try {
            // Same keyword-to-attachment lookup as createBusiAttFile, but for the technical
            // deviation template and the component attachments.
            Map<String, String> techXml = techMap.get(compAndBias.getProjectType());
            int i = 5;
            for (String key : techXml.keySet()) {
                if (!compAndBias.isbBias() && "key_techbias".equals(techXml.get(key))) {
                    file = new File(bidFilePath.getTemplateFilePath().concat("技术偏差模板.docx"));
                } else {
                    AttFile attFile = compAndBias.getAttFiles().get(techXml.get(key));
                    if (attFile != null) {
                        file = AttachmentUtil.getFileFromBytes(attFile.getFile(), bidFilePath.getTempFilePath() + key + attFile.getFileName());
                    } else {
                        file = null;
                    }
                }
                // Progress starts at 10 and rises 5 per keyword, so it is not capped by the number
                // of keywords.
                WaitingDlg.setValue(i += 5, "正在生成其它技术应答文件");
                filesMap.put(key, file);
            }
        } catch (Exception ex) {
            logger.debug("技术附件生成失败");
            throw new BidFileException("技术投标文件生成失败,请联系管理员！", ex);
        }
        return filesMap;
    }

    /**
     * 电子模板生成前需要解析rfxitem的树结构
     *
     * @param navTreeNode
     * @param bidFilePath
     * @return 规范应答文件
     */
    @Override
    public String createRfxFile(NavTreeNode navTreeNode, BidFilePath bidFilePath, Channel channel) {
        SGCCPackage pack = navTreeNode.getTargetPackage();
        // Key into the RfxProduceStatus map; the wait loop below builds the same key from the
        // package's own IDs.
        String packName = navTreeNode.getProjectID() + navTreeNode.getObjectID() + navTreeNode.getPackageID();
        /* 开启请求线程 */
        Map<String, String> paramsMap = new HashMap<String, String>();
        String rfxtempPath =bidFilePath.getTempFilePath() + System.currentTimeMillis() + "rfxtem.docx";
        try {
            // Only items under the child at index 5 whose name equals the literal are generated,
            // one worker thread per item.
            for (RFXItem part : pack.getRfxItemRoot().getChildren().get(5).getChildren()) {
                if ("专用部分".equals(part.getName())) {
                    for (RFXItem rfxItem : part.getChildren()) {//每个存单
                        Map<String, Integer> rfxMap = RfxProduceStatus.getDefault().getRfxMap().get(packName);
                        // Status 3 is treated as finished, so such items are not regenerated. A
                        // package key absent from the map makes rfxMap null and the run fails.
                        if (rfxMap.get(rfxItem.getName()) == 3) {
                            continue;
                        }
                        // Marked 2 and persisted before the thread starts, so the saved status
                        // shows work in progress even if the tool stops.
                        RfxProduceStatus.getDefault().setRfxStatus(packName, rfxItem.getName(), 2);
                        RfxProduceStatus.serialize();
                        // All workers share paramsMap. The merge step below reads output file
                        // paths from it under numeric-string keys, so it only has results once the
                        // workers have written them.
                        ClientThread clientThread = new ClientThread(rfxItem.getName(), new Request(packName, paramsMap,
                                bidFilePath.getTemplateFilePath(),
                                bidFilePath.getTempFilePath(),
                                rfxItem, navTreeNode), channel);
                        clientThread.start();
                    }
                }
            }
            int i = 0;
            WaitingDlg.setValue(30, "正在生成技术规范,如时间较长，请耐心等待...");
            Map<String, Integer> rfxMap = RfxProduceStatus.getDefault().getRfxMap().get(pack.getProjectID() + pack.getObjectID() + pack.getPackageID());
            float m = 0;
            int n = 1;
            if (!rfxMap.isEmpty()) {
                // 60 progress points are split evenly across items, e.g. 4 items give 15 each and
                // progress 45, 60, 75, 90.
                m = 60f / rfxMap.size();
            }
            for (String rfXName : rfxMap.keySet()) {
                // Polls every 200 ms with no time limit until the item reaches 3; status 4 aborts
                // the whole run. The package is serialized after each finished item.
                while (true) {
                    i = rfxMap.get(rfXName);
                    if (i == 3) {
                        WaitingDlg.setValue(30 + (int) (m * n), "正在生成第" + (n++) + "本技术规范");
                        pack.serialize();
                    }
                    if (i == 4) {
                        throw new BidFileException();
                    }
                    Thread.sleep(200);
                    if (i == 3) {
                        break;
                    }
                }

            }
            Object[] objects = paramsMap.keySet().toArray();
            // Orders the numeric keys so that the specs are merged in sequence rather than in
            // HashMap order.
            int[] sortkey = WordHandle.getSortkey(objects);

            WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.createPackage();
            int index = -1;
            for (int j = 0; j < objects.length; j++) {
                // Appends into a new empty document by position, starting at -2 and decreasing.
                // This is the same int overload createPriceBidFile uses for attachments after the
                // first.
                WordHandle.mergeFile(wordMLPackage, new File(paramsMap.get(Integer.toString(sortkey[j]))), --index);
            }
            WordHandle.saveWordDocxFile(rfxtempPath, wordMLPackage);
        } catch (Throwable ex) {
            logger.debug("规范应答文件生成失败", ex);
            throw new BidFileException("技术部分规范应答文件生成失败,请联系管理员！", new RuntimeException(ex));
        } finally {
            // Runs on success and failure alike: the package's statuses are re-initialised and
            // persisted, so the next run does not see this run's 2, 3 or 4 values.
            RfxProduceStatus.getDefault().initRfxStatus(pack);
            RfxProduceStatus.serialize();
        }
        return rfxtempPath;
    }

    @Override
    public String createElecRfxFile(NavTreeNode navTreeNode, HashMap<String, String> textMap, BidFilePath bidFilePath) throws BidFileException {
        SGCCPackage pack = navTreeNode.getTargetPackage();
        String temprFXItemPath = bidFilePath.getTemplateFilePath().concat("技术应答模板.docx");
        String rfxtempPath = bidFilePath.getTempFilePath() + System.currentTimeMillis() + "rfxtem.docx";
        Map<String, List<String[]>> fillTbs = new HashMap<String, List<String[]>>();
        List<String[]> rFXItems = new ArrayList<String[]>();
        List<File> rFXFiles = new ArrayList<File>();
        /** 处理rfxitem的内容 */
        pack.getRfxItemRoot().getChildren().get(5).handleElecRfxItems(bidFilePath.getTempFilePath(), textMap, rFXItems, rFXFiles);
        // The rows go into table "0" of the fixed technical answer template.
        fillTbs.put("0", rFXItems);
        try {
            WordprocessingMLPackage wordprocessingMLPackageUnit = WordHandle.getTemplateWordMLPackage(new File(temprFXItemPath));
            WaitingDlg.setValue(30, "正在生成技术规范,如时间较长，请耐心等待...");
            /** 填充表格 */
            WordHandle.fillTable(fillTbs, wordprocessingMLPackageUnit, true);
            logger.debug("投标文件插入表成功");
            WaitingDlg.setValue(70, "正在插入附件,如时间较长，请耐心等待...");
            WordHandle.mergeMultiFiles(wordprocessingMLPackageUnit, rFXFiles);
            logger.debug("投标文件插入附件成功");
            WordHandle.saveWordDocxFile(rfxtempPath, wordprocessingMLPackageUnit);
        } catch (Exception ex) {
            logger.debug("表款应答文件生成失败");
            throw new BidFileException("技术部分规范应答文件生成失败,请联系管理员！", ex);
        }
        // Unlike the create*BidFile methods, this returns a full path in the temp directory, which
        // createTechBidFile can take as rfxtempPath.
        return rfxtempPath;
    }


    /**
     * 创建技术投标书
     *
     * @param templateFilePath
     * @param textMap
     * @param fillTbs
     * @param rfxtempPath
     * @param techAttMap
     * @param bidTemplateFile
     * @return
     * @throws BidFileException
     */
    @Override
    public String createTechBidFile(String templateFilePath, HashMap<String, String> textMap, Map<String, List<String[]>> fillTbs, String rfxtempPath, Map<String, File> techAttMap, String bidTemplateFile) throws BidFileException {
        String result = "";
        int i = 1;
        try {
            result = System.currentTimeMillis() + "_tech02.docx";
            WordHandle.repairWordDocument4Expression(new File(templateFilePath + bidTemplateFile));
            WordprocessingMLPackage wordMLPackage = WordHandle.getTemplateWordMLPackage(new File(templateFilePath + bidTemplateFile));
            WordHandle.assignVariableValues(textMap, wordMLPackage.getMainDocumentPart());
            WordHandle.fillTable(fillTbs, wordMLPackage, true);
            /* 合并文件 */
            String frameworkKeyword = "专用技术规范技术参数逐条逐项应答文件";
            // Adds the generated spec answer to the caller's techAttMap under a keyword chosen by
            // template name, then by the electric setting, then a default. This changes the
            // caller's map.
            if (rfxtempPath != null) {
                if ("框架协议技术投标模板.docx".equals(bidTemplateFile)) {
                    techAttMap.put(frameworkKeyword, new File(rfxtempPath));
                } else if (ConfigManager.isElectric()) {
                    techAttMap.put("表款技术参数逐条逐项应答文件", new File(rfxtempPath));
                } else {
                    techAttMap.put("项目货物技术特性逐条逐项应答文件", new File(rfxtempPath));
                }

            }

            for (String keyWord : techAttMap.keySet()) {
                if (techAttMap.get(keyWord) != null) {
                    i = WordHandle.mergeFile(wordMLPackage, techAttMap.get(keyWord), keyWord);
                }
                // As in createBusiBidFile, i holds the last merge result, and 0 aborts.
                if (i == 0) {
                    logger.debug("技术临时投标文件生成失败");
                    throw new BidFileException();
                }
            }
            WordHandle.saveWordDocxFile(templateFilePath + result, wordMLPackage);
            logger.info("技术临时投标文件生成成功");
        } catch (Exception ex) {
            logger.debug("技术临时投标文件生成失败");
            throw new BidFileException("技术投标文件生成失败,请联系管理员！", ex);
        }
        return result;
    }


    /**
     * 生成商务投标函附件模板
     *
     * @param bidLetter
     * @param bidFilePath
     * @param parseMap
     * @return 商务投标函附件模板
     */
    @Override
    public Map<String, List<File>> createProPriceAttFile(BidLetter bidLetter, BidFilePath bidFilePath,
                                                         Map<String, Map<String, String>> parseMap, String projectType) {
        Map<String, List<File>> files = new HashMap<String, List<File>>();
        File file = null;
        try {
            Map<String, String> priceXml = parseMap.get(projectType);
            for (String key : priceXml.keySet()) {
                // 每个关键字一个列表，共用一个列表时每个附件会在每个关键字处各合并一次
                List<File> filesList = new ArrayList<File>();
                // Values in the params map are cast to AttFile; any other type throws
                // ClassCastException, which becomes BidFileException.
                AttFile attFile = (AttFile) bidLetter.getParamsMap().get(priceXml.get(key));
                if (attFile != null) {
                    file = AttachmentUtil.getFileFromBytes(attFile.getFile(), bidFilePath.getTempFilePath() + key + attFile.getFileName());
                } else {
                    file = null;
                }
                // A null file is added when there is no upload, giving every keyword a one-entry
                // list.
                filesList.add(file);
                files.put(key, filesList);
            }

        } catch (Exception ex) {
            logger.debug("商务投标文件附件模板生成失败");
            throw new BidFileException("商务投标文件生成失败,请联系管理员！", ex);
        }
        return files;
    }

    /**
     * 生成电商或一体化投标文件值模板
     *
     * @param priceItems
     * @param bidFilePath
     * @param parseMap
     * @return 电商或一体化投标文件值模板
     */
    @Override
    public Map<String, List<File>> createPriceAttFile(List<PriceItem> priceItems, BidFilePath bidFilePath,
                                                      Map<String, Map<String, String>> parseMap, String projectType) {
        Map<String, List<File>> files = new HashMap<String, List<File>>();
        Set<String> watchTypeArr = new HashSet<String>();
        File file = null;
        try {
            // Collects the distinct values of "biaokuan" first, so that each value contributes at
            // most one form per keyword.
            for (PriceItem priceItem : priceItems) {
                Map pMap = priceItem.getParamsMap();
                if (pMap != null && pMap.get("biaokuan") != null) {
                    String watchName = pMap.get("biaokuan").toString();
                    watchTypeArr.add(watchName);
                }
            }
            // Checked only after the collection loop, so a null priceItems list fails there first,
            // as a wrapped NullPointerException.
            if (projectType == null || bidFilePath.getTemplateFilePath() == null) {
                throw new BidFileException("价格文件生成失败,请联系管理员！");
            }
            Map<String, String> priceXml = parseMap.get(projectType);
            for (String priceKey : priceXml.keySet()) {
                // 每个关键字一个列表，共用一个列表时每个关键字都会合并所有关键字的表单
                List<File> filesList = new ArrayList<File>();
                for (String watchStr : watchTypeArr) {
                    // For each value, the first item carrying it that has a price form decides the
                    // outcome. A missing form moves on to the next item; a present form ends the
                    // search, whether or not it holds bytes. E.g. items A(X, no form), B(X), C(Y)
                    // give B's and C's files for a keyword. The list order follows HashSet
                    // iteration.
                    for (PriceItem prcItm : priceItems) {
                        Map map = prcItm.getParamsMap();
                        if (map != null && map.get("biaokuan") != null) {
                            if (watchStr.equals(map.get("biaokuan"))) {
                                BiddingFile biddingFile = prcItm.getPriceForm();
                                if (biddingFile == null) continue;
                                /* 根据名称获取匹配的二进制文件 */
                                Map<String, byte[]> filesBidding = biddingFile.getFiles();
                                byte[] filesByte = filesBidding.get(priceXml.get(priceKey));
                                if (filesByte == null || filesByte.length == 0) {
                                    break;
                                } else {
                                    // The key and the material ID are prefixed to the temp file name so
                                    // forms of different keys or items do not overwrite each other.
                                    file = AttachmentUtil.getFileFromBytes(filesByte, bidFilePath.getTempFilePath() + priceKey + prcItm.getMateriaID() + biddingFile.getFileName());
                                    filesList.add(file);
                                }
                                break;
                            }
                        }
                    }
                }
                files.put(priceKey, filesList);
                logger.info("价格投标文件附件保存成功！");
            }
        } catch (Exception ex) {
            logger.debug("价格附件生成失败！");
            throw new BidFileException("价格文件生成失败,请联系管理员！", ex);
        }
        return files;
    }

    @Override
    public String createPriceBidFile(String templateFilePath, HashMap<String, String> textMap, Map<String, List<String[]>> fillTbs, String bidTemplateFile, Map<String, List<File>> priceAttMap) throws BidFileException {
        String result = "";
        String srcFilePath = "";
        try {
            srcFilePath = templateFilePath + bidTemplateFile;
            WordHandle.repairWordDocument4Expression(new File(srcFilePath));
            result = System.currentTimeMillis() + "_price02.docx";
            WordprocessingMLPackage wordMLPackage = WordHandle.getTemplateWordMLPackage(new File(srcFilePath));
            WaitingDlg.setValue(30, "开始读写模板");
            WordHandle.assignVariableValues(textMap, wordMLPackage.getMainDocumentPart());
            WaitingDlg.setValue(70, "生成行报价信息");
            // Price rows go into table "1" only outside the pro-service setting, matching
            // creatBidfileTextAndTable, which builds those rows only then.
            if (!ConfigManager.isProService()) {
                WordHandle.fillTable(fillTbs, wordMLPackage, false);
            }
            if (ConfigManager.isElectric() || ConfigManager.isProService()) {
                WaitingDlg.setValue(50, "合并附件");
                for (String keyWord : priceAttMap.keySet()) {
                    List<File> fileLst = priceAttMap.get(keyWord);
                    float m = 0;
                    int n = 1;
                    if (!fileLst.isEmpty()) {
                        // The 40 points are split over all entries, including skipped ones, while
                        // n counts only merged files. Progress restarts at 50 for each keyword.
                        m = 40f / fileLst.size();
                    }
                    int index = 0;
                    for (File file : fileLst) {
                        // Nulls mark missing uploads. Files ending in .xlsx are never merged into
                        // the docx.
                        if (file == null || file.getName().endsWith(".xlsx")) {
                            continue;
                        }
                        /* 第一个附件按关键字合并，其后的按序号追加 */
                        if (index < 0) {
                            WordHandle.mergeFile(wordMLPackage, file, index);
                        } else {
                            WordHandle.mergeFile(wordMLPackage, file, keyWord);
                        }
                        index--;
                        WaitingDlg.setValue(50 + (int) (m * n), "正在合并附件" + (n++));

                    }
                }
            }
            WordHandle.saveWordDocxFile(templateFilePath + result, wordMLPackage);
            logger.info("价格临时投标文件生成成功！");
        } catch (Exception ex) {
            logger.info("价格临时投标文件生成失败！");
            throw new BidFileException("价格文件生成失败,请联系管理员！", ex);
        }
        return result;
    }

    @Override
    public void createElecText(HashMap<String, String> textMap, Map pmap) {
        // Each flag must be present as a Boolean; a missing flag makes the unboxing throw
        // NullPointerException. Missing notes are stored as null.
        textMap.put("${技术通用招标文件响应}", (Boolean) pmap.get("bClause") ? "接受" : "不接受");
        textMap.put("${技术条件范围承诺响应}", (Boolean) pmap.get("bConditon") ? "接受" : "不接受");
        textMap.put("${电能表数量承诺响应}", (Boolean) pmap.get("bNum") ? "接受" : "不接受");
        textMap.put("${差异要求响应}", (Boolean) pmap.get("bReq") ? "接受" : "不接受");
        textMap.put("${技术通用招标文件备注}", (String) pmap.get("noteClause"));
        textMap.put("${技术条件范围承诺备注}", (String) pmap.get("noteConditon"));
        textMap.put("${电能表数量备注}", (String) pmap.get("noteNum"));
        textMap.put("${差异要求备注}", (String) pmap.get("noteReq"));
        textMap.put("${实验报告编号}", (String) pmap.get(Constants.KEY_COM_OPERATENUM));
    }

    /**
     * 创建投标文件本文和表一部分
     *
     * @param navTreeNode
     * @param type
     * @param fillTbs
     * @return 本文中表格
     */
    @Override
    public HashMap<String, String> creatBidfileTextAndTable(NavTreeNode navTreeNode, String type, Map<String, List<String[]>> fillTbs) {
        SGCCPackage pack = navTreeNode.getTargetPackage();
        HashMap<String, String> textMap = new HashMap<String, String>();
        // The price type fills textMap from the package's price fields; every other type, unknown
        // ones included, uses the show map and table "0".
        if ("key_bidding_price".equals(type)) {
            textMap = pack.fillTextMap4Price();
            if (!ConfigManager.isProService()) {
                // fillTbs is an output parameter: the caller's map receives the table rows, while
                // the text placeholders are returned.
                fillTbs.put("1", pack.handlePriceItems());
            }

        } else {
            textMap = pack.fillShowMap();
            fillTbs.put("0", pack.fillTable());
        }
        return textMap;
    }

}
