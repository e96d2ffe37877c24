// Stand-in for the RePlugin plug-in framework (host side; not served by any registry): only the members the plug-in calls.
package com.qihoo360.replugin;

import java.io.File;

public class RePlugin {
    private RePlugin() {
    }

    public static PluginInfo install(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return new PluginInfo(file.getAbsolutePath());
    }

    public static final class PluginInfo {
        private final String path;

        PluginInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }

        public String toString() {
            return "PluginInfo{path=" + this.path + "}";
        }
    }
}
