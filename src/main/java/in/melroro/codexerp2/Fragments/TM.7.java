package in.melroro.codexerp2.Fragments;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.adapters.TmReceiptAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.PaymentmodePopup;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.StatePopup;

// Billing screen: party lookup, bill totals, discount and round-off handling,
// and receipt validation and entry.
public class TM extends MyPage {
    public static String TAG = "TM ";

    public DataTransaction defaultvalues;

    public MainActivity myActivity;
    long tmid = 0;
    long vouchertypeid = 0;
    long companyid = 0;
    long billdate;
    Table rec_details = new Table();

    int value_decpoints;

   



    double grosstotal1, finalamount,  receivedamount, party_creditamount, party_closing, balanceamount;
    String party_gstno , iscash_ac , gstinrequired;
    Boolean salestaxnorrequired;
    EditText txtroundoff, txttotal_amt_summary, txtdiscount_summary, txtdiscount_per_summary,
            txtfinalamount, txtroundoff_per, txtbalance_amount;
    LinearLayout  layreceiptdetailsbody;
    PricelistPopup txtpricelist;
    ProgressBar loading;

    EditText  txtpartygstin, txtpartydetails, txtcreditlimit, txtcreditdays,
            txtacc_close, txtrec_remark, txtrec_trancastionno, txtrec_bank, txtrec_branch, txtrec_cash, txtrec_receivedamount, txtrec_chequeno    ;

    long party_creditdays, party_pricelistid, party_tds_masterid;
    String party_tds_mastername, party_pricelistname;
    double party_tds_rate;
    TextView lbltotalamount, lbltotalqty;
    StatePopup txtstate;
    PaymentmodePopup txtrec_pm;
    TMitemAdapter tmitemAdapter;
    TmReceiptAdapter tmReceiptAdapter;

    Bundle parameter;
    CheckBox chkcalculatecalamitycess;


