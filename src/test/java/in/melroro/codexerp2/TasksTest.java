package in.melroro.codexerp2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.melroro.codexerp2.Fragments.TaskFilterPage;
import in.melroro.codexerp2.Fragments.TaskSubPage_Details;
import in.melroro.codexerp2.Fragments.TaskSubPage_Log;
import in.melroro.codexerp2.Fragments.TaskSubPage_Notes;
import in.melroro.codexerp2.Fragments.TaskSubPage_Work;
import in.melroro.codexerp2.Fragments.TaskListPage;
import in.melroro.codexerp2.base.MasterDataListActivity;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyPopup;

@RunWith(RobolectricTestRunner.class)
public class TasksTest extends StandIn {
    /**
     * The last request started for a result; started sets it and giveBack reads it, so a second
     * started before giveBack replaces it.
     */
    ShadowActivity.IntentForResult started;
    /**
     * Controller of the last task screen openTask built, kept so a test can recreate that same
     * screen.
     */
    ActivityController<TaskActivity> taskScreen;

    @Test
    public void taskListShowsTheStoredTasksAndReloads() {
        MainActivity main = loginToMain();
        openTasks(main);
        // rows binds every adapter position to its own holder, so each task is read whether or not
        // the list has laid it out.
        assertEquals(asList("Stock audit", "Billing query", "Fan not working", "Install LED lights"), rows(main, R.id.lbltitle));
        assertEquals(asList("Anil Admin", "Unassigned", "Ravi Kumar", "Unassigned"), rows(main, R.id.lblassignedto));
        List<String> due = rows(main, R.id.lbltime);
        assertTrue(due.get(0).endsWith("+ Days.") && due.get(1).isEmpty()); // overdue open task; closed task
        // Retitling the stored task and reloading shows the new title in the fourth row, so reload
        // fetches again instead of reusing the shown rows.
        server.store.find("tasks", "id", "2").addProperty("title", "Install tube lights");
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        settle(main);
        assertEquals("Install tube lights", rows(main, R.id.lbltitle).get(3));
    }

    @Test
    public void filterPicksAPartyFromTheMasterListAndBackCancels() {
        MainActivity main = loginToMain();
        openTasks(main);
        View filter = openFilter(main);
        // The party button starts the master list for a result; a search narrows it to one row,
        // and tapping that row finishes the list so giveBack can fill the filter.
        filter.findViewById(R.id.cmdParty).performClick();
        MasterDataListActivity parties = started(main, MasterDataListActivity.class);
        assertEquals("SMSPARTY.LIST", parties.getIntent().getStringExtra("type"));
        type(parties, R.id.txtSearch, "chandra");
        RecyclerView list = parties.findViewById(R.id.lvwResult);
        // The search is answered asynchronously, so the wait covers both the single item and its
        // laid-out holder before the click.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        giveBack(main, parties);
        assertEquals("Chandra Agencies", texts(filter, R.id.lblParty2));
        filter.findViewById(R.id.cmdFilter).performClick();
        settle(main);
        assertTrue(current(main) instanceof TaskListPage);
        assertEquals(asList("Install LED lights"), rows(main, R.id.lbltitle));
        // Reloading keeps the filter: the list still holds only the one matching task.
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        settle(main);
        assertEquals(asList("Install LED lights"), rows(main, R.id.lbltitle));
        // Opening the filter again and pressing Back returns to the list page with the filtered
        // rows unchanged.
        openFilter(main);
        main.onBackPressed();
        settle(main);
        assertTrue(current(main) instanceof TaskListPage);
        assertEquals(asList("Install LED lights"), rows(main, R.id.lbltitle));
    }

    @Test
    public void filterByUnassignedThenByADueDateRange() {
        MainActivity main = loginToMain();
        openTasks(main);
        View filter = openFilter(main);
        // The assign button opens a dialog list whose first item is taken here, giving the two
        // unassigned tasks.
        filter.findViewById(R.id.cmdAssign).performClick();
        shadowOf(latestDialog().getListView()).performItemClick(0);
        filter.findViewById(R.id.cmdFilter).performClick();
        settle(main);
        assertEquals(asList("Billing query", "Install LED lights"), rows(main, R.id.lbltitle));
        // Reopening the filter shows the earlier assignee choice, so the due range is added to it
        // and only one task matches both.
        filter = openFilter(main);
        assertEquals("Unassigned", texts(filter, R.id.lblAssign2));
        filter.findViewById(R.id.cmdDue).performClick();
        // DatePickerDialog months are zero-based, so 8 and 11 give the September and December the
        // label shows.
        pickDate(filter, R.id.cmdDueFrom, 2026, 8, 1);
        pickDate(filter, R.id.cmdDueTill, 2026, 11, 31);
        assertEquals("Between 01/Sep/26 - 31/Dec/26", texts(filter, R.id.lblDue2));
        filter.findViewById(R.id.cmdFilter).performClick();
        settle(main);
        assertEquals(asList("Billing query"), rows(main, R.id.lbltitle));
    }

