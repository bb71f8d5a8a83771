/* Part of the server stand-in (see ErpServer): its data, held in memory and seeded from seed.json. */
package erpstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Store {
    final JsonObject data;

    Store(JsonObject data) {
        this.data = data;
    }

    static Store seed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/erpstub/seed.json")), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The rows of a table, created empty when missing; changes to them are kept. */
    public List<JsonObject> rows(String table) {
        if (!data.has(table)) data.add(table, new JsonArray());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) list.add(e.getAsJsonObject());
        return list;
    }

    public void add(String table, JsonObject row) {
        rows(table);
        data.getAsJsonArray(table).add(row);
    }

    public void remove(String table, JsonObject row) {
        data.getAsJsonArray(table).remove(row);
    }

    /** The first row whose field equals the value, or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonObject row : rows(table)) if (str(row, field).equals(String.valueOf(value))) return row;
        return null;
    }

    public long nextId(String table) {
        long max = 0;
        for (JsonObject row : rows(table)) max = Math.max(max, (long) num(str(row, "id")));
        return max + 1;
    }

    /**
     * What a party owes (negative: what is owed to it): its opening balance, plus the unpaid part of each saved
     * sales voucher, less that of each purchase voucher, less each collection.
     */
    public double partyBalance(String partyid) {
        double balance = num(find("parties", "id", partyid), "opening_balance");
        for (JsonObject v : rows("vouchers")) {
            if (!str(v, "partyid").equals(partyid)) continue;
            double unpaid = num(v, "total") - num(v, "received");
            balance += isSales(v) ? unpaid : -unpaid;
        }
        for (JsonObject c : rows("collections")) if (str(c, "partyid").equals(partyid)) balance -= num(c, "amount");
        return balance;
    }

    public boolean isSales(JsonObject voucher) {
        return str(find("voucher_types", "id", str(voucher, "vouchertypeid")), "nature").equals("sales");
    }

    /** A stored yyyyMMdd date as the app shows it, dd/MM/yyyy ("" for none). */
    public static String shown(String yyyymmdd) {
        return yyyymmdd.matches("\\d{8}") ? yyyymmdd.substring(6) + "/" + yyyymmdd.substring(4, 6) + "/" + yyyymmdd.substring(0, 4) : "";
    }

    public static String str(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public static double num(JsonObject row, String field) {
        return num(str(row, field));
    }

    public static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole numbers without ".0", as the app's getDataLong needs them. */
    public static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }
}
