package cn.com.evtevia.offlinetool.service.bid;

/**
 * 标书生成的service层
 *
 */
public class BidFileManager {
}
