/*
 * Encodes text as a Code 128 barcode and writes it as a png, replacing any file at path; the
 * parent directory must exist.
 */
package cn.com.evtevia.offlinetool.service.bid;

import java.io.File;
import java.io.IOException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;

/**
 * 条形码生成工具
 */
public class BarcodeUtil {

    /**
     * 生成 Code 128 条形码图片（png）
     * @param path 图片路径
     * @param text 条形码内容
     * @return 图片文件
     */
    public static File generateBarcode(String path, String text) throws WriterException, IOException {
        File file = new File(path);
        // A width of 0 lets the writer use the barcode's minimum width; the height is 50 pixels.
        MatrixToImageWriter.writeToPath(new Code128Writer().encode(text, BarcodeFormat.CODE_128, 0, 50), "png", file.toPath());
        return file;
    }
}
