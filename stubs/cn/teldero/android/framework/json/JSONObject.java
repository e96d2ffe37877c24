/*
 * Decompiled with CFR 0.152.
 */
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
