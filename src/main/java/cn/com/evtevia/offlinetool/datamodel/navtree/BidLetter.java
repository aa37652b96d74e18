/*
 * A serializable map from attachment key to object; every value must itself be Serializable for
 * the letter to serialize.
 */
package cn.com.evtevia.offlinetool.datamodel.navtree;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 投标函：附件键 -> 上传的附件
 */
public class BidLetter implements Serializable {

    private final Map<String, Object> paramsMap = new HashMap<String, Object>();

    public Map<String, Object> getParamsMap() {
        return paramsMap;
    }
}
