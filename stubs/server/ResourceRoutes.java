package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the backend's remote resources service: answers an asset list (the Base64 JSON
 * the client puts in the path) with each asset's MD5, download address and status, and serves
 * the files from the project's content folder, content/&lt;category&gt;/&lt;identifier&gt; (system
 * property content.dir): a file as it is, a folder as a zip with each directory's entry before
 * its files.
 */
final class ResourceRoutes {

    private static final Logger log = LoggerFactory.getLogger(ResourceRoutes.class);
    /** Zip entries carry this fixed time (1980-01-02), so a folder zips to the same bytes each time. */
    private static final long ENTRY_TIME = 315619200000L;

    private static final Map<Path, Zipped> zips = new HashMap<>();

    private ResourceRoutes() {
    }

    private static final class Zipped {
        final String signature;
        final byte[] bytes;

        Zipped(String signature, byte[] bytes) {
            this.signature = signature;
            this.bytes = bytes;
        }
    }

    static void register(Http.Router r, ServerStandIn s) {
        r.add("GET", "resources/files/{category}/{identifier}", req -> {
            Path source = source(s, req.param("category"), req.param("identifier"));
            if (source == null || !Files.exists(source)) {
                throw new Http.Fail(404, 2, "No content " + req.param("category") + "/" + req.param("identifier"));
            }
            return Http.Reply.bytes(bytes(source), "application/octet-stream");
        });
        r.add("GET", "resources/{project}/{*list}", req -> {
            String list = new String(Base64.getDecoder().decode(req.param("list")), StandardCharsets.UTF_8);
            JsonArray answered = new JsonArray();
            for (JsonElement element : JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("assets")) {
                JsonObject asked = element.getAsJsonObject();
                String category = AuthRoutes.str(asked, "category");
                String identifier = AuthRoutes.str(asked, "identifier");
                JsonObject asset = new JsonObject();
                asset.addProperty("category", category);
                asset.addProperty("identifier", identifier);
                Path source = source(s, category, identifier);
                if (source != null && Files.exists(source)) {
                    asset.addProperty("hash", md5(bytes(source)));
                    asset.addProperty("downloadURL", s.baseUrl + "/resources/files/" + encode(category) + "/" + encode(identifier));
                    asset.addProperty("status", "ok");
                } else {
                    log.warn("Remote resource missing: {} (asked {}/{})", source == null ? "invalid name" : source.toAbsolutePath(), category, identifier);
                    asset.addProperty("status", "missing");
                    asset.addProperty("failureReason", "not in the content folder");
                }
                answered.add(asset);
            }
            JsonObject data = new JsonObject();
            data.add("assets", answered);
            JsonObject body = new JsonObject();
            body.add("data", data);
            body.addProperty("message", "ok");
            return Http.Reply.json(body);
        });
    }

    /** The content file or folder of this asset; null for a name that would leave the folder. */
    private static Path source(ServerStandIn s, String category, String identifier) {
        if (!plain(category) || !plain(identifier)) return null;
        return s.contentDir.resolve(category).resolve(identifier);
    }

    private static boolean plain(String name) {
        return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.equals(".") && !name.equals("..");
    }

    /** The bytes served for the asset: the file, or the folder zipped (cached while unchanged). */
    static byte[] bytes(Path source) throws IOException {
        if (!Files.isDirectory(source)) return Files.readAllBytes(source);
        List<Path> entries = new ArrayList<>();
        collect(source, entries);
        StringBuilder signature = new StringBuilder();
        for (Path entry : entries) {
            signature.append(entry).append(':').append(Files.isDirectory(entry) ? -1 : Files.size(entry))
                    .append(':').append(Files.getLastModifiedTime(entry).toMillis()).append('\n');
        }
        synchronized (zips) {
            Zipped cached = zips.get(source);
            if (cached != null && cached.signature.contentEquals(signature)) return cached.bytes;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Path entry : entries) {
                    String name = source.relativize(entry).toString().replace('\\', '/');
                    boolean directory = Files.isDirectory(entry);
                    ZipEntry zipEntry = new ZipEntry(directory ? name + "/" : name);
                    zipEntry.setTime(ENTRY_TIME);
                    zip.putNextEntry(zipEntry);
                    if (!directory) zip.write(Files.readAllBytes(entry));
                    zip.closeEntry();
                }
            }
            Zipped zipped = new Zipped(signature.toString(), out.toByteArray());
            zips.put(source, zipped);
            return zipped.bytes;
        }
    }

    /** The folder's contents in name order, each directory followed by what it holds. */
    private static void collect(Path dir, List<Path> into) throws IOException {
        List<Path> children = new ArrayList<>();
        try (Stream<Path> list = Files.list(dir)) {
            list.forEach(children::add);
        }
        children.sort(null);
        for (Path child : children) {
            into.add(child);
            if (Files.isDirectory(child)) collect(child, into);
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
