/*
 * Reads config.properties from the classpath once, as UTF-8, into the shared settings when the
 * class is first used. In the same step it splits every key_bidding_ key into a part and a project
 * type to fill filesTemplate. The mode checks and getDataFile read settings on each call.
 */
package cn.com.evtevia.offlinetool.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 配置管理，启动时从 config.properties 读取一次：投标模式、数据目录和各部分模板
 */
public class ConfigManager {

    /** 已读取的配置 */
    public static final Properties settings = new Properties();

    /** 各部分模板：key_bidding_busi / key_bidding_tech / key_bidding_price -> (项目类型 -> 模板文件名) */
    public static final Map<String, Map<String, String>> filesTemplate = new HashMap<String, Map<String, String>>();

    static {
        try (Reader reader = new InputStreamReader(ConfigManager.class.getResourceAsStream("/config.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (IOException ex) {
            // A load failure aborts class initialization, so every later use of the class fails
            // too.
            throw new ExceptionInInitializerError(ex);
        }
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("key_bidding_")) {
                // Each such key must contain a dot, and the last dot splits it:
                // key_bidding_tech.01 gives part key_bidding_tech and type 01.
                int dot = name.lastIndexOf('.');
                filesTemplate.computeIfAbsent(name.substring(0, dot), k -> new HashMap<String, String>())
                        .put(name.substring(dot + 1), settings.getProperty(name));
            }
        }
    }

    /**
     * @return 是否电能表招标模式
     */
    public static boolean isElectric() {
        return "electric".equals(settings.getProperty("bid.mode"));
    }

    /**
     * @return 是否专业服务招标模式
     */
    public static boolean isProService() {
        return "proservice".equals(settings.getProperty("bid.mode"));
    }

    /**
     * 数据目录下的文件，目录不存在时创建
     * @param name 文件名
     */
    public static File getDataFile(String name) {
        // data.dir must be set, and mkdirs also creates any missing parent directories.
        File dir = new File(settings.getProperty("data.dir"));
        dir.mkdirs();
        return new File(dir, name);
    }
}
