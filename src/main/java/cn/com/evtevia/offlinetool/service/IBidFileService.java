package cn.com.evtevia.offlinetool.service;

import cn.com.evtevia.offlinetool.datamodel.ebid.BiddingFile;
import cn.com.evtevia.offlinetool.datamodel.ebid.PriceItem;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidFilePath;
import cn.com.evtevia.offlinetool.datamodel.navtree.BidLetter;
import cn.com.evtevia.offlinetool.datamodel.navtree.BusinessPart;
import cn.com.evtevia.offlinetool.datamodel.navtree.ComponentAndBias;
import cn.com.evtevia.offlinetool.datamodel.navtree.NavTreeNode;
import cn.com.evtevia.offlinetool.excption.BidFileException;
import cn.com.evtevia.offlinetool.service.thread.Channel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标书生成的service层接口
 *
 */
public interface IBidFileService
{

    /**
     * This declares no BidFileException, but that is a runtime exception, so callers can still
     * receive one.
     */
    BiddingFile getBiddingFileBid(NavTreeNode navTreeNode,String type);
    
    /**
     * 创建（服务评价、培训申请）二维码
     * @param navTreeNode 节点
     * @param providerId 投标人编号
     * @param barcodePath 图片路径
     * @param type 投标文件类型
     */
    File createBarcode(NavTreeNode navTreeNode,String providerId,String barcodePath ,String type) throws BidFileException;

    /**
     * 清理文件夹数据(删除旧文件)
     *
     * @param attFilePath 文件夹
     */
    void deletOldFile(String attFilePath, String fileName, String type);

    /**
     * 创建文本替换数据和表格数据
     *
     * @param navTreeNode
     * @param type 投标文件类型
     * @param tableMap 表格数据：字段和集合数据对
     * @return 文本替换数据：字段和值对
     */
    HashMap<String, String> creatBidfileTextAndTable(NavTreeNode navTreeNode,String type, Map<String, List<String[]>> tableMap);


    /**
     * 创建其他文件部分 ：投标函
     *
     * @param srcFileName 模板目录下的临时投标文件名
     * @param bidFilePath  标书路径
     * @param biddingFile 标书的模型对象
     */
    void createBidFile(String srcFileName,BidFilePath bidFilePath, BiddingFile biddingFile, String type,File barcode) throws BidFileException;


    /**
     * 投标文件商务部分附件
     * @param bidFilePath 路径由配置文件传入
     */
    Map<String,File> createBusiAttFile(BusinessPart business, BidFilePath bidFilePath, Map<String,Map<String,String>> paramsMap)
            throws BidFileException;
    /**
     * 创建商务标部分   文本和表格替换+写入附件
     */
    String createBusiBidFile(String templatePath,HashMap<String, String> textMap, Map<String,List<String[]>> tableMap, Map<String,File> attachMap,String bidTemplateFile) throws BidFileException;

    
    /**
     * 保存技术文件部分：技术数据表+技术应答
     */
    Map<String,File> createTechAttFile(ComponentAndBias componentAndBias,BidFilePath bidFilePath, Map<String,Map<String,String>> paramsMap)
            throws BidFileException;
    
    
    /**
     * 创建技术规范附件
     * @param navTreeNode 对应的节点模型
     * @param bidFilePath 标书路径
     * @param channel 请求通道
     * @return 规范合并文档路径
     */
    String createRfxFile(NavTreeNode navTreeNode, BidFilePath bidFilePath,Channel channel)throws BidFileException;

    /**
     * Returns nothing, so any result can only come back through side effects, such as changes to
     * the two maps passed in. The pmap map is a raw Map, so its entry types are not checked at
     * compile time.
     */
    void createElecText(HashMap<String, String> textHashMap,Map pmap);
    
    /**
     * Like createRfxFile, this returns a String path and may throw BidFileException. It takes the
     * text map alongside the node and path.
     */
    String createElecRfxFile(NavTreeNode navTreeNode,HashMap<String, String> textHashMap,BidFilePath bidFilePath) throws BidFileException;
    /**
     * 创建技术标部分   文本和表格替换+写入附件
     */
    String createTechBidFile(String templatePath,HashMap<String, String> textMap, Map<String,List<String[]>> tableMap, String rfxtempPath, Map<String,File> attachMap, String bidTemplateFile) throws BidFileException;
   
    /***
     * 创建 报价文件附件 和签名文件
     * @param bidLetter 投标函模型数据对象
     * @param bidFilePath 模板目录
     * @param paramsMap 参数数据
     * @param projectType 项目类型
     */
    Map<String,List<File>> createProPriceAttFile(BidLetter bidLetter, BidFilePath bidFilePath, Map<String,Map<String,String>> paramsMap, String projectType);
    /**
     * 创建报价部分   文本和表格替换+附件
     * @param templatePath 模板路径
     * @param textHashMap 文本数据
     * @param tableHashMap 表格数据
     * @param bidTemplateFile 模板文件名
     * @param priceAttMap 附件
     */
    String createPriceBidFile(String templatePath, HashMap<String, String> textHashMap,
			Map<String, List<String[]>> tableHashMap, String bidTemplateFile, Map<String, List<File>> priceAttMap)
			throws BidFileException;
    /**
     * 文本和表格替换+写入附件
     */
    Map<String,List<File>> createPriceAttFile(List<PriceItem> priceItemList, BidFilePath bidFilePath, Map<String,Map<String,String>> paramsMap, String projectType) throws BidFileException;
}
