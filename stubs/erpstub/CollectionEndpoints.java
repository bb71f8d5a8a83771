/* Part of the server stand-in (see ErpServer): collections by party and in detail, adding and updating one. */
package erpstub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CollectionEndpoints {
    static void register(ErpServer server) {
        Store store = server.store;

        server.on("mobile/codexerp/dcviewdetails.php", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : store.rows("collections")) {
                long date = (long) Store.num(c, "date");
                if (date < r.argLong("date_from") || date > r.argLong("date_to")) continue;
                if (r.argLong("partyid") != 0 && !Store.str(c, "partyid").equals(r.arg("partyid"))) continue;
                if (r.argLong("pmid") != 0 && !Store.str(c, "paymentmodeid").equals(r.arg("pmid"))) continue;
                found.add(c);
            }
            if (r.arg("type").equals("dcview_detailed")) return Reply.ok("").table("dc", detailed(store, found));
            if (!r.arg("type").equals("dcview_consolidated")) return Reply.fail("Unknown request type " + r.arg("type"));
            Map<String, Double> sums = new LinkedHashMap<>();
            for (JsonObject c : found) sums.merge(Store.str(c, "partyid"), Store.num(c, "amount"), Double::sum);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, Double> e : sums.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("party_name", Store.str(store.find("parties", "id", e.getKey()), "name"));
                row.addProperty("collected_amt", Store.fmt(e.getValue()));
                row.addProperty("partyid", e.getKey());
                row.addProperty("companyid", String.valueOf(r.companyId()));
                rows.add(row);
            }
            return Reply.ok("").table("dc", rows);
        });

        // Inserts a collection, or updates the one named by id when its update count is still the stored one.
        server.on("mobile/codexerp/dc_add.php", r -> {
            if (!r.arg("type").equals("dc_add")) return Reply.fail("Unknown request type " + r.arg("type"));
            if (store.find("parties", "id", r.arg("partyid")) == null) return Reply.fail("Select A Valid Party.");
            JsonObject mode = store.find("payment_modes", "id", r.arg("pmid"));
            if (mode == null) return Reply.fail("Select A Valid Payment Mode.");
            double amount = Store.num(r.arg("amount"));
            if (amount <= 0) return Reply.fail("Amount Should Be More Than Zero.");
            boolean cheque = Store.str(mode, "type").equals("2") || Store.str(mode, "type").equals("6");
            if (cheque && (r.arg("chequeno").trim().isEmpty() || r.argLong("chequedate") == 0
                    || r.arg("bank").trim().isEmpty() || r.arg("branch").trim().isEmpty())) {
                return Reply.fail("Cheque No, Cheque Date, Bank And Branch Are Needed For " + Store.str(mode, "name") + ".");
            }
            JsonObject c;
            if (r.argLong("id") == 0) {
                c = new JsonObject();
                c.addProperty("id", String.valueOf(store.nextId("collections")));
                c.addProperty("update_count", "0");
                c.addProperty("incharge", r.arg("collectedby_id"));
                long dot = r.argLong("collecteddot");
                c.addProperty("date", dot != 0 ? String.valueOf(dot) : new SimpleDateFormat("yyyyMMdd").format(new Date()));
                store.add("collections", c);
            } else {
                c = store.find("collections", "id", r.arg("id"));
                if (c == null) return Reply.fail("Collection Not Found.");
                if (r.argLong("updatecount") != (long) Store.num(c, "update_count")) {
                    return Reply.fail("This Collection Was Changed By Someone Else. Reload And Try Again.");
                }
                c.addProperty("update_count", String.valueOf((long) Store.num(c, "update_count") + 1));
                if (r.argLong("collecteddot") != 0) c.addProperty("date", r.arg("collecteddot"));
            }
            c.addProperty("partyid", r.arg("partyid"));
            c.addProperty("paymentmodeid", r.arg("pmid"));
            c.addProperty("amount", Store.fmt(amount));
            c.addProperty("chequeno", cheque ? r.arg("chequeno") : "");
            c.addProperty("chequedate", cheque ? r.arg("chequedate") : "0");
            c.addProperty("bankname", cheque ? r.arg("bank") : "");
            c.addProperty("branchname", cheque ? r.arg("branch") : "");
            List<JsonObject> party = new ArrayList<>();
            for (JsonObject o : store.rows("collections")) if (Store.str(o, "partyid").equals(r.arg("partyid"))) party.add(o);
            return Reply.ok("Collection Saved.").table("dc", detailed(store, party));
        });
    }

    /** The collections as the detailed list's rows, with party and payment-mode names. */
    static List<JsonObject> detailed(Store store, List<JsonObject> collections) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : collections) {
            JsonObject mode = store.find("payment_modes", "id", Store.str(c, "paymentmodeid"));
            String date = Store.str(c, "date");
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(c, "id"));
            row.addProperty("partyid", Store.str(c, "partyid"));
            row.addProperty("party_name", Store.str(store.find("parties", "id", Store.str(c, "partyid")), "name"));
            row.addProperty("paymentmodeid", Store.str(c, "paymentmodeid"));
            row.addProperty("paymentmode_name", Store.str(mode, "name"));
            row.addProperty("collectedamount", Store.str(c, "amount"));
            row.addProperty("collected_date", Store.shown(date));
            row.addProperty("collecteddot", date);
            row.addProperty("chequedate", Store.str(c, "chequedate"));
            row.addProperty("chequeno", Store.str(c, "chequeno"));
            row.addProperty("bankname", Store.str(c, "bankname"));
            row.addProperty("branchname", Store.str(c, "branchname"));
            row.addProperty("update_count", Store.str(c, "update_count"));
            row.addProperty("ttype", Store.str(mode, "type"));
            rows.add(row);
        }
        return rows;
    }
}
