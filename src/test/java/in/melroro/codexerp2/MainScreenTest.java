/*
 * Checks the main screen's menu and pages: the top menu and the Reports submenu, the Settings and
 * Exit items, and whether open pages keep their data when others open. The page helpers are
 * imported from ReportsTest; show() and visible() are added here for switching tabs and checking a
 * page's layout. The last test opens a voucher, a party ledger, a stock ledger and receivables in
 * turn. It then goes back to each to check what it shows and that it still works.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.melroro.codexerp2.ReportsTest.page;
import static in.melroro.codexerp2.ReportsTest.rows;
import static in.melroro.codexerp2.ReportsTest.tap;
import static in.melroro.codexerp2.ReportsTest.text;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import erpstub.Store;
import in.melroro.codexerp2.Fragments.TM;
import in.melroro.codexerp2.Fragments.rptLedger;
import in.melroro.codexerp2.Fragments.rptStockLedger;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandIn {
    @Test
    public void menuShowsTheLoginsRowsAndMovesThroughSubmenus() {
        MainActivity main = loginToMain();
        // The top menu lists the items this login sees, with Exit last.
        assertEquals(Arrays.asList("Tasks", "Work", "Vouchers", "Collections", "SO Drafts", "Reports", "Settings", "Exit"), menuTitles(main));
        tapMenu(main, "Reports");
        assertEquals(Arrays.asList("Party Ledger", "Receivables", "Stock Ledger"), menuTitles(main));
        // Back from a submenu returns to the top menu rather than leaving the activity.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Tasks", menuTitles(main).get(0));
    }

    @Test
    public void settingsOpensAndExitCloses() {
        MainActivity main = loginToMain();
        tapMenu(main, "Settings");
        // Settings starts SettingsActivity as its own activity rather than as a page in the pager.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapMenu(main, "Exit");
        // Exit finishes the main activity.
        assertTrue(main.isFinishing());
    }

    /** Each page's view is rebuilt when another page opens; it comes back showing what it showed. */
    @Test
    public void openPagesKeepWhatTheyShowWhenAnotherPageOpens() {
        MainActivity main = loginToMain();
        tapMenu(main, "Vouchers", "Sales Invoice");
        waitFor(() -> visible(main, R.id.laytm));
        VoucherTest.party(main, "Bharat");
        VoucherTest.ok(VoucherTest.line(main, "Fan", null, "2"));
        // The voucher stays unsaved until the end of the test.
        TM voucher = page(main, TM.class);
        // Tab 0 holds the menu; back there leaves the Vouchers submenu so that Reports can be
        // chosen.
        main.pager.setCurrentItem(0);
        main.onBackPressed(); // the menu goes back up from Vouchers
        tapMenu(main, "Reports", "Party Ledger");
        rptLedger ledger = page(main, rptLedger.class);
        ReportsTest.pick(ledger, R.id.txtaccount, "Bharat");
        tap(ledger, R.id.cmdFilter);
        // The ledger runs before more pages open, so its figures already exist when it is checked
        // later.
        waitFor(() -> text(ledger, R.id.lblclosing_amount).equals("₹ -700"));
        tapMenu(main, "Stock Ledger");
        rptStockLedger stock = page(main, rptStockLedger.class);
        tap(stock, R.id.cmdFilter);
        waitFor(() -> visible(stock, R.id.layData));
        // Opening receivables as a fourth page is what makes the earlier pages' views be rebuilt.
        tapMenu(main, "Receivables");

        show(main, ledger);
        assertTrue(visible(ledger, R.id.layData));
        // The ledger comes back with its closing amount and both collection rows.
        assertEquals("₹ -700 [DC1, DC2]", text(ledger, R.id.lblclosing_amount) + " " + rows(ledger, R.id.lvwResult, R.id.lblvoucherno));
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> replied(main));
        // Without a chosen account a reload toasts Account Invalid, as in ReportsTest; no toast
        // shows the account survived the rebuild.
        assertEquals("", toastText()); // the account is still chosen
        show(main, stock);
        assertTrue(visible(stock, R.id.layData));
        assertEquals("[Ceiling Fan, LED Bulb 9W, Notebook 200 Pages]", rows(stock, R.id.lvwResult, R.id.lblitem).toString());
        show(main, voucher);
        assertTrue(visible(voucher, R.id.laytm));
        // The unsaved voucher still has its one line.
        assertEquals(1, ((RecyclerView) voucher.getView().findViewById(R.id.lvwitemdetails)).getAdapter().getItemCount());
        click(main, R.id.cmdSave);
        waitFor(() -> !server.store.rows("vouchers").isEmpty() && replied(main));
        // Saving after the rebuild stores the voucher for party 101 with the total checked.
        assertEquals("101 5605", Store.str(server.store.rows("vouchers").get(0), "partyid") + " " + Store.str(server.store.rows("vouchers").get(0), "total"));
    }

    static void show(MainActivity main, MyPage page) {
        // Matches pages by identity; if none matches, the pager stays where it is.
        for (int i = 0; i < main.pageAdapter.getCount(); i++) if (main.pageAdapter.getItem(i) == page) main.pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean visible(MyPage page, int id) {
        // Throws if the page has no view or no view with this id.
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
