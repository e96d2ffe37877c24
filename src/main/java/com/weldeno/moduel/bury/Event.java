/*
 * Holds one analytics record and serializes it as a JSON-like fragment that ends with a comma.
 * listToString joins fragments, and getPostArrString turns the joined text into a JSON array by
 * dropping the last comma. For example, "{...},{...}," becomes "[{...},{...}]".
 */
package com.weldeno.moduel.bury;

import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.NetworkUtils;

import java.util.List;

public class Event {
    public int sp;
    /**
     * tl is read from the shared TimeLine start when the event is created, so all events created
     * between resets carry the same tl.
     */
    public long tl = TimeLine.get();
    public long tt;
    public long ct;

    public String network;

    private String extra;

    /**
     * Leaves sp, tt and ct at zero and network null; TimeEvent relies on this constructor and
     * fills the fields itself.
     */
    public Event() {
    }

    public Event(int sp) {
        this.tt = System.currentTimeMillis();
        this.sp = sp;
        this.ct = 0;
        this.network = getNetwork();
    }

    public Event(int sp, String extra) {
        this.tt = System.currentTimeMillis();
        this.sp = sp;
        this.ct = 0;
        this.network = getNetwork();
        this.extra = extra;
    }

    protected String getNetwork() {
        return NetworkUtils.getNetworkType(PluginApplication.getContext());
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(extra)) {
            // tl and tt are divided by 1000 to give seconds, so a tt of 1700000000123 ms is
            // written as 1700000000, while ct is written unchanged.
            return String.format("{\"sp\":%d,\"tl\":%d,\"tt\":%d,\"ct\":%d,\"bnw\":\"%s\"},", sp, tl / 1000, tt / 1000, ct, network);
        } else {
            return String.format("{\"sp\":%d,\"tl\":%d,\"tt\":%d,\"ct\":%d,\"bnw\":\"%s\",\"extra\":\"%s\"},", sp, tl / 1000, tt / 1000, ct, network, extra);
        }
    }

    public static String listToString(List<Event> events) {
        if (events == null || events.size() == 0) {
            // Returns null, not an empty string, for a null or empty list.
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            result.append(events.get(i).toString());
        }
        return result.toString();
    }

    public static String getPostArrString(String content) {
        try {
            // Text shorter than 4 characters is rejected, and so is text not ending in a comma;
            // only output built from the toString fragments passes.
            if (content == null || content.length() < 4) {
                return null;
            }
            if (",".equals(String.valueOf(content.charAt(content.length() - 1)))) {
                return "[" + content.substring(0, content.length() - 1) + "]";
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
