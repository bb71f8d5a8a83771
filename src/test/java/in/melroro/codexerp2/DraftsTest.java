/*
 * Drives the sales-order draft screens end to end under Robolectric: each test logs in, opens SO
 * Drafts from the menu, acts on the pages as a user would, then checks the rows shown and the
 * records in server.store. The static helpers find the page the pager shows now and read or tap
 * views in it. They idle the main looper after each tap so that the click's posted work runs
 * before the next check. Lists are read from laid-out child views, which is why the screen is
 * configured tall. Dialogs are read through ShadowDialog.getLatestDialog(), so a test captures the
 * current dialog before an action whose new sheet it must tell apart.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;

/**
 * The height qualifier matters to rows() and tapRow(): both read RecyclerView children, and only
 * rows that fit on screen exist as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen, so that every row of a list is laid out
public class DraftsTest extends StandIn {

    /** The page the pager shows now. */
    static MyPage page(MainActivity main) {
        // Several fragments can be attached at once; the visible-hint check picks the one on the
        // current tab. With none visible it returns null, and view() then fails with a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyPage && f.getUserVisibleHint()) return (MyPage) f;
        return null;
    }

    static <T extends View> T view(MainActivity main, int id) {
        // Looks the id up only inside the current page's view, so the same id on a page that is
        // not shown is never reached.
        return page(main).getView().findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** One label of each row the current page's list shows. */
    static List<String> rows(MainActivity main, int label) {
        RecyclerView list = view(main, R.id.lvwResult);
        List<String> texts = new ArrayList<>();
        // Reads child views, not adapter positions: rows not laid out are left out, and a page
        // without lvwResult gives an empty list rather than failing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), label));
        return texts;
    }

    /**
     * index is a child position among laid-out rows, which matches the adapter position only while
     * the whole list fits on screen.
     */
    static void tapRow(MainActivity main, int index) {
        ((RecyclerView) view(main, R.id.lvwResult)).getChildAt(index).performClick();
        // Idling runs what the click posted, such as opening a dialog or another page, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(MainActivity main, int id) {
        view(main, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a lookup and takes its first suggestion. */
    static void pick(MyPopup popup, String typed) {
        popup.setText(typed);
        // Suggestions may arrive later, so it waits until the adapter holds at least one before
        // reading item 0.
        waitFor(() -> popup.getAdapter().getCount() > 0);
        popup.setText(popup.getAdapter().getItem(0).toString());
        // Null parent and view are passed, so this works only with a listener that goes by
        // position.
        popup.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest request sheet (BottomMessage). */
    static String sheetText() {
        // The latest dialog may be of another kind, without lblDetails; the empty string then lets
        // a waitFor condition keep waiting instead of throwing.
        View label = ShadowDialog.getLatestDialog().findViewById(R.id.lblDetails);
        return label == null ? "" : ((TextView) label).getText().toString();
    }

    /** Opens SO Drafts (the login's year, own open drafts, summary) and waits for its rows. */
    MainActivity openDrafts() {
        MainActivity main = loginToMain();
        tapMenu(main, "SO Drafts");
        // Only one row is expected by default, because the closed draft that a later filter brings
        // in is left out.
        waitFor(() -> rows(main, R.id.lblparty).equals(Collections.singletonList("Bharat Stores")));
        return main;
    }

    /** Filter panel: the given boxes toggled, then Filter. */
    static void filter(MainActivity main, int... boxes) {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // Each tap flips a box, so passing a box that is already ticked clears it.
        for (int box : boxes) tap(main, box);
        tap(main, R.id.cmdFilter);
    }

    @Test
    public void listFiltersAndOpensAPartysDateOnTop() {
        MainActivity main = openDrafts();
        RecyclerView list = view(main, R.id.lvwResult);
        // In summary mode each party row counts its lines; this party has 2.
        assertEquals("Items: 2 ", text(list.getChildAt(0), R.id.lblcount));
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        View panel = view(main, R.id.layfilter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel opens with the financial year's bounds and the login's own incharge filled in.
        assertEquals("01/Apr/2026 31/Mar/2027 Anil Admin", text(panel, R.id.txtDateFrom) + " " + text(panel, R.id.txtDateTo) + " " + text(panel, R.id.txtincharge));
        // Ticking close brings in the closed draft's party, whose row counts 0 open items.
        tap(main, R.id.chkclose);
        tap(main, R.id.cmdFilter);
        waitFor(() -> rows(main, R.id.lblparty).equals(Arrays.asList("Bharat Stores", "Deepa Textiles")));
        assertEquals(Arrays.asList("Items: 2 ", "Items: 0 "), rows(main, R.id.lblcount));
        assertEquals(Arrays.asList("Anil Admin 10/Apr/2026", "Anil Admin 20/Apr/2026"), rows(main, R.id.lbldate));
        // Running the filter hides the panel again.
        assertEquals(View.GONE, view(main, R.id.layfilter).getVisibility());

        tapRow(main, 1);
        waitFor(() -> rows(main, R.id.lblitem).equals(Collections.singletonList("Notebook 200 Pages")));
        assertEquals("SO Draft Detailed", main.pageAdapter.getTitle(1));
        // The detail replaces the list inside tab 1 instead of adding a tab, so the tab's title
        // changes and its fragment stack grows to 2.
        assertEquals(2, main.pageAdapter.getFragmentStackSize(1));
        assertEquals(Arrays.asList("Deepa Textiles", "20/Apr/2026", "Ordered Qty :50 Nos"),
                Arrays.asList(rows(main, R.id.lblParty).get(0), rows(main, R.id.lblDot).get(0), rows(main, R.id.lblqtyorder).get(0)));
    }

    @Test
    public void createsALineAndTheListShowsIt() {
        MainActivity main = openDrafts();
        // On the list page this button opens the create page as tab 2; on the create page the same
        // id opens the line dialog, as at the next tap.
        tap(main, R.id.cmdadd_draft);
        assertEquals("Create SO Draft", main.pageAdapter.getTitle(2));
        // The line area stays hidden until a party is chosen.
        assertEquals(View.GONE, view(main, R.id.layData).getVisibility());
        pick(view(main, R.id.txtParty), "Chandra");
        assertEquals(View.VISIBLE, view(main, R.id.layData).getVisibility());

        tap(main, R.id.cmdadd_draft);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.txtcode);
        code.setText("fan01");
        // The Done action on the code field starts the item lookup, and the dialog then fills in
        // the item name.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.txtitem).equals("Ceiling Fan"));
        ((Spinner) dialog.findViewById(R.id.spinerunit)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.txtqty)).setText(".");
        // Spinner position 1 chose the unit that is saved as Box below. A qty of only a dot is
        // refused with a toast, so nothing is sent.
        dialog.findViewById(R.id.cmdSave).performClick();
        assertEquals("Please Enter Qty", toastText());
        ((EditText) dialog.findViewById(R.id.txtqty)).setText("3");
        ((EditText) dialog.findViewById(R.id.txtrate)).setText(".");
        // The net amount follows qty times rate as each is typed: a rate of only a dot counts as
        // 0, and 3 × 2500 gives 7500.0.
        assertEquals("0.0", ((TextView) dialog.findViewById(R.id.txtnetamount)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txtrate)).setText("2500");
        assertEquals("7500.0", ((TextView) dialog.findViewById(R.id.txtnetamount)).getText().toString());
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> sheetText().equals("Draft saved."));
        JsonObject saved = server.store.find("so_drafts", "id", "7");
        // The joined string holds party 102, today's date, incharge 1, item 11, unit Box, qty 3
        // and status 0, in that order.
        assertEquals("102 " + MyDate.getCurrentDate() + " 1 11 Box 3 0", String.join(" ", saved.get("partyid").getAsString(),
                saved.get("orderdot").getAsString(), saved.get("inchargeid").getAsString(), saved.get("itemid").getAsString(),
                saved.get("unitname").getAsString(), saved.get("totalqty").getAsString(), saved.get("status").getAsString()));

        // saved again with another qty: the same line changes, no second one is added
        Dialog firstSave = ShadowDialog.getLatestDialog();
        // The first save's sheet is captured so that the later wait can tell a new sheet from it.
        // Waiting for the loading view to go lets that save finish before the qty changes.
        waitFor(() -> dialog.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) dialog.findViewById(R.id.txtqty)).setText("4");
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != firstSave && sheetText().equals("Draft saved.")
                && dialog.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("4 7", server.store.find("so_drafts", "id", "7").get("totalqty").getAsString() + " " + server.store.rows("so_drafts").size());

        // a second line in the same dialog, its item chosen from the lookup
        Dialog secondSave = ShadowDialog.getLatestDialog();
        // Picking from the lookup fills qty with 1 without typing; that value is the sign the
        // item's details have arrived.
        pick(dialog.findViewById(R.id.txtitem), "LED");
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.txtqty).equals("1"));
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != secondSave && sheetText().equals("Draft saved."));

        dialog.findViewById(R.id.cmdCancel).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        // After Cancel, the reload shows both lines, each with the unit it was saved with.
        waitFor(() -> rows(main, R.id.lblitem).equals(Arrays.asList("Ceiling Fan", "LED Bulb 9W")));
        assertEquals(Arrays.asList("Ordered Qty :4 Box", "Ordered Qty :1 Nos"), rows(main, R.id.lblqtyorder));
    }

    @Test
    public void editsAnOwnOpenLineFromTheDetailedListWhileTheCreatePageIsOpen() {
        MainActivity main = openDrafts();
        // Detailed mode lists one row per line instead of one per party.
        filter(main, R.id.chkdetailed);
        waitFor(() -> rows(main, R.id.lblitem).equals(Arrays.asList("Ceiling Fan", "LED Bulb 9W")));
        // a line made on the create page first; a tap on the list page's line stays there
        tap(main, R.id.cmdadd_draft);
        pick(view(main, R.id.txtParty), "Chandra");
        tap(main, R.id.cmdadd_draft);
        Dialog made = ShadowDialog.getLatestDialog();
        pick(made.findViewById(R.id.txtitem), "LED");
        waitFor(() -> text(made.getWindow().getDecorView(), R.id.txtqty).equals("1"));
        made.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> sheetText().equals("Draft saved."));
        made.findViewById(R.id.cmdCancel).performClick();
        // Tab 1 is the list page; the create page stays open as tab 2 while the line is edited
        // from the list.
        main.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.txtqty).equals("5"));
        assertEquals("Ceiling Fan", text(dialog.getWindow().getDecorView(), R.id.txtitem));
        assertEquals("Nos", ((Spinner) dialog.findViewById(R.id.spinerunit)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.txtrate)).setText(".");
        ((EditText) dialog.findViewById(R.id.txtqty)).setText(".");
        dialog.findViewById(R.id.cmdSave).performClick();
        // Clearing the rate is allowed, but a qty of only a dot still stops the save.
        assertEquals("Please Enter Qty", toastText());
        ((EditText) dialog.findViewById(R.id.txtqty)).setText("8");
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> sheetText().equals("Draft saved."));
        JsonObject line = server.store.find("so_drafts", "id", "1");
        assertEquals("101 8 2", line.get("partyid").getAsString() + " " + line.get("totalqty").getAsString() + " " + line.get("update_count").getAsString());
        // a second save from the same dialog goes out with the line's new update_count
        Dialog firstSave = ShadowDialog.getLatestDialog();
        // Lets the first save finish before the qty changes.
        waitFor(() -> dialog.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) dialog.findViewById(R.id.txtqty)).setText("6");
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != firstSave && sheetText().equals("Draft saved."));
        // The count reaching 3 shows the dialog sent the count of 2 that the server now held; a
        // stale count is refused, as the last test shows.
        assertEquals("6 3", line.get("totalqty").getAsString() + " " + line.get("update_count").getAsString());
        assertEquals("1", server.store.find("so_drafts", "id", "7").get("totalqty").getAsString());
    }

    @Test
    public void refusesAClosedLineAnotherInchargesLineAndAStaleSave() {
        MainActivity main = openDrafts();
        // With both boxes ticked, closed drafts are shown one row per line.
        filter(main, R.id.chkclose, R.id.chkdetailed);
        waitFor(() -> rows(main, R.id.lblitem).equals(Arrays.asList("Ceiling Fan", "LED Bulb 9W", "Notebook 200 Pages")));
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(main, 2);
        assertEquals("Closed Order", toastText());
        // Tapping a closed line only toasts; the latest dialog is unchanged, so no line dialog
        // opened.
        assertSame(before, ShadowDialog.getLatestDialog());

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // Choosing another incharge in the filter lists only that incharge's lines.
        pick(view(main, R.id.txtincharge), "Ravi");
        tap(main, R.id.cmdFilter);
        waitFor(() -> rows(main, R.id.lblincharge).equals(Arrays.asList("By : Ravi Kumar", "By : Ravi Kumar")));
        before = ShadowDialog.getLatestDialog();
        tapRow(main, 0);
        // A line of another incharge is refused the same way.
        assertEquals("User Mismatch", toastText());
        assertSame(before, ShadowDialog.getLatestDialog());

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        pick(view(main, R.id.txtincharge), "Anil");
        tap(main, R.id.cmdFilter);
        // Back on the login's own incharge, three lines show again, the first being its own open
        // line.
        waitFor(() -> rows(main, R.id.lblincharge).size() == 3 && rows(main, R.id.lblincharge).get(0).equals("By : Anil Admin"));
        tapRow(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.txtqty).equals("5"));
        // Raising update_count on the server after the dialog loaded leaves the dialog holding a
        // stale count.
        server.store.find("so_drafts", "id", "1").addProperty("update_count", "2"); // saved meanwhile in another session
        ((EditText) dialog.findViewById(R.id.txtqty)).setText("9");
        dialog.findViewById(R.id.cmdSave).performClick();
        waitFor(() -> sheetText().equals("This draft line was changed meanwhile; open it again."));
        // The save was refused, so the qty stays 5.
        assertEquals("5", server.store.find("so_drafts", "id", "1").get("totalqty").getAsString());
    }
}
