// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.json;

import java.util.Map;

public class JSONObject
extends com.alibaba.fastjson.JSONObject {
    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    @Override
    public JSONObject getJSONObject(String key) {
        com.alibaba.fastjson.JSONObject value = super.getJSONObject(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject)value;
        }
        return new JSONObject(value.getInnerMap());
    }
}
