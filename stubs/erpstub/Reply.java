/* Part of the server stand-in (see ErpServer): a reply in the app's DataTransaction shape. */
package erpstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reply {
    final JsonObject tables = new JsonObject();

    Reply(boolean valid, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("isValid", valid ? "true" : "false");
        result.addProperty("message", message);
        JsonArray rows = new JsonArray();
        rows.add(result);
        tables.add("result", rows);
    }

    public static Reply ok(String message) {
        return new Reply(true, message);
    }

    public static Reply fail(String message) {
        return new Reply(false, message);
    }

    /** result[0], to add fields to. */
    public JsonObject result() {
        return tables.getAsJsonArray("result").get(0).getAsJsonObject();
    }

    /** Adds a table; every value is sent as text, as the app reads it. */
    public Reply table(String name, Iterable<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(asText(row));
        tables.add(name, array);
        return this;
    }

    public Reply row(String table, JsonObject row) {
        if (!tables.has(table)) tables.add(table, new JsonArray());
        tables.getAsJsonArray(table).add(asText(row));
        return this;
    }

    static JsonObject asText(JsonObject row) {
        JsonObject copy = new JsonObject();
        for (java.util.Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            copy.addProperty(e.getKey(), v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return copy;
    }

    public String json() {
        JsonObject root = new JsonObject();
        root.addProperty("name", "reply");
        root.add("tables", tables);
        JsonArray array = new JsonArray();
        array.add(root);
        return array.toString();
    }
}