    public void  party_changed(Long party_id ) {

        DataTransaction transaction = new DataTransaction();
        Table rd = new  Table();
        Record record = new Record();

        Log.d(TAG, "partydetails.......id....  " + party_id);
        record.clear();

        String url1 = "getdata/partydetails.php?c1=11&c2=11&partyid=" + party_id;
        url1= url1+ "&companyid=" + String.valueOf(companyid );
        url1 = url1+ "&dot=" + String.valueOf(billdate);
        url1 = url1+ "&vouchertypeid=" + String.valueOf(vouchertypeid);
        url1 = url1+ "&tmid=" + String.valueOf(tmid);

        DataVehicleParameters param = new DataVehicleParameters();
        param.addDataTransaction(transaction);


        param = MyApplication.addBaseParameters(param);

        param.file = MyApplication.Geturl(url1);
        Log.d(TAG, "url....  " + param.file);

        // ASynchronous Data Collector
        DataVehicle vehicle = new DataVehicle();
        vehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(String status, final  String result, final  String errmsg) {

                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        if (errmsg.equals("")) {
                            party_details_received(result);
                        } else {
                            app.showWarning(errmsg);
                        }

                    }
                });
            }
        });

        Log.d(TAG, "parameters.......1....  " + param.toString());

        vehicle.execute(param);

        Log.d(TAG, "parameters.......2....  " + param.toString());

        loading .setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread (posted by party_changed). A parse failure returns before the state
     * fallback at the end, so the state field is left as it was.
     */
    public void party_details_received(String data) {
        String address;
        Log.d(TAG, "party_details_received...............");
        String tmp;
        DataTransaction transaction = new DataTransaction();

        if (!transaction.setData(data)) {
            app.showWarning("JSON Parse Error.");
            return;
        }


        Log.d(TAG, "party_details_received..............." + transaction.getJSONString());

        // Either spelling of the validity key counts, compared case-insensitively after trimming.
        if (transaction.getData("result", 0, "isValid").toString().trim().toUpperCase().equals("TRUE") ||
                transaction.getData("result", 0, "isvalid").toString().trim().toUpperCase().equals("TRUE")) {

            // Joins the non-blank address lines and phone number, each ending in a newline. Blank
            // parts are skipped, so no empty lines appear.
            address = "";
            if (!transaction.getData("party",0, "address1").toString().trim().equals("")) {
                address = transaction.getData("party",0, "address1").toString() + "\n";
            }
            if (!transaction.getData("party", 0, "address2").toString().trim().equals("")) {
                address = address + transaction.getData("party",0, "address2").toString() + "\n";
            }

            if (!transaction.getData("party",0,  "address3").toString().trim().equals("")) {
                address = address + transaction.getData("party",0,  "address3").toString() + "\n";
            }



            if (!transaction.getData("party",0,  "phoneno").toString().trim().equals("")) {
                address = address + transaction.getData("party",0,  "phoneno").toString() + "\n";
            }
            iscash_ac = transaction.getData("party",0,  "iscashaccount").toString().trim();

            txtpartydetails.setText(address);
            // Order of choice: the party GSTIN when the voucher requires one, else the sales tax
            // number when that flag is set, else the plain gstin field.
            if (gstinrequired.trim().equals("Y")) {
                txtpartygstin.setText(transaction.getData("party",0,  "partygstin").toString().trim());
            } else {
                if (salestaxnorrequired) {
                    txtpartygstin.setText(transaction.getData("party",0,  "partysalestaxno").toString().trim());
                } else {
                    tmp = transaction.getData("party",0,  "gstin").toString().trim();
                    if (!tmp.equals("")) {
                        txtpartygstin.setText(tmp);
                    } else {
                        txtpartygstin.setText("");
                    }
                }

            }


            party_tds_mastername = transaction.getData("party",0,  "party_tds_mastername").toString().trim();
            party_tds_rate = transaction.getDataLong("party",0,  "party_tds_rate");
            party_tds_masterid = transaction.getDataLong("party",0,  "party_tds_masterid");
            party_creditdays = transaction.getDataLong("party",0,  "creditdays");
            // party_gstno must be non-null before setCalamityCessCheckBox runs, so it is reset to
            // "" first.
            party_gstno = "";
            if (!transaction.getData("party",0,  "gstin").toString().trim().equals("")) {
                party_gstno = transaction.getData("party",0,  "gstin").toString().trim();
            }

            party_creditamount = transaction.getDataLong("party",0,  "creditlimit");
            party_closing = transaction.getDataLong("party",0,  "account_closing");

            party_pricelistid = transaction.getDataLong("party",0,  "default_pricelistid");
            party_pricelistname = transaction.getData("party",0,  "default_pricelistname").toString().trim();




            // The party's own price list wins. Otherwise the default list from the response is
            // used, and if that is 0 too the field is cleared.
            if (party_pricelistid != 0) {
                load_party_pricelist();
            } else {
                if (transaction.getDataLong("party",0,  "pl_default_plid") != 0) {
                    txtpricelist.setId((int) transaction.getDataInt("party",0,  "pl_default_plid"));
                    txtpricelist.setText(transaction.getDataInt("party",0,  "pl_default_pl_name"));
                } else {
                    txtpricelist.setId(0);
                    txtpricelist.setText("");
                }
            }

            // A negative closing balance is shown as a positive credit, e.g. -500 gives "500.0
            // Cr.".
            if(party_closing<0)
                txtacc_close.setText((party_closing*-1) + " Cr.");
            else
                txtacc_close.setText((party_closing*-1) + " Db.");

            // Zero limit or zero days is shown as "Nil" rather than 0.
            String limit = (party_creditamount == 0)? " Nil   " : String.valueOf(party_creditamount);
            String days =  (party_creditdays == 0)? " Nil   " : String.valueOf(party_creditdays);

            txtcreditlimit.setText("Limit:" + limit + "   Days:" + days);

            // Credit days are pre-filled only for a new bill (tmid 0), and only when the voucher
            // type enables it, so an existing bill keeps its saved value.
            if (tmid == 0 && defaultvalues.getData("vouchertype", 0, "showcreditdays").trim().equals("Y")) {
                txtcreditdays.setText(String.valueOf(party_creditdays));
            }

            if (!transaction.getData("party",0,  "overdue").toString().trim().equals("")) {
                app.showWarning("Overdue Bills. Party Have " + transaction.getData("party",0,  "overdue"));
            }



            txtstate.setId((int) transaction.getDataInt("party",0,  "stateid"));
            txtstate.setText(transaction.getData("party",0,  "statename"));

            setCalamityCessCheckBox();
        }



        // load the state default if not loaded
        if (txtstate.getText().toString().equals("")) {
            txtstate.setText(MyApplication.codex_statename);
            txtstate.setId(MyApplication.codex_stateid);

        }

    }

    /**
     * Checks run in order and the first match unticks the box. For example, a GST party under a
     * voucher type with calamity_for_gst_party 0 is unticked whatever the date. Requires
     * party_gstno to be non-null.
     */
    public void setCalamityCessCheckBox() {
        if (defaultvalues.getDataLong("vouchertype", 0, "calamity_for_gst_party") == 0 && !party_gstno.trim().equals("")) {
            chkcalculatecalamitycess.setChecked(false);
        } else if (defaultvalues.getDataLong("vouchertype", 0, "calamity_for_nongst_party") == 0 && party_gstno.trim().equals("")) {
            chkcalculatecalamitycess.setChecked(false);
        } else if (billdate < defaultvalues.getDataLong("vouchertype", 0, "calamity_from_date")) {
            chkcalculatecalamitycess.setChecked(false);
        } else {
            chkcalculatecalamitycess.setChecked(true);
        }

    }

    public void load_party_pricelist() {
    }

    @Override
    public Bundle setDataToParent() {
        return null;
    }

    @Override
    public void OnChildDataReceived(Bundle data) {

    }

    @Override
    public void ReloadRequested(Bundle parameter) {

    }

    @Override
    public void FilterRequested(Bundle parameter) {

    }



    /**
     * Recomputes totals from the item adapter rows. final_amt and finalamount add up the same
     * column; the field keeps the total for balance calculations.
     */
    public void set_item_footer() {
        DataTransaction td = new DataTransaction();
        td = tmitemAdapter.getdata_td();
        Log.d(TAG, "set_item_footer");
        Log.d(TAG, "data " + td.getJSONString());

        long rows = td.getRecordCount("td");

        grosstotal1 = 0;
        finalamount = 0;

        double qty = 0;

        double final_amt = 0;
        for (int i = 0; i < rows; i++) {
            Log.d(TAG, "final_amt" + td.getData("td", i, "final_amt"));
            qty = qty + td.getDataDouble("td", i, "qty");

            final_amt = final_amt + td.getDataDouble("td", i, "final_amt", value_decpoints);


            grosstotal1 = grosstotal1 + td.getDataDouble("td", i, "gross_amount", value_decpoints);

            finalamount = finalamount + td.getDataDouble("td", i, "final_amt", value_decpoints);
        }
        lbltotalamount.setText("Total Amount : " + String.valueOf(final_amt));
        lbltotalqty.setText("Total Quantity : " + String.valueOf(qty));

        txttotal_amt_summary.setText(String.valueOf(final_amt));
        txtfinalamount.setText(String.valueOf(final_amt));

        // Rounded to 2 places through text and then made non-negative. For example, 1050.456 -
        // 1000 gives 50.46, and 1050.456 - 1100 gives 49.54.
        balanceamount = (finalamount - receivedamount);

        balanceamount = Double.valueOf(String.format("%.2f", balanceamount));

        if (balanceamount < 0) {
            balanceamount = balanceamount*(-1);
        }

        txtbalance_amount.setText(String.valueOf(balanceamount));

    }


    /**
     * Turns a discount amount into a percentage, e.g. 50 on 1000 gives 5.0. Only blank text is
     * treated as 0; other non-numeric text makes parseDouble throw.
     */
    public void dis_edited() {
        double dis = 0;
        double sub_total = 0;

        if (!txtdiscount_summary.getText().toString().trim().equals("")) {
            dis = Double.parseDouble(txtdiscount_summary.getText().toString());
        }

        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in dis_edited " + String.valueOf(sub_total));

        // Guards against dividing by zero, which would put Infinity or NaN into the percent field.
        if (sub_total == 0) {
            txtdiscount_per_summary.setText("");
        } else {
            double percent = (dis / sub_total) * 100;

            txtdiscount_per_summary.setText(String.valueOf(percent));
        }

        billamounts_changed();
    }


    /**
     * Inverse of dis_edited: 5 percent of 1000 gives 50.0.
     */
    public void dis_per_edited() {

        double dis_per = 0;
        double sub_total = 0;

        if (!txtdiscount_per_summary.getText().toString().trim().equals("")) {
            dis_per = Double.parseDouble(txtdiscount_per_summary.getText().toString());
        }
        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in dis_per " + String.valueOf(sub_total));

        double dis = (dis_per / 100) * sub_total;

        txtdiscount_summary.setText(String.valueOf(dis));

        billamounts_changed();
    }

    /**
     * The percentage applies to the total after discount. For example, total 1000, discount 50 and
     * 2 percent give 19.0.
     */
    public void add_per_edited() {
        double add_per = 0;
        double sub_total = 0;

        if (!txtroundoff_per.getText().toString().trim().equals("")) {
            add_per = Double.parseDouble(txtroundoff_per.getText().toString());
        }
        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in add_per " + String.valueOf(sub_total));

        if (!txtdiscount_summary.getText().toString().trim().equals("")) {
            sub_total = sub_total - Double.parseDouble(txtdiscount_summary.getText().toString());
        }

        double add_amt = (add_per / 100) * sub_total;

        txtroundoff.setText(String.valueOf(add_amt));

        billamounts_changed();

    }

    /**
     * Inverse of add_per_edited, using the same after-discount base. A zero base shows "0" here,
     * whereas a zero base in dis_edited clears the field.
     */
    public void add_edited() {
        double add_amt = 0;
        double sub_total = 0;

        if (!txtroundoff.getText().toString().trim().equals("")) {
            add_amt = Double.parseDouble(txtroundoff.getText().toString());
        }
        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in add_edit " + String.valueOf(sub_total));

        if (!txtdiscount_summary.getText().toString().trim().equals("")) {
            sub_total = sub_total - Double.parseDouble(txtdiscount_summary.getText().toString());
        }

        if (sub_total == 0) {
            txtroundoff_per.setText("0");
        } else {
            double per = (add_amt / sub_total) * 100;

            txtroundoff_per.setText(String.valueOf(per));
        }

        billamounts_changed();

    }

    /**
     * Net amount = total - discount + round-off, e.g. 1000 - 50 + 0.5 gives 950.5. Every edit
     * handler ends here so the final amount stays in step.
     */
    public void billamounts_changed() {

        Log.d(TAG, "billamounts_changed");

        double sub_total = 0;

        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in billamounts_changed " + String.valueOf(sub_total));

        if (!txtdiscount_summary.getText().toString().trim().equals("")) {
            sub_total = sub_total - Double.parseDouble(txtdiscount_summary.getText().toString());
        }

        if (!txtroundoff.getText().toString().trim().equals("")) {
            sub_total = sub_total + Double.parseDouble(txtroundoff.getText().toString());
        }

        txtfinalamount.setText(String.valueOf(sub_total));


        // The balance comes from finalamount as last set by set_item_footer, not from the net
        // amount shown just above.
        balanceamount = (finalamount - receivedamount);

        balanceamount = Double.valueOf(String.format("%.2f", balanceamount));

        if (balanceamount < 0) {
            balanceamount = balanceamount* -1;
        }


        txtbalance_amount.setText(String.valueOf(balanceamount));

    }

    /**
     * Checks stop at the first failure, in this order: overpayment, zero amount, payment mode,
     * cheque number, transaction number. Non-numeric amount text makes Double.valueOf throw.
     */
    public boolean validate_receipt() {

        Double inputamount = (txtrec_receivedamount.getText().toString().trim().equals(""))? 0:(Double.valueOf(txtrec_receivedamount.getText().toString().trim()));

        // Payment mode type 1 is exempt from the overpayment check; add_receipt takes that type's
        // amount from the cash field instead.
        if (balanceamount < inputamount) {
            if (txtrec_pm.type != 1) {
                app.showWarning("Given Amount Greater Than Balance Amount");
                return false;
            }
        }

        if (txtrec_receivedamount.getText().toString().trim().equals("") || ((Double.valueOf(txtrec_receivedamount.getText().toString().trim()) == 0))) {
            app.showWarning("Given Amount is 0");
            return false;
        }



        if(txtrec_pm.selected_id == 0 || txtrec_pm.getText().toString().trim().equals("") || txtrec_pm.type == 0){
                app.showWarning("select Paymentmode");
                return false;
        }

        if (txtrec_pm.type == 2 && txtrec_chequeno.getText().toString().trim().equals(""))  {
            app.showWarning("Cheque No Mandatory");
            return false;
        }

		// Types 3 to 7 all need a transaction number; it is stored in the same chequeno field by
		// add_receipt.
		if (txtrec_pm.type == 3 || txtrec_pm.type == 4 || txtrec_pm.type == 5 || txtrec_pm.type == 6 || txtrec_pm.type == 7 )  {
            if ( txtrec_trancastionno.getText().toString().trim().equals("")) {
                app.showWarning("Trancaction No Mandatory");
                return false;
            }
		}
      

        return true;


    }


    /**
     * Appends one receipt row to rec_details and refills the adapter with the whole table, so rows
     * build up across calls. No check is made here; validate_receipt holds the rules for the
     * entered fields.
     */
    public void add_receipt() {

        Record rd = new Record();
        rd.clear();
        // Bundle.getLong returns 0 when the key is absent, so a missing date is sent as "0".
        // parameter itself must be non-null.
        rd.addField("dot", String.valueOf(parameter.getLong("dot")));
        rd.addField("basetype", "7400");
        rd.addField("vouchertypeid", defaultvalues.getData("vouchertype", 0, "receiptwithbill_vouchertypeid").toString().trim());

        rd.addField("paymentmodeid", String.valueOf(txtrec_pm.selected_id));
        rd.addField("pmname", String.valueOf(txtrec_pm.selected_text));
        // A single chequeno field carries the cheque number for type 2 and the transaction number
        // for every other type.
        if (txtrec_pm.type == 2) {
            rd.addField("chequeno", txtrec_chequeno.getText().toString().trim());
        }  else {
            rd.addField("chequeno", txtrec_trancastionno.getText().toString().trim());
        }

        rd.addField("bankname", txtrec_bank.getText().toString().trim());
        rd.addField("branchname", txtrec_branch.getText().toString().trim());
        rd.addField("chequedate", String.valueOf(parameter.getLong("chequedate")));
        rd.addField("narration", txtrec_remark.getText().toString().trim());


        // Type 1 takes its amount from the cash field, not the received-amount field that
        // validate_receipt checks.
        if (txtrec_pm.type == 1) {
            rd.addField("amount", txtrec_cash.getText().toString().trim());
        } else {
            rd.addField("amount", txtrec_receivedamount.getText().toString().trim());
        }

        rec_details.addRecord(rd);

        DataTransaction dt = new DataTransaction();
        dt.addTable("rec_details", rec_details);
        Log.d("Rec_details....", dt.getJSONString());
        tmReceiptAdapter.fillData(dt);
        layreceiptdetailsbody.setVisibility(View.VISIBLE);
    }


}