    @Test
    public void aTaskListFilteredToNothingSaysSoWhileAnotherTaskListIsOpen() {
        MainActivity main = loginToMain();
        // Two task pages are opened and the first shown again, so the filter acts on the page in
        // view while the other stays open.
        MyPage first = openTasks(main);
        openTasks(main);
        MainScreenTest.show(main, first);
        View filter = openFilter(main);
        filter.findViewById(R.id.cmdDue).performClick();
        // A January 2020 due range matches no task, so the list is empty and the first page shows
        // its no-data label.
        pickDate(filter, R.id.cmdDueFrom, 2020, 0, 1);
        pickDate(filter, R.id.cmdDueTill, 2020, 0, 31);
        filter.findViewById(R.id.cmdFilter).performClick();
        settle(main);
        assertEquals(asList(), rows(main, R.id.lbltitle));
        assertTrue(first.getView().findViewById(R.id.lblnoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void taskScreenShowsDetailsNotesLogAndWork() {
        MainActivity main = loginToMain();
        openTasks(main);
        assertEquals("Pending", rows(main, R.id.lblWork).get(2));
        // openTask binds and clicks the row itself, builds the task screen from the started intent
        // and waits for its details.
        TaskActivity task = openTask(main, 2);
        View details = tab(task, 0, TaskSubPage_Details.class);
        // texts joins the labels with single spaces, so one string checks five fields at once.
        assertEquals("Task MT/C-1 Fan not working Open Ravi Kumar Bharat Stores", texts(details, R.id.lblTaskNo, R.id.lblTitle, R.id.lblStatus, R.id.lblAssignedto, R.id.lblParty));
        assertEquals(asList("Customer called"), rows(tab(task, 1, TaskSubPage_Notes.class).findViewById(R.id.lvwLog), R.id.lblTitle));
        // The log shows the assignment and the note, while the notes tab lists only the note.
        assertEquals(asList("Assigned to Ravi Kumar", "Customer called"), rows(tab(task, 2, TaskSubPage_Log.class).findViewById(R.id.lvwLog), R.id.lblTitle));
        RecyclerView work = tab(task, 3, TaskSubPage_Work.class).findViewById(R.id.lvwResult);
        assertEquals(asList("Pending"), rows(work, R.id.lblWork));
        assertEquals(asList("1:00 hrs"), rows(work, R.id.lblWorkTimeDuration));
    }

    @Test
    public void workTabOpensTheTasksWorkAndANewWorkForTheTask() {
        MainActivity main = loginToMain();
        openTasks(main);
        TaskActivity task = openTask(main, 2);
        View tab = tab(task, 3, TaskSubPage_Work.class);
        RecyclerView work = tab.findViewById(R.id.lvwResult);
        work.getChildAt(0).performClick();
        // A work row starts WorkEntry2Activity with a plain start, not for a result, so it is
        // built from getNextStartedActivity.
        WorkEntry2Activity entry = Robolectric.buildActivity(WorkEntry2Activity.class, shadowOf(task).getNextStartedActivity()).setup().get();
        waitFor(() -> entry.workDetailsAdapter.getCount() == 1);
        assertEquals("Total work 1 hr. 0 min.", ((TextView) entry.header.findViewById(R.id.lblTotalWork)).getText().toString());
        tab.findViewById(R.id.fabNewWork).performClick();
        Intent newWork = shadowOf(task).getNextStartedActivity();
        assertEquals(WorkEntry2Activity.class.getName(), newWork.getComponent().getClassName());
        // The task in row 2 has id 1 in the store, so the new-work intent carries 1 as
        // parentwidgetid.
        assertEquals(1, newWork.getLongExtra("parentwidgetid", 0));
    }

    @Test
    public void changeStatusAssigneeAndDueDateAndAddANote() {
        MainActivity main = loginToMain();
        openTasks(main);
        TaskActivity task = openTask(main, 2);
        // Each change opens assignto_entry_activity for a result from a tab row; its header shows
        // the current value before editing.
        assignto_entry_activity entry = change(task, tab(task, 0, TaskSubPage_Details.class), R.id.layStatus);
        assertEquals("Currently\nOpen", texts(entry, R.id.lblHeader));
        // pick types a prefix, waits for suggestions and takes the first.
        pick(entry, R.id.txtStatus, "clo");
        type(entry, R.id.txtRemarks, "Capacitor replaced");
        // done saves, continues and waits for the task screen's reload, so the details tab is read
        // fresh afterwards.
        done(task, entry);
        assertEquals("Closed Capacitor replaced", texts(tab(task, 0, TaskSubPage_Details.class), R.id.lblStatus, R.id.lblStatusRemarks));
        entry = change(task, tab(task, 0, TaskSubPage_Details.class), R.id.layAssignedTo);
        pick(entry, R.id.txtAssignedTo, "anil");
        done(task, entry);
        assertEquals("Anil Admin", texts(tab(task, 0, TaskSubPage_Details.class), R.id.lblAssignedto));
        entry = change(task, tab(task, 0, TaskSubPage_Details.class), R.id.layDuedate);
        // The entry's date picker lives in its window, so the decor view is passed; month 1 is
        // February.
        pickDate(entry.getWindow().getDecorView(), R.id.dtpDueDate, 2027, 1, 15);
        done(task, entry);
        assertEquals("15 Mon Feb-2027", texts(tab(task, 0, TaskSubPage_Details.class), R.id.lblDay, R.id.lblYear));
        entry = change(task, tab(task, 1, TaskSubPage_Notes.class), R.id.fabNewWork);
        pick(entry, R.id.txtNotetype, "gen");
        type(entry, R.id.txtTitle, "Visit booked");
        done(task, entry);
        assertEquals(asList("Visit booked", "Customer called"), rows(tab(task, 1, TaskSubPage_Notes.class).findViewById(R.id.lvwLog), R.id.lblTitle));
        // The log lists newest first, so the four entries are the reverse of the order the changes
        // were made.
        assertEquals(asList("Visit booked", "Due date changed to 15/02/2027", "Assigned to Anil Admin", "Status changed to Closed"),
                rows(tab(task, 2, TaskSubPage_Log.class).findViewById(R.id.lvwLog), R.id.lblTitle).subList(0, 4));
    }

    @Test
    public void aNoteAddedAfterTheTaskScreenIsRebuiltGoesToItsTask() {
        MainActivity main = loginToMain();
        openTasks(main);
        tab(openTask(main, 2), 1, TaskSubPage_Notes.class);
        // recreate rebuilds the task screen, which must reload its details, and the note added
        // after still has to reach the same task.
        TaskActivity task = taskScreen.recreate().get(); // e.g. the device turned
        waitFor(() -> !texts(tab(task, 0, TaskSubPage_Details.class), R.id.lblTitle).isEmpty());
        assignto_entry_activity entry = change(task, tab(task, 1, TaskSubPage_Notes.class), R.id.fabNewWork);
        pick(entry, R.id.txtNotetype, "gen");
        type(entry, R.id.txtTitle, "Visit booked");
        done(task, entry);
        assertEquals(asList("Visit booked", "Customer called"), rows(tab(task, 1, TaskSubPage_Notes.class).findViewById(R.id.lvwLog), R.id.lblTitle));
    }

    @Test
    public void aChangeToATaskChangedMeanwhileIsRefused() {
        MainActivity main = loginToMain();
        openTasks(main);
        TaskActivity task = openTask(main, 2);
        assignto_entry_activity entry = change(task, tab(task, 0, TaskSubPage_Details.class), R.id.layStatus);
        // Raising update_count in the store makes the save's count stale; the entry shows the
        // failure panel and statusid keeps its old 1001.
        server.store.find("tasks", "id", "1").addProperty("update_count", "2"); // another user changed it meanwhile
        pick(entry, R.id.txtStatus, "clo");
        click(entry, R.id.cmdSave);
        waitFor(() -> visible(entry, R.id.layContinue));
        assertTrue(visible(entry, R.id.lblFailed));
        assertEquals("This task was changed meanwhile; reload it and try again.", texts(entry, R.id.lblMessage));
        assertEquals("1001", server.store.find("tasks", "id", "1").get("statusid").getAsString());
    }

    @Test
    public void pageListSwitchesToAPageAndClosesOne() {
        MainActivity main = loginToMain();
        MyPage first = openTasks(main);
        MyPage second = openTasks(main);
        // The adapter holds the menu page plus the two task pages, while the page list shows only
        // the 2 task pages.
        assertEquals(3, main.pageAdapter.getCount());
        PageListActivity pages = pageList(main);
        RecyclerView list = pages.findViewById(R.id.lvwResult);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping a title finishes the page list, and giveBack makes the main screen switch to
        // that page.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lblTitle).performClick();
        giveBack(main, pages);
        assertSame(first, current(main));
        pages = pageList(main);
        ((RecyclerView) pages.findViewById(R.id.lvwResult)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cmdClose).performClick();
        // After the first entry's close button, Back finishes the list; the main screen then holds
        // the menu and the second task page at index 1.
        pages.onBackPressed();
        giveBack(main, pages);
        assertEquals(2, main.pageAdapter.getCount());
        assertSame(second, main.pageAdapter.getItem(1));
    }

    /** Taps a row of a task tab and returns the change screen it opens. */
    assignto_entry_activity change(TaskActivity task, View tab, int id) {
        // The tap starts the change screen for a result; started consumes that request and keeps
        // it for giveBack.
        tab.findViewById(id).performClick();
        return started(task, assignto_entry_activity.class);
    }

    /** Saves the change, continues back to the task screen and waits for it to reload. */
    void done(TaskActivity task, assignto_entry_activity entry) {
        click(entry, R.id.cmdSave);
        // The save answers asynchronously and the continue layout appears then; if the success
        // label is hidden, the server message becomes the assertion text.
        waitFor(() -> visible(entry, R.id.layContinue));
        assertTrue(texts(entry, R.id.lblMessage), visible(entry, R.id.lblSucess));
        // Continuing finishes the entry; after its result reaches the task screen, that screen
        // requests its data again, which settle waits out.
        click(entry, R.id.layContinue);
        giveBack(task, entry);
        settle(task);
    }

    /** Types into a lookup and taps its first suggestion, which puts the suggestion's title in the box. */
    static void pick(Activity activity, int id, String text) {
        MyPopup popup = activity.findViewById(id);
        popup.setText(text);
        // The lookup's adapter fills only after the server answers, so at least one suggestion is
        // awaited.
        waitFor(() -> popup.getAdapter().getCount() > 0);
        popup.setText(popup.getAdapter().getItem(0).toString());
        // The item listener is called directly with position 0 and null views, because no dropdown
        // is shown under the test.
        popup.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    TaskActivity openTask(MainActivity main, int row) {
        // Holder creation and binding are done by hand, so any row index can be opened even if not
        // laid out.
        RecyclerView list = current(main).getView().findViewById(R.id.lvwResult);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.performClick();
        // Kept in taskScreen so a test can recreate this screen later.
        taskScreen = Robolectric.buildActivity(TaskActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TaskActivity task = taskScreen.get();
        // The details title fills only once the task reply arrives, so a non-empty title marks the
        // load as done.
        waitFor(() -> !texts(tab(task, 0, TaskSubPage_Details.class), R.id.lblTitle).isEmpty());
        return task;
    }

    /** Selects a tab of the task screen and returns its page's view. */
    static View tab(TaskActivity task, int position, Class<? extends Fragment> page) {
        ((TabLayout) task.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling lets the pager create the selected tab's fragment, which is then found by class;
        // the first match is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : task.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) return f.getView();
        throw new AssertionError("no tab " + page.getSimpleName());
    }

    static String texts(Activity activity, int... ids) {
        return texts(activity.getWindow().getDecorView(), ids);
    }

    static String texts(View view, int... ids) {
        StringBuilder text = new StringBuilder();
        // Labels join with one space and none before the first, e.g. status Closed and remarks
        // Capacitor replaced give Closed Capacitor replaced.
        for (int id : ids) text.append(text.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        return text.toString();
    }

    MyPage openTasks(MainActivity main) {
        // tapMenu goes to the menu page first, so each call opens a new tasks page and leaves the
        // pager on it.
        tapMenu(main, "Tasks");
        settle(main);
        return current(main);
    }

    static MyPage current(MainActivity main) {
        return main.pageAdapter.getItem(main.pager.getCurrentItem());
    }

    View openFilter(MainActivity main) {
        // The filter menu item replaces the page in view with a TaskFilterPage, whose view is
        // returned for the caller to fill in.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(main) instanceof TaskFilterPage);
        return current(main).getView();
    }

    PageListActivity pageList(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_pages);
        return started(main, PageListActivity.class);
    }

    static void pickDate(View page, int button, int year, int month, int day) {
        page.findViewById(button).performClick();
        // The button must have opened a DatePickerDialog as the latest dialog; the positive button
        // applies the updated date.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request sheet is showing. */
    static void settle(MyActivity activity) {
        // Idle first so a request the last tap queued has shown its sheet, then wait for the
        // BottomMessage fragment to be removed.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BottomMessage") == null);
    }

    /** Builds the activity the parent just started for a result. */
    <T extends Activity> T started(Activity parent, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next request for a result consumes it, so it is kept in started for the
        // matching giveBack.
        started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished child's result back to the parent. */
    void giveBack(Activity parent, Activity child) {
        // The child must have finished, e.g. by a row tap or Back, before its result is passed on.
        assertTrue(child.isFinishing());
        // The kept request's intent pairs the child's result code and data with the parent's
        // result handler.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one view of each row of the current page's list, as the rows show them. */
    static List<String> rows(MainActivity main, int id) {
        return rows((RecyclerView) current(main).getView().findViewById(R.id.lvwResult), id);
    }

    static List<String> rows(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a holder of its own view type, bound directly, so rows off screen
            // are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
