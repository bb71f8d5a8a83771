/*
 * Drives the voucher list page against the stub server's store, under Robolectric. The stored
 * helper puts voucher rows straight into the store, openList walks the menu and presses Filter,
 * and page, rows and total read what the pager's current page shows. One test instead saves a
 * voucher through the entry form, then finds it in the list, reopens it, edits it and saves it
 * again before reloading the list.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import erpstub.Store;
import in.melroro.codexerp2.base.MyDate;

/** The voucher list (TMViewPage): the stored vouchers, its filter, and a saved voucher opened, edited and saved again. */
@RunWith(RobolectricTestRunner.class)
public class VoucherListTest extends StandIn {

    /**
     * Adds one voucher row to the store with incharge 1, nothing received, update_count 1 and
     * today's date, so the default filter takes it. The invoice number is built from the id, so id
     * "2" gives "SI2/26".
     */
    void stored(String id, String type, String basetype, String party, String total) {
        JsonObject v = new JsonObject();
        for (String[] f : new String[][]{{"id", id}, {"invoiceno", "SI" + id + "/26"}, {"vouchertypeid", type}, {"basetype", basetype},
                {"date", String.valueOf(MyDate.getCurrentDate())}, {"partyid", party}, {"incharge", "1"}, {"total", total}, {"received", "0"}, {"update_count", "1"}})
            v.addProperty(f[0], f[1]);
        server.store.add("vouchers", v);
    }

    /**
     * Reads whichever page the pager shows, so it must be called after the menu or the pager has
     * moved to the list.
     */
    static View page(MainActivity main) {
        return main.pageAdapter.getItem(main.pager.getCurrentItem()).getView();
    }

