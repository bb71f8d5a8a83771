package in.melroro.codexerp2.Fragments;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.HTMLPrint;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.popups.AcknowledgementPopup;
import in.melroro.codexerp2.popups.AgencyPopup;
import in.melroro.codexerp2.popups.AmcPopup;
import in.melroro.codexerp2.popups.CompanyPopup;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.StatePopup;
import in.melroro.codexerp2.popups.StockLocationPopup;
import in.melroro.codexerp2.popups.TagPopup;

public class TM extends MyPage {
    public static String TAG = "TM ";
    public MainActivity myActivity;
    public DataTransaction snapshot;
    public DataTransaction defaultvalues;
    long tmid = 0, companyid = 0, billType = 0, accountto=0;
    int  updateCount=0;
    long tm_partyid = 0;
    int value_decpoints;
    String iscash_ac;
    Boolean salestaxnorrequired;
    long update_client, lock_client_updation;
    EditText txtdispatchdocno;
    EditText txtdispatchvehicleno;
    EditText txtdispatchpolicyno;
    EditText txtdispatchpincode;
    EditText txtdispatchlocation;
    EditText txtdispatchewaybillno;
    EditText txtdispatchremark;
    EditText txtdispatchdistance;
    EditText dtpdispatchdate;
    EditText txtbilledtoname;
    EditText txtbilledtoaddress;
    EditText txtbilledtosalestaxno;
    EditText txtdeliveryto;
    EditText txtdeliverytoaddress;
    EditText txttotal_amt_summary;
    EditText txtbalance_amount;
    EditText txtfinalamount;
    EditText txtrec_amount;
    String discount_details;
    CompanyPopup txtorderbranch;
    SMSPartyPopup txtpartyname;
    TextView lbluid;
    EditText txtparty_summary;
    EditText txtpartydetails;
    CheckBox chkbilldate;
    EditText dtpbilldate;
    EditText dtpexpecteddelivery;
    CheckBox chkexpecteddelivery;
    EditText txtbillno;
    EditText txtprefix;
    EditText txtsufix;
    EditText dtpdot;
    EditText dtpewaybilldate;
    EditText txtinvoiceno_summary;
    EditText txtpartygstin;
    EditText dtpmappedbilldate;
    EmployeePopup txtincharge;
    RadioButton optbilldate, optackdate;
    EditText txtrefferedby;
    AgencyPopup txtdispatchagency;
    TagPopup txtdispatchstatus;
    SMSPartyPopup txtagent1, txtagent2;
    AmcPopup txtamc;
    EditText txtrefno1, txtrefno2;
    EditText txtcreditdays;
    EditText txtremark;
    StatePopup txtstate;
    StockLocationPopup txtstocklocation;
    PricelistPopup txtpricelist;
    AcknowledgementPopup txtAcknowledgement;
    EditText txtmappedbillno, txtmappedbillamount;
    CheckBox chkisrefund;
    long cancelstatus, isLocked, deliverynote_mapping_exist;
    double party_tds_rate;
    long party_tds_masterid;
    String party_tds_mastername;
    TMitemAdapter tmitemAdapter;
    String deliverynote_mapping_invoiceno;
    String party_gstno;
    CheckBox chkcalculatecalamitycess;
    double balanceamount;
    double finalamount;
    WebView txtWebView;
    double discount_amt_for_voucher;
    EditText txtauth_level1, txtauth_level2, txtauth_level3, txtauth_remark;
    String gstinrequired;
    TextView lbltotalamount, lbltotalqty;
    TextView lblauth_level1, lblauth_level2, lblauth_level3;
    double receivedamount;
    String printTemplate;
    String printContent;
    WebView wvPrint;

