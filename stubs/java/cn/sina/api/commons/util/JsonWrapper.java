// Stand-in for the commons library's JsonWrapper (not served): a Jackson 1 tree with text access to its fields.
package cn.sina.api.commons.util;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonWrapper {
    private static final ObjectMapper mapper = new ObjectMapper();

    private final JsonNode root;

    public JsonWrapper(String json) throws IOException {
        this.root = mapper.readTree(json);
    }

    public JsonWrapper(JsonNode root) {
        this.root = root;
    }

    public JsonNode getRootNode() {
        return root;
    }

    public JsonWrapper getNode(String name) {
        return new JsonWrapper(root.get(name));
    }

    public String get(String name) {
        JsonNode node = root.get(name);
        return node == null ? null : node.getValueAsText();
    }
}
