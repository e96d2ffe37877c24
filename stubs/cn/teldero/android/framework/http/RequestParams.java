// Stand-in for the maker's JSON and HTTP framework (not served by any registry): hands on to fastjson and okhttp3.
package cn.teldero.android.framework.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<HeaderItem> headers = new ArrayList<HeaderItem>();
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<FilePart> fileParams = new ArrayList<FilePart>();

    public void addHeader(String name, String value) {
        this.headers.add(new HeaderItem(new Header(name, value)));
    }

    public void addQueryStringParameter(String name, String value) {
        this.queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        this.bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        this.fileParams.add(new FilePart(name, file, null));
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        this.fileParams.add(new FilePart(name, file, mimeType));
    }

    public List<HeaderItem> getHeaders() {
        return this.headers;
    }

    public List<String[]> getQueryParams() {
        return this.queryParams;
    }

    public List<String[]> getBodyParams() {
        return this.bodyParams;
    }

    public List<FilePart> getFileParams() {
        return this.fileParams;
    }

    public static class HeaderItem {
        public final Header header;

        HeaderItem(Header header) {
            this.header = header;
        }
    }

    public static class Header {
        private final String name;
        private final String value;

        Header(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public String toString() {
            return this.name + ": " + this.value;
        }
    }

    public static class FilePart {
        public final String name;
        public final File file;
        public final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }
}
