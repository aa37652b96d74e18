/*
 * Unchecked exception for bid document generation. Its constructors log the failure at debug
 * level. The two message-bearing constructors also hide the shared waiting dialog, so throwing one
 * of them closes the progress indicator.
 */
package cn.com.evtevia.offlinetool.excption;

import cn.com.evtevia.offlinetool.datamodel.util.WaitingDlg;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 标书生成运行时异常，构造时记录调试日志
 */
public class BidFileException extends RuntimeException {

    private static final Log logger = LogFactory.getLog(BidFileException.class); 
    
    /**
     * Creates an exception with no message or cause, without logging and without touching the
     * waiting dialog.
     */
    public BidFileException() {
        
    }

    /**
     * 记录信息并关闭等待框
     * @param message
     */
    public BidFileException(String message) {
        super(message);
        logger.debug(message);
        WaitingDlg.hideWaitingDlg();
    }
    
    /**
     * 记录异常信息并关闭等待框
     * @param message
     * @param ex
     */
    public BidFileException(String message,Exception ex) {
        super(message, ex);
        logger.debug(ex.getMessage());
        WaitingDlg.hideWaitingDlg();
    }

    /**
     * @param ex
     */
    public BidFileException(Exception ex) {
        // Unlike the two constructors above, this one logs the cause's message but leaves the
        // waiting dialog open.
        super(ex);
        logger.debug(ex.getMessage());
    }
    
}
