package cn.com.evtevia.offlinetool.service.bid;

/**
 * docx投标文件工具类
 *
 */
public class DocxFileUtil {
}
