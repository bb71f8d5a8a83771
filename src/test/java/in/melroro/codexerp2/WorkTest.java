/*
 * Robolectric tests for the work screens: the Work list in MainActivity, its filter page, and
 * WorkEntry2Activity, which creates, times, finishes and saves a work. Each test logs in, opens
 * the Work list from the menu and drives views by clicks. It then checks two things: the texts the
 * user sees, and the rows left in server.store. Replies arrive asynchronously, so every step that
 * waits on the server polls with waitFor rather than asserting right after a click. The helpers at
 * the end find the current pager page and read visible texts from laid-out rows. They also open a
 * work entry, set date pickers, and complete a MasterDataListActivity pick by handing its result
 * back.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import erpstub.Store;
import in.melroro.codexerp2.Fragments.DateTimeFragment;
import in.melroro.codexerp2.base.MasterDataListActivity;
import in.melroro.codexerp2.base.MyDate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WorkTest extends StandIn {

    @Test
    public void workListShowsTheUsersPendingWorkWithItsTask() {
        // The task is stored before login, so the first list load already carries it: the first
        // row gains the task's title, invoice number and Pending status, while the second work,
        // which has no task, shows blank task columns.
        server.store.add("tasks", JsonParser.parseString("{\"id\": \"2\", \"widgettype\": \"5270\", \"statusid\": \"1002\", \"title\": \"Install LED lights\", \"invoicenumber\": \"T-2\", \"duedate\": \"20270120\"}").getAsJsonObject());
        Intent next = login(register(), 1, "ravi", "ravi123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = workList(main);
        assertEquals(Arrays.asList("Install LED lights | T-2 | Pending | Saved | Service Visit | Deepa Textiles | 0:00 hrs",
                " |  |  | Pending | Installation | Bharat Stores | 2:00 hrs"), rows(list));
        // a row recycled from the task's work to the work without a task shows no due days
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binds position 1's data into the holder that showed position 0, so the due-days label
        // must be cleared or hidden rather than keep the previous task's value.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.lbltime));
    }

    @Test
    public void filterByStatusDoneByAndDatesReloadsTheList() {
        MainActivity main = loginToMain();
        workList(main);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        View filter = page(main);
        filter.findViewById(R.id.cmdStatus).performClick();
        // Item 4 of the status list is All, as the choices in the status test show.
        shadowOf(latestDialog().getListView()).performItemClick(4);
        filter.findViewById(R.id.cmdDoneBy).performClick();
        // The first Done By choice starts an activity for result, which pick then completes with
        // the first match for "ravi".
        shadowOf(latestDialog().getListView()).performItemClick(0);
        pick(main, "ravi");
        // DatePicker months are zero-based, so 2026, 11, 1 is 1 December 2026 and shows as
        // 01/Dec/26.
        setDate(filter, R.id.cmdDateFrom, 2026, 11, 1);
        setDate(filter, R.id.cmdDateTo, 2026, 11, 31);
        assertEquals("All Ravi Kumar 01/Dec/26 31/Dec/26", String.join(" ", text(filter, R.id.lblStatus2), text(filter, R.id.lblDoneBy2),
                text(filter, R.id.lblDateFrom2), text(filter, R.id.lblDateTo2)));
        filter.findViewById(R.id.cmdFilter).performClick();
        // With all statuses, Ravi Kumar and December 2026, only the Installation work remains.
        waitFor(() -> rows(main).size() == 1);
        assertEquals(Arrays.asList(" |  |  | Pending | Installation | Bharat Stores | 2:00 hrs"), rows(main));
        // Reload and a new filter page keep the filter in force
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        // replied(main) is needed because the list already has one row before the reload, so the
        // row count alone would pass before the reload's reply arrives.
        waitFor(() -> replied(main) && rows(main).size() == 1);
        assertEquals(Arrays.asList(" |  |  | Pending | Installation | Bharat Stores | 2:00 hrs"), rows(main));
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // A fresh filter page still shows the earlier choices, so the filter state outlives the
        // page that set it.
        filter = page(main);
        assertEquals("All Ravi Kumar 01/Dec/26 31/Dec/26", String.join(" ", text(filter, R.id.lblStatus2), text(filter, R.id.lblDoneBy2),
                text(filter, R.id.lblDateFrom2), text(filter, R.id.lblDateTo2)));
    }

    @Test
    public void aWorkListFilteredToNothingSaysSoWhileAnotherWorkListIsOpen() {
        MainActivity main = loginToMain();
        workList(main);
        // Keeps the first Work page, because the next workList call makes a second page current.
        MyPage first = main.pageAdapter.getItem(main.pager.getCurrentItem());
        workList(main);
        // Brings the first page back to the front so the menu's filter applies to it and not to
        // the second list.
        MainScreenTest.show(main, first);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        View filter = page(main);
        setDate(filter, R.id.cmdDateFrom, 2020, 0, 1);
        setDate(filter, R.id.cmdDateTo, 2020, 0, 31);
        filter.findViewById(R.id.cmdFilter).performClick();
        // The empty result must reach the page that asked for it even though another Work page
        // exists; January 2020 matches no work.
        RecyclerView list = first.getView().findViewById(R.id.lvwResult);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("No work", text(first.getView(), R.id.lblnoData));
    }

    @Test
    public void statusFilterPicksOnGoingPendingFinishedPendingOnlyOrAll() {
        MainActivity main = loginToMain();
        workList(main);
        String w1 = "Pending Service Visit", w2 = "Finished Installation", w3 = "On going Support Call";
        // The unfiltered list shows Pending and On going work but not the Finished one.
        assertEquals(Arrays.asList(w1, w3), statuses(main));
        // Each entry is the expected result for the choice at the same index in choices.
        List<List<String>> expected = Arrays.asList(Arrays.asList(w3), Arrays.asList(w2), Arrays.asList(w1),
                Arrays.asList(w1, w2, w3));
        int[] choices = {0, 2, 3, 4}; // On Going, Finished, Pending Only, All
        for (int i = 0; i < choices.length; i++) {
            shadowOf(main).clickMenuItem(R.id.menu_filter);
            page(main).findViewById(R.id.cmdStatus).performClick();
            shadowOf(latestDialog().getListView()).performItemClick(choices[i]);
            page(main).findViewById(R.id.cmdFilter).performClick();
            List<String> want = expected.get(i);
            // The wait also needs replied(main): On Going and Finished both give one row, so a
            // count check alone would accept the previous choice's list.
            waitFor(() -> replied(main) && rows(main).size() == want.size());
            assertEquals(want, statuses(main));
        }
    }

    @Test
    public void newWorkFromTheListStartsWithTypePartyAndDetails() {
        MainActivity main = loginToMain();
        workList(main);
        click(main, R.id.fabNewWork);
        WorkEntry2Activity entry = Robolectric.buildActivity(WorkEntry2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A new work starts with no type chosen.
        assertEquals("None", text(entry.header, R.id.lblshowType));
        entry.header.findViewById(R.id.layType).performClick();
        // List position 2 is Support Call, stored as typeid 3 below.
        shadowOf(latestDialog().getListView()).performItemClick(2);
        entry.header.findViewById(R.id.layParty).performClick();
        pick(entry, "chandra");
        ((EditText) entry.header.findViewById(R.id.txtDetails)).setText("Router reset");
        assertEquals("Support Call", text(entry.header, R.id.lblshowType));
        assertEquals("Chandra Agencies", text(entry.header, R.id.lblshowParty));
        // Start is what sends the new work to the server; the button turns to Stop once the reply
        // arrives.
        click(entry, R.id.cmdStart);
        waitFor(() -> startText(entry).equals("Stop"));
        JsonObject work = server.store.find("works", "id", "7");
        // The stored work holds typeid 3, partyid 102, the typed description, employeeid 1 and
        // status 1.
        assertEquals("3 102 Router reset 1 1", String.join(" ", Store.str(work, "typeid"), Store.str(work, "partyid"),
                Store.str(work, "description"), Store.str(work, "employeeid"), Store.str(work, "status")));
        // Starting also opened one interval row.
        assertEquals(1, entry.workDetailsAdapter.getCount());
    }

    @Test
    public void startThenStopClosesTheIntervalAndTheTotalGrows() {
        MainActivity main = loginToMain();
        WorkEntry2Activity entry = openRow(main, 0);
        assertEquals("Start", startText(entry));
        // Work 1 already holds one closed interval of one hour.
        assertEquals("Total work 1 hr. 0 min.", text(entry.header, R.id.lblTotalWork));
        DateTimeFragment stored = tapInterval(entry, 0, R.id.cmdFrom);
        DatePicker shown = stored.getView().findViewById(R.id.dtpDate);
        // The sheet opens on the stored interval's own start date, 1 December 2026 (month 11 is
        // zero-based).
        assertEquals("2026 11 1", shown.getYear() + " " + shown.getMonth() + " " + shown.getDayOfMonth());
        stored.dismiss();
        // Starting again adds a second, running interval.
        click(entry, R.id.cmdStart);
        waitFor(() -> startText(entry).equals("Stop"));
        assertEquals(2, entry.workDetailsAdapter.getCount());
        // a row view recycled from the stored interval to the running one opens the running one's From
        ListView list = entry.findViewById(R.id.lvwDetails);
        // Row 0's view is passed to getView as the convertView for row 1, so the recycled view's
        // From must now open the running interval's date, today, and not 1 December 2026.
        entry.workDetailsAdapter.getView(1, entry.workDetailsAdapter.getView(0, null, list), list).findViewById(R.id.cmdFrom).performClick();
        DateTimeFragment recycled = sheet(entry);
        shown = recycled.getView().findViewById(R.id.dtpDate);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + " " + today.get(Calendar.MONTH) + " " + today.get(Calendar.DATE),
                shown.getYear() + " " + shown.getMonth() + " " + shown.getDayOfMonth());
        recycled.dismiss();
        // the running interval is moved back a day through its From, then the work is stopped
        DateTimeFragment picker = tapInterval(entry, 1, R.id.cmdFrom);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        ((DatePicker) picker.getView().findViewById(R.id.dtpDate)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.cmdOK).performClick();
        click(entry, R.id.cmdStart);
        waitFor(() -> startText(entry).equals("Start"));
        // 25 hours is the stored 1 hour plus the 24 hours of the running interval; this holds as
        // long as the stop happens within the same minute.
        assertEquals("Total work 25 hr. 0 min.", text(entry.header, R.id.lblTotalWork));
        JsonObject interval = server.store.rows("work_details").get(server.store.rows("work_details").size() - 1);
        // The closed interval belongs to work 1 with status 2, and runs from yesterday to today in
        // MyDate's long date form.
        assertEquals("1 2 " + MyDate.calenderDateToLong(day) + " " + MyDate.getCurrentDate(), String.join(" ", Store.str(interval, "workid"),
                Store.str(interval, "status"), Store.str(interval, "startdate"), Store.str(interval, "enddate")));
        // Stopping also sets the work's own status to 2.
        assertEquals("2", Store.str(server.store.find("works", "id", "1"), "status"));
    }

    @Test
    public void finishingMakesTheWorkReadOnly() {
        MainActivity main = loginToMain();
        WorkEntry2Activity entry = openRow(main, 0);
        entry.header.findViewById(R.id.chkFinish).performClick();
        // Turning on Finish relabels the save button.
        assertEquals("Save(Finish)", text(entry.header, R.id.cmdSave));
        entry.header.findViewById(R.id.cmdSave).performClick();
        // The hidden Start button is the sign that the finishing save has been answered.
        waitFor(() -> entry.findViewById(R.id.cmdStart).getVisibility() == View.GONE);
        assertEquals(View.GONE, entry.header.findViewById(R.id.laySave).getVisibility());
        assertEquals("3", Store.str(server.store.find("works", "id", "1"), "status"));
        assertTrue(((android.widget.Switch) entry.header.findViewById(R.id.chkFinish)).isChecked());
        // A finished work's interval rows open no date sheet.
        assertNull(tapInterval(entry, 0, R.id.cmdFrom));
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> rows(main).size() == 1);
        // After the reload only the Support Call work remains, because the default list leaves out
        // finished work.
        assertEquals(Arrays.asList("On going Support Call"), statuses(main));
    }

    @Test
    public void saveStoresTheDetailsAndAStaleUpdateCountIsRefused() {
        MainActivity main = loginToMain();
        WorkEntry2Activity entry = openRow(main, 0);
        Button save = entry.header.findViewById(R.id.cmdSave);
        ((EditText) entry.header.findViewById(R.id.txtDetails)).setText("Fan noise fixed");
        save.performClick();
        // Save is disabled while its request runs, so being enabled again marks the reply.
        waitFor(save::isEnabled);
        JsonObject work = server.store.find("works", "id", "1");
        // This one save raised update_count to 2.
        assertEquals("Fan noise fixed 2", Store.str(work, "description") + " " + Store.str(work, "update_count"));
        // Raising the stored count directly makes the entry's next save send a stale count.
        work.addProperty("update_count", "5");
        ((EditText) entry.header.findViewById(R.id.txtDetails)).setText("Changed again");
        save.performClick();
        waitFor(save::isEnabled);
        Fragment sheet = entry.getSupportFragmentManager().findFragmentByTag("BottomMessage");
        assertEquals("This work was changed by someone else. Open it again.", text(sheet.getView(), R.id.lblDetails));
        // The refused save left the stored description unchanged.
        assertEquals("Fan noise fixed", Store.str(work, "description"));
    }

    @Test
    public void aClosedWorkEntryLeavesNoClockRunning() {
        MainActivity main = loginToMain();
        workList(main).getChildAt(0).performClick();
        // Counts the Timer threads before the entry is built, so unrelated timers cancel out of
        // the comparison.
        long clocks = clocks();
        ActivityController<WorkEntry2Activity> entry = Robolectric.buildActivity(WorkEntry2Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The open entry runs exactly one extra timer.
        assertEquals(clocks + 1, clocks());
        entry.get().onBackPressed();
        entry.pause().stop().destroy();
        // Back and destroy must end that timer, bringing the count back to what it was before the
        // entry opened.
        waitFor(() -> clocks() == clocks);
    }

    // ---- helpers ----

    /** Opens the work list from the menu and the work entry of one of its rows, loaded. */
    WorkEntry2Activity openRow(MainActivity main, int row) {
        RecyclerView list = workList(main);
        list.getChildAt(row).performClick();
        WorkEntry2Activity entry = Robolectric.buildActivity(WorkEntry2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // laySave turns visible once the work has loaded; tests that act before this would act on
        // empty fields.
        waitFor(() -> entry.header.findViewById(R.id.laySave).getVisibility() == View.VISIBLE);
        return entry;
    }

    /** The running refresh timers (java.util.Timer threads). */
    static long clocks() {
        // java.util.Timer names its threads "Timer-" followed by a number by default, so this
        // counts every live timer in the process, not just the app's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    static String startText(WorkEntry2Activity entry) {
        return ((Button) entry.findViewById(R.id.cmdStart)).getText().toString();
    }

    /** Taps From or To of an interval row; returns the date and time sheet it opened, or null. */
    static DateTimeFragment tapInterval(WorkEntry2Activity entry, int row, int id) {
        ListView list = entry.findViewById(R.id.lvwDetails);
        // Interval rows start at child 1 of the ListView, so interval n is child n+1, and the wait
        // needs more than n+1 children.
        waitFor(() -> list.getChildCount() > row + 1);
        list.getChildAt(row + 1).findViewById(id).performClick();
        return sheet(entry);
    }

    /** The date and time sheet the work entry shows, or null. */
    static DateTimeFragment sheet(WorkEntry2Activity entry) {
        // Idling the main looper commits the fragment transaction the click started, so a sheet
        // just shown is found; it returns null when none is added.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : entry.getSupportFragmentManager().getFragments()) if (f instanceof DateTimeFragment && f.isAdded()) return (DateTimeFragment) f;
        return null;
    }

    static void setDate(View filter, int id, int year, int month, int day) {
        filter.findViewById(id).performClick();
        // The click must have opened a DatePickerDialog; the positive button applies the date, and
        // idling lets the filter labels update.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the first match of the typed text in the MasterDataListActivity that from started, and hands its result back. */
    static void pick(Activity from, String typed) {
        // The Activity must have just started an activity for result; this call takes that pending
        // start from the queue.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        MasterDataListActivity list = Robolectric.buildActivity(MasterDataListActivity.class, started.intent).setup().get();
        type(list, R.id.txtSearch, typed);
        RecyclerView rows = list.findViewById(R.id.lvwResult);
        // The typed text must narrow the list to exactly one row before it is tapped.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Hands the picker's result code and data to from, as the system would on return.
        shadowOf(from).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Work from the menu and waits for its first list. */
    RecyclerView workList(MainActivity main) {
        tapMenu(main, "Work");
        RecyclerView list = page(main).findViewById(R.id.lvwResult);
        // Waits for adapter items and for laid-out children, because rows() reads only children.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    static View page(MainActivity main) {
        // The view of the page the pager currently shows.
        return main.pageAdapter.getItem(main.pager.getCurrentItem()).getView();
    }

    /** The text a user sees: "" for a view that is not shown. */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Both INVISIBLE and GONE give "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static List<String> statuses(MainActivity main) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = page(main).findViewById(R.id.lvwResult);
        // Joins each laid-out row's work and details texts, for example "Pending Service Visit".
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i), R.id.lblWork) + " " + text(list.getChildAt(i), R.id.lblWorkDetails));
        return rows;
    }

    static List<String> rows(MainActivity main) {
        return rows((RecyclerView) page(main).findViewById(R.id.lvwResult));
    }

    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Hidden columns give "", so a row without a task reads " |  |  | Pending |
            // Installation | Bharat Stores | 2:00 hrs".
            rows.add(String.join(" | ", text(r, R.id.lbltitle), text(r, R.id.lblvoucherno), text(r, R.id.lblstatus), text(r, R.id.lblWork),
                    text(r, R.id.lblWorkDetails), text(r, R.id.lblWorkparty), text(r, R.id.lblWorkTimeDuration)));
        }
        return rows;
    }
}
