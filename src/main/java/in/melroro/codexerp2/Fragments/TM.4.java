package in.melroro.codexerp2.Fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.QueryString;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.AcknowledgementPopup;
import in.melroro.codexerp2.popups.AgencyPopup;
import in.melroro.codexerp2.popups.AmcPopup;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.StatePopup;
import in.melroro.codexerp2.popups.StockLocationPopup;
import in.melroro.codexerp2.popups.TagPopup;

/**
 * Voucher page that loads one record through getdata/tm.php and saves it through setdata/tm.php.
 * The header goes in table "tm" and the item lines in table "td".
 */
public class TM extends MyPage {
    public static String TAG = "TM ";

    EditText txtbillno, txtprefix, txtsufix,
            txtrefferedby, txtcreditdays,
            txtbilledtoname, txtbilledtoaddress, txtbilledtosalestaxno,
            txtdeliverytoaddress, txtdeliveryto, txtdiscount_summary, txtroundoff, txtdiscount_per_summary,
            txtroundoff_per, txtremark,
            txtrefno1, txtrefno2,
            txtfinalamount, txtdispatchdocno, txtdispatchvehicleno, txtdispatchewaybillno,
            txtdispatchdistance, txtdispatchpincode, txtdispatchpolicyno, txtdispatchremark,
            txtdispatchlocation, txtmappedbillno, txtmappedbillamount;

    AcknowledgementPopup txtAcknowledgement;

    long tmid = 0, interbrachtrans = 0, vouchertypeid = 0, companyid = 0, basetype = 0, billType = 0,
            accountto = 0, counter_opening_id = 0, interbranch_fromid = 0;
    /**
     * Sent unchanged as the header's grosstotal1 field.
     */
    double grosstotal1;

    public DataTransaction defaultvalues;

    EmployeePopup txtincharge;
    StockLocationPopup txtstocklocation;
    PricelistPopup txtpricelist;
    SMSPartyPopup txtpartyname;
    SMSPartyPopup txtagent1, txtagent2;
    AgencyPopup txtdispatchagency;
    TagPopup txtdispatchstatus;
    StatePopup txtstate;
    AmcPopup txtamc;
    RadioButton optbilldate, optackdate;

    CheckBox chkcalculatecalamitycess, chkisrefund;

    ProgressBar loading;
    TMitemAdapter tmitemAdapter;

    /**
     * Receipt rows sent with the save under the name "receipt_details", only when this table is
     * non-empty.
     */
    Table rec_details = new Table();
    /**
     * Sent with every save as update_count and passed along to the request.
     */
    int updateCount = 0;

    /**
     * Identifies the transaction to the server. It stays fixed once the record has an id.
     */
    String trans_guid = "";
    Bundle parameter;

    WebView wvPrint;
    public MainActivity myActivity;

