package im.dart.boot.common.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Json 工具
 */
public class JsonUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 转为 json
     *
     * @param obj 对象
     * @return json，失败时为 null
     */
    public static String safeToJson(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析 json
     *
     * @param json json
     * @return JsonNode，失败时为 null
     */
    public static JsonNode safeToObj(String json) {
        try {
            return MAPPER.readTree(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取字段的文本值
     *
     * @param node  JsonNode
     * @param field 字段
     * @return 文本值，不存在或非文本时为 null
     */
    public static String getStringValue(JsonNode node, String field) {
        return node.path(field).textValue();
    }

}
