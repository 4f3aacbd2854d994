// Part of the backend stand-in (see BackendStub): its in-memory data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of JSON objects, shaped as the app's value objects, seeded from every *.json file of the
 * data folder: each file is an object of table name to array of rows. Files that are not tables,
 * such as the downloadable APK, are kept as bytes by name; those of a subfolder, such as the
 * pictures in upload/, by "folder/name".
 */
public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1000;

    public Store(File dataDir) {
        File[] entries = dataDir.listFiles();
        if (entries == null) {
            throw new IllegalArgumentException("No data folder: " + dataDir.getAbsolutePath());
        }
        Arrays.sort(entries);
        for (File file : entries) {
            try {
                if (file.isDirectory()) {
                    for (File inner : file.listFiles()) {
                        files.put(file.getName() + "/" + inner.getName(), Files.readAllBytes(inner.toPath()));
                    }
                    continue;
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (!file.getName().endsWith(".json")) {
                    files.put(file.getName(), bytes);
                    continue;
                }
                JsonObject seed = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        table(table.getKey()).add(row.getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field has the value. */
    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The row, or a refusal that names what was not found. */
    public JsonObject get(String table, String id) {
        JsonObject row = find(table, "id", id);
        if (row == null) {
            throw new BackendStub.Failure("Not found: " + table + " " + id);
        }
        return row;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** Now in the "yyyyMMdd HH:mm:ss.SSS" form the app parses. */
    public static String now() {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format(new Date());
    }

    /** Keeps an uploaded image and returns its image object, with the uri the app shows. */
    public JsonObject saveImage(byte[] bytes, String fkId) {
        String id = newId();
        files.put("upload/" + id + ".jpg", bytes);
        JsonObject image = new JsonObject();
        image.addProperty("id", id);
        image.addProperty("uri", "upload/" + id + ".jpg");
        image.addProperty("fkId", fkId);
        table("images").add(image);
        return image;
    }

    /** rows[index*count, index*count+count), for paged lists. */
    public static <T> List<T> page(List<T> rows, int index, int count) {
        int from = Math.min(rows.size(), index * count);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count)));
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }
}
