package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import erpstub.Store;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends StandIn {

    @Test
    public void collectionsByPartyWithFilter() {
        MainActivity main = openCollections();
        View page = page(main);
        assertEquals("Bharat Stores 1700|Chandra Agencies 750", rows(page, R.id.lvwResult, R.id.lbldcparty, R.id.lblamt));
        assertEquals("2450.0", text(page, R.id.lblfinalamt));

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        assertTrue(page.findViewById(R.id.layFilter).getVisibility() == View.VISIBLE);
        pick(page.findViewById(R.id.txtParty), "Chandra");
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> count(page, R.id.lvwResult) == 1);
        assertEquals("Chandra Agencies 750", rows(page, R.id.lvwResult, R.id.lbldcparty, R.id.lblamt));
        assertEquals("750.0", text(page, R.id.lblfinalamt));

        // a party picked, then a date changed: the pick stays and Filter uses it
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        pick(page.findViewById(R.id.txtParty), "Bharat");
        ReportsTest.date(main.pageAdapter.getItem(main.pager.getCurrentItem()), R.id.txtDateFrom, 2026, 4, 1);
        assertEquals("Bharat Stores", text(page, R.id.txtParty));
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> rows(page, R.id.lvwResult, R.id.lbldcparty).equals("Bharat Stores"));
    }

    @Test
    public void addingACollectionStoresItAndARefusalShowsTheMessage() {
        MainActivity main = openCollections();
        View page = page(main);
        Dialog add = openAdd(page);
        pick(add.findViewById(R.id.txtAddParty), "Deepa");
        pick(add.findViewById(R.id.txtpm), "Cash");
        save(add, ".");
        assertEquals("Please enter amount", toastText());
        save(add, "0");
        waitFor(() -> !message(main).isEmpty());
        assertEquals("Amount Should Be More Than Zero.", message(main));
        save(add, "250.5");
        waitFor(() -> server.store.rows("collections").size() == 4 && replied(main));
        JsonObject c = server.store.find("collections", "id", "4");
        assertEquals("103 1 250.5 1 " + MyDate.getCurrentDate(), String.join(" ", Store.str(c, "partyid"), Store.str(c, "paymentmodeid"),
                Store.str(c, "amount"), Store.str(c, "incharge"), Store.str(c, "date")));
        add.findViewById(R.id.cmdBack).performClick();
        // The saved collection's party became the list's party filter.
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> count(page, R.id.lvwResult) == 1);
        assertEquals("Deepa Textiles 250.5", rows(page, R.id.lvwResult, R.id.lbldcparty, R.id.lblamt));
        assertEquals("250.5", text(page, R.id.lblfinalamt));
    }

    @Test
    public void onePartysCollectionsAddingAndUpdating() {
        MainActivity main = openCollections();
        View page = openParty(main);
        assertEquals("15/04/2026 Cash 500|20/06/2026 Cheque 1200", rows(page, R.id.lvwdcResult, R.id.lblcollected_dot, R.id.lblpm, R.id.lbldcamt));
        assertEquals("1700.0", text(page, R.id.lblfinalamt));

        Dialog add = openAdd(page);
        assertEquals("Bharat Stores", text(add.getWindow().getDecorView(), R.id.txtAddParty));
        pick(add.findViewById(R.id.txtpm), "Cash");
        save(add, ".");
        assertEquals("Please enter amount", toastText());
        save(add, "250.5");
        waitFor(() -> server.store.rows("collections").size() == 4 && replied(main));
        waitFor(() -> text(page, R.id.lblfinalamt).equals("1950.5"));
        add.findViewById(R.id.cmdBack).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        // The saved collection's payment mode became the list's payment-mode filter.
        waitFor(() -> rows(page, R.id.lvwdcResult, R.id.lblpm, R.id.lbldcamt).equals("Cash 500|Cash 250.5"));
        assertEquals("750.5", text(page, R.id.lblfinalamt));

        Dialog edit = tapRow(page, R.id.lvwdcResult, 1);
        assertEquals("250.5", text(edit.getWindow().getDecorView(), R.id.txtamount));
        save(edit, "300");
        waitFor(() -> Store.str(server.store.find("collections", "id", "4"), "amount").equals("300"));
        assertEquals("1", Store.str(server.store.find("collections", "id", "4"), "update_count"));

        // a new collection after one dated 15/04/2026 was opened and closed is dated today
        edit.findViewById(R.id.cmdBack).performClick();
        tapRow(page, R.id.lvwdcResult, 0).findViewById(R.id.cmdBack).performClick();
        Dialog next = openAdd(page);
        pick(next.findViewById(R.id.txtpm), "Cash");
        save(next, "75");
        waitFor(() -> server.store.rows("collections").size() == 5 && replied(main));
        assertEquals(String.valueOf(MyDate.getCurrentDate()), Store.str(server.store.find("collections", "id", "5"), "date"));
    }

    @Test
    public void chequeModesNeedChequeNoDateBankAndBranch() {
        MainActivity main = openCollections();
        Dialog add = openAdd(page(main));
        pick(add.findViewById(R.id.txtAddParty), "Bharat");
        pick(add.findViewById(R.id.txtpm), "Cheque");
        assertTrue(add.findViewById(R.id.txtchequeno).isEnabled());
        save(add, "900");
        assertEquals("Please enter chequeno", toastText());
        ((EditText) add.findViewById(R.id.txtchequeno)).setText("778899");
        ((EditText) add.findViewById(R.id.txtbank)).setText("Federal Bank");
        ((EditText) add.findViewById(R.id.txtbranch)).setText("Aluva");
        save(add, "900");
        assertEquals("Please enter chequedate", toastText());
        assertEquals(3, server.store.rows("collections").size());
        add.findViewById(R.id.txtchequedate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(add, "900");
        waitFor(() -> server.store.rows("collections").size() == 4 && replied(main));
        JsonObject c = server.store.find("collections", "id", "4");
        assertEquals("2 900 778899 20261210 Federal Bank Aluva", String.join(" ", Store.str(c, "paymentmodeid"), Store.str(c, "amount"),
                Store.str(c, "chequeno"), Store.str(c, "chequedate"), Store.str(c, "bankname"), Store.str(c, "branchname")));
    }

    @Test
    public void updatesAreRefusedForAStaleUpdateCountOrAChequeWithoutItsDate() {
        MainActivity main = openCollections();
        View page = openParty(main);
        Dialog edit = tapRow(page, R.id.lvwdcResult, 1);
        assertEquals("1200.0", text(edit.getWindow().getDecorView(), R.id.txtamount));
        server.store.find("collections", "id", "2").addProperty("update_count", "2"); // saved meanwhile by someone else
        save(edit, "1300");
        waitFor(() -> !message(main).isEmpty());
        assertEquals("This Collection Was Changed By Someone Else. Reload And Try Again.", message(main));
        assertEquals("1200", Store.str(server.store.find("collections", "id", "2"), "amount"));

        // A cash collection turned into a cheque: the date field shows today, but no date was picked, so none is sent.
        edit.findViewById(R.id.cmdBack).performClick();
        edit = tapRow(page, R.id.lvwdcResult, 0);
        pick(edit.findViewById(R.id.txtpm), "Cheque");
        ((EditText) edit.findViewById(R.id.txtchequeno)).setText("112233");
        ((EditText) edit.findViewById(R.id.txtbank)).setText("Canara Bank");
        ((EditText) edit.findViewById(R.id.txtbranch)).setText("Kochi");
        save(edit, "500");
        waitFor(() -> message(main).startsWith("Cheque"));
        assertEquals("Cheque No, Cheque Date, Bank And Branch Are Needed For Cheque.", message(main));
        assertEquals("1", Store.str(server.store.find("collections", "id", "1"), "paymentmodeid"));
    }

    MainActivity openCollections() {
        MainActivity main = loginToMain();
        tapMenu(main, "Collections");
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> count(page(main), R.id.lvwResult) > 0);
        return main;
    }

    /** Taps the first row of the list by party and waits for that party's collections. */
    static View openParty(MainActivity main) {
        View list = page(main);
        rows(list, R.id.lvwResult);
        ((RecyclerView) list.findViewById(R.id.lvwResult)).getChildAt(0).performClick();
        waitFor(() -> page(main) != list && page(main) != null && count(page(main), R.id.lvwdcResult) > 0);
        return page(main);
    }

    static Dialog openAdd(View page) {
        page.findViewById(R.id.btnaddcollection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static Dialog tapRow(View page, int list, int row) {
        rows(page, list);
        ((RecyclerView) page.findViewById(list)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void save(Dialog dialog, String amount) {
        ((EditText) dialog.findViewById(R.id.txtamount)).setText(amount);
        dialog.findViewById(R.id.cmdSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reply message the bottom sheet shows while it stays open (a refusal). */
    static String message(MainActivity main) {
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("BottomMessage");
        if (sheet == null || sheet.getView() == null) return "";
        String text = text(sheet.getView(), R.id.lblDetails);
        return text.equals("Processing...") ? "" : text;
    }

    static View page(MainActivity main) {
        return main.pageAdapter.getItem(main.pager.getCurrentItem()).getView();
    }

    static int count(View page, int list) {
        RecyclerView rv = page.findViewById(list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The rows a list shows, each as its labels' texts joined by spaces, rows joined by "|". */
    static String rows(View page, int list, int... labels) {
        RecyclerView rv = page.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (i > 0) s.append("|");
            for (int j = 0; j < labels.length; j++) s.append(j > 0 ? " " : "").append(text(rv.getChildAt(i), labels[j]));
        }
        return s.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a lookup and taps its first suggestion. */
    static void pick(MyPopup popup, String text) {
        popup.setText(text);
        waitFor(() -> popup.getAdapter().getCount() > 0);
        popup.setText(popup.getAdapter().getItem(0).toString());
        popup.getOnItemClickListener().onItemClick(null, null, 0, popup.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