    public void fill(DataTransaction trn) {

        if (snapshot == null) snapshot = new DataTransaction();

        if (trn == null) return;
        Log.d(TAG, "trn" + trn.getJSONString());
        if ((tmid = trn.getDataLong("tm", 0, "id")) != 0) {
            snapshot = trn;
        }
        lbluid.setVisibility(View.VISIBLE);
        if (!defaultvalues.getData("vouchertype", 0, "uid_prefix").equals("")) {
            lbluid.setText("UID: " + defaultvalues.getData("vouchertype", 0, "uid_prefix") + "/" + trn.getData("tm", 0, "uid"));
        } else {
            lbluid.setText("UID: " + trn.getData("tm", 0, "uid"));
        }
        cancelstatus = trn.getDataLong("tm", 0, "cancelstatus");
        isLocked = trn.getDataLong("tm", 0, "islocked");

        HTMLPrint hp = new HTMLPrint();
        hp.prepareHTML(trn, printTemplate);
        wvPrint.getSettings().setJavaScriptEnabled(true);

        printContent = "";
        for (String str : hp.printHTMlContent) {
            printContent += str + "\t";
        }
        wvPrint.loadDataWithBaseURL(null, printContent, "text/html", "utf-8", null);

        companyid = trn.getDataLong("tm", 0, "companyid");
        billType = trn.getDataLong("tm", 0, "billtypeid");
        accountto = trn.getDataLong("tm", 0, "accountto");
        dtpdot.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "dot"), "dd/MMM/yy"));
        lock_client_updation = trn.getDataLong("tm", 0, "lock_client_updation");
        update_client = trn.getDataLong("tm", 0, "update_client");

        if (trn.getDataLong("tm", 0, "billdate") > 2000101) {
            chkbilldate.setChecked(true);
            dtpbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "billdate"), "dd/MMM/yy"));
            dtpbilldate.setEnabled(true);
        } else {
            chkbilldate.setChecked(false);
            dtpbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "billdate"), "dd/MMM/yy"));
            dtpbilldate.setEnabled(false);
        }

        if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y")) && (defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y"))) {
            Log.d(TAG, trn.getData("tm", 0, "invoicenumber"));
            txtprefix.setText(trn.getData("tm", 0, "prefix"));
            txtsufix.setText(trn.getData("tm", 0, "sufix"));
            txtbillno.setText(trn.getData("tm", 0, "invoicenumber"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N")) && (defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y"))) {
            txtsufix.setText(trn.getData("tm", 0, "sufix"));
            txtbillno.setText(trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y")) && (defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N"))) {
            txtsufix.setText(trn.getData("tm", 0, "prefix"));
            txtbillno.setText(trn.getData("tm", 0, "sufix") + trn.getData("tm", 0, "invoicenumber"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N")) && (defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N"))) {
            txtbillno.setText(trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber") + trn.getData("tm", 0, "sufix"));
        }
        final String billno = trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber") + trn.getData("tm", 0, "sufixfix");
        pageAdapter.setSubtitle(pageAdapter.currentposition, billno);
        txtinvoiceno_summary.setText(txtbillno.getText().toString());
        txtincharge.setText(trn.getData("tm", 0, "inchargename"));
        txtincharge.selected_id = trn.getDataLong("tm", 0, "inchargeid");

        txtorderbranch.setText(trn.getData("tm", 0, "orderbranchname"));
        txtorderbranch.selected_id = trn.getDataLong("tm", 0, "orderbranchid");
        txtrefferedby.setText(trn.getData("tm", 0, "refferedby"));
        txtcreditdays.setText(trn.getData("tm", 0, "creditdays"));

        if (trn.getDataLong("tm", 0, "stocklocationid") != 0) {
            txtstocklocation.setText(trn.getData("tm", 0, "stocklocationname"));
            txtstocklocation.selected_id = trn.getDataLong("tm", 0, "stocklocationid");
        }
        if (trn.getDataLong("tm", 0, "pricelistid") != 0) {
            txtpricelist.setText(trn.getData("tm", 0, "pricelistname"));
            txtpricelist.selected_id = trn.getDataLong("tm", 0, "pricelistid");
        }
        if (trn.getDataLong("tm", 0, "expecteddeliverydot") != 0) {
            chkexpecteddelivery.setChecked(true);
            dtpexpecteddelivery.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "expecteddeliverydot"), "dd/MMM/yy"));
        } else {
            chkexpecteddelivery.setChecked(false);
        }

        txtpartyname.setText(trn.getData("tm", 0, "partyname"));
        txtpartyname.selected_id = trn.getDataLong("tm", 0, "partyid");
        tm_partyid = (trn.getDataLong("tm", 0, "partyid"));
        party_tds_mastername = trn.getData("tm", 0, "party_tds_mastername");
        txtparty_summary.setText(txtpartyname.getText().toString());
        txtpartydetails.setText(trn.getData("tm", 0, "partyaddress"));
        gstinrequired = defaultvalues.getData("vouchertype", 0, "gstinrequired").trim().toUpperCase();
        if (defaultvalues.getData("vouchertype", 0, "salestaxnorequired").trim().equals("Y")) {
            salestaxnorrequired = true;
        } else {
            salestaxnorrequired = false;
        }


        txtpartygstin.setText(trn.getData("tm", 0, "partysalestaxno"));
        if (gstinrequired.trim().equals("Y")) {
            txtpartygstin.setText(trn.getData("tm", 0, "gstin"));
        } else if (salestaxnorrequired) {
            txtpartygstin.setText(trn.getData("tm", 0, "salestaxno"));
        } else {
            String party_gstin_no = trn.getData("party", 0, "gstin");
            if ("" != "" && party_gstin_no != "") {
                txtpartygstin.setText("/" + party_gstin_no);
            } else if ("" == "" && party_gstin_no != "") {
                txtpartygstin.setText(party_gstin_no);
            } else if ("" != "" && party_gstin_no == "") {
                txtpartygstin.setText("");
            } else {
                txtpartygstin.setText("");
            }
        }
        party_tds_rate = trn.getDataLong("tm", 0, "party_tds_rate");
        party_tds_masterid = trn.getDataLong("tm", 0, "party_tds_masterid");
        deliverynote_mapping_exist = trn.getDataLong("tm", 0, "deliverynote_mapping_exist");
        deliverynote_mapping_invoiceno = trn.getData("tm", 0, "mapping_invoiceno");
        party_gstno = "";
        party_gstno = trn.getData("tm", 0, "partygstin");

        if (trn.getDataLong("tm", 0, "calculate_calamity_cess") == 1) {
            chkcalculatecalamitycess.setChecked(true);
        } else {
            chkcalculatecalamitycess.setChecked(false);
        }
        txtAcknowledgement.setText(trn.getData("tm", 0, "ack_no"));
        txtAcknowledgement.companyid = companyid;
        txtAcknowledgement.partyid = txtpartyname.selected_id;
        txtAcknowledgement.selected_id = trn.getDataLong("tm", 0, "acknowledgementid");

        if (trn.getDataLong("tm", 0, "creditdays_on_bd") == 1) {
            optbilldate.setChecked(true);
        } else {
            optbilldate.setChecked(false);
        }

        if (trn.getDataLong("tm", 0, "creditdays_on_ad") == 1) {
            optackdate.setChecked(true);
        } else {
            optackdate.setChecked(false);
        }

        txtbilledtoname.setText(trn.getData("tm", 0, "billedto"));
        txtbilledtosalestaxno.setText(trn.getData("tm", 0, "billedtosalestaxno"));
        txtbilledtoaddress.setText(trn.getData("tm", 0, "billedtoaddress"));

        txtdeliveryto.setText(trn.getData("tm", 0, "deliveredto"));
        txtdeliverytoaddress.setText(trn.getData("tm", 0, "deliveryaddress"));

        dtpdispatchdate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "dispatch_date"), "dd/MMM/yy"));
        txtdispatchdocno.setText(trn.getData("tm", 0, "dispatch_docno"));
        if (!trn.getData("tm", 0, "billedtosalestaxno").equals("")) {
            party_gstno = trn.getData("tm", 0, "billedtosalestaxno").trim();
        }
        txtdispatchvehicleno.setText(trn.getData("tm", 0, "dispatch_vehicleno"));
        txtdispatchpolicyno.setText(trn.getData("tm", 0, "dispatch_policyno"));
        txtdispatchpincode.setText(trn.getData("tm", 0, "dispatch_pincode"));
        txtdispatchdistance.setText(trn.getData("tm", 0, "dispatch_distance"));
        txtdispatchlocation.setText(trn.getData("tm", 0, "dispatch_location"));
        txtdispatchewaybillno.setText(trn.getData("tm", 0, "ewaybill_no"));
        dtpewaybilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "ewaybill_date"), "dd/MMM/yy"));
        txtdispatchagency.setText(trn.getData("tm", 0, "dispatch_agencyname"));
        txtdispatchagency.selected_id = trn.getDataLong("tm", 0, "dispatch_agency");

        txtdispatchstatus.setText(trn.getData("tm", 0, "dispatch_statusname"));
        txtdispatchstatus.selected_id = trn.getDataLong("tm", 0, "dispatch_status");
        txtdispatchremark.setText(trn.getData("tm", 0, "dispatch_remarks"));
        iscash_ac = trn.getData("tm", 0, "iscash_ac");

        txtremark.setText(trn.getData("tm", 0, "narration"));
        txtstate.setText(trn.getData("tm", 0, "statename"));
        txtstate.selected_id = trn.getDataLong("tm", 0, "stateid");
        txtrefno1.setText(trn.getData("tm", 0, "refno"));
        txtrefno2.setText(trn.getData("tm", 0, "refno2"));

        txtagent1.setText(trn.getData("tm", 0, "agent1name"));
        txtagent2.setText(trn.getData("tm", 0, "agent2name"));

        txtagent1.selected_id = trn.getDataLong("tm", 0, "agent1id");
        txtagent2.selected_id = trn.getDataLong("tm", 0, "agent2id");
        txtamc.setText(trn.getData("tm", 0, "amcinvoiceno"));
        txtamc.selected_id = trn.getDataLong("tm", 0, "amcid");
        updateCount = trn.getDataInt("tm", 0, "update_count");
        discount_amt_for_voucher = trn.getDataDouble("tm", 0, "discount_amt_for_voucher");
        discount_details = trn.getData("tm", 0, "discount_details");
        if (trn.getData("tm", 0, "is_refund").trim().equals("Y")) {
            chkisrefund.setChecked(true);
        } else {
            chkisrefund.setChecked(false);
        }
        txtmappedbillno.setText(trn.getData("tm", 0, "mapped_billno"));
        txtmappedbillamount.setText(trn.getData("tm", 0, "mapped_billamt"));
        dtpmappedbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "mapped_billdate"), "dd/MMM/yy"));


        // Per level: option "$1$" locks the transaction, option "$2$" allows releasing payment;
        // a disabled level does not lock and does not block payment release.
        int level1_auth, level2_auth, level3_auth, level1_auth_release_payment, level2_auth_release_payment, level3_auth_release_payment;
        level1_auth = level2_auth = level3_auth = level1_auth_release_payment = level2_auth_release_payment = level3_auth_release_payment = 0;
        String authorized_Amount = "";
        String autherization_name1 = "";
        String autherization_name2 = "";
        String autherization_name3 = "";
        if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {

            if (defaultvalues.getData("vouchertype_authorization", 0, "level1_options").contains("$1$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {
                level1_auth = 1;
            }
            if (defaultvalues.getData("vouchertype_authorization", 0, "level1_options").contains("$2$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {
                level1_auth_release_payment = 1;
            }

            autherization_name1 = defaultvalues.getData("vouchertype_authorization", 0, "autherization_name1");

            if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {
                authorized_Amount = autherization_name1 + ":";
                authorized_Amount = authorized_Amount + "Authorized By ";
                authorized_Amount = authorized_Amount + trn.getData("voucher_authorization", 0, "level1_empname");
                authorized_Amount = authorized_Amount + " On ";
                authorized_Amount = authorized_Amount + trn.getData("voucher_authorization", 0, "level1_date");
            } else {

                authorized_Amount = autherization_name1 + ":";
                authorized_Amount = authorized_Amount + "Authorized Pending";
            }
            txtauth_level1.setText(authorized_Amount);
        } else {
            txtauth_level1.setVisibility(View.GONE);
            lblauth_level1.setVisibility(View.GONE);
            level1_auth = 0;
            level1_auth_release_payment = 1;
        }

        if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level2") == 1) {

            if (defaultvalues.getData("vouchertype_authorization", 0, "level2_options").contains("$1$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level2") == 1) {
                level2_auth = 1;
            }
            if (defaultvalues.getData("vouchertype_authorization", 0, "level2_options").contains("$2$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level2") == 1) {
                level2_auth_release_payment = 1;
            }

            autherization_name2 = defaultvalues.getData("vouchertype_authorization", 0, "autherization_name2");

            if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level2") == 1) {
                authorized_Amount = autherization_name2 + ":";
                authorized_Amount = authorized_Amount + "Authorized By ";
                authorized_Amount = authorized_Amount + trn.getData("voucher_authorization", 0, "level2_empname");
                authorized_Amount = authorized_Amount + " On ";
                authorized_Amount = authorized_Amount + trn.getData("voucher_authorization", 0, "level2_date");
            } else {
                authorized_Amount = autherization_name2 + ":";
                authorized_Amount = authorized_Amount + "Authorized Pending";
            }
            txtauth_level2.setText(authorized_Amount);
        } else {
            txtauth_level2.setVisibility(View.GONE);
            lblauth_level2.setVisibility(View.GONE);
            level2_auth = 0;
            level2_auth_release_payment = 1;
        }

        if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level3") == 1) {

            if (defaultvalues.getData("vouchertype_authorization", 0, "level3_options").toString().contains("$1$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level3") == 1) {
                level3_auth = 1;
            }
            if (defaultvalues.getData("vouchertype_authorization", 0, "level3_options").toString().contains("$2$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level3") == 1) {
                level3_auth_release_payment = 1;
            }

            autherization_name3 = defaultvalues.getData("vouchertype_authorization", 0, "autherization_name3").toString();

            if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level3") == 1) {
                authorized_Amount = autherization_name3 + ":";
                authorized_Amount = authorized_Amount + "Authorized By ";
                authorized_Amount = authorized_Amount + trn.getData("vouchertype_authorization", 0, "level3_empname").toString();
                authorized_Amount = authorized_Amount + " On ";
                authorized_Amount = authorized_Amount + trn.getData("vouchertype_authorization", 0, "level3_date").toString();
            } else {
                authorized_Amount = autherization_name3 + ":";
                authorized_Amount = authorized_Amount + "Authorized Pending";
            }
            txtauth_level3.setText(authorized_Amount);
        } else {
            txtauth_level3.setVisibility(View.GONE);
            lblauth_level3.setVisibility(View.GONE);
            level3_auth = 0;
            level3_auth_release_payment = 1;
        }

        authorized_Amount = "";
        if ((level1_auth + level2_auth + level3_auth == 3)) {
            authorized_Amount = "Trasaction Locked";
        }


        if ((level1_auth_release_payment + level2_auth_release_payment + level3_auth_release_payment == 3)) {
            authorized_Amount = authorized_Amount + "Release Payment.";
        } else {
            authorized_Amount = authorized_Amount + "Payment Cannot Be Released.";
        }

        txtauth_remark.setText(authorized_Amount);

        Log.d(TAG, "trn:td " + trn.getRecordCount("td") + trn.getJSONString("td"));
        Log.d(TAG, trn.getJSONString("td"));

        double total_qty = 0 ,total_amount=0;
        long tm_row_count = trn.getRecordCount("td");
        for (int i = 0; i < tm_row_count; i++) {
             total_qty+=trn.getDataDouble("td", i, "qty");
            total_amount+=trn.getDataDouble("td", i, "final_amt",value_decpoints);
        }
        lbltotalamount.setText("*Total Amount : " + String.valueOf(total_amount));
        lbltotalqty.setText("*Total Quantity : " + String.valueOf(total_qty));
         finalamount = trn.getDataDouble("tm", 0, "finalamount",value_decpoints);
         receivedamount = trn.getDataDouble("tm", 0, "receivedamount",value_decpoints);
         balanceamount = Double.valueOf(String.format(Locale.US, "%.2f", (finalamount - receivedamount)));
        txttotal_amt_summary.setText(String.valueOf(total_amount));
        txtfinalamount.setText(String.valueOf(finalamount));
        txtrec_amount.setText(String.valueOf(receivedamount));
        if (balanceamount < 0) balanceamount = balanceamount * -1;
        txtbalance_amount.setText(String.valueOf(balanceamount));
        tmitemAdapter.setDefaultValues(defaultvalues);
        tmitemAdapter.fill(trn, myActivity);


        String details_html = trn.getData("tm_details", 0, "details_html");

        txtWebView.getSettings().setJavaScriptEnabled(true);
        txtWebView.loadDataWithBaseURL(null, details_html, "text/html", "utf-8", null);


    }

}
