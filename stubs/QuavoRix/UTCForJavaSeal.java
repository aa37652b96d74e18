/*
 * 替身（stand-in）：电子签章 SDK 驱动 USB 签章 Key 这一设备，本项目中无此设备。
 * 本类只检查待签章文件是否存在：存在返回 0，不存在返回非 0 错误码；不签章，也不改动文件。
 */
package QuavoRix;

import java.io.File;

public class UTCForJavaSeal {

    /** 待签章文件不存在 */
    private static final int ERROR_NO_FILE = 1;

    /**
     * 用签章 Key 批量签章
     * @param file 待签章文件
     * @param type 签章类型
     * @param code 加密码
     * @return 0 成功，其余为错误码
     */
    public int DoBatchSealinByKey(String file, int type, String code) {
        return new File(file).isFile() ? 0 : ERROR_NO_FILE;
    }

    /**
     * @return 错误码的说明
     */
    public String GetErrorInfo(int code) {
        return code == 0 ? "签章成功" : "待签章文件不存在";
    }
}
