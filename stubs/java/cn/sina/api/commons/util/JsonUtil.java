// Stand-in for the commons library's JsonUtil (not served): a node's value, or the default for a missing node.
package cn.sina.api.commons.util;

import org.codehaus.jackson.JsonNode;

public class JsonUtil {
    public static int getJsonIntValue(JsonNode node, int defaultValue) {
        return node == null ? defaultValue : node.getValueAsInt(defaultValue);
    }

    public static long getJsonLongValue(JsonNode node, long defaultValue) {
        return node == null ? defaultValue : node.getValueAsLong(defaultValue);
    }

    public static String getJsonTextValue(JsonNode node, String defaultValue) {
        return node == null ? defaultValue : node.getValueAsText();
    }
}
