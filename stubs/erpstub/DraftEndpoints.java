/* Part of the server stand-in (see ErpServer): sales-order drafts (list, lines, save) and the item lookup for a line. */
package erpstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static erpstub.Store.fmt;
import static erpstub.Store.num;
import static erpstub.Store.str;

class DraftEndpoints {
    static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    static void register(ErpServer server) {
        Store store = server.store;

        // No type: the drafts that match, as summary rows per party, date and incharge (report_type 1) or as lines (2);
        // "view_detailed": one party's lines of one date; "save_draft": insert or update a line.
        server.on("mobile/codexerp/so_draft.php", r -> {
            JsonObject sent = r.first("so_draft");
            String type = r.arg("type").isEmpty() ? str(sent, "type") : r.arg("type");
            if (type.equals("save_draft")) return save(store, sent);
            boolean detailed = type.equals("view_detailed") || r.argLong("report_type") == 2;
            long company = r.argLong("companyid") != 0 ? r.argLong("companyid") : r.companyId();
            long incharge = r.argLong("incharge"), party = r.argLong("partyid"), status = r.argLong("status");
            long from = type.equals("view_detailed") ? r.argLong("dot") : r.argLong("datefrom");
            long to = type.equals("view_detailed") ? r.argLong("dot") : r.argLong("dateto");
            List<JsonObject> rows = new ArrayList<>();
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject d : store.rows("so_drafts")) {
                long dot = (long) num(d, "orderdot");
                if (num(d, "companyid") != company || (party != 0 && num(d, "partyid") != party)
                        || (incharge != 0 && num(d, "inchargeid") != incharge) || (status != 2 && num(d, "status") != status)
                        || (from != 0 && dot < from) || (to != 0 && dot > to)) continue;
                if (detailed) {
                    rows.add(line(store, d));
                    continue;
                }
                String key = str(d, "partyid") + "/" + dot + "/" + str(d, "inchargeid");
                JsonObject g = groups.get(key);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("partyid", str(d, "partyid"));
                    g.addProperty("party", str(store.find("parties", "id", str(d, "partyid")), "name"));
                    g.addProperty("party_name", str(g, "party"));
                    g.addProperty("dot", dot);
                    g.addProperty("dot_formatted", date(dot));
                    g.addProperty("inchargeid", str(d, "inchargeid"));
                    g.addProperty("incharge_name", str(store.find("employees", "id", str(d, "inchargeid")), "name"));
                    g.addProperty("pendingorder", 0);
                    groups.put(key, g);
                    rows.add(g);
                }
                if (num(d, "status") == 0) g.addProperty("pendingorder", (long) num(g, "pendingorder") + 1);
            }
            Reply reply = Reply.ok(rows.size() + (detailed ? " draft lines." : " drafts."));
            reply.result().addProperty("report_type", detailed ? "2" : "1");
            return reply.table("so_draft", rows);
        });

        // An item by id or by code, with the open draft line this user has for it (party, date), if any.
        server.on("getdata/itemdetails_sodraft.php", r -> {
            JsonObject item = r.argLong("itemid") != 0 ? store.find("items", "id", r.arg("itemid")) : null;
            for (JsonObject i : store.rows("items")) if (item == null && !r.arg("itemcode").trim().isEmpty() && str(i, "code").equalsIgnoreCase(r.arg("itemcode").trim())) item = i;
            if (item == null) return Reply.fail("No item with this code.");
            JsonObject draft = null;
            for (JsonObject d : store.rows("so_drafts")) {
                if (num(d, "status") == 0 && str(d, "itemid").equals(str(item, "id")) && num(d, "partyid") == r.argLong("partyid")
                        && num(d, "orderdot") == r.argLong("dot") && num(d, "inchargeid") == r.userId() && num(d, "companyid") == r.companyId()) draft = d;
            }
            List<JsonObject> units = new ArrayList<>();
            for (com.google.gson.JsonElement u : item.getAsJsonArray("units")) units.add(u.getAsJsonObject());
            JsonObject m = new JsonObject();
            m.addProperty("item", str(item, "name"));
            m.addProperty("itemid", str(item, "id"));
            m.addProperty("qty", draft == null ? "1" : str(draft, "totalqty"));
            m.addProperty("draftid", draft == null ? "0" : str(draft, "id"));
            m.addProperty("update_count", draft == null ? "0" : str(draft, "update_count"));
            m.addProperty("unit", draft == null ? str(units.get(0), "name") : str(draft, "unitname"));
            return Reply.ok("").row("item_master", m).table("unitlist", units);
        });
    }

    /** Inserts a line (id 0) or updates one whose update_count is the one sent. */
    static Reply save(Store store, JsonObject sent) {
        JsonObject d = store.find("so_drafts", "id", str(sent, "id"));
        if (num(sent, "id") != 0 && d == null) return Reply.fail("No such draft line.");
        if (d != null && num(d, "update_count") != num(sent, "update_count")) return Reply.fail("This draft line was changed meanwhile; open it again.");
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id", String.valueOf(store.nextId("so_drafts")));
            for (String f : new String[]{"companyid", "partyid", "orderdot", "inchargeid"}) d.addProperty(f, str(sent, f));
            d.addProperty("update_count", "0");
            store.add("so_drafts", d);
        }
        for (String f : new String[]{"itemid", "unitid", "unitname", "status"}) d.addProperty(f, str(sent, f));
        d.addProperty("totalqty", fmt(num(sent, "totalqty")));
        d.addProperty("update_count", String.valueOf((long) num(d, "update_count") + 1));
        return Reply.ok("Draft saved.");
    }

    /** A detailed row: the line with its names, and the quantity sold since its date (sales vouchers of the party). */
    static JsonObject line(Store store, JsonObject d) {
        JsonObject item = store.find("items", "id", str(d, "itemid"));
        double factor = 1, sold = 0;
        for (com.google.gson.JsonElement u : item.getAsJsonArray("units")) if (str(u.getAsJsonObject(), "id").equals(str(d, "unitid"))) factor = num(u.getAsJsonObject(), "qty");
        for (JsonObject v : store.rows("vouchers")) {
            if (!store.isSales(v) || !str(v, "partyid").equals(str(d, "partyid")) || num(v, "date") < num(d, "orderdot")) continue;
            for (com.google.gson.JsonElement l : v.getAsJsonArray("lines")) if (str(l.getAsJsonObject(), "itemid").equals(str(d, "itemid"))) sold += num(l.getAsJsonObject(), "qty") / factor;
        }
        String unit = " " + str(d, "unitname");
        JsonObject row = d.deepCopy();
        row.addProperty("isheader", "N");
        row.addProperty("dot", date((long) num(d, "orderdot")));
        row.addProperty("party_name", str(store.find("parties", "id", str(d, "partyid")), "name"));
        row.addProperty("item", str(item, "name"));
        row.addProperty("unit", str(d, "unitname"));
        row.addProperty("incharge_name", str(store.find("employees", "id", str(d, "inchargeid")), "name"));
        row.addProperty("orderqty", str(d, "totalqty") + unit);
        row.addProperty("soldqty", fmt(sold) + unit);
        row.addProperty("balqty", "Balance " + fmt(Math.max(0, num(d, "totalqty") - sold)) + unit);
        return row;
    }

    /** yyyyMMdd as dd/MMM/yyyy. */
    static String date(long dot) {
        return String.format("%02d/%s/%d", dot % 100, MONTHS[(int) (dot / 100 % 100) - 1], dot / 10000);
    }
}
