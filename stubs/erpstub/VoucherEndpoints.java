/* Part of the server stand-in (see ErpServer): vouchers (TM) — voucher type defaults, party and item details, save and load. */
package erpstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class VoucherEndpoints {

    static void register(ErpServer server) {
        Store store = server.store;

        server.on("getdata/vouchertype_for_tm.php", r -> {
            JsonObject type = store.find("voucher_types", "id", r.arg("vouchertypeid"));
            if (type == null) return Reply.fail("Voucher type not found.");
            JsonObject row = type.deepCopy();
            for (String nested : new String[]{"authorization", "permission", "print_template"}) row.remove(nested);
            Reply reply = Reply.ok("").row("vouchertype", row)
                    .row("vouchertype_authorization", type.getAsJsonObject("authorization"))
                    .row("vouchertype_permission", type.getAsJsonObject("permission"))
                    .table("tax", store.rows("tax"));
            List<JsonObject> prints = new ArrayList<>();
            if (type.has("print_template")) {
                JsonObject print = new JsonObject();
                print.addProperty("name", Store.str(type, "name"));
                print.addProperty("isdefault", "1");
                print.addProperty("content", Store.str(type, "print_template"));
                prints.add(print);
            }
            return reply.table("print_files", prints);
        });

        server.on("getdata/partydetails.php", r -> {
            JsonObject party = store.find("parties", "id", r.arg("partyid"));
            if (party == null) return Reply.fail("Party not found.");
            JsonObject type = store.find("voucher_types", "id", r.arg("vouchertypeid"));
            JsonObject row = new JsonObject();
            row.addProperty("address1", Store.str(party, "address"));
            row.addProperty("phoneno", Store.str(party, "phone"));
            for (String f : new String[]{"gstin", "partygstin", "partysalestaxno"}) row.addProperty(f, Store.str(party, "gstin"));
            row.addProperty("creditlimit", Store.str(party, "credit_limit"));
            row.addProperty("creditdays", Store.str(party, "credit_days"));
            row.addProperty("account_closing", Store.fmt(store.partyBalance(Store.str(party, "id"))));
            row.addProperty("default_pricelistid", Store.str(party, "pricelistid"));
            row.addProperty("default_pricelistname", Store.str(store.find("price_lists", "id", Store.str(party, "pricelistid")), "name"));
            row.addProperty("pl_default_plid", Store.str(type, "default_pricelistid"));
            row.addProperty("pl_default_pl_name", Store.str(store.find("price_lists", "id", Store.str(type, "default_pricelistid")), "name"));
            row.addProperty("stateid", Store.str(party, "stateid"));
            row.addProperty("statename", Store.str(store.find("states", "id", Store.str(party, "stateid")), "name"));
            return Reply.ok("").row("party", row);
        });

        server.on("getdata/itemmaster.php", r -> {
            JsonObject item = r.argLong("itemid") != 0 ? store.find("items", "id", r.arg("itemid")) : null;
            for (JsonObject i : store.rows("items"))
                if (item == null && Store.str(i, "code").equalsIgnoreCase(r.arg("itemcode").trim())) item = i;
            if (item == null) return Reply.fail("Item not found.");
            double discount = Store.num(store.find("price_lists", "id", r.arg("pricelistid")), "discount_per");
            JsonObject details = new JsonObject();
            for (String f : new String[]{"id", "name", "code"}) details.addProperty(f, Store.str(item, f));
            details.addProperty("item_taxgroupid", Store.str(item, "taxgroupid"));
            details.addProperty("unitid", Store.str(baseUnit(item), "id"));
            List<String> units = new ArrayList<>();
            List<JsonObject> prices = new ArrayList<>();
            for (JsonElement e : item.getAsJsonArray("units")) {
                JsonObject unit = e.getAsJsonObject();
                units.add(Store.str(unit, "name") + "###" + Store.str(unit, "id") + "###" + Store.str(unit, "qty"));
                JsonObject price = new JsonObject();
                price.addProperty("itemid", Store.str(item, "id"));
                price.addProperty("batchid", "0");
                price.addProperty("unitid", Store.str(unit, "id"));
                price.addProperty("unitqty", Store.str(unit, "qty"));
                price.addProperty("rate", Store.fmt(Store.num(item, "rate") * Store.num(unit, "qty") * (100 - discount) / 100));
                prices.add(price);
            }
            details.addProperty("unitdetails", String.join("@#@", units));
            return Reply.ok("").row("itemdetails", details).table("pricelist_details", prices);
        });

        server.on("mobile/codexerp/setdata/tm.php", r -> {
            JsonObject tm = r.first("tm").deepCopy();
            JsonObject voucher = store.find("vouchers", "id", Store.str(tm, "id"));
            if (Store.num(tm, "id") != 0) {
                if (voucher == null) return Reply.fail("Voucher not found.");
                if (!Store.str(voucher, "update_count").equals(Store.str(tm, "update_count")))
                    return Reply.fail("The voucher was changed by someone else. Open it again to edit it.");
            }
            JsonObject type = store.find("voucher_types", "id", Store.str(tm, "vouchertypeid"));
            if (type == null) return Reply.fail("Voucher type not found.");
            if (store.find("parties", "id", Store.str(tm, "partyid")) == null) return Reply.fail("Party not found.");
            JsonArray lines = new JsonArray();
            for (JsonElement e : r.table("td")) {
                JsonObject td = e.getAsJsonObject();
                if (Store.num(td, "itemid") == 0) continue;
                JsonObject item = store.find("items", "id", Store.str(td, "itemid"));
                if (item == null) return Reply.fail("Item not found.");
                double unitqty = Store.num(unit(item, Store.str(td, "qty_unit_name")), "qty");
                JsonObject line = new JsonObject();
                line.addProperty("itemid", Store.str(item, "id"));
                line.addProperty("qty", Store.fmt(Store.num(td, "qty") * unitqty));
                line.addProperty("rate", Store.fmt(Store.num(td, "rate") / unitqty));
                line.addProperty("amount", Store.str(td, "final_amt"));
                lines.add(line);
            }
            // Receipts sent with the save replace the stored ones; a save without any keeps them.
            JsonArray receipts = voucher != null && !r.tables.has("receipt_details") ? voucher.getAsJsonArray("receipt_details") : r.table("receipt_details");
            boolean added = voucher == null;
            if (added) {
                voucher = new JsonObject();
                voucher.addProperty("id", String.valueOf(store.nextId("vouchers")));
                long number = 0;
                for (JsonObject v : store.rows("vouchers"))
                    if (Store.str(v, "vouchertypeid").equals(Store.str(tm, "vouchertypeid"))) number = Math.max(number, (long) Store.num(v.getAsJsonObject("tm"), "invoicenumber"));
                if (Store.str(tm, "invoicenumber").isEmpty()) tm.addProperty("invoicenumber", String.valueOf(number + 1));
            }
            long count = (long) Store.num(voucher, "update_count") + 1;
            tm.addProperty("id", Store.str(voucher, "id"));
            tm.addProperty("update_count", String.valueOf(count));
            double received = 0;
            for (JsonElement e : receipts) received += Store.num(e.getAsJsonObject(), "amount");
            String date = Store.str(tm, "dot");
            voucher.addProperty("invoiceno", Store.str(tm, "prefix") + Store.str(tm, "invoicenumber") + Store.str(tm, "sufix"));
            voucher.addProperty("vouchertypeid", Store.str(tm, "vouchertypeid"));
            voucher.addProperty("basetype", Store.str(tm, "basetype"));
            voucher.addProperty("date", date);
            voucher.addProperty("duedate", LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).plusDays((long) Store.num(tm, "creditdays")).format(DateTimeFormatter.BASIC_ISO_DATE));
            voucher.addProperty("partyid", Store.str(tm, "partyid"));
            voucher.addProperty("incharge", Store.str(tm, "inchargeid"));
            voucher.addProperty("total", Store.fmt(Store.num(tm, "finalamount")));
            voucher.addProperty("received", Store.fmt(received));
            voucher.addProperty("update_count", String.valueOf(count));
            voucher.add("lines", lines);
            voucher.add("tm", tm);
            voucher.add("td", r.table("td"));
            voucher.add("receipt_details", receipts);
            if (added) store.add("vouchers", voucher); // whole, as a reader of the store may look at once
            return answer(store, voucher, "Saved " + Store.str(voucher, "invoiceno") + ".");
        });

        server.on("getdata/tm.php", r -> {
            JsonObject voucher = store.find("vouchers", "id", r.arg("tmid"));
            if (voucher == null) return Reply.fail("Voucher not found.");
            return answer(store, voucher, "");
        });
    }

    /** The saved voucher as the app shows it: the header and lines it sent, with the names and figures it reads back. */
    static Reply answer(Store store, JsonObject voucher, String message) {
        JsonObject tm = voucher.getAsJsonObject("tm").deepCopy();
        JsonObject party = store.find("parties", "id", Store.str(tm, "partyid"));
        tm.addProperty("uid", Store.str(voucher, "id"));
        tm.addProperty("billno", Store.str(voucher, "invoiceno"));
        tm.addProperty("dot_formatted", Store.shown(Store.str(voucher, "date")));
        tm.addProperty("companyname", Store.str(store.find("companies", "id", Store.str(tm, "companyid")), "title"));
        tm.addProperty("partyname", Store.str(party, "name"));
        tm.addProperty("partyaddress", Store.str(party, "address"));
        tm.addProperty("partygstin", Store.str(party, "gstin"));
        tm.addProperty("gstin", Store.str(party, "gstin"));
        tm.addProperty("statename", Store.str(store.find("states", "id", Store.str(tm, "stateid")), "name"));
        tm.addProperty("inchargename", Store.str(store.find("employees", "id", Store.str(tm, "inchargeid")), "name"));
        tm.addProperty("stocklocationname", Store.str(store.find("stock_locations", "id", Store.str(tm, "stocklocationid")), "name"));
        tm.addProperty("pricelistname", Store.str(store.find("price_lists", "id", Store.str(tm, "pricelistid")), "name"));
        tm.addProperty("finalamount", Store.str(voucher, "total"));
        tm.addProperty("receivedamount", Store.str(voucher, "received"));
        List<JsonObject> lines = new ArrayList<>();
        StringBuilder html = new StringBuilder("<table><tr><th>Item</th><th>Qty</th><th>Unit</th><th>Rate</th><th>Amount</th></tr>");
        double total = 0;
        for (JsonElement e : voucher.getAsJsonArray("td")) {
            JsonObject td = e.getAsJsonObject().deepCopy();
            JsonObject item = store.find("items", "id", Store.str(td, "itemid"));
            td.addProperty("itemname", Store.str(item, "name"));
            td.addProperty("accountname", Store.str(store.find("accounts", "id", Store.str(td, "accountid")), "name"));
            td.addProperty("itemcode", Store.str(td, "code"));
            td.addProperty("qty_unitname", Store.str(td, "qty_unit_name"));
            td.addProperty("qty_unit", Store.str(unit(item, Store.str(td, "qty_unit_name")), "id"));
            td.addProperty("baseunit", Store.str(baseUnit(item), "id"));
            List<String> units = new ArrayList<>();
            if (item != null) for (JsonElement u : item.getAsJsonArray("units"))
                units.add(Store.str(u.getAsJsonObject(), "name") + "###" + Store.str(u.getAsJsonObject(), "id") + "###" + Store.str(u.getAsJsonObject(), "qty"));
            td.addProperty("unitdetails", String.join("@#@", units));
            td.addProperty("taxgroupid", Store.str(store.find("tax", "groupname", Store.str(td, "taxgroupname")), "id"));
            double tax = 0;
            for (String f : new String[]{"service_tax", "gst", "sgst", "cgst", "cess_on_gst", "calamity_cess"}) tax += Store.num(td, f);
            td.addProperty("taxamount", Store.fmt(tax));
            td.addProperty("totaltax", Store.fmt(tax));
            lines.add(td);
            if (item == null) continue;
            total += Store.num(td, "final_amt");
            html.append("<tr><td>").append(Store.str(item, "name"));
            for (String f : new String[]{"qty", "qty_unit_name", "rate", "final_amt"}) html.append("</td><td>").append(Store.str(td, f));
            html.append("</td></tr>");
        }
        html.append("</table><table>");
        String[][] totals = {{"Total", Store.fmt(total)}, {"Discount", Store.str(tm, "discountamount")}, {"Round Off", Store.str(tm, "additionalamount")},
                {"Net Amount", Store.str(voucher, "total")}, {"Received", Store.str(voucher, "received")}};
        for (String[] t : totals) html.append("<tr><td>").append(t[0]).append("</td><td>").append(t[1]).append("</td></tr>");
        JsonObject details = new JsonObject();
        details.addProperty("details_html", html.append("</table>").toString());
        List<JsonObject> receipts = new ArrayList<>();
        for (JsonElement e : voucher.getAsJsonArray("receipt_details")) receipts.add(e.getAsJsonObject());
        return Reply.ok(message).row("tm", tm).table("td", lines).table("receipt_details", receipts).row("tm_details", details);
    }

    /** An item's unit by name, else its base unit. */
    static JsonObject unit(JsonObject item, String name) {
        if (item != null) for (JsonElement e : item.getAsJsonArray("units"))
            if (Store.str(e.getAsJsonObject(), "name").equals(name)) return e.getAsJsonObject();
        return baseUnit(item);
    }

    /** The unit of quantity 1 (the base unit). */
    static JsonObject baseUnit(JsonObject item) {
        if (item != null) for (JsonElement e : item.getAsJsonArray("units"))
            if (Store.num(e.getAsJsonObject(), "qty") == 1) return e.getAsJsonObject();
        return null;
    }
}
