/*
 * Stand-in for the app's backend servers, book side: the config, the catalogue, each book's language zip and
 * images zip (built in memory from books/<reference>/), each book's videos (books/<reference>/<file>, named in
 * its book.json), covers, promotions and their images, bundles and assessments.
 */
package com.quasadex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.quasadex.stub.ServerStub.Reply;
import static com.quasadex.stub.ServerStub.Req;
import static com.quasadex.stub.ServerStub.array;
import static com.quasadex.stub.ServerStub.obj;
import static com.quasadex.stub.ServerStub.str;

final class Library {

    private static final Pattern ZIP = Pattern.compile("(\\d+)_([A-Za-z]+)\\.zip");
    private static final Pattern COVER = Pattern.compile("(\\d+)_([A-Z]+)(_flat)?\\.jpg");

    private final ServerStub stub;
    private final File dir;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> books = new TreeMap<>();

    Library(ServerStub stub, File dir, JsonObject seed) throws IOException {
        this.stub = stub;
        this.dir = dir;
        this.seed = seed;
        for (File f : dir.listFiles()) {
            if (new File(f, "book.json").isFile()) {
                JsonObject b = ServerStub.read(new File(f, "book.json")).getAsJsonObject();
                books.put(b.get("reference").getAsInt(), b);
            }
        }
    }

    Reply route(Req q) throws IOException {
        String p = q.path;
        if (p.equals("api/v1/appBookShelf/getAppBookShelf")) return Reply.json(catalogue());
        if (p.equals("api/v1/config/promotions/") || p.equals("api/v1/config/promotions")) return Reply.json(promotions());
        if (p.startsWith("api/v1/assessments/book/") && q.seg.length == 6) {
            JsonObject a = assessment(q.seg[4] + "-" + q.seg[5].toUpperCase());
            return a == null ? Reply.status(404) : Reply.json(a);
        }
        if (p.startsWith("book_generated/") && q.seg.length == 3) return zip(q.seg[2]);
        Matcher m = COVER.matcher(q.seg[q.seg.length - 1]);
        if (p.startsWith("covers/") && q.seg.length == 2 && m.matches()) {
            return file(new File(dir, m.group(1) + "/" + m.group(2) + "/cover.jpg"));
        }
        if ((p.startsWith("promotions/") || p.startsWith("icons/")) && q.seg.length == 2) return file(new File(dir, p));
        if (p.startsWith("videos/") && q.seg.length == 3) return file(new File(dir, q.seg[1] + "/" + q.seg[2]));
        return Reply.status(404);
    }

    /** The config server's reply: the seed config with every URL pointing at this server. */
    Reply config() {
        JsonObject c = seed.getAsJsonObject("config").deepCopy();
        for (String k : new String[]{"clubUrl", "apiUrl", "partnerUrl", "cdnUrl", "thumbsUrl"}) c.addProperty(k, stub.base);
        for (String list : new String[]{"partners", "categories", "filters"}) {
            for (JsonElement e : array(c, list)) {
                e.getAsJsonObject().addProperty("icon", stub.base + "icons/" + str(e, "icon"));
            }
        }
        return Reply.json(c);
    }

    private JsonArray catalogue() {
        JsonArray list = new JsonArray();
        for (JsonObject b : books.values()) {
            for (String lang : b.getAsJsonObject("languages").keySet()) list.add(gridItem(b, lang));
        }
        return list;
    }

