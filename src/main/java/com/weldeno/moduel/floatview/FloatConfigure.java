/*
 * Holds one menu link: the URL and the request method for opening it.
 */
package com.weldeno.moduel.floatview;

public class FloatConfigure {

    public static class TypeLinkEntry {
        public String linkUrl;
        public String method;
    }
}
