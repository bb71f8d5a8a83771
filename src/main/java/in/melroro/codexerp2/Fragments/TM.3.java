package in.melroro.codexerp2.Fragments;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.QueryString;
import in.melroro.codexerp2.popups.AcknowledgementPopup;
import in.melroro.codexerp2.popups.AmcPopup;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.PaymentmodePopup;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.StockLocationPopup;

/**
 * Page for a TM voucher. Build it through NewInstance so the pager and page adapter are set before
 * the page is used.
 */
public class TM  extends MyPage { public static TM NewInstance(ViewPager pager, MainPageAdapter pageAdapter)
{
    TM f = new TM();
    f.pager=pager;
    f.pageAdapter = pageAdapter;
    return(f);
}
    public static String TAG = "TM ";
    public MainActivity myActivity;
    LinearLayout laytm;
    Bundle parameter;
    long tmid=0;
    long inchargeid=0;
    long initvoucherid=0;
    long vouchertypeid =0;
    long companyid =0;
    long basetype =0;
    long billType=0;
    long accountto =0;
    LinearLayout layauthorization, laybuyersinfo,laydeliverydetails, laydispatchdetails, layinterbranchtransaction, laydeliveynotedetails, laymappedtransaction,layrefunddetails,layorder;
    EditText dtpdispatchdate,dtpdot,dtpbilldate;
    EditText txtauth_level1, txtauth_level2,txtauth_level3;
    StockLocationPopup txtstocklocation;
    AmcPopup txtamc;
    EmployeePopup txtincharge;
    Boolean allownegativestocktransaction;
    EditText txtacc_close;
    EditText txtcreditlimit;
    EditText txtbillno;
    EditText txtremark;
    EditText txtrefno1,txtrefno2;
    TextView lblIncharge,lbluid,lblamc,lblPricelist, lblcreditdays, lblremark, lblrefno1,lblrefno2,lblrefferedby, lblacknowlegement;
    EditText txtcreditdays;
    CheckBox chkcalculatecalamitycess;
    PaymentmodePopup txtrec_pm;
    EditText txtrefferedby;
    PricelistPopup txtpricelist;
    AcknowledgementPopup txtAcknowledgement;
    RadioButton optackdate,optbilldate,optnill;
    EditText txtparty_summary;
    Boolean salestaxnorrequired;
    String gstinrequired;
    int qty_decpoints;
    int value_decpoints;
    String printContent,printTemplate;
    ProgressBar loading;
    SMSPartyPopup txtpartyname;
    EditText txtprefix;
    EditText txtsufix;
    EditText dtpewaybilldate,dtpexpecteddelivery;
    CheckBox chkbilldate,chkexpecteddelivery;
    public DataTransaction defaultvalues;
    LinearLayout layreceiptdetails;

