// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework;

import cn.teldero.android.framework.json.JSONObject;
import cn.teldero.android.framework.json.annotation.JSONField;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessor;
import com.alibaba.fastjson.util.TypeUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/** Parses JSON text with fastjson, also honouring the framework's own {@link JSONField} aliases. */
public class JsonUtils {
    private JsonUtils() {
    }

    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(text);
        return object == null ? null : new JSONObject(object.getInnerMap());
    }

    public static <T> T parseObject(String text, Type type) {
        return JSON.parseObject(text, type, AliasProcessor.INSTANCE);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz, AliasProcessor.INSTANCE);
    }

    /** Puts keys fastjson did not match into the fields whose framework {@link JSONField} name equals the key. */
    static final class AliasProcessor implements ExtraProcessor {
        static final AliasProcessor INSTANCE = new AliasProcessor();

        AliasProcessor() {
        }

        @Override
        public void processExtra(Object object, String key, Object value) {
            if (object == null || key == null) {
                return;
            }
            for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    JSONField alias = field.getAnnotation(JSONField.class);
                    if (alias == null || !key.equals(alias.name()) || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        field.set(object, TypeUtils.cast(value, field.getGenericType(), ParserConfig.getGlobalInstance()));
                    }
                    catch (Exception e) {
                        // Best effort: a value that does not fit the field is left out, as fastjson does.
                    }
                    return;
                }
            }
        }
    }
}