    /**
     * Loads record tmid for the current voucher type. It stops early with a warning when the user
     * lacks permission, and otherwise hides the spinner and fills the page when the reply arrives.
     */
    public void send_fill_request(long tmid) {
        Log.d(TAG, "tm send_fill_request:--- " + tmid);

        // A missing permission row counts as no permission. Only an explicit "N" blocks viewing;
        // any other value, including an empty one, lets the request through.
        if (defaultvalues.getRecordCount("vouchertype_permission")==0) {
            app.showWarning("You dont have permission.");
            return;
        }

        String viewpermission = defaultvalues.getData("vouchertype_permission",0,"viewpermission");
        Log.d(TAG, "tm send_fill_request:--- " + viewpermission);

        if (viewpermission.equals("N")) {
            app.showWarning("You dont have view permission#");
            return;
        }

        // The subtitle is cleared before loading so no stale text stays up while the request runs.
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");

        Log.d(TAG, "send_fill_request................." + parameter);
        QueryString qs = new QueryString();
        qs.addQS("current_dot", "20200110");
        qs.addQS("interbranch_trns", String.valueOf(interbrachtrans));
        qs.addQS("basetype", String.valueOf(basetype));
        qs.addQS("tmid", String.valueOf(tmid));
        qs.addQS("vouchertypeid", String.valueOf(vouchertypeid));
        qs.addQS("vouchertypeid", String.valueOf(vouchertypeid));
        qs.addQS("login_userid", String.valueOf(MyApplication.codex_empid));

        // The activity holds one result listener at a time. It is cleared before this one is set
        // so a response to this request cannot reach the previous handler.
        this.myActivity.UnsetResultAdapter();
        this.myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int mode, DataTransaction data, boolean fail, String message) {
                // The listener removes itself before doing anything else, so later requests do not
                // route their results back into this page.
                TM.this.myActivity.UnsetResultAdapter();
                Log.d(TAG, "tm error " + message);
                loading.setVisibility(View.GONE);
                // On failure fill still runs, with null, and no warning is shown. Compare save,
                // which shows the server message instead.
                if (!fail) {
                    TM.this.myActivity.stopBottomMessage();
                    fill(data);
                } else {
                    fill(null);
                }
            }
        });
        this.myActivity.startBottomMessage_GET(100, "TM Details ", "getdata/tm.php", qs);

    }

    public void print() throws Exception {
        // The one-argument createPrintDocumentAdapter needs API 21, so on older devices this
        // method returns without printing or reporting anything.
        if (Build.VERSION.SDK_INT >= 21) {
            PrintManager printManager = (PrintManager) myActivity
                    .getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printAdapter = wvPrint
                    .createPrintDocumentAdapter("SalesBill");
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            // A4 is the media size handed to the print dialog.
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

            printManager.print("codex Sales Bill Print", printAdapter,
                    builder.build());
        }
    }

    /**
     * Builds one transaction with a single "tm" header row, the "td" item rows, and optionally
     * "receipt_details", then posts it. Nothing is sent when validate fails.
     */
    public void save() throws Exception {
        Log.d(TAG, "Reached save");
        if (!validate()) {
            return;
        }

        DataTransaction dt = new DataTransaction();
        Table tb = new Table();
        Record rec = new Record();

        rec.clear();
        tb.clear();
        dt.setName("tm");

        rec.addField("id", String.valueOf(tmid));
        rec.addField("companyid", String.valueOf(this.companyid));
        rec.addField("basetype", String.valueOf(this.basetype));
        rec.addField("vouchertypeid", String.valueOf(this.vouchertypeid));
        rec.addField("billtypeid", String.valueOf(this.billType));
        rec.addField("accountto", String.valueOf(this.accountto));
        // Dates are epoch-style longs taken from the page bundle. Bundle.getLong gives 0 for a key
        // that is absent, so missing dates are sent as "0".
        rec.addField("dot", String.valueOf(parameter.getLong("dot")));
        rec.addField("expecteddeliverydot", String.valueOf(parameter.getLong("expecteddeliverydot")));
        rec.addField("counteropeningid", String.valueOf(counter_opening_id));

        // A fresh guid is drawn only while tmid is 0, so every save of an unsaved record sends a
        // new one. Once tmid is non-zero, the guid already held is sent again.
        if (tmid == 0) {
            trans_guid = app.get_guid();
        }

        rec.addField("trans_guid", trans_guid);
        rec.addField("billdate", String.valueOf(parameter.getLong("billdate")));

        // Only the bill number, prefix and suffix are trimmed; the other text fields are sent as
        // typed.
        rec.addField("invoicenumber", this.txtbillno.getText().toString().trim());

        rec.addField("prefix", this.txtprefix.getText().toString().trim());
        rec.addField("sufix", this.txtsufix.getText().toString().trim());
        rec.addField("inchargeid",  String.valueOf(txtincharge.selected_id));
        rec.addField("orderbranchid",  String.valueOf(MyApplication.codex_companyid));
        rec.addField("refferedby", this.txtrefferedby.getText().toString());
        rec.addField("creditdays", this.txtcreditdays.getText().toString());

        rec.addField("stocklocationid",  String.valueOf(txtstocklocation.selected_id));
        rec.addField("pricelistid",  String.valueOf(txtpricelist.selected_id));
        rec.addField("partyid",  String.valueOf(txtpartyname.selected_id));

        rec.addField("acknowledgementid",  String.valueOf(txtAcknowledgement.selected_id));

        // Each radio button maps to its own flag. If neither is checked, both flags go out as
        // zero.
        if (optbilldate.isChecked()) {
            rec.addField("creditdays_on_bd", "1");
        } else {
            rec.addField("creditdays_on_bd", 0L);
        }

        if (optackdate.isChecked()) {
            rec.addField("creditdays_on_ad", "1");
        } else {
            rec.addField("creditdays_on_ad", "0");
        }

        rec.addField("billedto", this.txtbilledtoname.getText().toString());
        rec.addField("billedtosalestaxno", this.txtbilledtosalestaxno.getText().toString());
        rec.addField("billedtoaddress", this.txtbilledtoaddress.getText().toString());
        rec.addField("deliveredto", this.txtdeliveryto.getText().toString());
        rec.addField("deliveryaddress", this.txtdeliverytoaddress.getText().toString());

        rec.addField("dispatch_date", String.valueOf(parameter.getLong("dispatch_date")));
        rec.addField("dispatch_docno", this.txtdispatchdocno.getText().toString());
        rec.addField("dispatch_vehicleno", this.txtdispatchvehicleno.getText().toString());
        rec.addField("dispatch_pincode", this.txtdispatchpincode.getText().toString());
        rec.addField("dispatch_distance", this.txtdispatchdistance.getText().toString());
        rec.addField("dispatch_mode","0");
        rec.addField("dispatch_location", this.txtdispatchlocation.getText().toString());
        rec.addField("ewaybill_no", this.txtdispatchewaybillno.getText().toString());
        rec.addField("ewaybill_date", String.valueOf(parameter.getLong("ewaybill_date")));

        rec.addField("dispatch_policyno", this.txtdispatchpolicyno.getText().toString());
        rec.addField("dispatch_agency",  String.valueOf(txtdispatchagency.selected_id));
        rec.addField("dispatch_status",  String.valueOf(txtdispatchstatus.selected_id));
        rec.addField("dispatch_remarks", this.txtdispatchremark.getText().toString());


        rec.addField("narration", this.txtremark.getText().toString());
        if (txtstate.selected_id == 0) {
            rec.addField("stateid", String.valueOf(0));
        } else {
            rec.addField("stateid", String.valueOf(txtstate.selected_id));
        }
        rec.addField("refno", this.txtrefno1.getText().toString());
        rec.addField("refno2", this.txtrefno2.getText().toString());
        rec.addField("agent1id",  String.valueOf(txtagent1.selected_id));
        rec.addField("agent2id",  String.valueOf(txtagent2.selected_id));

        rec.addField("grosstotal1", String.valueOf(grosstotal1));
        rec.addField("finalamount", this.txtfinalamount.getText().toString());

        // These tax switches and the tax group are sent as fixed values whatever the user entered.
        rec.addField("taxgroupid", "0");

        rec.addField("servicetax", String.valueOf(1));
        rec.addField("ec_onservicetax", String.valueOf(1));
        rec.addField("hec_onservicetax", String.valueOf(1));
        rec.addField("exciseduty", String.valueOf(1));
        rec.addField("ec_onexciseduty", String.valueOf(1));
        rec.addField("hec_onexciseduty", String.valueOf(1));
        rec.addField("gst", String.valueOf(1));
        rec.addField("cst", String.valueOf(1));
        rec.addField("vat", String.valueOf(1));
        rec.addField("cess", String.valueOf(1));

        rec.addField("discountpercentage", String.valueOf(this.txtdiscount_per_summary.getText().toString()));
        rec.addField("discountamount", String.valueOf(this.txtdiscount_summary.getText().toString()));
        rec.addField("additionalpercentage", String.valueOf(this.txtroundoff_per.getText().toString()));
        rec.addField("additionalamount", String.valueOf(this.txtroundoff.getText().toString()));

        rec.addField("reversetaxamount", "");
        rec.addField("commission_payable", "");
        rec.addField("commission_accountid", String.valueOf(1));

        // The fixed-asset flag comes from the first voucher type row, not from user input.
        if (defaultvalues.getDataLong("vouchertype",0,"tm_selectonfixedasset")==1) {
            rec.addField("isfixedassetVoucher", "1");
        } else {
            rec.addField("isfixedassetVoucher", "0");
        }

        // Refund details are sent only when the voucher type has bill_details set to 1 and the box
        // is ticked. Otherwise isrefund is "N" and the mapped fields are sent blank.
        if (defaultvalues.getDataLong("vouchertype",0,"bill_details")==1 && this.chkisrefund.isChecked()) {
            rec.addField("isrefund", "Y");
            rec.addField("mapped_billno", this.txtmappedbillno.getText().toString());
            rec.addField("mapped_billdate", String.valueOf(parameter.getLong("mapped_billdate")));
            rec.addField("mapped_amt", this.txtmappedbillamount.getText().toString());
        } else {
            rec.addField("isrefund", "N");
            rec.addField("mapped_billno", "");
            rec.addField("mapped_billdate", "");
            rec.addField("mapped_amt", "");
            rec.addField("mapped_reason", "");
        }

        // The same update count is sent inside the record and passed to startBottomMessage.
        rec.addField("update_count", String.valueOf(updateCount));
        rec.addField("from_tmid", String.valueOf(interbranch_fromid));

        // When map_amc is "Y" but the AMC field is empty, no amcid field is added at all. When
        // map_amc is anything else, amcid is "0".
        if (defaultvalues.getData("vouchertype",0, "map_amc").equals("Y"))
        {
            if(!txtamc.getText().toString().equals(""))
                rec.addField("amcid", String.valueOf(this.txtamc.selected_id));
        }
        else
            rec.addField("amcid", "0");

        if (chkcalculatecalamitycess.isChecked()) {
            rec.addField("calculate_calamity_cess","1");
        } else {
            rec.addField("calculate_calamity_cess","0");
        }

        tb.addRecord(rec);
        dt.addTable("tm", tb);

        tb.clear();
        rec.clear();
        new DataTransaction();


        // Item lines come from the adapter's "td" table. Most keys are copied under the same name,
        // but the source key "hsn" is sent as "hsncode".
        DataTransaction dt_td= tmitemAdapter.getdata_td();
        long td_count = dt_td.getRecordCount("td");
        // With no item lines the loop does not run, and the "td" table is still added.
        for (int x=0;x<td_count;x++) {
            rec.clear();
            rec.addField("code", dt_td.getData("td",x,"code"));
            rec.addField("itemid", dt_td.getData("td",x,"itemid"));
            rec.addField("hsncode", dt_td.getData("td",x,"hsn"));
            rec.addField("accountid", dt_td.getData("td",x,"accountid"));
            rec.addField("batchid", dt_td.getData("td",x,"batchid"));
            rec.addField("batchno", dt_td.getData("td",x,"batchno"));
            rec.addField("edate", dt_td.getData("td",x,"edata"));
            rec.addField("mrp", dt_td.getData("td",x,"mrp"));
            rec.addField("batch_sku", dt_td.getData("td",x,"batch_sku"));
            rec.addField("batch_property", dt_td.getData("td",x,"batch_property"));
            rec.addField("tdmrp", dt_td.getData("td",x,"tdmrp"));
            rec.addField("rate", dt_td.getData("td",x,"rate"));
            rec.addField("rate_net", dt_td.getData("td",x,"rate_net"));
            rec.addField("qty", dt_td.getData("td",x,"qty"));
            rec.addField("stockqty", dt_td.getData("td",x,"stockqty"));
            rec.addField("free_qty", dt_td.getData("td",x,"free_qty"));
            rec.addField("previousqty", dt_td.getData("td",x,"previousqty"));
            rec.addField("qty_unit_name", dt_td.getData("td",x,"qty_unit_name"));
            rec.addField("gross_amount", dt_td.getData("td",x,"gross_amount"));
            rec.addField("taxgroupname", dt_td.getData("td",x,"taxgroupname"));
            rec.addField("tds_masterid", dt_td.getData("td",x,"tds_masterid"));
            rec.addField("tds_amount", dt_td.getData("td",x,"tds_amount"));
            rec.addField("service_tax", dt_td.getData("td",x,"service_tax"));
            rec.addField("service_tax_rate", dt_td.getData("td",x,"service_tax_rate"));
            rec.addField("ec_on_service_tax", dt_td.getData("td",x,"ec_on_service_tax"));
            rec.addField("ec_on_service_tax_rate", dt_td.getData("td",x,"ec_on_service_tax_rate"));
            rec.addField("hec_on_service_tax", dt_td.getData("td",x,"hec_on_service_tax"));
            rec.addField("hec_on_service_tax_rate", dt_td.getData("td",x,"hec_on_service_tax_rate"));
            rec.addField("excise_duty", dt_td.getData("td",x,"excise_duty"));
            rec.addField("excise_duty_rate", dt_td.getData("td",x,"excise_duty_rate"));
            rec.addField("ec_on_excise_duty", dt_td.getData("td",x,"ec_on_excise_duty"));
            rec.addField("ec_on_excise_duty_rate", dt_td.getData("td",x,"ec_on_excise_duty_rate"));
            rec.addField("hec_on_excise_duty", dt_td.getData("td",x,"hec_on_excise_duty"));
            rec.addField("hec_on_excise_duty_rate", dt_td.getData("td",x,"hec_on_excise_duty_rate"));
            rec.addField("cst", dt_td.getData("td",x,"cst"));
            rec.addField("cst_rate", dt_td.getData("td",x,"cst_rate"));
            rec.addField("gst", dt_td.getData("td",x,"gst"));
            rec.addField("gst_rate", dt_td.getData("td",x,"gst_rate"));
            rec.addField("sgst", dt_td.getData("td",x,"sgst"));
            rec.addField("sgst_rate", dt_td.getData("td",x,"sgst_rate"));
            rec.addField("cgst", dt_td.getData("td",x,"cgst"));
            rec.addField("cgst_rate", dt_td.getData("td",x,"cgst_rate"));
            rec.addField("cess_on_gst", dt_td.getData("td",x,"cess_on_gst"));
            rec.addField("cess_on_gst_rate", dt_td.getData("td",x,"cess_on_gst_rate"));
            rec.addField("calamity_cess", dt_td.getData("td",x,"calamity_cess"));
            rec.addField("calamity_cess_rate", dt_td.getData("td",x,"calamity_cess_rate"));
            rec.addField("vat", dt_td.getData("td",x,"vat"));
            rec.addField("vat_rate", dt_td.getData("td",x,"vat_rate"));
            rec.addField("cess", dt_td.getData("td",x,"cess"));
            rec.addField("cess_rate", dt_td.getData("td",x,"cess_rate"));
            rec.addField("net_amount", dt_td.getData("td",x,"net_amount"));
            rec.addField("taxablevalue", dt_td.getData("td",x,"taxablevalue"));
            rec.addField("dis_per", dt_td.getData("td",x,"dis_per"));
            rec.addField("dis_amt", dt_td.getData("td",x,"dis_amt"));
            rec.addField("add_per", dt_td.getData("td",x,"add_per"));
            rec.addField("add_amt", dt_td.getData("td",x,"add_amt"));
            rec.addField("final_amt", dt_td.getData("td",x,"final_amt"));
            rec.addField("commission_amount", dt_td.getData("td",x,"commission_amount"));
            rec.addField("serialnumber", dt_td.getData("td",x,"serialnumber"));
            rec.addField("deliverynoteid", dt_td.getData("td",x,"deliverynoteid"));
            rec.addField("narration", dt_td.getData("td",x,"narration"));
            rec.addField("fixedassetid", dt_td.getData("td",x,"fixedassetid"));
            rec.addField("locationid", dt_td.getData("td",x,"locationid"));
            rec.addField("voucher_orderno", dt_td.getData("td",x,"voucher_orderno"));
            rec.addField("schemedetails", dt_td.getData("td",x,"schemedetails"));
            rec.addField("tradingschemeid", dt_td.getData("td",x,"tradingschemeid"));
            rec.addField("scheme_qty", dt_td.getData("td",x,"scheme_qty"));
            rec.addField("total_qty", dt_td.getData("td",x,"total_qty"));
            rec.addField("scheme_dis_per", dt_td.getData("td",x,"scheme_dis_per"));
            rec.addField("scheme_dis_amt", dt_td.getData("td",x,"scheme_dis_amt"));
            rec.addField("smswidgetid", dt_td.getData("td",x,"smswidgetid"));
            rec.addField("smswidgettype", dt_td.getData("td",x,"smswidgettype"));
            tb.addRecord(rec);
        }
        dt.addTable("td", tb);

        // Receipt details are attached only when at least one row exists; otherwise the table is
        // left out of the transaction.
        if (rec_details.recordCount() > 0) {
            dt.addTable("receipt_details", rec_details);
        }

        Log.d(TAG, "transaction" + dt.getJSONString());
        Log.d(TAG, "12333233");
        this.myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int actionid, DataTransaction transaction, boolean hasError, String message) {
                Log.d(TAG, "xxxx" + message);
                // On success the page is refilled from the server's reply. On error the message is
                // shown and the form keeps its current contents.
                if (!hasError) {
                    TM.this.myActivity.stopBottomMessage();
                    fill(transaction);
                } else {
                    TM.this.app.showWarning(message);
                }
                // The listener is removed only after the result has been handled, unlike the fill
                // request, which removes it first.
                TM.this.myActivity.UnsetResultAdapter();
            }
        });
        // Request code 100 is the same one used by the fill request.
        this.myActivity.startBottomMessage(100, dt, "Save tm ", "mobile/codexerp/setdata/tm.php", null, updateCount, 1);
    }

}
