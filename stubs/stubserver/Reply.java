/*
 * Stand-in backend (see ApiServer): the JSON replies of the PHP API,
 * {"status":"ok","msg":...,<key>:<data>} and {"status":"<code>","msg":"<text>"}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

public final class Reply {

    /** Writes every reply; nulls are kept, since the app reads keys whose value is null. */
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Reply() {
    }

    public static JsonObject ok(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.addProperty("msg", msg);
        return reply;
    }

    /** An ok reply with the data (a JsonElement, a bean, a Map, a String...) under the key, "data" or "rs" as the caller reads it. */
    public static JsonObject ok(String msg, String key, Object data) {
        JsonObject reply = ok(msg);
        reply.add(key, GSON.toJsonTree(data));
        return reply;
    }

    /**
     * An ok reply with the page asked for (Request.page, Request.pagesize) of the rows, each made a
     * reply item, under the key, and the number of pages as "pagecount".
     */
    public static <T> JsonObject page(Request r, String key, List<T> rows, Function<T, ? extends JsonElement> item) {
        int size = r.pagesize();
        JsonArray data = new JsonArray();
        for (int i = (r.page() - 1) * size; i >= 0 && i < rows.size() && i < r.page() * size; i++) {
            data.add(item.apply(rows.get(i)));
        }
        JsonObject reply = ok("", key, data);
        reply.addProperty("pagecount", (rows.size() + size - 1) / size);
        return reply;
    }

    /** The page asked for of the rows as they are. */
    public static JsonObject page(Request r, String key, List<? extends JsonElement> rows) {
        return page(r, key, rows, row -> row);
    }

    public static JsonObject error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** A web page (what a WebView opens), sent as HTML. */
    public record Page(String html) {
    }

    /** The answer to a call whose vcode doesn't match. */
    public static JsonObject badVcode() {
        return error("100", "校验码错误");
    }
}