    /**
     * Turns each row into "invoice party total". Only rows the RecyclerView has laid out as
     * children are read, not every adapter item.
     */
    static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.lvwResult);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.lblInvoveno)).getText() + " " + ((TextView) row.findViewById(R.id.lblParty)).getText()
                    + " " + ((TextView) row.findViewById(R.id.lblTotalAmount)).getText());
        }
        return rows;
    }

    static String total(View page) {
        return ((TextView) page.findViewById(R.id.lbltotalamount)).getText().toString();
    }

    /** Opens the list through the menu entries given and filters with the defaults (today). */
    MainActivity openList(MainActivity main, String... menu) {
        tapMenu(main, menu);
        View page = page(main);
        page.findViewById(R.id.cmdFilter).performClick();
        // The total label gets its "Total Amount" text only when the filter's reply has been
        // shown, so callers get a loaded list.
        waitFor(() -> total(page).startsWith("Total Amount"));
        return main;
    }

    @Test
    public void listShowsTheStoredVouchersOfItsBaseTypeAndFiltersByParty() {
        // Vouchers 1 and 2 have type 1 and base type 5200, and voucher 3 has another type and base
        // type. Only the first two are listed, for 1000 + 500 = 1500.
        stored("1", "1", "5200", "101", "1000");
        stored("2", "1", "5200", "102", "500");
        stored("3", "2", "2", "102", "800");
        MainActivity main = openList(loginToMain(), "Vouchers", "Voucher List");
        View page = page(main);
        // Party ids 101 and 102 show as the names the store holds for them.
        assertEquals("[SI1/26 Bharat Stores 1000, SI2/26 Chandra Agencies 500]", rows(page).toString());
        assertEquals("Total Amount: \u20B9 1500", total(page));
        // The action bar subtitle counts the listed records.
        assertEquals("Total 2 records.", main.getSupportActionBar().getSubtitle().toString());

        // The filter menu item shows the filter panel on the same page.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        assertEquals(View.VISIBLE, page.findViewById(R.id.laytmFilter).getVisibility());
        // Picking Chandra leaves only voucher 2, and the total follows to 500.
        VoucherTest.pick(page.findViewById(R.id.lblParty), "Chandra");
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> rows(page).size() == 1);
        assertEquals("[SI2/26 Chandra Agencies 500]", rows(page).toString());
        assertEquals("Total Amount: \u20B9 500", total(page));

        // a party picked, then a date changed: the pick stays and Filter uses it
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        VoucherTest.pick(page.findViewById(R.id.lblParty), "Bharat");
        LocalDate today = LocalDate.now();
        // The To date is set to today, so the range stays the same while a date is still changed.
        // Only Bharat's row may come back, which shows that the party pick was kept.
        ReportsTest.date(main.pageAdapter.getItem(main.pager.getCurrentItem()), R.id.txtDateTo, today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> rows(page).toString().equals("[SI1/26 Bharat Stores 1000]"));
    }

    @Test
    public void aSavedVoucherIsFoundOpenedEditedAndSavedAgain() {
        MainActivity main = loginToMain();
        // Two fans at 2375 with 18% tax make 5605, and a bill discount of 5 brings the net to
        // 5600.
        tapMenu(main, "Vouchers", "Sales Invoice");
        waitFor(() -> visible(main, R.id.laytm));
        VoucherTest.party(main, "Bharat");
        VoucherTest.ok(VoucherTest.line(main, "Fan", null, "2"));
        VoucherTest.typeFocused(main.findViewById(R.id.txtdiscount_summary), "5");
        click(main, R.id.cmdSave);
        // A bill number and a reply mean that the save has finished before the form is left.
        waitFor(() -> !VoucherTest.text(main, R.id.txtbillno).isEmpty() && replied(main));
        main.onBackPressed();

        openList(main, "Voucher List"); // the menu is still at its Vouchers level
        View list = page(main);
        // The voucher saved through the form is the first one, SI1/26, listed at its net of 5600.
        assertEquals("[SI1/26 Bharat Stores 5600]", rows(list).toString());
        ((RecyclerView) list.findViewById(R.id.lvwResult)).getChildAt(0).performClick();
        // Tapping the row loads the voucher into the entry form, and bill number 1 shows that the
        // saved voucher was read back.
        waitFor(() -> visible(main, R.id.laytm) && VoucherTest.text(main, R.id.txtbillno).equals("1"));
        assertEquals("Bharat Stores", VoucherTest.text(main, R.id.txtpartyname));
        assertEquals("5 5600.0", VoucherTest.text(main, R.id.txtdiscount_summary) + " " + VoucherTest.text(main, R.id.txtfinalamount));
        // The details web view lists the saved line, where 5605.0 is 2 × 2375 with 18% tax added.
        String details = shadowOf((WebView) main.findViewById(R.id.txtWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(details, details.contains("<td>Ceiling Fan</td><td>2</td><td>Nos</td><td>2375.0</td><td>5605.0</td>") && details.contains("<td>Net Amount</td><td>5600</td>"));
        VoucherTest.ok(VoucherTest.line(main, null, "NB200", "10"));
        click(main, R.id.cmdSave);
        // An update_count of 2 with a single stored row shows that the save updated voucher 1 and
        // made no new one.
        waitFor(() -> Store.str(server.store.find("vouchers", "id", "1"), "update_count").equals("2") && replied(main));
        assertEquals(1, server.store.rows("vouchers").size());
        // 6198.5 = 5605 + 598.5 − 5, so the ten NB200 units add 598.5 to the lines, and the
        // discount of 5 is kept.
        assertEquals("5 6198.5", Store.str(server.store.find("vouchers", "id", "1").getAsJsonObject("tm"), "discountamount") + " " + Store.str(server.store.find("vouchers", "id", "1"), "total"));

        main.onBackPressed();
        // Reload asks the server again, so the list row shows the resaved total.
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> rows(page(main)).toString().equals("[SI1/26 Bharat Stores 6198.5]"));
    }

    @Test
    public void aListFilteredToNothingComesBackWithoutTheEarlierTotal() {
        stored("1", "1", "5200", "101", "1000");
        MainActivity main = openList(loginToMain(), "Vouchers", "Voucher List");
        View page = page(main);
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        // Chandra has no stored voucher, so this filter finds nothing.
        VoucherTest.pick(page.findViewById(R.id.lblParty), "Chandra");
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> "No data.".equals(String.valueOf(main.getSupportActionBar().getSubtitle())));
        // Two voucher pages are opened and the pager goes back to page 1, the list. Its total
        // label must stay hidden and not bring back the total from before the empty filter.
        tapMenu(main, "Sales Invoice");
        tapMenu(main, "Sales Invoice");
        main.pager.setCurrentItem(1);
        VoucherTest.idle();
        assertEquals(View.GONE, page(main).findViewById(R.id.lbltotalamount).getVisibility());
    }
}
