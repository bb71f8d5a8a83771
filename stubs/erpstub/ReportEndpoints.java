/* Part of the server stand-in (see ErpServer): party ledger, receivables/payables and stock ledger, worked out from
 * the parties' opening balances, the items' opening stock and the saved vouchers and collections. */
package erpstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ReportEndpoints {
    static void register(ErpServer server) {
        Store store = server.store;

        // A party's ledger: a sales voucher debits it with its total and credits what was received with it (a
        // purchase the other way round), a collection credits it; the opening adds up what lies before datefrom.
        server.on("report/partyledger.php", r -> {
            String id = r.arg("accountid");
            JsonObject account = store.find("parties", "id", id);
            if (account == null) account = store.find("accounts", "id", id);
            if (account == null) return Reply.fail("Invalid Account.");
            long from = r.argLong("datefrom"), to = upto(r);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject v : store.rows("vouchers")) {
                if (!Store.str(v, "partyid").equals(id)) continue;
                boolean sales = store.isSales(v);
                entries.add(entry(v, Store.str(v, "invoiceno"), sales ? Store.num(v, "total") : Store.num(v, "received"),
                        sales ? Store.num(v, "received") : Store.num(v, "total"),
                        Store.str(store.find("voucher_types", "id", Store.str(v, "vouchertypeid")), "name"),
                        Store.str(v.getAsJsonObject("tm"), "narration")));
            }
            for (JsonObject c : store.rows("collections")) {
                if (!Store.str(c, "partyid").equals(id)) continue;
                String cheque = Store.str(c, "chequeno").isEmpty() ? "" : " " + Store.str(c, "chequeno");
                entries.add(entry(c, "DC" + Store.str(c, "id"), 0, Store.num(c, "amount"), "Collection",
                        Store.str(store.find("payment_modes", "id", Store.str(c, "paymentmodeid")), "name") + cheque));
            }
            entries.sort(Comparator.comparingLong(e -> (long) Store.num(e, "date")));
            double opening = Store.num(account, "opening_balance"), db = 0, cr = 0;
            Reply reply = Reply.ok("");
            int shown = 0;
            for (JsonObject e : entries) {
                long date = (long) Store.num(e, "date");
                if (date > to) continue;
                if (date < from) {
                    opening += Store.num(e, "db") - Store.num(e, "cr");
                    continue;
                }
                db += Store.num(e, "db");
                cr += Store.num(e, "cr");
                e.addProperty("dt", day(date));
                e.remove("date");
                // the rows go in "result", row 0 also carrying isValid
                if (shown++ == 0) for (String f : e.keySet()) reply.result().addProperty(f, Store.str(e, f));
                else reply.row("result", e);
            }
            JsonObject details = new JsonObject();
            details.addProperty("accountname", Store.str(account, "name"));
            details.addProperty("date_narration", day(from) + " to " + day(r.argLong("dateto")));
            JsonObject footer = new JsonObject();
            footer.addProperty("opening_amount", Store.fmt(opening));
            footer.addProperty("closing_amount", Store.fmt(opening + db - cr));
            footer.addProperty("db", Store.fmt(db));
            footer.addProperty("cr", Store.fmt(cr));
            return reply.row("details", details).row("footer", footer);
        });

        // Receivables (type 1: what is unpaid of sales bills) or payables (type 2: of purchase bills), per party
        // (reporttype 0) or per bill of a party (reporttype 1). Bills dated in the period and due by duedate count.
        // Opening balances and collections are not mapped to bills: include_unmapped adds them as one more amount
        // per party (a positive opening and the collections to receivables, a negative opening to payables);
        // a cheque dated after dateto is not yet reconciled and counts only with include_nonreconsilated.
        server.on("mobile/codexerp/report/receivables.php", r -> {
            long type = r.argLong("type"), from = r.argLong("datefrom"), to = upto(r), due = r.argLong("duedate");
            boolean detail = r.argLong("reporttype") == 1;
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (JsonObject party : store.rows("parties")) {
                String pid = Store.str(party, "id");
                if (r.argLong("partyid") != 0 && !pid.equals(r.arg("partyid"))) continue;
                double amount = 0;
                for (JsonObject v : store.rows("vouchers")) {
                    long date = (long) Store.num(v, "date");
                    if (!Store.str(v, "partyid").equals(pid) || store.isSales(v) != (type == 1) || date < from || date > to
                            || (due != 0 && Store.num(v, "duedate") > due)) continue;
                    double pending = Store.num(v, "total") - Store.num(v, "received");
                    if (pending == 0) continue;
                    amount += pending;
                    if (detail) rows.add(bill(party, Store.str(v, "invoiceno"), day(date), day((long) Store.num(v, "duedate")),
                            Store.fmt(Store.num(v, "total")), pending, Store.str(store.find("employees", "id", Store.str(v, "incharge")), "name"),
                            Store.str(store.find("voucher_types", "id", Store.str(v, "vouchertypeid")), "name")));
                }
                if (r.argLong("include_unmapped") == 1) {
                    double opening = Store.num(party, "opening_balance"), unmapped = type == 1 ? Math.max(opening, 0) : Math.max(-opening, 0);
                    for (JsonObject c : store.rows("collections")) {
                        boolean pendingCheque = !Store.str(c, "chequeno").isEmpty() && Store.num(c, "chequedate") > to;
                        if (type == 1 && Store.str(c, "partyid").equals(pid) && Store.num(c, "date") <= to
                                && (!pendingCheque || r.argLong("include_nonreconsilated") == 1)) unmapped -= Store.num(c, "amount");
                    }
                    amount += unmapped;
                    if (detail && unmapped != 0) rows.add(bill(party, "", "", "", "", unmapped, "", "Unmapped"));
                }
                if (amount == 0) continue;
                total += amount;
                if (!detail) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", Store.str(party, "name"));
                    row.addProperty("amount", Store.fmt(amount));
                    row.addProperty("partyid", pid);
                    rows.add(row);
                }
            }
            Reply reply = Reply.ok("").table("receivables", rows);
            reply.result().addProperty("type", String.valueOf(type));
            reply.result().addProperty("reporttype", detail ? "1" : "0");
            reply.result().addProperty("total_amount", Store.fmt(total));
            return reply;
        });

        // Each item's stock at dateto: its opening stock, less what saved sales vouchers took, plus what purchases
        // brought; its value at the item's rate when showvalue is 1.
        server.on("mobile/codexerp/report/stockledger.php", r -> {
            boolean value = r.argLong("showvalue") == 1;
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (JsonObject item : store.rows("items")) {
                if (r.argLong("groupid") != 0 && !Store.str(item, "groupid").equals(r.arg("groupid"))) continue;
                double qty = Store.num(item, "opening_stock");
                for (JsonObject v : store.rows("vouchers")) {
                    if (Store.num(v, "date") > upto(r)) continue;
                    for (com.google.gson.JsonElement l : v.getAsJsonArray("lines")) {
                        JsonObject line = l.getAsJsonObject();
                        if (Store.str(line, "itemid").equals(Store.str(item, "id"))) qty += store.isSales(v) ? -Store.num(line, "qty") : Store.num(line, "qty");
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("group", Store.str(store.find("item_groups", "id", Store.str(item, "groupid")), "name"));
                row.addProperty("item", Store.str(item, "name"));
                row.addProperty("qty", Store.fmt(qty));
                row.addProperty("unit", Store.str(item.getAsJsonArray("units").get(0).getAsJsonObject(), "name"));
                row.addProperty("value", value ? Store.fmt(qty * Store.num(item, "rate")) : "");
                total += qty * Store.num(item, "rate");
                rows.add(row);
            }
            Reply reply = Reply.ok("").table("item", rows);
            if (value) reply.result().addProperty("total_value", Store.fmt(total));
            return reply;
        });
    }

    static JsonObject entry(JsonObject from, String voucherno, double db, double cr, String typename, String narration) {
        JsonObject e = new JsonObject();
        e.addProperty("date", Store.str(from, "date"));
        e.addProperty("voucherno", voucherno);
        e.addProperty("db", Store.fmt(db));
        e.addProperty("cr", Store.fmt(cr));
        e.addProperty("vouchertypename", typename);
        e.addProperty("narration", narration);
        return e;
    }

    static JsonObject bill(JsonObject party, String voucherno, String dt, String duedate, String billamount, double pending, String incharge, String name) {
        JsonObject b = new JsonObject();
        b.addProperty("partyname", Store.str(party, "name"));
        b.addProperty("voucherno", voucherno);
        b.addProperty("dt", dt);
        b.addProperty("duedate", duedate);
        b.addProperty("billamount", billamount);
        b.addProperty("pending_amount", Store.fmt(pending));
        b.addProperty("incharge", incharge);
        b.addProperty("name", name);
        return b;
    }

    /** dateto, or no end when it is 0 (unset). */
    static long upto(ErpServer.Request r) {
        return r.argLong("dateto") == 0 ? Long.MAX_VALUE : r.argLong("dateto");
    }

    /** yyyyMMdd as dd/MM/yyyy ("" for 0). */
    static String day(long date) {
        return Store.shown(String.valueOf(date));
    }
}
