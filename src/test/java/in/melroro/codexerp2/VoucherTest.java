/*
 * Tests the voucher entry form under Robolectric: a Sales Invoice opened from the menu, the picked
 * party, item lines and receipts added, edited and removed, bill discount and round-off, and the
 * save into the stub server's store and the print. The static helpers at the end act as a user
 * would. line opens the item popup and fills it by lookup or code, ok confirms it, and receipt
 * fills the receipt form. pick and typeFocused put text into fields that react only while focused.
 * waitFor and idle let the main looper run queued work before an assertion reads a field, and
 * VoucherListTest reuses these helpers.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.LocalDate;

import erpstub.Store;
import in.melroro.codexerp2.base.MyPopup;

/** Vouchers (TM): a new voucher of the menu's voucher type, its party, item lines, receipts, totals, save and print. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends StandIn {

    @Test
    public void opensTheVoucherTypeFromTheMenuAndFillsThePickedParty() {
        // The voucher type's defaults fill the prefix, stock location and incharge before any
        // party is picked, and its layout shows receipts but not dispatch details.
        MainActivity main = openInvoice();
        assertEquals("SI", text(main, R.id.txtprefix));
        assertEquals("Main Godown", text(main, R.id.txtstocklocation));
        assertEquals("Anil Admin", text(main, R.id.txtincharge));
        assertTrue(visible(main, R.id.layreceiptdetails));
        assertFalse(visible(main, R.id.laydispatchdetails));

        // party waits until the party details are filled, so the fields below are read after the
        // lookup has replied.
        party(main, "Bharat");
        assertEquals("Bharat Stores", text(main, R.id.txtpartyname));
        assertEquals("MG Road, Kochi\n9847000101\n", text(main, R.id.txtpartydetails));
        assertEquals("32AAAAA0101A1Z1", text(main, R.id.txtpartygstin));
        assertEquals("Kerala", text(main, R.id.txtstate));
        assertEquals("30", text(main, R.id.txtcreditdays));
        assertEquals("Limit:50000.0   Days:30", text(main, R.id.txtcreditlimit));
        assertEquals("700.0 Cr.", text(main, R.id.txtacc_close)); // opening 1000 less the stored collections 1700
        assertEquals("Dealer Price", text(main, R.id.txtpricelist)); // Bharat's own price list, 5% off
        // The Fan's rate comes from the Dealer Price list that the picked party brought in.
        assertEquals("2375.0", text(line(main, "Fan", null, "1"), R.id.txtrate));
    }

    @Test
    public void itemLinesAreAddedByLookupOrCodeEditedByATapAndRemovedByALongPress() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        // Two fans at 2375 with 18% tax make a line of 5605. The narration is set before ok so
        // that the edit popup can show it later.
        Dialog fan = line(main, "Fan", null, "2");
        ((EditText) fan.findViewById(R.id.txtnarration)).setText("wall mount");
        ok(fan);
        Dialog byCode = line(main, null, "led09", "."); // a lone point waits for the next keystroke
        // The quantity is retyped as 10 after the lone point, and by then the code lookup has
        // filled in the item's name.
        typeFocused(byCode.findViewById(R.id.txtqty), "10");
        assertEquals("LED Bulb 9W", text(byCode, R.id.txtitem));
        ok(byCode);
        // 5605 + ten LED bulbs at 114 with 18% tax (1345.2) = 6950.2, over 2 + 10 = 12 units.
        assertEquals("Total Amount : 6950.2", text(main, R.id.lbltotalitemamount));
        assertEquals("Total Quantity : 12.0", text(main, R.id.lbltotalitemqty));

        // The item list sits on tab 1, so the tab must be shown before its rows are laid out.
        RecyclerView lines = showItems(main);
        row(lines, 0).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Ceiling Fan", text(edit, R.id.txtitem));
        assertEquals("wall mount", text(edit, R.id.txtnarration));
        typeFocused(edit.findViewById(R.id.txtqty), "1");
        ok(edit);
        // Five notebooks add 299.25, so 2802.5 + 1345.2 + 299.25 = 4446.95 over three lines.
        ok(line(main, "Notebook", null, "5"));
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("Ceiling Fan ", rowText(lines, 0, R.id.lblitem));
        assertEquals("2802.5", rowText(lines, 0, R.id.lblfinalamt));
        assertEquals("Notebook 200 Pages ", rowText(lines, 2, R.id.lblitem));
        assertEquals("Total Amount : 4446.95", text(main, R.id.lbltotalitemamount));

        // A long press on row 1, the LED line, followed by a confirm removes it: 4446.95 − 1345.2
        // = 3101.75.
        row(lines, 1).performLongClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("Total Amount : 3101.75", text(main, R.id.lbltotalitemamount));
        click(main, R.id.cmdSave);
        waitFor(() -> !server.store.rows("vouchers").isEmpty() && replied(main));
        // Each stored line keeps item id, qty and the rate before tax, and its amount includes the
        // tax. The removed LED line is not stored.
        assertEquals("[{\"itemid\":\"11\",\"qty\":\"1\",\"rate\":\"2375\",\"amount\":\"2802.5\"},{\"itemid\":\"13\",\"qty\":\"5\",\"rate\":\"57\",\"amount\":\"299.25\"}]",
                server.store.rows("vouchers").get(0).get("lines").toString());
    }

    @Test
    public void receiptsAreAddedByPaymentModeAndRemovedByALongPress() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        // One line of two fans makes the balance 5605 for the receipts below.
        ok(line(main, "Fan", null, "2"));
        receipt(main, "Cash", ".", null); // a lone point reads as no amount
        click(main, R.id.cmdrecadd_recepit);
        assertEquals("Given Amount is 0", toastText());
        receipt(main, "Cash", "6000", null);
        // 6000 cash against a balance of 5605 takes 5605 and shows 6000 − 5605 = 395 as change.
        assertEquals("5605.0", text(main, R.id.txtrec_cash)); // cash is capped at the balance, the rest is change
        assertEquals("395.0", text(main, R.id.txtbalance_cash));
        // The amount is retyped to 5000 and added as the first receipt.
        typeFocused(main.findViewById(R.id.txtreceipt_amount), "5000");
        click(main, R.id.cmdrecadd_recepit);
        receipt(main, "UPI", "700", "UTR123"); // with the 5000 already added, above the balance of 5605
        click(main, R.id.cmdrecadd_recepit);
        assertEquals("Given Amount Greater Than Balance Amount", toastText());
        // 5000 + 500 stays within 5605, and UPI shows the transaction number fields.
        receipt(main, "UPI", "500", "UTR123");
        assertTrue(visible(main, R.id.layneft));
        click(main, R.id.cmdrecadd_recepit);
        RecyclerView receipts = main.findViewById(R.id.lvwreceipt_details);
        // The receipts list is on tab 2, so it is shown before its rows are read.
        showTab(main, 2);
        assertEquals(2, receipts.getAdapter().getItemCount());
        assertEquals("\u20B9 5000", rowText(receipts, 0, R.id.lblamount));
        assertEquals("Transaction no :UTR123 | ", rowText(receipts, 1, R.id.lbldetails));

        // Removing row 0, the 5000 cash receipt, leaves only the UPI one.
        row(receipts, 0).performLongClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, receipts.getAdapter().getItemCount());
        assertEquals("UPI", rowText(receipts, 0, R.id.lblpaymentmode));
    }

    @Test
    public void billDiscountAndRoundOffWorkOutTheNetAmount() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        // The lines make 5605 + 1345.2 = 6950.2.
        ok(line(main, "Fan", null, "2"));
        ok(line(main, null, "LED09", "10"));
        typeFocused(main.findViewById(R.id.txtdiscount_per_summary), "."); // a lone point waits for the next keystroke
        typeFocused(main.findViewById(R.id.txtdiscount_per_summary), "10");
        // 10% of 6950.2 is 695.02, so both the net and the balance become 6255.18.
        assertEquals("695.02", text(main, R.id.txtdiscount_summary));
        assertEquals("6255.18", text(main, R.id.txtfinalamount));
        assertEquals("6255.18", text(main, R.id.txtbalance_amount));
        // A round-off of −0.18 brings the net to a whole 6255.
        typeFocused(main.findViewById(R.id.txtroundoff), "-0.18");
        assertEquals("6255.0", text(main, R.id.txtfinalamount));
        // An amount of 316 works the percentage back as 316 / 6950.2 × 100. With the −0.18
        // round-off still in place, the net is 6950.2 − 316 − 0.18 = 6634.02.
        typeFocused(main.findViewById(R.id.txtdiscount_summary), "316");
        assertEquals(4.546631751604271, Double.parseDouble(text(main, R.id.txtdiscount_per_summary)), 1e-9);
        assertEquals(6634.02, Double.parseDouble(text(main, R.id.txtfinalamount)), 1e-9);
        // A round-off of 0.01% replaces the fixed one. It is taken on 6634.2, the net before
        // round-off, which gives 0.66342 and a net of 6634.86342.
        typeFocused(main.findViewById(R.id.txtroundoff_per), "0.01");
        assertEquals(0.66342, Double.parseDouble(text(main, R.id.txtroundoff)), 1e-9);
        assertEquals(6634.86342, Double.parseDouble(text(main, R.id.txtfinalamount)), 1e-9);
    }

    @Test
    public void aDiscountEnteredBeforeTheLastLineStillCountsInTheNetBalanceReceiptsAndStoredTotal() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        ok(line(main, "Fan", null, "1"));
        // The discount is typed while only the 2802.5 line exists.
        typeFocused(main.findViewById(R.id.txtdiscount_summary), "2.5");
        ok(line(main, null, "LED09", "1")); // lines 2802.5 + 134.52
        // 2802.5 + 134.52 − 2.5 = 2934.52, so the discount still counts after the second line is
        // added.
        assertEquals("2934.52", text(main, R.id.txtfinalamount));
        assertEquals("2934.52", text(main, R.id.txtbalance_amount));
        receipt(main, "UPI", "2936", "UTR9"); // within the lines' sum, above the net
        assertEquals("Bill Amount: 2934.52", text(main, R.id.lblbill_amount));
        // 2936 is above the net of 2934.52, so the receipt is refused.
        click(main, R.id.cmdrecadd_recepit);
        assertEquals("Given Amount Greater Than Balance Amount", toastText());
        click(main, R.id.cmdSave);
        waitFor(() -> !server.store.rows("vouchers").isEmpty() && replied(main));
        // The stored total is the net after discount, not the sum of the lines.
        assertEquals("2934.52", Store.str(server.store.rows("vouchers").get(0), "total"));
    }

    @Test
    public void aSavedVoucherIsStoredShownAsSavedAndPrinted() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        ok(line(main, "Fan", null, "2"));
        // Unit 1 of LED09 is the pack of 10. One pack at a rate of 1200 is stored later as 10
        // units at 120.
        Dialog pack = line(main, null, "LED09", "1", 1); // a Pack of 10
        typeFocused(pack.findViewById(R.id.txtrate), "1200");
        ok(pack);
        receipt(main, "Cash", "3000", null);
        click(main, R.id.cmdrecadd_recepit);
        typeFocused(main.findViewById(R.id.txtdiscount_summary), "100");
        typeFocused(main.findViewById(R.id.txtroundoff), "-0.6");
        // 5605 + 1200 × 1.18 (1416) = 7021, less the discount of 100 and the round-off of 0.6,
        // gives 6920.4.
        assertEquals("6920.4", text(main, R.id.txtfinalamount));
        click(main, R.id.cmdSave);
        // The bill number shows only once the save's reply has been handled.
        waitFor(() -> !text(main, R.id.txtbillno).isEmpty());

        JsonObject voucher = server.store.find("vouchers", "id", "1");
        assertEquals("SI1/26", Store.str(voucher, "invoiceno"));
        assertEquals("6920.4", Store.str(voucher, "total"));
        assertEquals("3000", Store.str(voucher, "received"));
        // Only the shape is checked: "1:", a field, a date and time with a zone, and a signed
        // number, since it holds the moment of saving.
        assertTrue(Store.str(voucher.getAsJsonObject("tm"), "trans_guid").matches("1:[^:]*:\\d{4}\\.\\d\\d\\.\\d\\d AD at \\d\\d:\\d\\d:\\d\\d \\S+:-?\\d+"));
        assertEquals("3", Store.str(voucher.getAsJsonArray("receipt_details").get(0).getAsJsonObject(), "vouchertypeid")); // Receipt
        assertEquals("101", Store.str(voucher, "partyid"));
        assertEquals("1", Store.str(voucher, "incharge"));
        // The due date is the voucher date plus Bharat's 30 credit days.
        assertEquals(LocalDate.parse(Store.str(voucher, "date"), BASIC_ISO_DATE).plusDays(30).format(BASIC_ISO_DATE), Store.str(voucher, "duedate"));
        assertEquals("LED09", voucher.getAsJsonArray("td").get(1).getAsJsonObject().get("code").getAsString());
        // The pack line is stored as qty 10 at rate 120, though it was entered as one pack at
        // 1200.
        assertEquals("[{\"itemid\":\"11\",\"qty\":\"2\",\"rate\":\"2375\",\"amount\":\"5605.0\"},"
                + "{\"itemid\":\"12\",\"qty\":\"10\",\"rate\":\"120\",\"amount\":\"1416.0\"}]", voucher.get("lines").toString());

        assertEquals("1", text(main, R.id.txtbillno));
        assertEquals("UID: SI/1", text(main, R.id.lbluid));
        assertEquals("SI1/26", main.getSupportActionBar().getSubtitle().toString());
        // The print web view holds the print page, with its amounts in two decimals.
        String print = shadowOf((WebView) main.findViewById(R.id.wvPrint)).getLastLoadDataWithBaseURL().data;
        for (String value : new String[]{"Invoice: SI1/26", "To: Bharat Stores", "Ceiling Fan", "LED Bulb 9W", "1416.00", "Discount: 100.00", "Net Amount: 6920.40", "Received: 3000.00"})
            assertTrue(value, print.contains(value));
        // The Print button is on tab 3, so that tab is shown first.
        showTab(main, 3);
        click(main, R.id.cmdPrint);
        assertEquals(1, ShadowLog.getLogsForTag("PrintManager").size()); // handed to Android's print (no print service here)
    }

    @Test
    public void saveIsRefusedWithoutPartyGstinOrUnitAndReceiptsAboveTheBalance() {
        server.store.find("voucher_types", "id", "1").addProperty("default_item_stock_unit", "Y"); // the items name no stock unit
        MainActivity main = openInvoice();
        click(main, R.id.cmdSave);
        // With no party picked, the save stops at the first check.
        assertEquals("Party information missing.", toastText());
        // Deepa has no sales GSTIN, so the next save stops there.
        party(main, "Deepa");
        click(main, R.id.cmdSave);
        assertEquals("Party Sales GSTIN Missing.", toastText());
        // Bharat has a GSTIN, which is filled in through the lookup and waited for.
        pick(main.findViewById(R.id.txtpartyname), "Bharat");
        waitFor(() -> text(main, R.id.txtpartygstin).length() > 0);
        // With default_item_stock_unit set and no unit picked, the line is still accepted, but the
        // save refuses it at row 0.
        ok(line(main, "Fan", null, "1", -1)); // no unit picked
        click(main, R.id.cmdSave);
        assertEquals("Unit Invalid At Row 0", toastText());

        // 3000 is above the one-line balance of 2802.5.
        receipt(main, "UPI", "3000", "UTR1");
        click(main, R.id.cmdrecadd_recepit);
        assertEquals("Given Amount Greater Than Balance Amount", toastText());
        // An empty transaction number is refused for UPI.
        receipt(main, "UPI", "1000", "");
        click(main, R.id.cmdrecadd_recepit);
        assertEquals("Trancaction No Mandatory", toastText());
        // After each refusal the receipt form stays open, and the store still holds no voucher.
        assertTrue(visible(main, R.id.lay_receipt));
        assertTrue(server.store.rows("vouchers").isEmpty());
    }

    @Test
    public void aLineIsTaxedByThePartysStateAndPricedByThePriceList() {
        MainActivity main = openInvoice();
        party(main, "Chandra"); // Tamil Nadu, no price list of its own: the voucher type's Dealer Price (5% off)
        assertEquals("1250.0 Db.", text(main, R.id.txtacc_close)); // opening 2000 less the stored collections 750
        assertEquals("Dealer Price", text(main, R.id.txtpricelist));
        Dialog d = line(main, "Fan", null, "1");
        assertEquals("2375.0", text(d, R.id.txtrate));
        assertEquals("GST 18%", ((Spinner) d.findViewById(R.id.spinertax)).getSelectedItem());
        assertEquals("427.5", text(d, R.id.txttaxamount)); // IGST 18% outside the company's state
        assertEquals("2802.5", text(d, R.id.txtfinalamount));
        // 10% off 2375 is 237.5, which leaves 2137.5 taxable, 18% tax of 384.75, and 2522.25 in
        // all.
        typeFocused(d.findViewById(R.id.txtdiscount_per), "10");
        assertEquals("237.5", text(d, R.id.txtdiscount));
        assertEquals("2137.5", text(d, R.id.txttaxablevalue));
        assertEquals("384.75", text(d, R.id.txttaxamount));
        assertEquals("2522.25", text(d, R.id.txtfinalamount));
        ((Spinner) d.findViewById(R.id.spinertax)).setSelection(0);
        idle();
        assertEquals("0.0", text(d, R.id.txttaxamount));
        assertEquals("2137.5", text(d, R.id.txtfinalamount));
        ((Spinner) d.findViewById(R.id.spinertax)).setSelection(1);
        ok(d);
        click(main, R.id.cmdSave);
        waitFor(() -> !server.store.rows("vouchers").isEmpty() && replied(main));
        JsonObject td = server.store.rows("vouchers").get(0).getAsJsonArray("td").get(0).getAsJsonObject();
        assertEquals("384.75 0.0 0.0", Store.str(td, "gst") + " " + Store.str(td, "sgst") + " " + Store.str(td, "cgst"));
        // The voucher is stored with the party's state id.
        assertEquals("33", Store.str(server.store.rows("vouchers").get(0).getAsJsonObject("tm"), "stateid"));
    }

    @Test
    public void aStaleSaveIsRefused() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        ok(line(main, "Fan", null, "1"));
        // The first save makes voucher 1. The second save, after a discount of 50, raises its
        // update_count to 2 and its total to 2802.5 − 50 = 2752.5.
        click(main, R.id.cmdSave);
        waitFor(() -> !text(main, R.id.txtbillno).isEmpty());
        typeFocused(main.findViewById(R.id.txtdiscount_summary), "50");
        click(main, R.id.cmdSave);
        JsonObject voucher = server.store.find("vouchers", "id", "1");
        waitFor(() -> Store.str(voucher, "update_count").equals("2") && replied(main));
        assertEquals("2752.5", Store.str(voucher, "total"));

        voucher.addProperty("update_count", "3"); // someone else saved it meanwhile
        typeFocused(main.findViewById(R.id.txtdiscount_summary), "100");
        // The stored count is now past the one this form saved, so the save is refused, the total
        // stays 2752.5, and no second row appears.
        click(main, R.id.cmdSave);
        waitFor(() -> !toastText().isEmpty());
        assertEquals("The voucher was changed by someone else. Open it again to edit it.", toastText());
        assertEquals("2752.5", Store.str(voucher, "total"));
        assertEquals(1, server.store.rows("vouchers").size());
    }

    @Test
    public void aVoucherSwipedAwayAndBackKeepsItsLines() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        ok(line(main, "Fan", null, "2"));
        // Two more voucher pages are opened and the pager goes to page 3 and back to 1. The first
        // voucher's page must still show its party and its one line.
        tapMenu(main, "Sales Invoice");
        tapMenu(main, "Sales Invoice");
        main.pager.setCurrentItem(3);
        idle();
        main.pager.setCurrentItem(1);
        idle();
        MyPage page = main.pageAdapter.getItem(1);
        assertEquals("Bharat Stores", ((TextView) page.getView().findViewById(R.id.txtpartyname)).getText().toString());
        assertEquals(1, ((RecyclerView) page.getView().findViewById(R.id.lvwitemdetails)).getAdapter().getItemCount());
    }

    @Test
    public void aPrefixOnlyVoucherKeepsItsPrefixAndSuffixWhenSavedAgain() {
        MainActivity main = loginToMain();
        tapMenu(main, "Vouchers", "Cash Sale"); // shows the prefix, hides the suffix
        waitFor(() -> visible(main, R.id.laytm));
        assertFalse(main.findViewById(R.id.txtstocklocation).isEnabled()); // locked to its default
        party(main, "Bharat");
        ok(line(main, "Fan", null, "1"));
        click(main, R.id.cmdSave);
        waitFor(() -> !text(main, R.id.txtbillno).isEmpty() && replied(main));
        // The prefix CS and bill number 1 are shown after the first save.
        assertEquals("CS 1", text(main, R.id.txtprefix) + " " + text(main, R.id.txtbillno));
        // The voucher type's approval level shows as pending for the Manager.
        assertEquals("Manager:Authorized Pending", text(main, R.id.txtauth_level1));
        // A second save with nothing changed must keep the prefix CS, the empty suffix, number 1
        // and invoice number CS1.
        click(main, R.id.cmdSave);
        JsonObject voucher = server.store.find("vouchers", "id", "1");
        waitFor(() -> Store.str(voucher, "update_count").equals("2") && replied(main));
        JsonObject tm = voucher.getAsJsonObject("tm");
        assertEquals("CS||1|CS1", String.join("|", Store.str(tm, "prefix"), Store.str(tm, "sufix"), Store.str(tm, "invoicenumber"), Store.str(voucher, "invoiceno")));
    }

    /**
     * Logs in, opens Sales Invoice under Vouchers and waits until the entry layout shows, so each
     * test starts on an empty voucher.
     */
    MainActivity openInvoice() {
        MainActivity main = loginToMain();
        tapMenu(main, "Vouchers", "Sales Invoice");
        waitFor(() -> visible(main, R.id.laytm));
        return main;
    }

    /**
     * The party lookup fills the details text after the pick, so callers can read party fields
     * right after this returns.
     */
    static void party(MainActivity main, String name) {
        pick(main.findViewById(R.id.txtpartyname), name);
        waitFor(() -> text(main, R.id.txtpartydetails).length() > 0);
    }

    /** Opens the item popup and fills an item, by lookup or by its code and Done, and a qty of its first unit. */
    static Dialog line(MainActivity main, String name, String code, String qty) {
        // Unit 0 is the item's first unit.
        return line(main, name, code, qty, 0);
    }

    /** The same, in the given unit (-1: the unit the popup chose). */
    static Dialog line(MainActivity main, String name, String code, String qty, int unit) {
        // The popup is taken as the newest dialog, so nothing else may open a dialog between the
        // click and this read.
        click(main, R.id.cmdadd_item);
        Dialog d = ShadowDialog.getLatestDialog();
        if (name != null) {
            pick(d.findViewById(R.id.txtitem), name);
        } else {
            EditText txtcode = d.findViewById(R.id.txtcode);
            txtcode.setText(code);
            // Pressing Done on the code field starts the lookup by code in place of the name
            // lookup.
            txtcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // Unit and quantity are set only after the rate shows that the item has loaded.
        waitFor(() -> text(d, R.id.txtrate).length() > 0);
        // A negative unit leaves the unit that the popup chose itself.
        if (unit >= 0) ((Spinner) d.findViewById(R.id.spinerunit)).setSelection(unit);
        typeFocused(d.findViewById(R.id.txtqty), qty);
        return d;
    }

    static void ok(Dialog line) {
        // Running the main looper after OK lets the line reach the voucher before the next step
        // reads totals.
        line.findViewById(R.id.cmdOK).performClick();
        idle();
    }

    /** Opens the receipt form and fills a payment mode, an amount and, if given, a transaction number. */
    static void receipt(MainActivity main, String mode, String amount, String transaction) {
        // The add-receipt button opens the receipt form on the voucher page.
        click(main, R.id.cmdadd_receipt);
        pick(main.findViewById(R.id.txtpm), mode);
        typeFocused(main.findViewById(R.id.txtreceipt_amount), amount);
        // When transaction is null the field is left untouched.
        if (transaction != null) type(main, R.id.txttransactionno, transaction);
    }

    static RecyclerView showItems(MainActivity main) {
        showTab(main, 1);
        return main.findViewById(R.id.lvwitemdetails);
    }

    static void showTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tab_tm)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A row of a list, scrolled to and laid out. */
    static View row(RecyclerView list, int row) {
        // Scrolling and then running the looper lets the row be laid out. Without this,
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types into a field that works its figures out only while it has focus. */
    static void typeFocused(EditText field, String text) {
        // Focus comes before setText so that the field treats the text as typed, and idle lets its
        // recalculation land.
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Types into a lookup, waits for its list and takes the first entry, as a user taps it. */
    static void pick(MyPopup popup, String text) {
        popup.requestFocus();
        popup.setText(text);
        // The wait ends only when the lookup's first entry contains the typed text, ignoring case,
        // so a stale list from an earlier lookup is not taken.
        waitFor(() -> popup.getAdapter().getCount() > 0 && popup.getAdapter().getItem(0).toString().toLowerCase().contains(text.toLowerCase()));
        popup.showDropDown();
        idle();
        // A completion at position 0 commits the first entry of the shown drop-down, as a tap on
        // it would.
        popup.onCommitCompletion(new CompletionInfo(0, 0, null));
        idle();
    }

    @Test
    public void aNewLineOfTheSameItemIsLookedUpAgainAndTakesItsBaseUnit() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        // The first Fan line is in unit 1, a box. The second Fan line keeps the popup's own unit
        // and must come back to Nos at 2375.
        ok(line(main, "Fan", null, "1", 1)); // a Box
        Dialog again = line(main, "Fan", null, "2", -1);
        assertEquals("Nos", ((Spinner) again.findViewById(R.id.spinerunit)).getSelectedItem());
        assertEquals("2375.0", text(again, R.id.txtrate));
    }

    @Test
    public void aLineTaxesByTheSlabOfItsUnitValueAndWorksItsRateBackFromRateNet() {
        // Four rows of tax group 3 make a slab of 2.5% + 2.5% below 1000 a unit and 6% + 6% from
        // 1000 up.
        for (String[] slab : new String[][]{{"SGST", "2.5", "0", "1000"}, {"CGST", "2.5", "0", "1000"}, {"SGST", "6", "1000", "99999999"}, {"CGST", "6", "1000", "99999999"}}) {
            JsonObject tax = new JsonObject();
            for (String[] f : new String[][]{{"id", "3"}, {"groupname", "GST Slab"}, {"tax_type", slab[0]}, {"rate", slab[1]}, {"stateid", "-3"}, {"mode", "I"}, {"amount_from", slab[2]}, {"amount_to", slab[3]}})
                tax.addProperty(f[0], f[1]);
            server.store.add("tax", tax);
        }
        MainActivity main = openInvoice();
        party(main, "Bharat");
        // With qty 0 no amount has been worked out yet, so the net rate is 114 before any tax.
        Dialog d = line(main, null, "LED09", "0");
        assertEquals("114.0", text(d, R.id.txtratenet)); // no qty yet
        ((Spinner) d.findViewById(R.id.spinertax)).setSelection(3);
        typeFocused(d.findViewById(R.id.txtqty), "2");
        // At 114 a unit the lower slab applies, so 2 × 114 × 5% = 11.4.
        assertEquals("GST Slab 11.4", ((Spinner) d.findViewById(R.id.spinertax)).getSelectedItem() + " " + text(d, R.id.txttaxamount)); // 5% below 1000 a unit
        typeFocused(d.findViewById(R.id.txtdiscount), "10");
        typeFocused(d.findViewById(R.id.txtratenet), "105");
        assertEquals("105.0", text(d, R.id.txtrate)); // 100 before tax, and the discount of 5 a unit put back once
    }

    @Test
    public void aLongPressRemovesTheReceiptOfItsOwnVoucher() {
        MainActivity main = openInvoice();
        party(main, "Bharat");
        ok(line(main, "Fan", null, "1"));
        receipt(main, "Cash", "1000", null);
        click(main, R.id.cmdrecadd_recepit);
        tapMenu(main, "Sales Invoice"); // a second voucher
        main.pager.setCurrentItem(1);
        View first = main.pageAdapter.getItem(1).getView();
        ((TabLayout) first.findViewById(R.id.tab_tm)).getTabAt(2).select();
        // This is the first voucher's receipt list, not that of the second page opened last.
        RecyclerView receipts = first.findViewById(R.id.lvwreceipt_details);
        row(receipts, 0).performLongClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The long press removes the receipt from the first voucher's own list.
        assertEquals(0, receipts.getAdapter().getItemCount());
    }

    @Test
    public void aLineReopenedForEditKeepsItsAddition() {
        // This setting shows the addition field in the item popup.
        server.store.find("voucher_types", "id", "1").addProperty("show_item_add_amt_bef_tax", "Y");
        MainActivity main = openInvoice();
        party(main, "Bharat");
        Dialog d = line(main, "Fan", null, "1");
        typeFocused(d.findViewById(R.id.txtaddition), "100");
        ok(d);
        RecyclerView lines = showItems(main);
        row(lines, 0).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The reopened line still holds the 100 addition entered before ok.
        assertEquals("100", text(edit, R.id.txtaddition));
        ok(edit);
        assertEquals("2920.5", rowText(lines, 0, R.id.lblfinalamt)); // (2375 + 100) and 18% tax
    }
}
