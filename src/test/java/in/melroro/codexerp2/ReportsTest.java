/*
 * Seeds the server store with vouchers and collections, opens a report from the Reports menu, and
 * checks its totals and rows as they change with new data, filters and reloads. voucher() and
 * collection() add records in the shape the reports read. The static helpers find a page by type,
 * tap and read its views, pick from lookups and date pickers, and read every row of a list. The
 * @Before method empties collections, so each test sees only the collections it adds. Several
 * helpers are also used by MainScreenTest.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.melroro.codexerp2.Fragments.rptLedger;
import in.melroro.codexerp2.Fragments.rptReceivables;
import in.melroro.codexerp2.Fragments.rptReceivables_detailed;
import in.melroro.codexerp2.Fragments.rptStockLedger;
import in.melroro.codexerp2.base.MyPopup;

/** Party ledger, receivables/payables with their detail, and stock ledger, from the Reports menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends StandIn {

    /** Stands for a voucher saved through TM (type 1 sales, 2 purchase), with one line. */
    void voucher(int id, int type, int party, long date, int total, int received, int item, int qty) {
        // The JSON uses single quotes, which Gson's JsonParser.parseString accepts leniently. Both
        // vouchertypeid and basetype take the type, and the invoice number is SI or PB followed by
        // the id. The due date adds 100 to the yyyyMMdd number, which moves the month on by one
        // while the month is below 12. The line has rate 1 and amount equal to qty; total and
        // received are set on their own, and the reports below count total less received.
        server.store.add("vouchers", JsonParser.parseString(String.format("{id:'%d',invoiceno:'%s/%d',vouchertypeid:'%d',basetype:'%d',"
                + "date:'%d',duedate:'%d',partyid:'%d',incharge:'1',total:'%d',received:'%d',update_count:'1',tm:{narration:'Bill %d'},td:[],"
                + "receipt_details:[],lines:[{itemid:'%d',qty:'%d',rate:'1',amount:'%d'}]}", id, type == 1 ? "SI" : "PB", id, type, type,
                date, date + 100, party, total, received, id, item, qty, qty)).getAsJsonObject());
    }

    /** Stands for a collection saved through DC. */
    void collection(int id, int party, long date, int amount, String chequeno, long chequedate) {
        // The tests pass an empty cheque number and date 0 for cash, and both fields for a cheque.
        server.store.add("collections", JsonParser.parseString(String.format("{id:'%d',partyid:'%d',paymentmodeid:'1',amount:'%d',date:'%d',"
                + "chequeno:'%s',chequedate:'%d',bankname:'',branchname:'',update_count:'1',incharge:'1'}", id, party, amount, date, chequeno,
                chequedate)).getAsJsonObject());
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Idling first lets a page opened by the last tap finish its fragment transaction, so that
        // it can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first fragment of the type, whether or not its tab is shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a lookup and picks its first match, as a user taps it in the dropdown. */
    static void pick(Fragment page, int id, String text) {
        MyPopup popup = page.getView().findViewById(id);
        popup.setText(text);
        waitFor(() -> popup.getAdapter().getCount() > 0);
        popup.setText(popup.getAdapter().getItem(0).toString());
        // Unlike the DraftsTest helper it does not idle the looper afterwards; callers tap or wait
        // next.
        popup.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** The texts the list's rows show, the given views of each row joined by " | ". */
    static List<String> rows(Fragment page, int list, int... ids) {
        RecyclerView rv = page.getView().findViewById(list);
        // Measuring and laying out at a fixed 1080 by 5000 makes a holder exist for each adapter
        // position; otherwise findViewHolderForAdapterPosition returns null for rows not bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder s = new StringBuilder();
            // A separator goes between texts only, so two ids give e.g. SI/1 | ₹ 4000.
            for (int id : ids) s.append(s.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            rows.add(s.toString());
        }
        return rows;
    }

    /** Picks a date (month 1-12) in the date field's picker. */
    static void date(Fragment page, int id, int year, int month, int day) {
        tap(page, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence month - 1.
        picker.updateDate(year, month - 1, day);
        // Pressing the positive button hands the date to the field, as a user's OK would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each test stands for its own saved vouchers and collections, without the seeded ones. */
    @Before
    public void withoutSeededCollections() {
        // Each stored collection is removed, so the collections each test sees are only those it
        // adds.
        for (JsonObject c : server.store.rows("collections")) server.store.remove("collections", c);
    }

    static void reload(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        // The tests below expect a reload to rerun the report with the account, boxes and dates
        // already chosen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ledgerShowsEachRowsRunningBalanceFromTheOpeningAndKeepsItOnReload() {
        voucher(1, 1, 101, 20260510, 5000, 1000, 11, 2);
        collection(1, 101, 20260601, 2000, "", 0);
        MainActivity main = loginToMain();
        tapMenu(main, "Reports", "Party Ledger");
        rptLedger ledger = page(main, rptLedger.class);
        tap(ledger, R.id.cmdFilter);
        // Running without an account is refused with a toast.
        assertEquals("Account Invalid", toastText());

        pick(ledger, R.id.txtaccount, "Bharat");
        tap(ledger, R.id.cmdFilter);
        // Opening 1000 plus the bill's 5000 less 1000 received gives 5000 Db; the 2000 collection
        // leaves 3000, the closing amount.
        waitFor(() -> text(ledger, R.id.lblclosing_amount).equals("₹ 3000"));
        assertEquals("₹ 1000", text(ledger, R.id.lblopening_amount));
        assertEquals("Db. : 5000", text(ledger, R.id.lbldebit));
        List<String> rows = rows(ledger, R.id.lvwResult, R.id.lblvoucherno, R.id.lblamt, R.id.lblclosing, R.id.lblnarration);
        // Each row shows its own amount and the running balance after it; the collection's
        // narration is Cash.
        assertEquals("[SI/1 | ₹ 4000.0 Db. | 5000.0 Db. | Bill 1, DC1 | ₹ 2000.0 Cr. | 3000.0 Db. | Cash]", rows.toString());

        // a collection saved since: a reload shows it, each balance still counted from the opening
        collection(2, 101, 20260701, 3500, "", 0);
        reload(main);
        // 3000 less the new 3500 is -500, shown in the row as 500.0 Cr., while the earlier rows
        // keep their balances.
        waitFor(() -> text(ledger, R.id.lblclosing_amount).equals("₹ -500"));
        rows = rows(ledger, R.id.lvwResult, R.id.lblclosing);
        assertEquals("[5000.0 Db., 3000.0 Db., 500.0 Cr.]", rows.toString());

        // from a later date the earlier rows move into the opening
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        date(ledger, R.id.txtDateFrom, 2026, 6, 1);
        tap(ledger, R.id.cmdFilter);
        // With the bill before the new start date, the opening becomes 1000 + 4000 = 5000 and only
        // the two collections remain as rows.
        waitFor(() -> text(ledger, R.id.lblopening_amount).equals("₹ 5000"));
        assertEquals("[3000.0 Db., 500.0 Cr.]", rows(ledger, R.id.lvwResult, R.id.lblclosing).toString());
    }

    @Test
    public void receivablesListPartiesWhatIsUnpaidAndARowOpensThatPartysBills() {
        voucher(1, 1, 101, 20260510, 5000, 1000, 11, 2);
        voucher(2, 1, 102, 20260512, 3000, 0, 12, 10);
        voucher(3, 2, 103, 20260515, 2000, 0, 13, 50);
        MainActivity main = loginToMain();
        tapMenu(main, "Reports", "Receivables");
        rptReceivables summary = page(main, rptReceivables.class);
        tap(summary, R.id.cmdFilter);
        // Bills less received: 4000 for party 101 plus 3000 for 102 makes 7000; the purchase bill
        // of 103 is not a receivable.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 7000"));
        assertEquals("Receivable Amount", text(summary, R.id.lblamt));
        assertEquals("[Bharat Stores | 4000, Chandra Agencies | 3000]", rows(summary, R.id.lvwResult, R.id.lblparty, R.id.lblrec_amount).toString());

        RecyclerView list = summary.getView().findViewById(R.id.lvwResult);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        rptReceivables_detailed detail = page(main, rptReceivables_detailed.class);
        waitFor(() -> text(detail, R.id.lblamt_total_detailed).equals("₹ 4000"));
        assertEquals("Receivables Detailed", main.pageAdapter.getTitle(main.pager.getCurrentItem()));
        // The subtitle counts that party's bills.
        assertEquals("1 Bills", main.getSupportActionBar().getSubtitle().toString());
        assertEquals("Receivable Amount", text(detail, R.id.lblamt_detailed));
        // The row shows the bill amount of 5000 and the 4000 still due.
        assertEquals("[Inv No.: SI/1 | Party: Bharat Stores | Date:10/05/2026   |   Duedate: 10/06/2026 | ₹ 5000 | ₹ 4000 | Anil Admin | Sales Invoice]",
                rows(detail, R.id.lvwResult_detailed, R.id.lblinv_no, R.id.lblparty, R.id.lbldate, R.id.lblbillamt, R.id.lblamount, R.id.lblincharge,
                        R.id.lblvouchertype).toString());

        // back on the summary, its next run is still for every party (Chandra's bill since saved again with 1000 received)
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        server.store.rows("vouchers").get(1).addProperty("received", "1000");
        reload(main);
        // With 1000 received on party 102's bill, 4000 + 2000 = 6000, and both parties are still
        // listed, not only the one whose detail was opened.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 6000"));
        assertEquals("[Bharat Stores, Chandra Agencies]", rows(summary, R.id.lvwResult, R.id.lblparty).toString());
    }

    @Test
    public void payablesAreLabelledAsSuchInTheListAndTheDetail() {
        voucher(1, 1, 101, 20260510, 5000, 1000, 11, 2);
        voucher(3, 2, 103, 20260515, 2000, 500, 13, 50);
        MainActivity main = loginToMain();
        tapMenu(main, "Reports", "Receivables");
        rptReceivables summary = page(main, rptReceivables.class);
        // The pay box switches to purchase bills: 2000 less 500 received gives 1500, and the sales
        // bill is left out.
        tap(summary, R.id.chkpay);
        tap(summary, R.id.cmdFilter);
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 1500"));
        assertEquals("Payable Amount", text(summary, R.id.lblamt));
        assertEquals("[Deepa Textiles | 1500]", rows(summary, R.id.lvwResult, R.id.lblparty, R.id.lblrec_amount).toString());

        RecyclerView list = summary.getView().findViewById(R.id.lvwResult);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        rptReceivables_detailed detail = page(main, rptReceivables_detailed.class);
        waitFor(() -> text(detail, R.id.lblamt_total_detailed).equals("₹ 1500"));
        assertEquals("Payables Detailed", main.pageAdapter.getTitle(main.pager.getCurrentItem()));
        assertEquals("Payable Amount", text(detail, R.id.lblamt_detailed));
        assertEquals("[PB/3 | ₹ 1500]", rows(detail, R.id.lvwResult_detailed, R.id.lblinv_no, R.id.lblamount).toString().replace("Inv No.: ", ""));

        // opening another page lays the tabs out again: the detail comes back with its figures
        tapMenu(main, "Stock Ledger");
        // The rebuilt view must still say payable and keep its total.
        assertEquals("Payable Amount", text(detail, R.id.lblamt_detailed));
        assertEquals("₹ 1500", text(detail, R.id.lblamt_total_detailed));
    }

    @Test
    public void unmappedOpeningsAndCollectionsAndUnclearedChequesCountOnlyWhenTicked() {
        voucher(1, 1, 101, 20260510, 5000, 1000, 11, 2);
        collection(1, 101, 20260601, 500, "", 0);
        collection(2, 101, 20260602, 1000, "CHQ77", 20270415);
        MainActivity main = loginToMain();
        tapMenu(main, "Reports", "Receivables");
        rptReceivables summary = page(main, rptReceivables.class);
        tap(summary, R.id.cmdFilter);
        // By default only bills count: 5000 less 1000 received is 4000.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 4000"));
        // Bharat's opening 1000 and cash collection, and Chandra's opening 2000, are not mapped to a bill; the cheque is dated after the period
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        tap(summary, R.id.chkinclude_unmapped);
        tap(summary, R.id.cmdFilter);
        // The unmapped amounts add 1000 - 500 + 2000, so 4000 becomes 6500.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 6500"));
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        tap(summary, R.id.chkinclude_nonreconsilation);
        tap(summary, R.id.cmdFilter);
        // Counting the uncleared cheque takes off its 1000, leaving 5500.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 5500"));
        // the party's detail counts them too, and back on the list the boxes stay ticked
        RecyclerView list = summary.getView().findViewById(R.id.lvwResult);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        rptReceivables_detailed detail = page(main, rptReceivables_detailed.class);
        waitFor(() -> text(detail, R.id.lblamt_total_detailed).equals("₹ 3500"));
        // The bill row keeps 4000. The opening 1000 less the 500 cash and the 1000 cheque shows as
        // one row of -500 with no invoice number, so the party's total is 3500.
        assertEquals("[Inv No.: SI/1 | ₹ 4000, Inv No.:  | ₹ -500]", rows(detail, R.id.lvwResult_detailed, R.id.lblinv_no, R.id.lblamount).toString());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The summary page keeps its ticked box after the detail is closed.
        assertTrue(((CheckBox) summary.getView().findViewById(R.id.chkinclude_unmapped)).isChecked());
        reload(main);
        // Both boxes are still used on reload, so the total stays 5500.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 5500"));
        // bills due after the due date are left out
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        date(summary, R.id.txtduedate, 2026, 6, 1);
        tap(summary, R.id.cmdFilter);
        // The bill falls due after the chosen date, so its 4000 drops out: 5500 - 4000 = 1500.
        waitFor(() -> text(summary, R.id.lblamt_total).equals("₹ 1500"));
    }

    @Test
    public void stockLedgerShowsOpeningStockLessSalesPlusPurchasesAndFollowsANewVoucher() {
        voucher(1, 1, 101, 20260510, 12500, 0, 11, 5);
        voucher(2, 2, 103, 20260515, 1200, 0, 12, 100);
        voucher(3, 1, 102, 20260520, 600, 0, 13, 10);
        MainActivity main = loginToMain();
        tapMenu(main, "Reports", "Stock Ledger");
        rptStockLedger stock = page(main, rptStockLedger.class);
        // Filtering by group leaves only the two electrical items in the list.
        pick(stock, R.id.txtgroup, "Electricals");
        // Show value adds a value column and the total amount.
        tap(stock, R.id.chkshowvalue);
        tap(stock, R.id.cmdFilter);
        waitFor(() -> text(stock, R.id.lbltotal_amount).equals("₹ 159500"));
        // Fan: 35 after the 5 sold, at 2500 each, makes 87500. LED: 600 after the 100 bought, at
        // 120, makes 72000. Together they make 159500.
        assertEquals("[Electricals | Ceiling Fan | 35  Nos | ₹ 87500, Electricals | LED Bulb 9W | 600  Nos | ₹ 72000]",
                rows(stock, R.id.lvwResult, R.id.lblgroup, R.id.lblitem, R.id.lblqty, R.id.lblvalue).toString());

        // a sale saved since takes its quantity off on reload
        voucher(4, 1, 101, 20260601, 25000, 0, 11, 10);
        reload(main);
        // With 10 more fans sold, 25 × 2500 = 62500, and with 72000 the total falls to 134500.
        waitFor(() -> text(stock, R.id.lbltotal_amount).equals("₹ 134500"));
        assertEquals("[25  Nos, 600  Nos]", rows(stock, R.id.lvwResult, R.id.lblqty).toString());
    }
}
