/*
 * Part of the server stand-in (see ErpServer): the work list, a work's details and its save.
 * Stored work: {id, widgettype, status (0 saved, 1 on going, 2 stopped, 3 finished), typeid (work_type),
 * employeeid (who does it), partyid, parent_widget_type, parent_widgetid (a task), description, startdate and
 * enddate (yyyyMMdd, its first start and, when not running, its last end), update_count, trans_guid, workspaceid}.
 * Stored interval (work_details): {workid, status (1 running, 2 closed), startdate, starttime, enddate, endtime}.
 */
package erpstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

class WorkEndpoints {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final String[] STATUS = {"Saved", "On going", "Pending", "Finished"};

    static void register(ErpServer server) {
        Store store = server.store;

        // work_status_id: 1 on going, 2 pending (not finished), 3 finished, 4 pending only (not running), 5 all.
        server.on("mobile/codexerp/worklist.php", r -> {
            long wanted = r.argLong("work_status_id"), doneby = r.argLong("doneby_id");
            long from = r.argLong("date_from"), to = r.argLong("date_to");
            List<JsonObject> works = new ArrayList<>(), tasks = new ArrayList<>();
            for (JsonObject w : store.rows("works")) {
                long status = (long) Store.num(w, "status"), date = (long) Store.num(w, "startdate");
                boolean match = wanted == 1 ? status == 1 : wanted == 2 ? status != 3 : wanted == 3 ? status == 3
                        : wanted == 4 ? status == 0 || status == 2 : wanted == 5;
                if (!match || doneby != 0 && doneby != (long) Store.num(w, "employeeid")) continue;
                if (from != 0 && date < from || to != 0 && (date == 0 || date > to)) continue;
                works.add(listRow(store, w));
                tasks.add(taskRow(store, store.find("tasks", "id", Store.str(w, "parent_widgetid"))));
            }
            return Reply.ok("").table("work", works).table("task", tasks);
        });

        server.on("mobile/codexerp/getworkdetails.php", r -> {
            JsonObject w = store.find("works", "id", r.arg("id"));
            if (w == null) return Reply.fail("No such work.");
            return details(store, Reply.ok(""), w);
        });

        // status: 0 save, 1 start (opens an interval), 2 stop and 3 finish (close the open one).
        server.on("mobile/codexerp/saveworkdetails.php", r -> {
            JsonObject h = r.first("parameter.work");
            JsonObject w = store.find("works", "id", Store.str(h, "id"));
            if (w == null && Store.num(h, "id") != 0) return Reply.fail("No such work.");
            if (w != null && !Store.str(w, "update_count").equals(Store.str(h, "update_count")))
                return Reply.fail("This work was changed by someone else. Open it again.");
            if (w == null) {
                w = new JsonObject();
                w.addProperty("id", String.valueOf(store.nextId("works")));
                w.addProperty("widgettype", "5280");
                w.addProperty("status", "0");
                w.addProperty("employeeid", String.valueOf(r.userId()));
                w.addProperty("update_count", "0");
                store.add("works", w);
            }
            for (String f : new String[]{"typeid", "partyid", "parent_widget_type", "parent_widgetid", "workspaceid", "trans_guid"})
                w.addProperty(f, Store.str(h, f));
            w.addProperty("description", Store.str(h, "details"));
            List<JsonObject> intervals = intervals(store, w);
            if (r.tables.has("work_details")) {
                for (JsonObject i : intervals) store.remove("work_details", i);
                intervals.clear();
                for (JsonElement e : r.table("work_details")) {
                    JsonObject i = e.getAsJsonObject().deepCopy();
                    i.addProperty("workid", Store.str(w, "id"));
                    store.add("work_details", i);
                    intervals.add(i);
                }
            }
            long status = (long) Store.num(h, "status");
            if (status == 1) {
                JsonObject i = new JsonObject();
                i.addProperty("workid", Store.str(w, "id"));
                i.addProperty("status", "1");
                i.addProperty("startdate", Store.str(h, "startdate"));
                i.addProperty("starttime", Store.str(h, "starttime"));
                i.addProperty("enddate", "0");
                i.addProperty("endtime", "0");
                store.add("work_details", i);
                intervals.add(i);
            } else if (status == 2 || status == 3) {
                for (JsonObject i : intervals) {
                    if (Store.num(i, "status") != 1) continue;
                    i.addProperty("status", "2");
                    i.addProperty("enddate", Store.str(h, "enddate"));
                    i.addProperty("endtime", Store.str(h, "endtime"));
                }
            }
            if (status != 0) w.addProperty("status", String.valueOf(status));
            String start = "", end = "";
            for (JsonObject i : intervals) {
                if (start.isEmpty() || Store.str(i, "startdate").compareTo(start) < 0) start = Store.str(i, "startdate");
                if (Store.num(i, "status") != 1 && Store.str(i, "enddate").compareTo(end) > 0) end = Store.str(i, "enddate");
            }
            w.addProperty("startdate", start);
            w.addProperty("enddate", Store.num(w, "status") == 1 ? "" : end);
            w.addProperty("update_count", String.valueOf((long) Store.num(w, "update_count") + 1));
            return details(store, Reply.ok(status == 1 ? "Started." : status == 2 ? "Stopped." : status == 3 ? "Finished." : "Saved."), w);
        });
    }

