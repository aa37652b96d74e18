/*
 * Shows a modal warning dialog centred on the screen, blocking the caller until it is closed.
 */
package cn.com.evtevia.offlinetool.datamodel.util;

import javax.swing.JOptionPane;

/**
 * 对话框工具
 */
public class DialogUtil {

    /**
     * 显示提示框
     */
    public static void showAlertDlg(String message) {
        JOptionPane.showMessageDialog(null, message, "提示", JOptionPane.WARNING_MESSAGE);
    }
}
