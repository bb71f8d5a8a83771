package in.melroro.codexerp2.Fragments;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.adapters.TmReceiptAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.base.views.MovableFloatingActionButton;
import in.melroro.codexerp2.popups.AcknowledgementPopup;
import in.melroro.codexerp2.popups.AgencyPopup;
import in.melroro.codexerp2.popups.AmcPopup;
import in.melroro.codexerp2.popups.CompanyPopup;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.PaymentmodePopup;
import in.melroro.codexerp2.popups.PricelistPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.StatePopup;
import in.melroro.codexerp2.popups.StockLocationPopup;
import in.melroro.codexerp2.popups.TagPopup;

public class TM extends MyPage {
    // Members of Interface
    RecyclerView lvwitemdetails,lvwreceipt_details;
    TMitemAdapter tmitemAdapter;
    TmReceiptAdapter tmReceiptAdapter;
    public DataTransaction defaultvalues;
    public DataTransaction snapshot;
    public static String TAG = "TM ";
    ImageButton cmdaddreceipt, cmdclosereceiptdetails, cmdclosedispatchdetails, cmdclosedeliverydetails, cmdcloseauthorization, cmdcloserefunddetails, cmdcloseinterbranchtransaction;
    ImageButton cmdclosedeliverynotedetails, cmdclosemappedtransaction, cmdclosepartydetails, cmdcloseinvdetails, cmdcolsebuyersinfo;
    ImageButton cmdcloseorderdetails, cmdcloseinvoice_summary, cmdcloseaccount_summary;
    LinearLayout layreceiptdetails, laydispatchdetails, laydeliverydetails, layauthorization, layrefunddetails, layinterbranchtransaction;
    LinearLayout laydeliveynotedetails, laymappedtransaction, laypartydetails, layinvoicedetails, laybuyersinfo, layinvice_summary;
    LinearLayout laychequedetails, laycashdetails, layneft, laysummary, layorder,layaccountsummary;
    LinearLayout lay_maindetails, lay_itemdetails, lay_tm_summary, lay_tm_preview, laytm;
    RelativeLayout layrecipt;
    TabLayout tabtm;
    public MainActivity myActivity;
    ProgressBar loading;
    private RecyclerView.LayoutManager mlayoutmanager,mrecLayoutManager;
   // Members of TM
   CheckBox chkbilldate;
    long tmid = 0;
    long inchargeid=0;
    String trans_guid = "";
    RadioButton optbilldate, optackdate, optnill, optrecieved, optrejected;
    public String dt = "";
    EditText dtpbilldate, dtpdispatchdate, dtpdot, dtpewaybilldate, dtpmappedbilldate,
            dtpexpecteddelivery;
    CompanyPopup txtorderbranch;
    StatePopup txtstate;
    SMSPartyPopup txtagent1, txtagent2,txtpartyname;
    PricelistPopup txtpricelist;
    StockLocationPopup txtstocklocation;
    AgencyPopup txtdispatchagency;
    EditText txtprefix, txtsufix, txtbillno, txtdispatchdocno, txtdispatchpincode, txtdispatchdistance,
            txtrefno1, txtrefno2, txtdeliverytoaddress,
            txtdeliveryto, txtrefferedby, txtbilledtoname, txtbilledtoaddress, txtdispatchewaybillno,
            txtremark, txtcreditdays, txtcreditlimit, txtbilledtosalestaxno, txtfinalamount,txtdispatchpolicyno,txtdispatchlocation;

    EmployeePopup txtincharge;
    EditText txtdispatchremark,  txtauth_level1, txtauth_level2, txtauth_level3, txtauth_remark, txtdispatchvehicleno;
    TagPopup txtdispatchstatus;
    EditText txtrec_amount, txtrec_remark, txtrec_chequeno, txtrec_chequedate,txtrec_receivedamount;
    EditText txtrec_branch;
    EditText txtrec_trancastionno, txtrec_cash, txtrec_balance_cash;
    EditText txtinterbranchtransaction_remark;
    PaymentmodePopup txtrec_pm;
    CheckBox chkisrefund,chkcalculatecalamitycess,chkexpecteddelivery;
    Spinner spinrefundreson,spindispatchmode;
    //Order Detail
    EditText tblorder,tbldeliverynote,tblmappedtransaction;
    Button cmdloadpendingorder, cmdloaddeliverynote,cmdloadallorder;
    String party_pricelistname;
    long party_pricelistid;
    TextView lblPricelist,lblIncharge;
    double party_tds_rate, party_creditamount, party_closing;
    long party_creditdays, billdate, dispatchdate, dot, party_tds_masterid;
    String party_tds_mastername;
    String iscash_ac;
    WebView txtWebView,wvPrint;
    LinearLayout laypartydetailsbody, laydeliveynotedetailsbody, layinvoicedetailsbody, laybuyersinfobody, laydeliverydetailsbody, layauthorizationbody,
            layinvoicesummary_body, layaccountsummary_body, laymappedtransactionbody;
    LinearLayout layrefunddetailsbody, layinterbranchtransactionbody, layreceiptdetailsbody, laydispatchdetailsbody, layorderbody;
    MovableFloatingActionButton cmdadd_item;
    long update_client;
    String gstinrequired;
    int value_decpoints;
    TextView lblamc,lbluid,lblauth_level1, lblauth_level2, lblauth_level3,lblacknowlegement,lblinterbranch_transaction;
    Button cmdsave, cmdcancel, cmdPrint,cmdrec_save, cmdrec_back;
    Bundle parameter ;
    long initvoucherid = 0, vouchertypeid = 0, companyid = 0, basetype = 0,
            billType = 0, lock_client_updation, accountto = 0;
    long  isLocked, counter_opening_id = 0, interbranch_fromid = 0, interbrachtrans = 0,
            deliverynote_mapping_exist;
    double finalamount,receivedamount,balanceamount, discount_amt_for_voucher, grosstotal1;
    String printTemplate, printContent;
    Boolean allownegativestocktransaction,
            salestaxnorrequired;
    int  updateCount = 0;
    long tm_partyid = 0;
    long cancelstatus;
    String deliverynote_mapping_invoiceno;
    String party_gstno;
    Table rec_details = new Table();
    EditText txtrec_bank, txtmappedbillno, txtmappedbillamount, txtacc_close, txtpartydetails;
    AmcPopup txtamc;
    AcknowledgementPopup txtAcknowledgement;