    static List<JsonObject> intervals(Store store, JsonObject w) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject i : store.rows("work_details")) if (Store.str(i, "workid").equals(Store.str(w, "id"))) list.add(i);
        return list;
    }

    /** The stored work as work_master[0] and its intervals as work_details. */
    static Reply details(Store store, Reply reply, JsonObject w) {
        JsonObject m = new JsonObject();
        for (String f : new String[]{"status", "update_count", "workspaceid", "parent_widget_type", "parent_widgetid", "partyid", "description", "trans_guid"})
            m.addProperty(f, Store.str(w, f));
        m.addProperty("widgetid", Store.str(w, "id"));
        m.addProperty("worktypeid", Store.str(w, "typeid"));
        m.addProperty("worktypename", name(store, "work_type", Store.str(w, "typeid")));
        m.addProperty("partyname", name(store, "parties", Store.str(w, "partyid")));
        m.addProperty("employeename", name(store, "employees", Store.str(w, "employeeid")));
        m.addProperty("workspacename", "");
        m.addProperty("parent_title", Store.str(store.find("tasks", "id", Store.str(w, "parent_widgetid")), "title"));
        return reply.row("work_master", m).table("work_details", intervals(store, w));
    }

    static JsonObject listRow(Store store, JsonObject w) {
        JsonObject row = new JsonObject();
        long status = (long) Store.num(w, "status");
        row.addProperty("statusid", String.valueOf(status));
        row.addProperty("statusname", STATUS[(int) status]);
        String end = Store.str(w, "enddate");
        row.addProperty("datebetween", Store.shown(Store.str(w, "startdate")) + (end.isEmpty() ? "" : " - " + Store.shown(end)));
        long minutes = 0;
        for (JsonObject i : intervals(store, w))
            if (Store.num(i, "status") != 1) minutes += ChronoUnit.MINUTES.between(at(i, "startdate", "starttime"), at(i, "enddate", "endtime"));
        row.addProperty("timeduration", String.format("%d:%02d hrs", minutes / 60, minutes % 60));
        row.addProperty("worktype", name(store, "work_type", Store.str(w, "typeid")));
        row.addProperty("assignedto", name(store, "employees", Store.str(w, "employeeid")));
        row.addProperty("partyname", name(store, "parties", Store.str(w, "partyid")));
        row.addProperty("widgettype", Store.str(w, "widgettype"));
        row.addProperty("widgetid", Store.str(w, "id"));
        row.addProperty("parent_widget_type", Store.str(w, "parent_widget_type"));
        row.addProperty("parent_widgetid", Store.str(w, "parent_widgetid"));
        return row;
    }

    /** The parent task as the work list shows it above its work; empty fields when there is none. */
    static JsonObject taskRow(Store store, JsonObject t) {
        JsonObject row = new JsonObject();
        String due = Store.str(t, "duedate");
        row.addProperty("statusid", Store.str(t, "statusid"));
        row.addProperty("STATUS", name(store, "sms_status", Store.str(t, "statusid")));
        row.addProperty("invoice", Store.str(t, "invoicenumber"));
        row.addProperty("title", Store.str(t, "title"));
        row.addProperty("workspace", "");
        row.addProperty("duedate", Store.shown(due));
        row.addProperty("duedays", due.isEmpty() ? "" : String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(due, YMD))));
        return row;
    }

    static LocalDateTime at(JsonObject row, String date, String time) {
        String hms = String.format("%06d", (long) Store.num(row, time));
        return LocalDate.parse(Store.str(row, date), YMD).atTime(Integer.parseInt(hms.substring(0, 2)), Integer.parseInt(hms.substring(2, 4)), Integer.parseInt(hms.substring(4, 6)));
    }


    static String name(Store store, String table, String id) {
        return Store.str(store.find(table, "id", id), "name");
    }
}
