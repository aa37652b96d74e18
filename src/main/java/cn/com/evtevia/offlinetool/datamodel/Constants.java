package cn.com.evtevia.offlinetool.datamodel;

/**
 * 常量定义
 */
public class Constants {

    /** 电子签章时交给签章设备的加密码 */
    public static final String ENCRY_CODE = "evtevia-bid";

    /** 公共参数中检测报告编号的键 */
    public static final String KEY_COM_OPERATENUM = "key_com_operatenum";
}
