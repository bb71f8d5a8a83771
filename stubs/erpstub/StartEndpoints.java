/* Part of the server stand-in (see ErpServer): the registry, company instances, lookups, login and password. */
package erpstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StartEndpoints {
    /** Lookup type → stored table; each row answers {id, title}. */
    static final Map<String, String> LISTS = new HashMap<>();
    static {
        LISTS.put("COMPANY.LIST", "companies");
        LISTS.put("EMP.LIST", "employees");
        LISTS.put("SMSPARTY.LIST", "parties");
        LISTS.put("ITEM.LIST", "items");
        LISTS.put("ITEMGROUP.LIST", "item_groups");
        LISTS.put("PAYMENTMODE.LIST", "payment_modes");
        LISTS.put("PL.LIST", "price_lists");
        LISTS.put("SMSNOTETYPE.LIST", "note_types");
        LISTS.put("STATE.LIST", "states");
        LISTS.put("STOCKLOCATION.LIST", "stock_locations");
        LISTS.put("TAG.LIST", "tags");
        LISTS.put("AGENCY.LIST", "agencies");
        LISTS.put("AMC.LIST", "amcs");
        LISTS.put("ACK.LIST", "acknowledgements");
        LISTS.put("TASK.STATUS.LIST", "sms_status");
        LISTS.put("VOUCHERTYPE.LIST", "voucher_types");
    }

    static void register(ErpServer server) {
        Store store = server.store;

        server.on("codexclients/codex_server_details.php", r -> {
            JsonObject product = store.find("products", "product_code", r.arg("product_code"));
            if (product == null) return Reply.fail("Invalid Product Code.");
            Reply reply = Reply.ok("Registered.");
            reply.result().addProperty("tenentid", Store.str(product, "tenentid"));
            reply.result().addProperty("server", "localhost");
            reply.result().addProperty("port", String.valueOf(server.port()));
            reply.result().addProperty("app_path", Store.str(product, "app_path"));
            return reply;
        });

        server.on("companylist.php", r -> {
            List<JsonObject> domains = new ArrayList<>();
            for (JsonObject i : store.rows("instances")) if (Store.str(i, "tenentid").equals(r.arg("trefid"))) domains.add(i);
            if (domains.isEmpty()) return Reply.fail("No company instance for this registration.");
            return Reply.ok("").table("domains", domains);
        });

        server.on("mobile/codexerp/list.php", r -> {
            String type = r.arg("type");
            String table = LISTS.get(type);
            if (table == null) table = type.equals("ACCOUNT.LIST") ? "parties" : null;
            if (table == null) return Reply.fail("Unknown list " + type);
            String text = (r.arg("itemname").isEmpty() ? r.arg("text") : r.arg("itemname")).trim().toLowerCase();
            List<JsonObject> rows = new ArrayList<>(store.rows(table));
            if (type.equals("ACCOUNT.LIST")) rows.addAll(store.rows("accounts"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : rows) {
                String title = Store.str(row, row.has("title") ? "title" : "name");
                if (!title.toLowerCase().contains(text) && !Store.str(row, "code").toLowerCase().equals(text)) continue;
                if (type.equals("TASK.STATUS.LIST") && r.argLong("widgettype") != 0 && !Store.str(row, "widget_type").equals(r.arg("widgettype"))) continue;
                if (type.equals("VOUCHERTYPE.LIST") && r.argLong("basetype") != 0 && !Store.str(row, "basetype").equals(r.arg("basetype"))) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", Store.str(row, "id"));
                item.addProperty("title", title);
                if (row.has("type")) item.addProperty("type", Store.str(row, "type"));
                list.add(item);
            }
            return Reply.ok("").table("list", list);
        });

        server.on("mobile/codexerp/login.php", r -> {
            JsonObject emp = null;
            for (JsonObject e : store.rows("employees")) if (Store.str(e, "username").equalsIgnoreCase(r.arg("username").trim())) emp = e;
            if (emp == null || !Store.str(emp, "password").equals(r.arg("pwd"))) return Reply.fail("Invalid User Name Or Password.");
            if (!Arrays.asList(Store.str(emp, "companies").split(",")).contains(r.arg("companyid"))) return Reply.fail("No Access To This Company.");
            JsonObject company = store.find("companies", "id", r.arg("companyid"));
            Reply reply = Reply.ok("Welcome " + Store.str(emp, "name"));
            JsonObject result = reply.result();
            result.addProperty("employeeid", Store.str(emp, "id"));
            result.addProperty("companyid", Store.str(company, "id"));
            result.addProperty("employeename", Store.str(emp, "name"));
            result.addProperty("companycode", Store.str(company, "code"));
            for (String f : new String[]{"servertitle", "stateid", "statename", "datefrom", "dateto"}) result.addProperty(f, Store.str(company, f));
            JsonObject init = new JsonObject();
            init.addProperty("use_app", Store.str(emp, "use_app"));
            return reply.row("initdata", init).table("menulist", store.rows("menulist"))
                    .table("sms_status", store.rows("sms_status")).table("work_type", store.rows("work_type"));
        });

        server.on("mobile/codexerp/changepwd.php", r -> {
            JsonObject emp = store.find("employees", "id", r.arg("id"));
            if (emp == null || !Store.str(emp, "password").equals(r.arg("cpwd"))) return Reply.fail("Old Password Is Wrong.");
            emp.addProperty("password", r.arg("npwd"));
            return Reply.ok("Password Changed.");
        });
    }
}
