// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.json;

public class TypeReference<T>
extends com.alibaba.fastjson.TypeReference<T> {
    protected TypeReference() {
    }
}
