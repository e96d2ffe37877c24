// Part of the stand-in server (see StandInServer): sdk/update and the file downloads (with Range).
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UpdateEndpoints {

    private static final String PLUGIN_PACKAGE = "com.weldeno.plugin";
    private static final String GAME_PACKAGE = "com.weldeno.game";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private UpdateEndpoints() {
    }

    static void install(final StandInServer server) {
        // The builds the server holds, made once per version: the game's apk (its channel file
        // assets/IxdeVelSDK/SourceInfo.xml carries the version) and the plug-in's apk (its manifest carries the
        // versionCode).
        final Map<String, byte[]> builds = new ConcurrentHashMap<>();

        // Settings: plugin_version (the latest plug-in build), plugin_force_update, plugin_update_desc, and
        // plugin_file_version when the file behind the link is another build than the one announced.
        server.register("sdk/update", call -> {
            int latest = (Integer) server.setting("plugin_version", 0);
            if (latest <= call.getInt("v", 0)) {
                return StandInServer.json("v", latest);
            }
            int fileVersion = (Integer) server.setting("plugin_file_version", latest);
            byte[] apk = builds.computeIfAbsent("plugin" + fileVersion, k -> pluginApk(fileVersion));
            return StandInServer.json(
                    "apk_url", server.baseUrl() + "files/weldeno.apk?v=" + fileVersion,
                    "force_update", server.setting("plugin_force_update", 0),
                    "update_desc", server.setting("plugin_update_desc", ""),
                    "v", latest,
                    "apk_size", (long) apk.length);
        });

        // The game build of the setting version_code (the one sdk/init announces).
        server.registerRaw("files/game.apk", exchange -> {
            int version = (Integer) server.setting("version_code", 0);
            send(exchange, builds.computeIfAbsent("game" + version, k -> gameApk(version)));
        });

        // The plug-in build named by ?v=, as sdk/update links it.
        server.registerRaw("files/weldeno.apk", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Matcher m = Pattern.compile("v=(\\d+)").matcher(query == null ? "" : query);
            if (!m.find()) {
                sendStatus(exchange, 404);
                return;
            }
            int version = Integer.parseInt(m.group(1));
            send(exchange, builds.computeIfAbsent("plugin" + version, k -> pluginApk(version)));
        });
    }

    /** Sends the whole file, or the part a "Range: bytes=start-[end]" header asks for (206, or 416 past the end). */
    private static void send(HttpExchange exchange, byte[] file) throws IOException {
        StandInServer.readAll(exchange.getRequestBody());
        int start = 0;
        int end = file.length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                start = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(m.group(2)));
                }
                if (start >= file.length || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                    sendStatus(exchange, 416);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = end - start + 1;
        exchange.sendResponseHeaders(status, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, length);
        }
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    static byte[] gameApk(int version) {
        String sourceInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SourceInfo>\n    <userId>0</userId>\n"
                + "    <sourceId>0</sourceId>\n    <version>" + version + "</version>\n</SourceInfo>\n";
        return apk(GAME_PACKAGE, version, "assets/IxdeVelSDK/SourceInfo.xml", sourceInfo.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] pluginApk(int versionCode) {
        return apk(PLUGIN_PACKAGE, versionCode, null, null);
    }

    /** A zip laid out as an apk: the binary manifest, an optional extra entry, and some stored payload. */
    private static byte[] apk(String packageName, int versionCode, String extraName, byte[] extra) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "AndroidManifest.xml", binaryManifest(packageName, versionCode));
                if (extraName != null) {
                    put(zip, extraName, extra);
                }
                // the payload stands for the code and art of a real build
                byte[] payload = new byte[64 * 1024];
                new Random(versionCode).nextBytes(payload);
                put(zip, "classes.dex", payload);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stored entries, so builds of the same layout have the same size whatever their version. */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * A compiled (binary XML) manifest {@code <manifest android:versionCode=".." package=".."/>}: string pool,
     * resource map (versionCode is attribute 0x0101021b), namespace, element.
     */
    static byte[] binaryManifest(String packageName, int versionCode) {
        String[] strings = {"versionCode", "android", "http://schemas.android.com/apk/res/android", "package",
                "manifest", packageName};
        Chunk pool = new Chunk();
        int[] offsets = new int[strings.length];
        Chunk text = new Chunk();
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = text.size();
            text.short16(strings[i].length());
            for (char c : strings[i].toCharArray()) {
                text.short16(c);
            }
            text.short16(0);
        }
        while (text.size() % 4 != 0) {
            text.write(0);
        }
        int headerSize = 28;
        int stringsStart = headerSize + 4 * strings.length;
        pool.short16(0x0001).short16(headerSize).int32(stringsStart + text.size())
                .int32(strings.length).int32(0).int32(0).int32(stringsStart).int32(0);
        for (int offset : offsets) {
            pool.int32(offset);
        }
        pool.write(text.toByteArray(), 0, text.size());

        Chunk body = new Chunk();
        body.write(pool.toByteArray(), 0, pool.size());
        body.short16(0x0180).short16(8).int32(12).int32(0x0101021b);
        body.short16(0x0100).short16(16).int32(24).int32(1).int32(-1).int32(1).int32(2);
        body.short16(0x0102).short16(16).int32(16 + 20 + 2 * 20).int32(1).int32(-1)
                .int32(-1).int32(4).short16(20).short16(20).short16(2).short16(0).short16(0).short16(0);
        // android:versionCode, an int (type 0x10)
        body.int32(2).int32(0).int32(-1).short16(8).writeByte(0).writeByte(0x10).int32(versionCode);
        // package, a string (type 0x03)
        body.int32(-1).int32(3).int32(5).short16(8).writeByte(0).writeByte(0x03).int32(5);
        body.short16(0x0103).short16(16).int32(24).int32(1).int32(-1).int32(-1).int32(4);
        body.short16(0x0101).short16(16).int32(24).int32(1).int32(-1).int32(1).int32(2);

        Chunk xml = new Chunk();
        xml.short16(0x0003).short16(8).int32(8 + body.size());
        xml.write(body.toByteArray(), 0, body.size());
        return xml.toByteArray();
    }

    /** Little-endian writer. */
    private static final class Chunk extends ByteArrayOutputStream {
        Chunk short16(int value) {
            write(value & 0xff);
            write((value >> 8) & 0xff);
            return this;
        }

        Chunk int32(int value) {
            short16(value);
            short16(value >> 16);
            return this;
        }

        Chunk writeByte(int b) {
            write(b);
            return this;
        }
    }
}
