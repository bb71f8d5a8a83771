/* Part of the server stand-in (see ErpServer): cases and tasks, their filtered list, details, log and changes. */
package erpstub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stored task: {id, widgettype (5260 case, 5270 task), statusid (sms_status), title, description, partyid,
 * assignedid (employee, 0 none), duedate and createddate (yyyyMMdd), createdby, invoicenumber, workspaceid,
 * update_count, status_remark, assign_remark}. Log row: {id, taskid, type (1 note, 2 assignee, 3 status, 4 due
 * date), user, dot, tot} and the fields of its type. A task's works are the "works" rows whose parent_widgetid is it.
 */
class TaskEndpoints {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(ErpServer server) {
        Store store = server.store;

        server.on("mobile/codexerp/tasklist.php", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : store.rows("tasks")) if (matches(r, t)) found.add(t);
            found.sort(order(store, r.argLong("sortby_id")));
            List<JsonObject> tasks = new ArrayList<>(), works = new ArrayList<>();
            boolean anyWork = false;
            for (JsonObject t : found) {
                List<JsonObject> own = works(store, t);
                anyWork |= !own.isEmpty();
                tasks.add(listRow(store, t));
                works.add(own.isEmpty() ? new JsonObject() : own.get(own.size() - 1));
            }
            Reply reply = Reply.ok("").table("task", tasks);
            return anyWork ? reply.table("work", works) : reply;
        });

        server.on("mobile/codexerp/gettaskdetails.php", r -> {
            JsonObject t = store.find("tasks", "id", r.arg("id"));
            if (t == null || !Store.str(t, "widgettype").equals(r.arg("basetype"))) return Reply.fail("No such task.");
            List<JsonObject> log = new ArrayList<>();
            for (JsonObject l : store.rows("task_log")) if (Store.str(l, "taskid").equals(Store.str(t, "id"))) log.add(l);
            Collections.reverse(log);
            return Reply.ok("").row("details", details(store, t, store.find("companies", "id", r.companyId()))).table("log", log).table("work", works(store, t));
        });

        server.on("mobile/codexerp/setstatus.php", r -> {
            JsonObject t = store.find("tasks", "id", r.arg("widgetid"));
            if (t == null) return Reply.fail("No such task.");
            if (!r.arg("updatecount").equals(Store.str(t, "update_count")))
                return Reply.fail("This task was changed meanwhile; reload it and try again.");
            String remark = r.arg("remark");
            JsonObject log = new JsonObject();
            long type = r.argLong("type");
            if (type == 1) {
                JsonObject status = store.find("sms_status", "id", r.arg("changeid"));
                if (status == null || !Store.str(status, "widget_type").equals(Store.str(t, "widgettype"))) return Reply.fail("Choose a status.");
                log.addProperty("type", "3");
                log.addProperty("prev_status", statusName(store, t));
                log.addProperty("curr_status", Store.str(status, "name"));
                log.addProperty("status_remark", remark);
                t.addProperty("statusid", Store.str(status, "id"));
                t.addProperty("status_remark", remark);
            } else if (type == 2) {
                // The app sends the chosen employee's id negated; 0 leaves the task unassigned.
                long employee = -r.argLong("changeid");
                if (employee != 0 && store.find("employees", "id", employee) == null) return Reply.fail("Choose an employee.");
                log.addProperty("type", "2");
                log.addProperty("prev_assignname", employeeName(store, Store.str(t, "assignedid")));
                log.addProperty("assignname", employeeName(store, String.valueOf(employee)));
                log.addProperty("remark", remark);
                t.addProperty("assignedid", String.valueOf(employee));
                t.addProperty("assign_remark", remark);
                t.addProperty("queueorderno", r.arg("queueorderno"));
            } else if (type == 3) {
                if (!r.arg("changedate").matches("\\d{8}")) return Reply.fail("Choose a due date.");
                log.addProperty("type", "4");
                log.addProperty("previous_duedate", Store.shown(Store.str(t, "duedate")));
                log.addProperty("duedate", Store.shown(r.arg("changedate")));
                log.addProperty("remark", remark);
                t.addProperty("duedate", r.arg("changedate"));
            } else {
                if (r.arg("title").trim().isEmpty() && remark.trim().isEmpty()) return Reply.fail("Write a title or a note.");
                log.addProperty("type", "1");
                log.addProperty("notetypeid", r.arg("notetypeid"));
                log.addProperty("note_title", r.arg("title"));
                log.addProperty("description", remark);
            }
            log.addProperty("id", String.valueOf(store.nextId("task_log")));
            log.addProperty("taskid", Store.str(t, "id"));
            log.addProperty("user", employeeName(store, String.valueOf(r.userId())));
            log.addProperty("dot", LocalDate.now().format(SHOWN));
            log.addProperty("tot", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
            store.add("task_log", log);
            t.addProperty("update_count", String.valueOf((long) Store.num(t, "update_count") + 1));
            return Reply.ok("Saved.");
        });
    }

    /** The list filter: case/task with a status (0 any), assignee (0 anyone, -1 none), party (0 any), date bounds (0 none). */
    static boolean matches(ErpServer.Request r, JsonObject t) {
        String kind = Store.str(t, "widgettype").equals("5260") ? "case" : "task";
        if (!r.arg(kind).equals("Y")) return false;
        long status = r.argLong(kind + "_status_id");
        if (status != 0 && status != (long) Store.num(t, "statusid")) return false;
        long assigned = r.argLong("assigned_id"), employee = (long) Store.num(t, "assignedid");
        if (assigned == -1 ? employee != 0 : assigned != 0 && assigned != employee) return false;
        long party = r.argLong("party_id");
        if (party != 0 && party != (long) Store.num(t, "partyid")) return false;
        return within(t, "duedate", r.argLong("due_date_from"), r.argLong("due_date_to"))
                && within(t, "createddate", r.argLong("created_date_from"), r.argLong("created_date_to"));
    }

    static boolean within(JsonObject t, String field, long from, long to) {
        long date = (long) Store.num(t, field);
        return (from == 0 || date >= from) && (to == 0 || date <= to);
    }

    /** sortby_id: 1 due date, 2 due date descending, 3 party, 4 created, 5 created descending. */
    static Comparator<JsonObject> order(Store store, long sortby) {
        if (sortby == 3) return Comparator.comparing(t -> partyName(store, t));
        String field = sortby >= 4 ? "createddate" : "duedate";
        Comparator<JsonObject> byDate = Comparator.comparing(t -> Store.str(t, field));
        return sortby == 2 || sortby == 5 ? byDate.reversed() : byDate;
    }

    static JsonObject listRow(Store store, JsonObject t) {
        JsonObject row = new JsonObject();
        row.addProperty("widgetid", Store.str(t, "id"));
        row.addProperty("widgettype", Store.str(t, "widgettype"));
        row.addProperty("statusid", Store.str(t, "statusid"));
        row.addProperty("duedays", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), date(t, "duedate"))));
        row.addProperty("invoice", Store.str(t, "invoicenumber"));
        row.addProperty("STATUS", statusName(store, t));
        row.addProperty("title", Store.str(t, "title"));
        row.addProperty("description", Store.str(t, "description"));
        row.addProperty("party", partyName(store, t));
        String assigned = employeeName(store, Store.str(t, "assignedid"));
        row.addProperty("assignedto", assigned.isEmpty() ? "Unassigned" : assigned);
        row.addProperty("duedate", Store.shown(Store.str(t, "duedate")));
        return row;
    }

    static JsonObject details(Store store, JsonObject t, JsonObject company) {
        LocalDate due = date(t, "duedate");
        JsonObject d = new JsonObject();
        for (String f : new String[]{"widgettype", "title", "description", "invoicenumber", "update_count", "status_remark", "assign_remark", "workspaceid"})
            d.addProperty(f, Store.str(t, f));
        d.addProperty("widgetid", Store.str(t, "id"));
        d.addProperty("parent_widgetid", Store.str(t, "workspaceid"));
        d.addProperty("due_dd", due.format(DateTimeFormatter.ofPattern("dd")));
        d.addProperty("due_day", due.format(DateTimeFormatter.ofPattern("EEE")));
        d.addProperty("due_mmm", due.format(DateTimeFormatter.ofPattern("MMM")));
        d.addProperty("due_yyyy", String.valueOf(due.getYear()));
        d.addProperty("due_days", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), due)));
        d.addProperty("fullpath", Store.str(company, "title") + " / " + (Store.str(t, "widgettype").equals("5260") ? "Cases" : "Tasks"));
        d.addProperty("createdby", "Created by " + employeeName(store, Store.str(t, "createdby")) + " on " + Store.shown(Store.str(t, "createddate")));
        d.addProperty("company_name", Store.str(company, "code"));
        d.addProperty("assignname", employeeName(store, Store.str(t, "assignedid")));
        d.addProperty("statusname", statusName(store, t));
        d.addProperty("sms_partyid", String.valueOf((long) Store.num(t, "partyid")));
        d.addProperty("sms_partyname", partyName(store, t));
        return d;
    }

    /** The task's works as the Work tab shows them (status 1 on going, 2 pending, 3 finished). */
    static List<JsonObject> works(Store store, JsonObject t) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : store.rows("works")) {
            if (!Store.str(w, "parent_widgetid").equals(Store.str(t, "id"))) continue;
            JsonObject row = new JsonObject();
            long status = (long) Store.num(w, "status");
            row.addProperty("widgetid", Store.str(w, "id"));
            row.addProperty("widgettype", Store.str(w, "widgettype"));
            row.addProperty("status", String.valueOf(status));
            row.addProperty("statusname", status == 1 ? "On going" : status == 2 ? "Pending" : status == 3 ? "Finished" : "Saved");
            row.addProperty("worktype", Store.str(store.find("work_type", "id", Store.str(w, "typeid")), "name"));
            row.addProperty("assignedto", employeeName(store, Store.str(w, "employeeid")));
            row.addProperty("partyname", Store.str(store.find("parties", "id", Store.str(w, "partyid")), "name"));
            String end = Store.str(w, "enddate");
            row.addProperty("datebetween", Store.shown(Store.str(w, "startdate")) + (end.isEmpty() || end.equals("0") ? "" : " - " + Store.shown(end)));
            long minutes = 0;
            for (JsonObject i : store.rows("work_details"))
                if (Store.str(i, "workid").equals(Store.str(w, "id")) && Store.num(i, "endtime") > 0)
                    minutes += ChronoUnit.MINUTES.between(at(i, "startdate", "starttime"), at(i, "enddate", "endtime"));
            row.addProperty("timeduration", String.format("%d:%02d hrs", minutes / 60, minutes % 60));
            rows.add(row);
        }
        return rows;
    }

    static java.time.LocalDateTime at(JsonObject row, String date, String time) {
        String hms = String.format("%06d", (long) Store.num(row, time));
        return date(row, date).atTime(Integer.parseInt(hms.substring(0, 2)), Integer.parseInt(hms.substring(2, 4)));
    }

    static LocalDate date(JsonObject row, String field) {
        return LocalDate.parse(Store.str(row, field), YMD);
    }


    static String statusName(Store store, JsonObject t) {
        return Store.str(store.find("sms_status", "id", Store.str(t, "statusid")), "name");
    }

    static String employeeName(Store store, String id) {
        return Store.str(store.find("employees", "id", id), "name");
    }

    static String partyName(Store store, JsonObject t) {
        return Store.str(store.find("parties", "id", Store.str(t, "partyid")), "name");
    }
}
