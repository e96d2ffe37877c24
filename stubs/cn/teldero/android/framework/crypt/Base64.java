// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.crypt;

public class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return android.util.Base64.encodeToString(data, 2);
    }
}