    EditText txttotal_amt_summary, txtdiscount_per_summary, txtdiscount_summary,txtinvoiceno_summary, txtroundoff,txtroundoff_per,txtpartygstin;
    EditText txtparty_summary,txtbalance_amount;
    TextView lbltotalqty, lbltotalamount, lblrec_billamout, lblrec_balanceamount, lblremark,lblrefno1,lblrefno2;
    String discount_details;
    int qty_decpoints;
    TextView lblcreditdays,lblrefferedby;

    // Save adapter data and parameters
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both adapters must already exist here, since neither is null-checked; items and receipts
        // are each saved as one string under "data" and "rec_details".
        outState.putString("rec_details", tmReceiptAdapter.getList());
        outState.putString("data", tmitemAdapter.getdata());
        // The whole parameter bundle is stored so the restore below can bring back the values that
        // OnInitDataReceived read from it.
        outState.putBundle("parameter", parameter);
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    // Load Activity from saved state
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        myActivity = (MainActivity) getActivity();
        // The adapters are created here when the view is restored before they exist, so the
        // restored strings below always have a target.
        if (tmitemAdapter == null) {
            tmitemAdapter = new TMitemAdapter();
            tmitemAdapter.setActivity(myActivity);
        }
        if(tmReceiptAdapter==null){
            tmReceiptAdapter=new TmReceiptAdapter();
        }

        // This gives parameter a value even when nothing was saved, so it is non-null on a first
        // start with no init data yet.
        if (parameter == null) parameter = new Bundle();
        if (savedInstanceState != null) {
            String rec_data = savedInstanceState.getString("data");
            // Item data is applied only when present, which keeps the adapter's current list on a
            // missing key; receipt data is passed as read.
            if (rec_data != null)
                tmitemAdapter.setdata(rec_data);
            tmReceiptAdapter.setList(savedInstanceState.getString("rec_details"));
            // This replaces any parameter bundle already held with the one saved in
            // onSaveInstanceState.
            parameter = savedInstanceState.getBundle("parameter");

            Log.d(TAG,"parameter-list"+parameter.toString());
            Log.d(TAG,"onViewStateRestored-partyname:-"+parameter.getString("partyname"));
        }

    }

    // Load Activity from init request response
    @Override
    public void OnInitDataReceived(Bundle parameter) {
        Log.d(TAG,"OnInitDataReceived");
        if (parameter != null) {
            Log.d(TAG, "PARAMETER-init" + parameter +this.parameter );
            // The init bundle becomes the page's parameter, and any earlier one is dropped.
            this.parameter = parameter;
            // A missing key reads as 0 for basetype, the voucher id and the voucher type.
            basetype = this.parameter.getLong("basetype", 0);
            // The "tmid" key fills initvoucherid, not the tmid field, which stays at its own
            // value.
            initvoucherid = this.parameter.getLong("tmid", 0);
            vouchertypeid = this.parameter.getLong("vouchertypeid", 0);
            // The company comes from the application-wide value rather than from the init bundle.
            companyid = MyApplication.codex_companyid;

            Log.d(TAG, "PARAMETER-init" + parameter + " vouchertypeid " + vouchertypeid + "companyid "+companyid);
            // The form stays hidden and the progress bar shows while send_init_request runs. With
            // a null parameter nothing here runs, so the screen keeps its current state and no
            // request is sent.
            laytm.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            send_init_request();
        }
    }

    /**
     * This only delegates to MyPage.
     */
    @Override
    public void setDataListener(Listener listener) {
        super.setDataListener(listener);
    }

    /**
     * This only delegates to MyPage.
     */
    @Override
    public void setListenerResult() {
        super.setListenerResult();
    }


}