    /** A GridItem in the catalogue's JSON; all of its URLs point at this server. */
    private JsonObject gridItem(JsonObject b, String lang) {
        int ref = b.get("reference").getAsInt();
        JsonObject l = b.getAsJsonObject("languages").getAsJsonObject(lang);
        String stem = stub.base + "book_generated/" + ref + "_1/" + ref;
        JsonArray videos = new JsonArray();
        if (b.has("videos")) {
            for (JsonElement v : array(b, "videos")) videos.add(obj("url", stub.base + "videos/" + ref + "/" + v.getAsString()));
        }
        return obj("reference", ref, "book_name", l.get("book_name"), "country_code", lang,
                "url_cover_img", stub.base + "covers/" + ref + "_" + lang + ".jpg",
                "url_flat_cover_img", stub.base + "covers/" + ref + "_" + lang + "_flat.jpg",
                "url_language_file", stem + "_" + lang + ".zip", "url_commun_file", stem + "_images.zip",
                "priority", b.get("priority"), "freebook", b.get("freebook"),
                "description_short", l.get("description_short"), "description", l.get("description"),
                "categories", b.get("categories"), "date_update", b.get("date_update"), "atos", b.get("atos"),
                "lexile", b.get("lexile"), "partner", str(array(seed.getAsJsonObject("config"), "partners").get(0), "id"),
                "videos", videos);
    }

    /**
     * "<ref>_<LANG>.zip": the files of books/<ref>/<LANG>/ under one folder "<ref>_<LANG>/" (Decompress needs every
     * entry one folder deep; AREAS, PAGES and WORDS keep their folder); "<ref>_images.zip": books/<ref>/IMAGES/.
     * Files only, no folder entries. A language without its folder (book 101's NO edition) answers 404.
     */
    private Reply zip(String name) throws IOException {
        Matcher m = ZIP.matcher(name);
        if (!m.matches() || !books.containsKey(Integer.valueOf(m.group(1)))) return Reply.status(404);
        String ref = m.group(1), part = m.group(2);
        boolean images = part.equals("images");
        if (!images && !new File(dir, ref + "/" + part).isDirectory()) return Reply.status(404);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, new File(dir, ref + "/" + (images ? "IMAGES" : part)), images ? "IMAGES/" : ref + "_" + part + "/");
        }
        return Reply.bytes("application/zip", out.toByteArray());
    }

    private void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                Files.copy(f.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    private Reply file(File f) throws IOException {
        if (!f.isFile()) return Reply.status(404);
        String type = f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        return Reply.bytes(type, Files.readAllBytes(f.toPath()));
    }

    /** Promotions whose status is Active and whose validity period holds today. */
    private JsonArray promotions() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonArray list = new JsonArray();
        for (JsonElement e : array(seed, "promotions")) {
            if ("Active".equals(str(e, "status")) && str(e, "validFrom").compareTo(today) <= 0
                    && str(e, "validTo").compareTo(today) >= 0) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("baseImageUrl", stub.base + "promotions/");
                list.add(p);
            }
        }
        return list;
    }

    /** The bundle catalogue: each bundle's books as GridItems of the bundle's language. */
    JsonArray bundles() {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(seed, "bundles")) {
            JsonArray items = new JsonArray();
            for (JsonElement ref : array(e, "books")) {
                items.add(obj("gridItem", gridItem(books.get(ref.getAsInt()), str(e, "language"))));
            }
            list.add(obj("id", str(e, "id"), "name", str(e, "name"), "books", items));
        }
        return list;
    }

    JsonObject bundle(String id) {
        for (JsonElement e : array(seed, "bundles")) {
            if (str(e, "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    boolean isFree(int ref) {
        return books.containsKey(ref) && books.get(ref).get("freebook").getAsInt() == 1;
    }

    /** The assessment "<ref>-<LANG>" from that book's book.json, or null. */
    JsonObject assessment(String id) {
        String[] p = id == null ? new String[0] : id.split("-");
        if (p.length != 2 || !p[0].matches("\\d+") || !books.containsKey(Integer.valueOf(p[0]))) return null;
        JsonObject l = books.get(Integer.valueOf(p[0])).getAsJsonObject("languages").getAsJsonObject(p[1]);
        return l == null ? null : obj("id", id, "bookId", Integer.valueOf(p[0]), "language", p[1],
                "questions", l.get("assessment"));
    }
}
