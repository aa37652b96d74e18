package cn.com.evtevia.offlinetool.service.bid;

/**
 * 模板常量定义
 *
 */
public class TemplateConstants {
}
