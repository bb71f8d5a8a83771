/* Part of the server stand-in (see ErpServer): the list of saved vouchers. */
package erpstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class VoucherListEndpoints {
    static void register(ErpServer server) {
        Store store = server.store;

        server.on("mobile/codexerp/tmviewdetails.php", r -> {
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (JsonObject v : store.rows("vouchers")) {
                long date = (long) Store.num(v, "date");
                if (date < r.argLong("date_from") || date > r.argLong("date_to")) continue;
                if (r.argLong("partyid") != 0 && !Store.str(v, "partyid").equals(r.arg("partyid"))) continue;
                if (r.argLong("vouchertypeid") != 0 && !Store.str(v, "vouchertypeid").equals(r.arg("vouchertypeid"))) continue;
                if (r.argLong("basetype") != 0 && !Store.str(v, "basetype").equals(r.arg("basetype"))) continue;
                JsonObject party = store.find("parties", "id", Store.str(v, "partyid"));
                JsonObject row = new JsonObject();
                row.addProperty("tmid", Store.str(v, "id"));
                row.addProperty("basetype", Store.str(v, "basetype"));
                row.addProperty("vouchertypeid", Store.str(v, "vouchertypeid"));
                row.addProperty("invoiceno", Store.str(v, "invoiceno"));
                row.addProperty("tmdate", Store.shown(Store.str(v, "date")));
                row.addProperty("partyname", Store.str(party, "name"));
                row.addProperty("partydetails", Store.str(party, "address") + " " + Store.str(party, "phone"));
                row.addProperty("totalamount", Store.fmt(Store.num(v, "total")));
                row.addProperty("paymentinfo", "Received " + Store.fmt(Store.num(v, "received")));
                row.addProperty("incharge", Store.str(store.find("employees", "id", Store.str(v, "incharge")), "name"));
                row.addProperty("vouchertypename", Store.str(store.find("voucher_types", "id", Store.str(v, "vouchertypeid")), "name"));
                rows.add(row);
                total += Store.num(v, "total");
            }
            Reply reply = Reply.ok(rows.size() + " vouchers.").table("tm", rows);
            reply.result().addProperty("total_amount", Store.fmt(total));
            return reply;
        });
    }
}
