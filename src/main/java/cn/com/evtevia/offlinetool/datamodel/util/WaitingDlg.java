/*
 * Keeps one shared progress dialog in static fields that are touched only inside invokeLater
 * tasks, so all creation and updates run on the Swing event thread. setValue creates the dialog on
 * first use and shows it. hideWaitingDlg disposes it, and a later setValue shows the same dialog
 * again.
 */
package cn.com.evtevia.offlinetool.datamodel.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * 标书生成的进度框
 */
public class WaitingDlg {

    private static JDialog dialog;
    private static JProgressBar progressBar;
    private static JLabel label;

    /**
     * 显示进度框
     * @param value 进度 0-100
     * @param text 提示文字
     */
    public static void setValue(int value, String text) {
        SwingUtilities.invokeLater(() -> {
            if (dialog == null) {
                // A modeless dialog, so setVisible below does not block the event thread.
                dialog = new JDialog((Frame) null, "请稍候");
                progressBar = new JProgressBar(0, 100);
                label = new JLabel();
                dialog.add(label, BorderLayout.NORTH);
                dialog.add(progressBar, BorderLayout.CENTER);
                dialog.setSize(400, 90);
                dialog.setLocationRelativeTo(null);
            }
            // The bar's model clamps values outside 0 to 100.
            progressBar.setValue(value);
            label.setText(text);
            dialog.setVisible(true);
        });
    }

    /**
     * 关闭进度框
     */
    public static void hideWaitingDlg() {
        SwingUtilities.invokeLater(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
        });
    }
}
