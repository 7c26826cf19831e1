/*
 * Stand-in backend (see ApiServer): its in-memory database, one per server. Named tables of JSON
 * rows, each row with an auto "id" (1, 2, ... per table); areas add their own tables just by
 * naming them. Reference data comes from the seed file stubserver/seed.json on the class path.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final JsonObject seed;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The seed file's entry under the key (a copy), null when it has none. */
    public JsonElement seed(String key) {
        JsonElement value = seed.get(key);
        return value == null ? null : value.deepCopy();
    }

    /** Adds the row to the table, giving it the next "id"; returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int id = lastIds.merge(table, 1, Integer::sum);
        row.addProperty("id", id);
        table(table).put(id, row);
        return row;
    }

    public synchronized JsonObject get(String table, int id) {
        return table(table).get(id);
    }

    /** The row whose id is written in the text (as the app sends ids), null when none or not a number. */
    public synchronized JsonObject get(String table, String id) {
        try {
            return id == null ? null : get(table, Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rows that match, in the order they were added. */
    public synchronized List<JsonObject> find(String table, Predicate<JsonObject> match) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (match.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row that matches, null when none does. */
    public synchronized JsonObject first(String table, Predicate<JsonObject> match) {
        List<JsonObject> rows = find(table, match);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized List<JsonObject> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized boolean delete(String table, int id) {
        return table(table).remove(id) != null;
    }

    /** The rows sorted newest (highest id) first. */
    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt((JsonObject row) -> row.get("id").getAsInt()).reversed());
        return rows;
    }

    /** The first of a good's or auction's pictures ("pics"), null when it has none. */
    public static String cover(JsonObject item) {
        JsonElement pics = item.get("pics");
        return pics == null || !pics.isJsonArray() || pics.getAsJsonArray().size() == 0 ? null
                : pics.getAsJsonArray().get(0).getAsString();
    }

    /** The row's value as text, null when absent or null. */
    public static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private Map<Integer, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }
}