    /**
     * Requests the voucher type defaults from getdata/vouchertype_for_tm.php. A missing
     * vouchertypeid is sent as 0 and a missing partyid as 1.
     */
    public void send_init_request() {

        pageAdapter.setSubtitle(pageAdapter.currentposition, "");
        Log.d(TAG, "send_init_request................." + parameter);
        QueryString data = new QueryString();
        data.addQS("vouchertypeid", String.valueOf(parameter.getLong("vouchertypeid", 0)));
        data.addQS("employeeid", String.valueOf(MyApplication.codex_empid));
        data.addQS("loading_defaultvt_party", "true");
        data.addQS("partyid", String.valueOf(parameter.getLong("partyid", 1)));
        data.addQS("companyid", String.valueOf(MyApplication.codex_companyid));
        data.addQS("tmid", String.valueOf(tmid));
        data.addQS("inchargeid", String.valueOf(inchargeid));
        data.addQS("login_userid", String.valueOf(MyApplication.codex_empid));
        // The result adapter is registered before the request starts, so the reply always has a
        // handler. It is removed on the first callback, so later results do not reach this page.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            public void getDataResult(int stID, DataTransaction result, boolean isException, String stMessage) {
                Log.d(TAG,"xxxx"+stMessage);
                myActivity.UnsetResultAdapter();
                // The spinner is hidden on success and failure alike. On failure laytm keeps its
                // visibility and init_reponse_received returns at once.
                loading.setVisibility(LinearLayout.GONE);
                if (!isException) {
                    myActivity.stopBottomMessage();
                    laytm.setVisibility(LinearLayout.VISIBLE);
                    init_reponse_received(result);
                } else {
                    init_reponse_received(null);
                }
            }
        });
        myActivity.startBottomMessage_GET(
                100,
                "TM Vouchertype Details",
                "getdata/vouchertype_for_tm.php",
                data);
    }
    /**
     * A null result, which is what the failure path passes, leaves the controls untouched.
     */
    public void init_reponse_received(DataTransaction result)
    {
        if(result == null)
        {
            return;
        }
        Log.d(TAG, "tm init_reponse_received:--- " + result.getJSONString());
        Log.d(TAG, "tmfill:-party-- " + result.getRecordCount("party"));
        Log.d(TAG, "tmfill:--vouchertype- " + result.getRecordCount("vouchertype"));
        Log.d(TAG, "tmfill:-vouchertype_permission-- " + result.getRecordCount("vouchertype_permission"));
        Log.d(TAG, "tmfill:-paymentmodes-- " + result.getRecordCount("paymentmodes"));
        Log.d(TAG, "tmfill:--tax- " + result.getRecordCount("tax"));
        Log.d(TAG, "tmfill:-pricelist-- " + result.getRecordCount("pricelist"));
        Log.d(TAG, "tmfill:-unit-- " + result.getRecordCount("unit"));
        Log.d(TAG, "tmfill:-vouchertype_authorization-- " + result.getRecordCount("vouchertype_authorization"));
        if(result == null)
        {
            return;
        }
        defaultvalues=result;

        printTemplate = "";
        printContent = "";
        // The last print_files row with isdefault 1 wins. If there is none, printTemplate stays
        // empty. printContent is always reset to empty.
        long printcount = defaultvalues.getRecordCount("print_files");
        if(printcount > 0)
        {
            for(int i = 0; i< printcount; i++)
            {
                if(defaultvalues.getDataInt("print_files",i,"isdefault") == 1)
                {
                    printTemplate = defaultvalues.getData("print_files", i, "content");
                }
            }
        }
        Log.d(TAG,defaultvalues.getJSONString());
        initcontrols(defaultvalues);
        Log.d(TAG, "tm initcontrols:-after--");
        // The saved voucher is loaded only after initcontrols has applied the defaults, so its
        // values overwrite them rather than the reverse.
        if(initvoucherid != 0)
        {
            loading.setVisibility(LinearLayout.VISIBLE);
            send_fill_request(initvoucherid);
        }
    }
    /**
     * Applies row 0 of "vouchertype" and "vouchertype_authorization" to the form. The order
     * matters, because several controls are set more than once and the last write wins.
     */
    public void initcontrols(DataTransaction result)
    {
        Log.d(TAG, "tm initcontrols:--- " + result.getJSONString());
        dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        lbluid.setText("");
        lbluid.setVisibility(LinearLayout.GONE);
        Log.d(TAG, "tm initcontrols:--- " + result.getDataLong("vouchertype", 0, "bill_details"));
        // A zero basetype from the server keeps whatever basetype the page already holds.
        if(result.getDataLong("vouchertype", 0, "basetype") != 0)
        {
            basetype = result.getDataLong("vouchertype", 0, "basetype");
        }
        billType = result.getDataLong("vouchertype", 0, "billtype");
        accountto= result.getDataLong("vouchertype", 0, "transactionaccountid");
        Log.d(TAG, "tm show_autheriztiondetails:--- " + result.getData("vouchertype", 0, "show_autheriztiondetails"));
        txtpricelist.companyid=companyid;
        txtpricelist.vouchertypeid =vouchertypeid;
        txtrec_pm.vouchertypeid=vouchertypeid;
        txtrec_pm.companyid=companyid;
        Log.d(TAG," **vouchertypeid "+vouchertypeid +"companyid "+companyid);
        if(! result.getData("vouchertype", 0, "show_autheriztiondetails").trim().equals("Y"))
        {
            layauthorization.setVisibility(LinearLayout.GONE);
        }
        if(! result.getData("vouchertype", 0, "show_deliverydetails").trim().equals("Y"))
        {
            laydeliverydetails.setVisibility(LinearLayout.GONE);
        }
        if(! result.getData("vouchertype", 0, "show_dispatchdetails").trim().equals("Y"))
        {
            laydispatchdetails.setVisibility(LinearLayout.GONE);
        }
        if(! result.getData("vouchertype", 0, "show_billingaddress").trim().equals("Y"))
        {
            laybuyersinfo.setVisibility(LinearLayout.GONE);
        }
        if(result.getDataLong("vouchertype", 0, "bill_details") ==  0)
        {
            layrefunddetails.setVisibility(LinearLayout.GONE);
        }
        if(! result.getData("vouchertype", 0, "show_order").trim().equals("Y"))
        {
            layorder.setVisibility(LinearLayout.GONE);
        }

        // These panels are hidden whatever the show_* flags above say. layrefunddetails is set
        // again further down from basetype.
        layrefunddetails.setVisibility(LinearLayout.GONE);
        layorder.setVisibility(LinearLayout.GONE);
        layauthorization.setVisibility(LinearLayout.GONE);
        laydispatchdetails.setVisibility(LinearLayout.GONE);
        laydeliverydetails.setVisibility(LinearLayout.GONE);
        layinterbranchtransaction.setVisibility(LinearLayout.GONE);
        laydeliveynotedetails.setVisibility(LinearLayout.GONE);
        laymappedtransaction.setVisibility(LinearLayout.GONE);

        if(result.getData("vouchertype", 0, "showbilldate").trim().equals("Y"))
        {
            chkbilldate.setVisibility(View.VISIBLE);
            dtpbilldate.setVisibility(View.VISIBLE);
        }
        else
        {
            chkbilldate.setVisibility(View.GONE);
            dtpbilldate.setVisibility(View.GONE);
        }
        // The date fields follow their checkboxes' state at the time of this call.
        if (!chkbilldate.isChecked()) {
            dtpbilldate.setEnabled(false);
        } else {
            dtpbilldate.setEnabled(true);
        }
        if (!chkexpecteddelivery.isChecked()) {
            dtpexpecteddelivery.setEnabled(false);
        } else {
            dtpexpecteddelivery.setEnabled(true);
        }
        optnill.setChecked(true);

        // Each authorization level shows its name only when its flag is exactly 1. Any other value
        // hides the field.
        if(result.getDataLong("vouchertype_authorization", 0, "level1")==1)
        {
            txtauth_level1.setText(result.getData("vouchertype_authorization", 0, "autherization_name1"));
        }
        else
        {
            txtauth_level1.setVisibility(LinearLayout.GONE);
        }
        if(result.getDataLong("vouchertype_authorization", 0, "level2")==1)
        {
            txtauth_level2.setText(result.getData("vouchertype_authorization", 0, "autherization_name2"));
        }
        else
        {
            txtauth_level2.setVisibility(LinearLayout.GONE);
        }
        if(result.getDataLong("vouchertype_authorization", 0, "level3")==1)
        {
            txtauth_level3.setText(result.getData("vouchertype_authorization", 0, "autherization_name3"));
        }
        else
        {
            txtauth_level3.setVisibility(LinearLayout.GONE);
        }

        if(result.getData("vouchertype", 0, "salestaxnorequired").trim().equals("Y"))
        {
            salestaxnorrequired=true;
        }
        else
        {
            salestaxnorrequired=false;
        }
        // Stored trimmed and upper-cased, so later checks can compare against upper-case letters.
        gstinrequired=result.getData("vouchertype", 0, "gstinrequired").trim().toUpperCase();
        if(result.getData("vouchertype", 0, "allownegativestocktransaction").trim().equals("Y"))
        {
            allownegativestocktransaction=true;
        }
        else
        {
            allownegativestocktransaction=false;
        }
        txtprefix.setEnabled(true);
        // Only "N" hides the prefix. Any other value, including empty, shows the server prefix and
        // locks it.
        if (result.getData("vouchertype", 0, "show_prefix").trim().equals("N")) {
            txtprefix.setVisibility(View.GONE);
        } else {
            txtprefix.setVisibility(View.VISIBLE);
            txtprefix.setText(result.getData("vouchertype", 0, "prefix"));
            txtprefix.setEnabled(false);
        }
        txtsufix.setEnabled(true);
        // Same rule as the prefix. Only "N" hides the suffix, and any other value shows it locked.
        if (result.getData("vouchertype", 0, "show_sufix").trim().equals("N")) {
            txtsufix.setVisibility(View.GONE);
        } else {
            txtsufix.setVisibility(View.VISIBLE);
            txtsufix.setText(result.getData("vouchertype", 0, "sufix"));
            txtsufix.setEnabled(false);
        }
        // The bill number can be typed only when vouchernumbermethod is 1.
        if (result.getDataLong("vouchertype", 0, "vouchernumbermethod") == 1) {
            txtbillno.setEnabled(true);
        } else {
            txtbillno.setEnabled(false);
        }


        //enabling or disabling amc,creditdays,accountclose

        txtamc.setVisibility(View.GONE);
        // Everything starts hidden, so that only the flags below can make these fields visible.
        lblamc.setVisibility(View.GONE);
        txtcreditdays.setVisibility(View.GONE);
        txtacc_close.setVisibility(View.GONE);

        if (!result.getData("vouchertype", 0, "map_amc").trim().equals("Y")) {
            txtamc.setVisibility(View.GONE);
            lblamc.setVisibility(View.GONE);
        } else {
            txtamc.setVisibility(View.VISIBLE);
            lblamc.setVisibility(View.VISIBLE);
        }
        Log.d("INIT:", String.valueOf(basetype));
        // Basetype 5200 shows credit limit and account close and hides refund details; any other
        // basetype shows refund details. The credit limit can still be hidden by showcreditdays
        // below.
        if (basetype == 5200) {
            txtcreditlimit.setVisibility(View.VISIBLE);
            txtacc_close.setVisibility(View.VISIBLE);
            layrefunddetails.setVisibility(LinearLayout.GONE);
        } else {
            layrefunddetails.setVisibility(LinearLayout.VISIBLE);
        }
        // Unlike the checks above, these compare without trim, so a padded "Y" counts as not Y.
        if (result.getData("vouchertype", 0, "showemployeeincharge").equals("Y"))//incharge in tm
        {
            txtincharge.setVisibility(View.VISIBLE);
            lblIncharge.setVisibility(View.VISIBLE);
        } else {
            lblIncharge.setVisibility(View.GONE);
            txtincharge.setVisibility(View.GONE);
        }
        if (result.getData("vouchertype", 0, "showreferedby").equals("Y")) {
            txtrefferedby.setVisibility(View.VISIBLE);
            lblrefferedby.setVisibility(View.VISIBLE);
        } else {
            txtrefferedby.setVisibility(View.GONE);
            lblrefferedby.setVisibility(View.GONE);
        }
        if (!result.getData("vouchertype", 0, "showrefno").equals("Y")) {
            txtrefno1.setVisibility(View.GONE);
            lblrefno1.setVisibility(View.GONE);
        }
        if (!result.getData("vouchertype", 0, "showrefno2").equals("Y")) {
            txtrefno2.setVisibility(View.GONE);
            lblrefno2.setVisibility(View.GONE);
        }
        // optackdate and optbilldate are set again by acknowledge_required just below, so that
        // flag decides their final visibility.
        if (result.getData("vouchertype", 0, "showcreditdays").equals("Y"))
        {
            txtcreditlimit.setVisibility(View.VISIBLE);
            txtcreditdays.setVisibility(View.VISIBLE);
            lblcreditdays.setVisibility(View.VISIBLE);
            optackdate.setVisibility(View.VISIBLE);
            optbilldate.setVisibility(View.VISIBLE);
        } else {
            txtcreditlimit.setVisibility(View.GONE);
            txtcreditdays.setVisibility(View.GONE);
            lblcreditdays.setVisibility(View.GONE);
            optackdate.setVisibility(View.GONE);
            optbilldate.setVisibility(View.GONE);
        }
        if (result.getData("vouchertype", 0, "acknowledge_required").trim().toUpperCase().equals("Y")) {
            optackdate.setVisibility(View.VISIBLE);
            optbilldate.setVisibility(View.VISIBLE);
            txtAcknowledgement.setVisibility(View.VISIBLE);
            lblacknowlegement.setVisibility(View.VISIBLE);
            txtAcknowledgement.companyid = companyid;
            // partyid is reset here and set to the default party only after the party field is
            // filled below.
            txtAcknowledgement.partyid = 0;
        } else {
            optackdate.setVisibility(View.GONE);
            optbilldate.setVisibility(View.GONE);
            txtAcknowledgement.setVisibility(View.GONE);
            lblacknowlegement.setVisibility(View.GONE);
        }

        if (basetype == 5200) {
            txtstocklocation.setVisibility(View.VISIBLE);
            txtstocklocation.companyid=companyid;
            txtstocklocation.setText(result.getData("vouchertype", 0 ,"defaultstocklocationname"));
            txtstocklocation.selected_id=result.getDataLong("vouchertype", 0 ,"defaultstocklocationid");
            // When the location is locked, the field is enabled only if a default location id
            // exists. When it is not locked, the enabled state is left as it was.
            if(result.getData("vouchertype", 0 ,"lock_defaultstocklocation").trim().equals("Y")) {
                if (txtstocklocation.selected_id != 0) {
                    txtstocklocation.setEnabled(true);
                }
                else
                {
                    txtstocklocation.setEnabled(false);
                }
            }

        } else {
            txtstocklocation.setVisibility(View.GONE);
        }
        txtpartyname.companyid=companyid;
        txtpartyname.setText(result.getData("vouchertype", 0 ,"defaultpartyname"));
        txtpartyname.selected_id=result.getDataLong("vouchertype", 0 ,"defaultpartyid");
        // The summary copies the displayed party name, not the id.
        txtparty_summary.setText(txtpartyname.getText().toString());

        if (result.getData("vouchertype", 0, "showcommonnarration").equals("Y")) {
            txtremark.setVisibility(View.VISIBLE);
            lblremark.setVisibility(View.VISIBLE);
        } else {
            txtremark.setVisibility(View.GONE);
            lblremark.setVisibility(View.GONE);
        }


        if (result.getData("vouchertype", 0, "show_pl").toString().equals("Y"))//pricelist
        {
            txtpricelist.setVisibility(View.VISIBLE);
            lblPricelist.setVisibility(View.VISIBLE);
        } else {
            txtpricelist.setVisibility(View.GONE);
            lblPricelist.setVisibility(View.GONE);
        }
        // The logged-in employee becomes the incharge only when none has been selected yet.
        if (txtincharge.selected_id == 0) {
            txtincharge.selected_id = MyApplication.codex_empid;
            txtincharge.setText(MyApplication.codex_empname);
        }

        // All date fields are reset to today. The same value is stored in parameter under each
        // key, so the bundle agrees with the fields.
        dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpexpecteddelivery.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));

        dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        parameter.putLong("dispatch_date",MyDate.getCurrentDate());
        parameter.putLong("dot",MyDate.getCurrentDate());
        parameter.putLong("billdate",MyDate.getCurrentDate());
        parameter.putLong("mapped_billdate",MyDate.getCurrentDate());
        parameter.putLong("ewaybill_date",MyDate.getCurrentDate());
        parameter.putLong("expecteddeliverydot",MyDate.getCurrentDate());

        if (result.getData("vouchertype", 0, "acknowledge_required").trim().toUpperCase().equals("Y")) {
            txtAcknowledgement.partyid = txtpartyname.selected_id;
        }
        long calamitycess_overridebyteamid = result.getDataLong("vouchertype", 0, "calamitycess_overridebyteamid");
        // The cess checkbox is enabled only when the logged-in employee id equals
        // calamitycess_overridebyteamid negated. For example, -42 enables it for employee 42, and
        // no positive value matches a positive id.
        if (MyApplication.codex_empid == (calamitycess_overridebyteamid * -1)) {
            chkcalculatecalamitycess.setEnabled(true);
        } else {
            chkcalculatecalamitycess.setEnabled(false);
        }
        // Kept as decimal places for quantity and value amounts.
        qty_decpoints = result.getDataInt("vouchertype", 0, "qty_decpoints");
        value_decpoints = result.getDataInt("vouchertype", 0, "value_decpoints");

        // Compared as the string "1", so a "Y" here keeps receipt details hidden.
        if(result.getData("vouchertype", 0, "receiptwithbill").trim().equals("1"))
        {
            layreceiptdetails.setVisibility(LinearLayout.VISIBLE);
        }
        else
        {
            layreceiptdetails.setVisibility(LinearLayout.GONE);
        }


    }

}
