/*
 * Runs one billing voucher screen inside a view pager: it fetches the voucher type's settings,
 * shapes the form from them, loads a saved voucher when it was opened with one, lets the user edit
 * header fields, item lines, bill discount and round-off, and collects receipts before posting
 * everything back. Control starts in OnInitDataReceived and goes through send_init_request and
 * init_reponse_received to initcontrols, then through send_fill_request to fill. save sends the
 * header, item rows and receipts, and passes the server's reply to fill again. The parameter
 * bundle carries the picked dates, defaultvalues holds the voucher type response that validate,
 * save and fill keep reading, and rec_details gathers receipts until save. Summary edits flow
 * through dis_edited, dis_per_edited, add_edited and add_per_edited into billamounts_changed,
 * which keeps finalamount and balanceamount in step for the receipt checks.
 */
package in.melroro.codexerp2.Fragments;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.adapters.TmReceiptAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.HTMLPrint;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.QueryString;
import in.melroro.codexerp2.base.Record;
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

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Voucher page that loads one record through getdata/tm.php and saves it through setdata/tm.php.
 * The header goes in table "tm" and the item lines in table "td".
 */
// Billing screen: party lookup, bill totals, discount and round-off handling,
// and receipt validation and entry.
public class TM extends MyPage {
    // Members of Interface
    RecyclerView lvwitemdetails,lvwreceipt_details;
    TMitemAdapter tmitemAdapter;
    TmReceiptAdapter tmReceiptAdapter;
    /**
     * Voucher type response from vouchertype_for_tm.php, holding tables such as vouchertype,
     * vouchertype_permission, vouchertype_authorization and print_files. It is set in
     * init_reponse_received and read by validate, save, fill and the item adapter. Once it is
     * non-null, onMyCreateView can rebuild the form straight away instead of waiting for a
     * response.
     */
    public DataTransaction defaultvalues;
    /**
     * The last loaded voucher whose id was non-zero, kept so that a rebuilt view can show its
     * details_html again without a new request.
     */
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
    /**
     * Id of the voucher on screen; 0 means a new voucher. fill sets it from the tm row of every
     * response, the reply to save included, and save sends it as the header id.
     */
    long tmid = 0;
    long inchargeid=0;
    /**
     * Guid sent with each save. save makes a new one only while tmid is 0, so later saves of the
     * same voucher send whatever this field already holds.
     */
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
    /**
     * The party's default price list, remembered by party_details_received and applied by
     * load_party_pricelist.
     */
    String party_pricelistname;
    long party_pricelistid;
    TextView lblPricelist,lblIncharge;
    /**
     * Party figures that fill and party_details_received refresh; party_closing and
     * party_creditamount feed the account closing and credit limit texts.
     */
    double party_tds_rate, party_creditamount, party_closing;
    long party_creditdays, billdate, dispatchdate, dot, party_tds_masterid;
    String party_tds_mastername;
    /**
     * The party's cash-account flag as text, taken from the loaded voucher or from the party
     * details reply.
     */
    String iscash_ac;
    WebView txtWebView,wvPrint;
    LinearLayout laypartydetailsbody, laydeliveynotedetailsbody, layinvoicedetailsbody, laybuyersinfobody, laydeliverydetailsbody, layauthorizationbody,
            layinvoicesummary_body, layaccountsummary_body, laymappedtransactionbody;
    LinearLayout layrefunddetailsbody, layinterbranchtransactionbody, layreceiptdetailsbody, laydispatchdetailsbody, layorderbody;
    MovableFloatingActionButton cmdadd_item;
    long update_client;
    /**
     * Trimmed, upper-cased gstinrequired flag of the voucher type. validate compares it with "Y"
     * and "N", and fill and party_details_received use it to choose which number to show as the
     * party GSTIN.
     */
    String gstinrequired;
    /**
     * Decimal places passed whenever fill and set_item_footer read amounts from the item rows and
     * the header.
     */
    int value_decpoints;
    TextView lblamc,lbluid,lblauth_level1, lblauth_level2, lblauth_level3,lblacknowlegement,lblinterbranch_transaction;
    Button cmdsave, cmdcancel, cmdPrint,cmdrec_save, cmdrec_back;
    /**
     * Holds the init arguments (basetype, tmid, vouchertypeid, partyid) and the dates picked on
     * the form under dot, billdate, dispatch_date, ewaybill_date, mapped_billdate,
     * expecteddeliverydot and chequedate. validate and save read dates from here, not from the
     * date text fields.
     */
    Bundle parameter ;
    /**
     * initvoucherid is the voucher to open, taken from the arguments' tmid. vouchertypeid,
     * companyid and basetype scope lookups and are sent on save. billType and accountto come from
     * the voucher type and are later replaced by a loaded voucher's values.
     */
    long initvoucherid = 0, vouchertypeid = 0, companyid = 0, basetype = 0,
            billType = 0, lock_client_updation, accountto = 0;
    long  isLocked, counter_opening_id = 0, interbranch_fromid = 0, interbrachtrans = 0,
            deliverynote_mapping_exist;
    /**
     * finalamount is the bill amount after discount and round-off, and receivedamount is the
     * amount the loaded voucher reports as already received. balanceamount is their difference,
     * kept non-negative at two decimals, and it is what the receipt form and validate_receipt
     * compare new receipts against. grosstotal1 is the sum of the rows' gross amounts from
     * set_item_footer.
     */
    double finalamount,receivedamount,balanceamount, discount_amt_for_voucher, grosstotal1;
    /**
     * printTemplate is the content of the voucher type's default print file. fill merges it with
     * the voucher through HTMLPrint into printContent, which wvPrint shows and print sends to the
     * print service.
     */
    String printTemplate, printContent;
    Boolean allownegativestocktransaction,
            salestaxnorrequired;
    /**
     * Update counter from the last loaded voucher, 0 until fill reads one. save puts it in the
     * header and also hands it to startBottomMessage.
     */
    int  updateCount = 0;
    /**
     * Id of the party last acted on. The party popup runs party_changed only when its selection is
     * non-zero and differs from this value. fill sets it to the loaded party, so loading a voucher
     * does not count as a change.
     */
    long tm_partyid = 0;
    long cancelstatus;
    String deliverynote_mapping_invoiceno;
    String party_gstno;
    /**
     * Receipts entered for this bill, one record each, with dot, basetype, vouchertypeid,
     * paymentmodeid, pmname, chequeno, bankname, branchname, chequedate, narration and amount.
     * add_receipt adds records, a long click removes one, receipts_total sums them and save sends
     * them as receipt_details.
     */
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
        // The item and receipt adapters' contents are saved as strings, together with parameter
        // and the selected tab, so that onMyCreateView and onViewStateRestored can put them back.
        outState.putString("rec_details", tmReceiptAdapter.getList());
        outState.putString("data", tmitemAdapter.getdata());
        outState.putBundle("parameter", parameter);
        outState.putInt("tab", tabtm.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    // Load Activity from saved state
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Adapters are created here only if they are missing. Those already made in onMyCreateView
        // are kept and refilled from the saved strings below.
        myActivity = (MainActivity) getActivity();
        if (tmitemAdapter == null) {
            tmitemAdapter = new TMitemAdapter();
            tmitemAdapter.setActivity(myActivity);
        }
        if(tmReceiptAdapter==null){
            tmReceiptAdapter=new TmReceiptAdapter();
        }

        if (parameter == null) parameter = new Bundle();
        if (savedInstanceState != null) {
            // A missing item string leaves the item adapter as it is.
            String rec_data = savedInstanceState.getString("data");
            if (rec_data != null)
                tmitemAdapter.setdata(rec_data);
            tmReceiptAdapter.setList(savedInstanceState.getString("rec_details"));
            // parameter is replaced by the saved bundle, which brings back the dates picked before
            // the restart.
            parameter = savedInstanceState.getBundle("parameter");
            // Selecting the saved tab runs the tab listener, which shows that tab's layout. If the
            // tab was already selected, the listener's reselect method runs instead, and that
            // method does nothing.
            tabtm.getTabAt(savedInstanceState.getInt("tab")).select();
            // The receipts list shows again, as add_receipt leaves it.
            if (rec_details.recordCount() > 0) layreceiptdetailsbody.setVisibility(View.VISIBLE);

            Log.d(TAG,"parameter-list"+parameter.toString());
            Log.d(TAG,"onViewStateRestored-partyname:-"+parameter.getString("partyname"));
        }

    }

    // Load Activity from init request response
    @Override
    public void OnInitDataReceived(Bundle parameter) {
        // Runs with the page's arguments; a null bundle changes nothing and sends no request.
        Log.d(TAG,"OnInitDataReceived");
        if (parameter != null) {
            Log.d(TAG, "PARAMETER-init" + parameter +this.parameter );
            this.parameter = parameter;
            // basetype, the voucher to open (argument key tmid, kept as initvoucherid) and the
            // voucher type come from the arguments. The company always comes from MyApplication,
            // never from the bundle.
            basetype = this.parameter.getLong("basetype", 0);
            initvoucherid = this.parameter.getLong("tmid", 0);
            vouchertypeid = this.parameter.getLong("vouchertypeid", 0);
            companyid = MyApplication.codex_companyid;

            Log.d(TAG, "PARAMETER-init" + parameter + " vouchertypeid " + vouchertypeid + "companyid "+companyid);
            // The form stays hidden and the spinner shows until send_init_request gets its reply.
            laytm.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            send_init_request();
        }
    }

    @Override
    public void setDataListener(Listener listener) {
        super.setDataListener(listener);
    }

    @Override
    public void setListenerResult() {
        super.setListenerResult();
    }


    //Layouts for tab controls
    /*Expandable layouts and their bodies */

    //Buyers detail
    //Order detail
    //Map Transaction
    //Delivery Note
    //Authorization

    //Variable declarations

    //Receipt details

    //Summary
    //Summary View Expanding


    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form, looks up each control and wires its listeners. Each listener runs
        // only later, on a user action, so a field it touches may be looked up further down.
        // Popups get the app and the popup layout through setInitData. Shaping the form for a
        // voucher type is left to initcontrols, which runs at the end of this method only when
        // defaultvalues is already loaded, and otherwise after the init response.
        myActivity = (MainActivity) getActivity();
        app = (MyApplication) myActivity.getApplication();
        // rec_details stays with the page when its view is rebuilt; the receipts restored from
        // saved state below show what it holds.

        tmitemAdapter = new TMitemAdapter();
        // Each view build gets fresh adapters. Their rows come back only from savedInstanceState
        // just below, or from a later fill or add_receipt.
        tmitemAdapter.setActivity(myActivity);

        tmReceiptAdapter = new TmReceiptAdapter();

        // parameter starts empty and is replaced by the saved bundle when there is one.
        // OnInitDataReceived replaces it with the page arguments.
        parameter = new Bundle();
        Log.d(TAG, "PARAMETER-onMyCreateView......");
        if (savedInstanceState != null) {
            Log.d(TAG, savedInstanceState.toString());
            parameter = savedInstanceState.getBundle("parameter");
            tmitemAdapter.setdata(savedInstanceState.getString("data"));
            tmReceiptAdapter.setList(savedInstanceState.getString("rec_details"));
        }

        Log.d(TAG, "PARAMETER-init" + parameter);

        View view = inflater.inflate(R.layout.tm_layout, container, false);


        //  Initilaize for tm item details
        cmdadd_item=(MovableFloatingActionButton) view.findViewById(R.id.cmdadd_item);//TM
        lvwitemdetails = (RecyclerView) view.findViewById(R.id.lvwitemdetails);
        lbltotalqty=(TextView) view.findViewById(R.id.lbltotalitemqty);
        lbltotalamount=(TextView) view.findViewById(R.id.lbltotalitemamount);
        mlayoutmanager = new LinearLayoutManager(getActivity());

        lvwitemdetails.setLayoutManager(mlayoutmanager);
        lvwitemdetails.setAdapter(tmitemAdapter);

        // Whenever the item popup reports a change, the footer totals are recomputed, and through
        // them the bill summary.
        tmitemAdapter.setPopupListener(new TMitemAdapter.PopupListener() {
            @Override
            public void buttonClicked(boolean added) {
                set_item_footer();
            }
        });
        if(cmdadd_item!=null)
        {
            cmdadd_item.setOnClickListener(new View.OnClickListener() {//TM
                @Override
                public void onClick(View view) {

                    if (tmitemAdapter != null) {
                        Log.d(TAG, "stateid : " + String.valueOf(txtstate.selected_id));
                        // A blank state field is filled with the company's state before the popup
                        // opens, so popupItem gets a state id even before a party has been chosen.
                        if(txtstate.getText().toString().equals(""))
                        {
                            txtstate.selected_id = MyApplication.codex_stateid;
                            txtstate.setText(MyApplication.codex_statename);
                        }
                        // The item popup gets the voucher type response together with the current
                        // voucher type, voucher id, state id and price list id.
                        tmitemAdapter.popupItem(-100,defaultvalues, vouchertypeid, tmid, txtstate.selected_id,txtpricelist.selected_id);
                    }
                }
            });
        }


//------------------------------------------
        tabtm = (TabLayout) view.findViewById(R.id.tab_tm);

        laytm = (LinearLayout) view.findViewById(R.id.laytm);
        // The TM container starts hidden until the voucher type is loaded; a view rebuilt after
        // that shows it again at the end of this method.
        laytm.setVisibility(View.GONE);
        //Initialize layouts
        lay_itemdetails=(LinearLayout) view.findViewById(R.id.lay_itemdetails);
        lay_maindetails=(LinearLayout) view.findViewById(R.id.lay_maindetails);
        lay_tm_summary=(LinearLayout) view.findViewById(R.id.lay_summary);
        lay_tm_preview=(LinearLayout) view.findViewById(R.id.lay_preview);

        tabtm.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 to 3 show the main details, item details, summary and preview
                // layouts, one at a time. Any other position leaves the layouts as they are.
                int selection=tab.getPosition();
                switch (selection) {
                    case  0:
                        lay_maindetails.setVisibility(View.VISIBLE);
                        lay_itemdetails.setVisibility(View.GONE);
                        lay_tm_summary.setVisibility(View.GONE);
                        lay_tm_preview.setVisibility(View.GONE);
                        Log.d(TAG, "main details selected");
                        break;
                    case 1:
                        lay_maindetails.setVisibility(View.GONE);
                        lay_itemdetails.setVisibility(View.VISIBLE);
                        lay_tm_summary.setVisibility(View.GONE);
                        lay_tm_preview.setVisibility(View.GONE);
                        Log.d(TAG, "item details selected");
                        break;
                    case 2:
                        lay_maindetails.setVisibility(View.GONE);
                        lay_itemdetails.setVisibility(View.GONE);
                        lay_tm_summary.setVisibility(View.VISIBLE);
                        lay_tm_preview.setVisibility(View.GONE);
                        Log.d(TAG, "summary selected");
                        break;
                    case 3:
                        lay_maindetails.setVisibility(View.GONE);
                        lay_itemdetails.setVisibility(View.GONE);
                        lay_tm_summary.setVisibility(View.GONE);
                        lay_tm_preview.setVisibility(View.VISIBLE);
                        Log.d(TAG, "preview selected");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        // Each section below is a header layout with a body layout. The header's close button
        // shows or hides the body, while initcontrols hides whole headers that the voucher type
        // does not use.
        layinvoicedetails=(LinearLayout) view.findViewById(R.id.layinvoicedetails);
        layinvoicedetailsbody=(LinearLayout) view.findViewById(R.id.layinvoicedetails_body);
        laypartydetails=(LinearLayout) view.findViewById(R.id.layPartydetails);
        laypartydetailsbody=(LinearLayout) view.findViewById(R.id.laypartydetails_body);
        laybuyersinfo=(LinearLayout) view.findViewById(R.id.laybuyersinfo);
        laybuyersinfobody=(LinearLayout) view.findViewById(R.id.laybuyersinfo_body);

        laydeliverydetails=(LinearLayout) view.findViewById(R.id.laydeliverydetails);
        laydeliverydetailsbody=(LinearLayout) view.findViewById(R.id.laydeliverydetails_body);

        layorder=(LinearLayout) view.findViewById(R.id.layorder);
        layorderbody=(LinearLayout) view.findViewById(R.id.layorder_body);

        laydispatchdetails=(LinearLayout) view.findViewById(R.id.laydispatchdetails);
        laydispatchdetailsbody=(LinearLayout) view.findViewById(R.id.laydispatchdetails_body);

        layauthorization=(LinearLayout) view.findViewById(R.id.layauthorization);
        layauthorizationbody=(LinearLayout) view.findViewById(R.id.layauthorization_body);

        layrefunddetails=(LinearLayout) view.findViewById(R.id.layrefunddetails);
        layrefunddetailsbody=(LinearLayout) view.findViewById(R.id.layrefunddetails_body);
        laydeliveynotedetails=(LinearLayout) view.findViewById(R.id.laydeliveynotedetails);
        laydeliveynotedetailsbody=(LinearLayout) view.findViewById(R.id.laydeliveynotedetails_body);

        layinterbranchtransaction=(LinearLayout) view.findViewById(R.id.layinterbranchtransaction);
        layinterbranchtransactionbody=(LinearLayout) view.findViewById(R.id.layinterbranchtransaction_body);

        laymappedtransaction=(LinearLayout) view.findViewById(R.id.laymappedtransaction);
        laymappedtransactionbody=(LinearLayout) view.findViewById(R.id.laymappedtransaction_body);

        layreceiptdetails=(LinearLayout) view.findViewById(R.id.layreceiptdetails);
        layreceiptdetailsbody=(LinearLayout) view.findViewById(R.id.layreceiptdetails_body);


        //visibility
        layinvoicedetailsbody.setVisibility(View.VISIBLE);
        // The invoice, party and buyers info sections start open and the rest start closed; the
        // receipt body is closed further down.
        laypartydetailsbody.setVisibility(View.VISIBLE);
        laybuyersinfobody.setVisibility(View.VISIBLE);
        laydeliverydetailsbody.setVisibility(View.GONE);
        layorderbody.setVisibility(View.GONE);
        laydispatchdetailsbody.setVisibility(View.GONE);
        layauthorizationbody.setVisibility(View.GONE);
        layrefunddetailsbody.setVisibility(View.GONE);
        laydeliveynotedetailsbody.setVisibility(View.GONE);
        layinterbranchtransactionbody.setVisibility(View.GONE);
        laymappedtransactionbody.setVisibility(View.GONE);


        loading = (ProgressBar) view.findViewById(R.id.loading);
        // The spinner stays until the init response arrives. It is hidden at the end of this
        // method when an already loaded voucher type lets the form be rebuilt at once.
        loading.setVisibility(View.VISIBLE);

        cmdcloseinvdetails=(ImageButton) view.findViewById(R.id.cmdcloseinvdetails);
        cmdcloseinvdetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap flips the body between VISIBLE and GONE; a body that is INVISIBLE is left
                // as it is. The other section buttons below follow the same pattern.
                if(layinvoicedetailsbody.getVisibility()==View.VISIBLE)
                {
                    layinvoicedetailsbody.setVisibility(View.GONE);
                }
                else if(layinvoicedetailsbody.getVisibility()==View.GONE)
                {
                    layinvoicedetailsbody.setVisibility(View.VISIBLE);
                }

            }
        });
        cmdclosepartydetails=(ImageButton) view.findViewById(R.id.cmdclosepartydetails);
        cmdclosepartydetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(laypartydetailsbody.getVisibility()==View.VISIBLE)
                {
                    laypartydetailsbody.setVisibility(View.GONE);
                }
                else if(laypartydetailsbody.getVisibility()==View.GONE)
                {
                    laypartydetailsbody.setVisibility(View.VISIBLE);
                }

            }
        });
        cmdcolsebuyersinfo=(ImageButton) view.findViewById(R.id.cmdclosebuyersinfo);
        cmdcolsebuyersinfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(laybuyersinfobody.getVisibility()==View.VISIBLE)
                {
                    laybuyersinfobody.setVisibility(View.GONE);
                }
                else if(laybuyersinfobody.getVisibility()==View.GONE)
                {
                    laybuyersinfobody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdclosedeliverydetails=(ImageButton) view.findViewById(R.id.cmdclosedeliverydetails);
        cmdclosedeliverydetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(laydeliverydetailsbody.getVisibility()==View.VISIBLE)
                {
                    laydeliverydetailsbody.setVisibility(View.GONE);
                }
                else if(laydeliverydetailsbody.getVisibility()==View.GONE)
                {
                    laydeliverydetailsbody.setVisibility(View.VISIBLE);
                }
            }
        });

        cmdcloseorderdetails=(ImageButton) view.findViewById(R.id.cmdcloseorderdetails);
        cmdcloseorderdetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(layorderbody.getVisibility()==View.VISIBLE)
                {
                    layorderbody.setVisibility(View.GONE);
                }
                else if(layorderbody.getVisibility()==View.GONE)
                {
                    layorderbody.setVisibility(View.VISIBLE);
                }
            }
        });

        cmdclosemappedtransaction=(ImageButton) view.findViewById(R.id.cmdclosemappedtransaction);
        cmdclosemappedtransaction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(laymappedtransactionbody.getVisibility()==View.VISIBLE)
                {
                    laymappedtransactionbody.setVisibility(View.GONE);
                }
                else if(laymappedtransactionbody.getVisibility()==View.GONE)
                {
                    laymappedtransactionbody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdclosedispatchdetails=(ImageButton) view.findViewById(R.id.cmdclosedispatchdetails);
        cmdclosedispatchdetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(laydispatchdetailsbody.getVisibility()==View.VISIBLE)
                {
                    laydispatchdetailsbody.setVisibility(View.GONE);
                }
                else if(laydispatchdetailsbody.getVisibility()==View.GONE)
                {
                    laydispatchdetailsbody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdcloseauthorization=(ImageButton) view.findViewById(R.id.cmdcloseauthorization);
        cmdcloseauthorization.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(layauthorizationbody.getVisibility()==View.VISIBLE)
                {
                    layauthorizationbody.setVisibility(View.GONE);
                }
                else if(layauthorizationbody.getVisibility()==View.GONE)
                {
                    layauthorizationbody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdcloserefunddetails=(ImageButton) view.findViewById(R.id.cmdcloserefunddetails);
        cmdcloserefunddetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(layrefunddetailsbody.getVisibility()==View.VISIBLE)
                {
                    layrefunddetailsbody.setVisibility(View.GONE);
                }
                else if(layrefunddetailsbody.getVisibility()==View.GONE)
                {
                    layrefunddetailsbody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdclosedeliverynotedetails=(ImageButton) view.findViewById(R.id.cmdclosedeliverynotedetails);
        cmdclosedeliverynotedetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(laydeliveynotedetailsbody.getVisibility()==View.VISIBLE)
                {
                    laydeliveynotedetailsbody.setVisibility(View.GONE);
                }
                else if(laydeliveynotedetailsbody.getVisibility()==View.GONE)
                {
                    laydeliveynotedetailsbody.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdcloseinterbranchtransaction=(ImageButton) view.findViewById(R.id.cmdcloseinterbranchtransaction);
        cmdcloseinterbranchtransaction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(layinterbranchtransactionbody.getVisibility()==View.VISIBLE)
                {
                    layinterbranchtransactionbody.setVisibility(View.GONE);
                }
                else if(layinterbranchtransactionbody.getVisibility()==View.GONE)
                {
                    layinterbranchtransactionbody.setVisibility(View.VISIBLE);
                }
            }
        });

        cmdclosereceiptdetails=(ImageButton) view.findViewById(R.id.cmdclosereceipt_summary);
        cmdclosereceiptdetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(layreceiptdetailsbody.getVisibility()==View.VISIBLE)
                {
                    layreceiptdetailsbody.setVisibility(View.GONE);
                }
                else if(layreceiptdetailsbody.getVisibility()==View.GONE)
                {
                    layreceiptdetailsbody.setVisibility(View.VISIBLE);
                }
            }
        });
        // The receipts list starts closed. add_receipt opens it after a receipt is added, and a
        // restore opens it when rec_details has rows.
        layreceiptdetailsbody.setVisibility(View.GONE);

        cmdaddreceipt=(ImageButton) view.findViewById(R.id.cmdadd_receipt);
        cmdaddreceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the receipt form shows the bill and balance amounts that
                // billamounts_changed or fill last set. Every input is cleared so that no value
                // carries over from the previous receipt.
                lblrec_billamout.setText("Bill Amount: " + String.valueOf(finalamount));
                lblrec_balanceamount.setText("Bal Amount: " + String.valueOf(balanceamount));
                laycashdetails.setVisibility(View.GONE);
                laychequedetails.setVisibility(View.GONE);
                layneft.setVisibility(View.GONE);

                txtrec_receivedamount.setText("");
                txtrec_balance_cash.setText("");
                txtrec_cash.setText("");
                txtrec_trancastionno.setText("");
                txtrec_chequeno.setText("");
                txtrec_bank.setText("");
                txtrec_branch.setText("");
                txtrec_chequedate.setText("");
                // Resetting chequedate to 0 makes the cheque date picker open on the current date,
                // unless a cheque payment mode is picked, which copies dot into it.
                parameter.putLong("chequedate", 0);
                txtrec_remark.setText("");
                txtrec_pm.setText("");

                // The receipt form takes the summary's place until cmdrec_back or a saved receipt
                // swaps them back.
                layrecipt.setVisibility(View.VISIBLE);
                laysummary.setVisibility(View.GONE);
            }
        });  //TM
        // layrecipt and laysummary are looked up only here, after the listener above uses them.
        // This works because that listener runs on a click, after this method has finished.
        layrecipt = (RelativeLayout) view.findViewById(R.id.lay_receipt);
        layrecipt.setVisibility(View.GONE);

        laysummary = (LinearLayout) view.findViewById(R.id.lay_tmsummary);
        laysummary.setVisibility(View.VISIBLE);

        laycashdetails = (LinearLayout) view.findViewById(R.id.laycashdetails);
        laycashdetails.setVisibility(View.GONE);

        layneft = (LinearLayout) view.findViewById(R.id.layneft);
        layneft.setVisibility(View.GONE);

        laychequedetails = (LinearLayout) view.findViewById(R.id.laychequedetails);
        laychequedetails.setVisibility(View.GONE);


        lblrec_billamout = (TextView) view.findViewById(R.id.lblbill_amount);
        lblrec_balanceamount = (TextView) view.findViewById(R.id.lblrecbalance_amount);

        txtrec_pm = (PaymentmodePopup) view.findViewById(R.id.txtpm);
        // These stay 0 until initcontrols copies the voucher type and company into the payment
        // mode popup.
        txtrec_pm.vouchertypeid=0;
        txtrec_pm.companyid=0;
        txtrec_pm.type=0;
        txtrec_pm.setInitData(app, getContext(), R.layout.popup_view);
        txtrec_pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick pm");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtrec_pm, InputMethodManager.SHOW_IMPLICIT);
                txtrec_pm.setData(txtrec_pm.selected_id, txtrec_pm.selected_text);
                Log.d(TAG, "Pmchanged" + String.valueOf(txtrec_pm.type));
                // The payment mode type picks the detail panel: 1 shows laycashdetails, 2 shows
                // laychequedetails and 3 to 7 show layneft. Any other type leaves the panels as
                // they were. type is read after setData has been given the current selection.
                if (txtrec_pm.type == 1) {
                    laycashdetails.setVisibility(View.VISIBLE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.GONE);
                } else if (txtrec_pm.type == 2) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.VISIBLE);
                } else if (txtrec_pm.type == 3 || txtrec_pm.type == 4 || txtrec_pm.type == 5 || txtrec_pm.type == 6 || txtrec_pm.type == 7) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.VISIBLE);
                    laychequedetails.setVisibility(View.GONE);
                }
                // Clearing the received amount also reruns the received-amount watcher, so under a
                // cash mode the cash and change fields reset as well.
                txtrec_receivedamount.setText("");

            }
        });
        txtrec_pm.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged pm");
                InputMethodManager inm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inm.hideSoftInputFromWindow(txtrec_pm.getWindowToken(), 0);

                txtrec_pm.setData(txtrec_pm.selected_id, txtrec_pm.selected_text);
                Log.d(TAG, "Pmchanged" + String.valueOf(txtrec_pm.type));
                // Makes the same panel choice as the click handler, run when a mode is picked from
                // the list. This path also presets the cheque date.
                if (txtrec_pm.type == 1) {
                    laycashdetails.setVisibility(View.VISIBLE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.GONE);

                } else if (txtrec_pm.type == 2) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.VISIBLE);

                    // A cheque payment starts with its cheque date equal to the transaction date,
                    // both on screen and in parameter's chequedate, which add_receipt saves.
                    long dot = parameter.getLong("dot", 0);
                    txtrec_chequedate.setText(MyDate.toFormatedString(dot, "dd/MMM/yy"));
                    parameter.putLong("chequedate", parameter.getLong("dot", 0));

                } else if (txtrec_pm.type == 3 || txtrec_pm.type == 4 || txtrec_pm.type == 5 || txtrec_pm.type == 6 || txtrec_pm.type == 7) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.VISIBLE);
                    laychequedetails.setVisibility(View.GONE);
                }

                txtrec_receivedamount.setText("");

            }
        });
        txtrec_receivedamount = (EditText) view.findViewById(R.id.txtreceipt_amount);
        txtrec_receivedamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a cash payment mode splits the received amount into the part kept as cash
                // and the change to give back.
                if (txtrec_pm.type == 1)
                {
                    double receivedamt;

                    // A blank or unreadable received amount counts as 0. With a positive balance that falls into
                    // the else branch, so cash becomes the empty text and change becomes "0.00".
                    if (txtrec_receivedamount.getText().toString().trim().equals("")) {
                        receivedamt = 0;
                    } else {
                        try {
                            receivedamt = Double.valueOf(txtrec_receivedamount.getText().toString().trim());
                        } catch (NumberFormatException ex) {
                            receivedamt = 0;
                        }
                    }
                    // The cash kept is capped at the balance and the rest is change. With a
                    // balance of 500, receiving 600 shows cash 500.0 and change 100.0, while
                    // receiving 300 shows cash 300 and change 0.00.
                    if (balanceamount <= receivedamt) {

                        double balance_cash = receivedamt - balanceamount;
                        txtrec_cash.setText(String.valueOf(balanceamount));
                        txtrec_balance_cash.setText(String.valueOf(balance_cash));


                    } else {
                        txtrec_cash.setText(txtrec_receivedamount.getText().toString().trim());
                        txtrec_balance_cash.setText("0.00");
                    }
                }
            }

        });
        txtrec_balance_cash = (EditText) view.findViewById(R.id.txtbalance_cash);
        // Cash and change are written only by the watcher above. Their input type is TYPE_NULL so
        // the keyboard cannot edit them.
        txtrec_balance_cash.setInputType(InputType.TYPE_NULL);

        txtrec_cash = (EditText) view.findViewById(R.id.txtrec_cash);
        txtrec_cash.setInputType(InputType.TYPE_NULL);

        txtrec_trancastionno = (EditText) view.findViewById(R.id.txttransactionno);
        txtrec_chequeno = (EditText) view.findViewById(R.id.txtchequeno);
        txtrec_bank = (EditText) view.findViewById(R.id.txtbank);
        txtrec_branch = (EditText) view.findViewById(R.id.txtbranch);
        txtrec_chequedate = (EditText) view.findViewById(R.id.txtchequedate);
        // Like the other date fields, the cheque date takes no typing and cannot take focus by
        // touch, so a tap goes straight to the click listener that opens a DatePickerDialog.
        txtrec_chequedate.setInputType(InputType.TYPE_NULL);
        txtrec_chequedate.setFocusableInTouchMode(false);
        txtrec_chequedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "cheque dot click: " + String.valueOf(parameter.getLong("dot")));
                long chequedate = parameter.getLong("chequedate");
                // A stored value below 20150101, including the 0 left by cmdaddreceipt, opens the
                // picker on the current date.
                if (chequedate < 20150101)
                    chequedate = MyDate.getCurrentDate();
                Log.d(TAG, "cheque dot click: " + String.valueOf(chequedate));
                Calendar calendar = MyDate.longToDateCalender(chequedate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // The picked day is converted by MyDate.calenderDateToLong and kept in
                        // parameter. The dialog's month is zero-based, as GregorianCalendar.set
                        // expects, so it is passed on unchanged.
                        parameter.putLong("chequedate", MyDate.calenderDateToLong(calendar));
                        long nchequedate = parameter.getLong("chequedate", 0);
                        // The text falls back to the current date when the stored value is below
                        // 20100101; parameter still keeps the picked value.
                        if (nchequedate < 20100101)
                            txtrec_chequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            txtrec_chequedate.setText(MyDate.toFormatedString(nchequedate, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        txtrec_remark = (EditText) view.findViewById(R.id.txtreceipt_remark);

        // Back leaves the receipt form without adding anything. The fields stay filled until
        // cmdaddreceipt clears them.
        cmdrec_back = (Button)view. findViewById(R.id.cmdrec_back);
        cmdrec_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    laysummary.setVisibility(View.VISIBLE);
                    layrecipt.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cmdrec_save = (Button) view.findViewById(R.id.cmdrecadd_recepit);
        cmdrec_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // A receipt is added and the form closed only when validate_receipt passes. On
                    // a failure the form stays open and a warning is shown.
                    if(validate_receipt()) {
                        add_receipt();
                        layrecipt.setVisibility(View.GONE);
                        laysummary.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

//item wise receipt details

  lvwreceipt_details = (RecyclerView) view.findViewById(R.id.lvwreceipt_details);
        mrecLayoutManager = new LinearLayoutManager(getActivity());
        lvwreceipt_details.setHasFixedSize(true); // Setting this will not change the size of RecyclerView
        lvwreceipt_details.setLayoutManager(mrecLayoutManager); // Setting the layout Manager
        lvwreceipt_details.setAdapter(tmReceiptAdapter); // Setting the Adapter
        tmReceiptAdapter.setMyClickListener(new TmReceiptAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position) {

            }
            @Override
            public void onItemLongClick(final int position) {
                // ask before removing the long-clicked receipt
                myActivity.showYesNo("Remove Receipt", "Do you want to remove" + String.valueOf(position + 1) + "th Receipt ?", new MyActivity.MessageListener() {
                    @Override
                    public void YESClicked() {
                        // The receipt is removed by its list position. The adapter is then
                        // refilled from rec_details wrapped in a new DataTransaction, as
                        // add_receipt does, so the positions shown match the table again.
                        rec_details.removeRecord(position);
                        app.showWarning("Receipt removed");
                        DataTransaction transaction = new DataTransaction();
                        transaction.addTable("rec_details", rec_details);
                        Log.d("Rec_details....", transaction.getJSONString());
                        tmReceiptAdapter.fillData(transaction);
                    }

                    @Override
                    public void NOClicked() {

                    }
                });
            }


            @Override
            public void onDataListChanged(long balanceqty) {

            }
        });

        cmdsave = (Button) view.findViewById(R.id.cmdSave); //TM
        cmdsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // save validates first and returns quietly after showing a warning; exceptions
                    // it throws are only printed.
                    save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //...................................

        wvPrint = (WebView) view.findViewById(R.id.wvPrint);
        cmdPrint = (Button) view.findViewById(R.id.cmdPrint);//TM
        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // print sends whatever wvPrint holds, which fill or a rebuilt view loaded from
                    // printContent.
                    print();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //....................................
        cmdcancel=(Button) view.findViewById(R.id.cmdTMCancel);//TM
        cmdcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cmdclose) {
                try {

                    // Leaving asks for confirmation first. BackButtonPressed runs only on YES, and
                    // nothing is saved.
                    myActivity.showYesNo("Close", "Do You want to Colse the Voucher?",new MyActivity.MessageListener() {
                        @Override
                        public void YESClicked() {
                            BackButtonPressed();
                        }

                        @Override
                        public void NOClicked() {

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });




        //................................
        //Initialise tm invoice details controls

        txtprefix=(EditText) view.findViewById(R.id.txtprefix);
        txtbillno=(EditText) view.findViewById(R.id.txtbillno);
        txtsufix=(EditText) view.findViewById(R.id.txtsufix);
        txtcreditdays=(EditText) view.findViewById(R.id.txtcreditdays);
        txtrefno1=(EditText) view.findViewById(R.id.txtrefno1);
         lblrefno1=(TextView) view.findViewById(R.id.lblrefno1);
        txtrefno2=(EditText) view.findViewById(R.id.txtrefno2);
         lblrefno2=(TextView) view.findViewById(R.id.lblrefno2);
        txtrefferedby=(EditText) view.findViewById(R.id.txtrefferedby);
         lblrefferedby=(TextView) view.findViewById(R.id.lblrefferedby);
        //Buyers Info
        txtpartydetails=(EditText) view.findViewById(R.id.txtpartydetails);
        txtpartygstin=(EditText) view.findViewById(R.id.txtpartygstin);
        txtcreditlimit=(EditText) view.findViewById(R.id.txtcreditlimit);
        txtacc_close=(EditText) view.findViewById(R.id.txtacc_close);
        txtbilledtoname=(EditText) view.findViewById(R.id.txtbilledtoname);
        txtbilledtoaddress=(EditText) view.findViewById(R.id.txtbilledtoaddress);
        txtbilledtosalestaxno=(EditText) view.findViewById(R.id.txtbilledtosalestaxno);
        txtdeliveryto=(EditText) view.findViewById(R.id.txtdeliveryto);
        txtdeliverytoaddress=(EditText) view.findViewById(R.id.txtdeliverytoaddress);
        //Order Details
        tblorder=(EditText) view.findViewById(R.id.tblorder);
        //Map Transaction
        tblmappedtransaction=(EditText) view.findViewById(R.id.tblmappedtransaction);
        //Dispatch Details
        txtdispatchvehicleno=(EditText) view.findViewById(R.id.txtdispatchvehicleno);
        txtdispatchpolicyno=(EditText) view.findViewById(R.id.txtdispatchpolicyno);
        txtdispatchdocno=(EditText) view.findViewById(R.id.txtdispatchdocno);
        txtdispatchpincode=(EditText) view.findViewById(R.id.txtdispatchpincode);
        txtdispatchdistance=(EditText) view.findViewById(R.id.txtdispatchdistance);
        txtdispatchlocation=(EditText) view.findViewById(R.id.txtdispatchlocation);
        spindispatchmode=(Spinner) view.findViewById(R.id.spindispatchmode);
        txtdispatchremark=(EditText) view.findViewById(R.id.txtdispatchremark);
        txtdispatchewaybillno=(EditText) view.findViewById(R.id.txtdispatchewaybillno);
        //Authorization Details
        txtauth_level1=(EditText) view.findViewById(R.id.txtauth_level1);
        lblauth_level1=(TextView) view.findViewById(R.id.lblauth_level1);
        txtauth_level2=(EditText) view.findViewById(R.id.txtauth_level2);
        lblauth_level2=(TextView) view.findViewById(R.id.lblauth_level2);
        txtauth_level3=(EditText) view.findViewById(R.id.txtauth_level3);
        lblauth_level3=(TextView) view.findViewById(R.id.lblauth_level3);
        txtauth_remark=(EditText) view.findViewById(R.id.txtauth_remark);
        //refund
        txtremark=(EditText) view.findViewById(R.id.txtremark);
        lblremark=(TextView) view.findViewById(R.id.lblremark);
        txtmappedbillno=(EditText) view.findViewById(R.id.txtmappedbillno);
        txtmappedbillamount=(EditText) view.findViewById(R.id.txtmappedbillamount);
         //delivery note
        tbldeliverynote=(EditText) view.findViewById(R.id.tbldeliverynote);
        //inter branch transaction
        txtinterbranchtransaction_remark=(EditText) view.findViewById(R.id.txtinterbranchtransaction_remark);
        lbluid=(TextView) view.findViewById(R.id.lbluid);
        lblcreditdays=(TextView) view.findViewById(R.id.lblcreditdays);
        lblinterbranch_transaction=(TextView) view.findViewById(R.id.lblinterbranch_transaction);
        chkcalculatecalamitycess=(CheckBox) view.findViewById(R.id.chkcalculatecalamitycess);
        optbilldate=(RadioButton) view.findViewById(R.id.optbilldate);
        optackdate=(RadioButton) view.findViewById(R.id.optackdate);
        optrecieved=(RadioButton) view.findViewById(R.id.optrecieved);
        optrejected=(RadioButton) view.findViewById(R.id.optrejected);
        optnill=(RadioButton) view.findViewById(R.id.optnill);
        //order buttonS
        cmdloadallorder=(Button) view.findViewById(R.id.cmdloadallorder);
        cmdloadpendingorder=(Button) view.findViewById(R.id.cmdloadpendingorder);
        //delivery button
        cmdloaddeliverynote=(Button) view.findViewById(R.id.cmdloaddeliverynote);


        // Party details, GSTIN, closing balance, credit limit and the authorization fields are
        // filled by party_details_received and fill, so the user cannot edit them.
        txtpartydetails.setEnabled(false);
        txtpartygstin.setEnabled(false);
        txtacc_close.setEnabled(false);
        txtcreditlimit.setEnabled(false);
        txtauth_level1.setEnabled(false);
        txtauth_level2.setEnabled(false);
        txtauth_level3.setEnabled(false);
        txtauth_remark.setEnabled(false);
        //Initialize dot date
        dtpdot = (EditText) view.findViewById(R.id.dtpdot);
        // dtpdot shows the transaction date. The value under dot in parameter, not this text, is
        // what validate range-checks and save sends.
        dtpdot.setInputType(InputType.TYPE_NULL);
        dtpdot.setFocusableInTouchMode(false);
        dtpdot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "dot click: " + String.valueOf(parameter.getLong("dot")));
                long dot = parameter.getLong("dot");

                if (dot < 20150101)
                    dot = MyDate.getCurrentDate();
                  Log.d(TAG, "dot click: " + String.valueOf(dot));
                Calendar calendar = MyDate.longToDateCalender(dot);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // The date stored under dot is what save sends. Receipts added afterwards
                        // also take their dot from here.
                        parameter.putLong("dot", MyDate.calenderDateToLong(calendar));
                        long ndot = parameter.getLong("dot", 0);
                        if (ndot < 20100101)
                            dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpdot.setText(MyDate.toFormatedString(ndot, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //3 Initialize bill date
        dtpbilldate = (EditText) view.findViewById(R.id.dtpbilldate);
        dtpbilldate.setInputType(InputType.TYPE_NULL);
        dtpbilldate.setFocusableInTouchMode(false);
        dtpbilldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "billdate click: " + String.valueOf(parameter.getLong("billdate")));
                long billdate = parameter.getLong("billdate");
                if (billdate < 20150101)
                    billdate = MyDate.getCurrentDate();
                Log.d(TAG, "billdate click: " + String.valueOf(billdate));
                Calendar calendar = MyDate.longToDateCalender(billdate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker,new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // The billdate in parameter is checked by validate against the allowed
                        // range and sent by save, whether or not chkbilldate is checked.
                        parameter.putLong("billdate", MyDate.calenderDateToLong(calendar));
                        long nbilldate = parameter.getLong("billdate", 0);
                        if (nbilldate < 20100101)
                            dtpbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpbilldate.setText(MyDate.toFormatedString(nbilldate, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //4 Initialize expecteddelivery
        dtpexpecteddelivery = (EditText) view.findViewById(R.id.dtpexpecteddelivery);
        dtpexpecteddelivery.setInputType(InputType.TYPE_NULL);
        dtpexpecteddelivery.setFocusableInTouchMode(false);
        dtpexpecteddelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "expecteddeliverydot click: " + String.valueOf(parameter.getLong("expecteddeliverydot")));
                long expecteddeliverydot = parameter.getLong("expecteddeliverydot");
                if (expecteddeliverydot < 20150101)
                    expecteddeliverydot = MyDate.getCurrentDate();
                Log.d(TAG, "expecteddeliverydot click: " + String.valueOf(expecteddeliverydot));
                Calendar calendar = MyDate.longToDateCalender(expecteddeliverydot);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker,new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // expecteddeliverydot goes to save as it is stored here, whether or not
                        // chkexpecteddelivery is checked.
                        parameter.putLong("expecteddeliverydot", MyDate.calenderDateToLong(calendar));
                        long nexpecteddeliverydot = parameter.getLong("expecteddeliverydot", 0);
                        if (nexpecteddeliverydot < 20100101)
                            dtpexpecteddelivery.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpexpecteddelivery.setText(MyDate.toFormatedString(nexpecteddeliverydot, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //5 Initialize EwaybillDate
        dtpewaybilldate = (EditText) view.findViewById(R.id.dtpewaybilldate);
        dtpewaybilldate.setInputType(InputType.TYPE_NULL);
        dtpewaybilldate.setFocusableInTouchMode(false);
        dtpewaybilldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "ewaybill_date click: " + String.valueOf(parameter.getLong("ewaybill_date")));
                long ewaybill_date = parameter.getLong("ewaybill_date");

                if (ewaybill_date < 20150101)
                    ewaybill_date = MyDate.getCurrentDate();
                Log.d(TAG, "ewaybill_date click: " + String.valueOf(ewaybill_date));
                Calendar calendar = MyDate.longToDateCalender(ewaybill_date);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // ewaybill_date is sent by save together with the e-way bill number.
                        parameter.putLong("ewaybill_date", MyDate.calenderDateToLong(calendar));
                        long newaybill_date = parameter.getLong("ewaybill_date", 0);
                        if (newaybill_date < 20100101)
                            dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpewaybilldate.setText(MyDate.toFormatedString(newaybill_date, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //6 Initialize MappedbillDate
        dtpmappedbilldate = (EditText) view.findViewById(R.id.dtpmappedbilldate);
        dtpmappedbilldate.setInputType(InputType.TYPE_NULL);
        dtpmappedbilldate.setFocusableInTouchMode(false);
        dtpmappedbilldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "mapped_billdate click: " + String.valueOf(parameter.getLong("mapped_billdate")));
                long mapped_billdate = parameter.getLong("mapped_billdate");

                if (mapped_billdate < 20150101)
                    mapped_billdate = MyDate.getCurrentDate();
                Log.d(TAG, "mapped_billdate click: " + String.valueOf(mapped_billdate));
                Calendar calendar = MyDate.longToDateCalender(mapped_billdate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // mapped_billdate reaches the server only when refund details are sent;
                        // otherwise save sends it blank.
                        parameter.putLong("mapped_billdate", MyDate.calenderDateToLong(calendar));
                        long nmapped_billdate = parameter.getLong("mapped_billdate", 0);
                        if (nmapped_billdate < 20100101)
                            dtpmappedbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpmappedbilldate.setText(MyDate.toFormatedString(nmapped_billdate, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //7 Initialize DispatchDate
        dtpdispatchdate = (EditText) view.findViewById(R.id.dtpdispatchdate);
        dtpdispatchdate.setInputType(InputType.TYPE_NULL);
        dtpdispatchdate.setFocusableInTouchMode(false);

        dtpdispatchdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "dispatch_date click: " + String.valueOf(parameter.getLong("dispatch_date")));
                long dispatch_date = parameter.getLong("dispatch_date");

                if (dispatch_date < 20150101)
                    dispatch_date = MyDate.getCurrentDate();
                Log.d(TAG, "dispatch_date click: " + String.valueOf(dispatch_date));
                Calendar calendar = MyDate.longToDateCalender(dispatch_date);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker arg0, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        // The dispatch_date kept in parameter is what save sends as the dispatch
                        // date.
                        parameter.putLong("dispatch_date", MyDate.calenderDateToLong(calendar));
                        long ndispatch_date = parameter.getLong("dispatch_date", 0);
                        if (ndispatch_date < 20100101)
                            dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpdispatchdate.setText(MyDate.toFormatedString(ndispatch_date, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        //Refund
      //Initlaize chkisrefund
        txtmappedbillno.setEnabled(false);
        txtmappedbillamount.setEnabled(false);
        dtpmappedbilldate.setEnabled(false);
        dtpbilldate.setEnabled(false);
        dtpexpecteddelivery.setEnabled(false);
        chkisrefund = (CheckBox) view.findViewById(R.id.chkisrefund);
        chkisrefund.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking refund opens the mapped bill number, amount and date for input. save
                // sends them only when the voucher type's bill_details is 1 and this box is
                // checked.
                if (b) {
                    Log.d(TAG, "chkisrefund:- checked-- ");
                    txtmappedbillno.setEnabled(true);
                    txtmappedbillamount.setEnabled(true);
                    dtpmappedbilldate.setEnabled(true);
                } else {
                    Log.d(TAG, "chkisrefund:-not checked-- ");
                    txtmappedbillno.setEnabled(false);
                    txtmappedbillamount.setEnabled(false);
                    dtpmappedbilldate.setEnabled(false);
                }
            }
        });
        chkbilldate = (CheckBox) view.findViewById(R.id.chkbilldate);
        chkbilldate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The bill date can be picked only while chkbilldate is checked. fill checks the
                // box for stored bill dates above its threshold.
                if (b) {
                    dtpbilldate.setEnabled(true);
                } else {
                    dtpbilldate.setEnabled(false);
                }
            }
        });

        chkexpecteddelivery = (CheckBox) view.findViewById(R.id.chkexpecteddelivery);
        chkexpecteddelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dtpexpecteddelivery.setEnabled(true);
                } else {
                    dtpexpecteddelivery.setEnabled(false);
                }
            }
        });
        txtpartyname = (SMSPartyPopup) view.findViewById(R.id.txtpartyname);
        txtpartyname.setInitData(app, getContext(), R.layout.popup_view);
        txtpartyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpartyname, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtpartyname.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpartyname.getWindowToken(), 0);

            }
        });


        txtpartyname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpartyname, InputMethodManager.SHOW_IMPLICIT);
                // party_changed runs only when the popup holds a non-zero party that differs from
                // tm_partyid, so reopening the popup on the same party fetches nothing.
                if (tm_partyid != txtpartyname.selected_id && txtpartyname.selected_id != 0) {

                    tm_partyid = txtpartyname.selected_id;

                    txtparty_summary.setText(txtpartyname.getText().toString());

                    party_changed(txtpartyname.selected_id);
                }
            }
        });

        txtpartyname.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpartyname.getWindowToken(), 0);


                // Picking from the list follows the same rule. The summary party name is updated
                // before the party details are requested.
                if (tm_partyid != txtpartyname.selected_id && txtpartyname.selected_id != 0) {

                    tm_partyid = txtpartyname.selected_id;
                    txtparty_summary.setText(txtpartyname.getText().toString());
                    party_changed(txtpartyname.selected_id);
                }

            }
        });
       //Agent1
        txtagent1 = (SMSPartyPopup) view.findViewById(R.id.txtagent1);
        // From here on, the popup listeners only show or hide the keyboard. save later reads
        // selected_id from the agent, incharge, stock location, price list, dispatch and
        // acknowledgement popups.
        txtagent1.setInitData(app, getContext(), R.layout.popup_view);
        txtagent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtagent1, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtagent1.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtagent1.getWindowToken(), 0);

            }
        });
        //Agent2
        txtagent2 = (SMSPartyPopup) view.findViewById(R.id.txtagent2);
        txtagent2.setInitData(app, getContext(), R.layout.popup_view);
        txtagent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtagent2, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtagent2.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtagent2.getWindowToken(), 0);

            }
        });
      //Incharge
        lblIncharge = (TextView) view.findViewById(R.id.lblIncharge);
        txtincharge = (EmployeePopup) view.findViewById(R.id.txtincharge);
        txtincharge.setInitData(app, getContext(), R.layout.popup_view);
        txtincharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtincharge, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtincharge.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtincharge.getWindowToken(), 0);

            }
        });
   //Stock location
        txtstocklocation = (StockLocationPopup) view.findViewById(R.id.txtstocklocation);
        // companyid may still be 0 on a first view build. initcontrols sets the stock location's
        // company again for basetype 5200.
        txtstocklocation.companyid = companyid;
        txtstocklocation.setInitData(app, getContext(), R.layout.popup_view);
        txtstocklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtstocklocation, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtstocklocation.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtstocklocation.getWindowToken(), 0);

            }
        });
        //pricelist
        lblPricelist = (TextView) view.findViewById(R.id.lblPricelist);
        txtpricelist = (PricelistPopup) view.findViewById(R.id.txtpricelist);
        txtpricelist.setInitData(app, getContext(), R.layout.popup_view);
        txtpricelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpricelist, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtpricelist.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpricelist.getWindowToken(), 0);

            }
        });
        //Orderbranch
        txtorderbranch = (CompanyPopup) view.findViewById(R.id.txtorderbranch);
        txtorderbranch.setInitData(app, getContext(), R.layout.popup_view);
        txtorderbranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtorderbranch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtorderbranch.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtorderbranch.getWindowToken(), 0);

            }
        });
        //Amc
        lblamc = (TextView) view.findViewById(R.id.lblamc);
        txtamc = (AmcPopup) view.findViewById(R.id.txtamc);
        txtamc.setInitData(app, getContext(), R.layout.popup_view);
        txtamc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtamc, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtamc.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtamc.getWindowToken(), 0);

            }
        });
        //DispatchStatus
        txtdispatchstatus = (TagPopup) view.findViewById(R.id.txtdispatchstatus);
        txtdispatchstatus.setInitData(app, getContext(), R.layout.popup_view);
        txtdispatchstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtdispatchstatus, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtdispatchstatus.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtdispatchstatus.getWindowToken(), 0);

            }
        });
        //Dispatchagency

        txtdispatchagency = (AgencyPopup) view.findViewById(R.id.txtdispatchagency);
        txtdispatchagency.setInitData(app, getContext(), R.layout.popup_view);
        txtdispatchagency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtdispatchagency, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtdispatchagency.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtdispatchagency.getWindowToken(), 0);

            }
        });
        //Acknowlegement
        lblacknowlegement = (TextView) view.findViewById(R.id.lblacknowlegement);
        txtAcknowledgement = (AcknowledgementPopup) view.findViewById(R.id.txtAcknowledgement);
        txtAcknowledgement.setInitData(app, getContext(), R.layout.popup_view);
        txtAcknowledgement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtAcknowledgement, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtAcknowledgement.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtAcknowledgement.getWindowToken(), 0);

            }
        });
        //State
        txtstate = (StatePopup) view.findViewById(R.id.txtstate);
        txtstate.setInitData(app, getContext(), R.layout.popup_view);
        txtstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtstate, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        txtstate.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int viewID) {
                Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtstate.getWindowToken(), 0);

            }
        });


        // The dispatch mode choices are fixed in code rather than loaded from the voucher type.
        String[] dispatchmodes = {"Nill", "Road", "Rail", "Air", "Ship"};
        ArrayAdapter adapter = new ArrayAdapter(myActivity, android.R.layout.simple_spinner_item, dispatchmodes);
        spindispatchmode.setAdapter(adapter);
        Log.d(TAG, "Tm View created");
   //summary
        txtWebView = (WebView) view.findViewById(R.id.txtWebView);
        // The summary total comes from set_item_footer or fill. Discount and round-off can each be
        // typed as an amount or a percentage, and the final, received and balance amounts are
        // computed from them.
        txtinvoiceno_summary = (EditText) view.findViewById(R.id.txtinvoiceno_summary);
        txtparty_summary = (EditText) view.findViewById(R.id.txtparty_summary);
        txttotal_amt_summary = (EditText) view.findViewById(R.id.txttotal_amt_summary);
        txtdiscount_per_summary = (EditText) view.findViewById(R.id.txtdiscount_per_summary);
        txtdiscount_summary = (EditText) view.findViewById(R.id.txtdiscount_summary);
        txtroundoff_per = (EditText) view.findViewById(R.id.txtroundoff_per);
        txtroundoff = (EditText) view.findViewById(R.id.txtroundoff);
        txtfinalamount = (EditText) view.findViewById(R.id.txtfinalamount);
        txtrec_amount = (EditText) view.findViewById(R.id.txtrec_amount);
        txtbalance_amount = (EditText) view.findViewById(R.id.txtbalance_amount);
        // The invoice number, party, totals, and received and balance amounts are computed or
        // mirrored, so only the discount and round-off fields stay editable.
        txtinvoiceno_summary.setEnabled(false);
        txtparty_summary.setEnabled(false);
        txttotal_amt_summary.setEnabled(false);
        txtfinalamount.setEnabled(false);
        txtrec_amount.setEnabled(false);
        txtbalance_amount.setEnabled(false);

        txtbillno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The summary copy of the bill number follows typing only while txtbillno has
                // focus; fill writes the summary copy itself.
                if (txtbillno.hasFocus()) {
                    txtinvoiceno_summary.setText(txtbillno.getText().toString());
                }
            }
        });
        layinvice_summary = (LinearLayout) view.findViewById(R.id.layinvice_summary);
        layinvoicesummary_body = (LinearLayout) view.findViewById(R.id.layinvoicesummary_body);
        cmdcloseinvoice_summary = (ImageButton) view.findViewById(R.id.cmdcloseinvoice_summary);

        layaccountsummary = (LinearLayout) view.findViewById(R.id.layaccountsummary);
        layaccountsummary_body = (LinearLayout) view.findViewById(R.id.layaccountsummary_body);
        cmdcloseaccount_summary = (ImageButton) view.findViewById(R.id.cmdcloseaccount_summary);

        //Visibility


        layinvoicesummary_body.setVisibility(View.VISIBLE);
        // The invoice summary starts open and the account summary starts closed.
        layaccountsummary_body.setVisibility(View.GONE);
        cmdcloseinvoice_summary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(layinvoicesummary_body.getVisibility()==View.VISIBLE)
                {
                    layinvoicesummary_body.setVisibility(View.GONE);
                }
                else if(layinvoicesummary_body.getVisibility()==View.GONE)
                {
                    layinvoicesummary_body.setVisibility(View.VISIBLE);
                }
            }
        });
        cmdcloseaccount_summary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(layaccountsummary_body.getVisibility()==View.VISIBLE)
                {
                    layaccountsummary_body.setVisibility(View.GONE);
                }
                else if(layaccountsummary_body.getVisibility()==View.GONE)
                {
                    layaccountsummary_body.setVisibility(View.VISIBLE);
                }
            }
        });
        txtdiscount_summary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Only a user edit in this field triggers a recompute. When dis_per_edited writes
                // this field, focus is in the percentage field, so the write does not come back
                // here and start a loop. The three watchers below use the same guard.
                if (txtdiscount_summary.hasFocus()) {
                    try {
                        dis_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }
        });
        txtdiscount_per_summary.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // dis_per_edited writes the discount amount, and that field's watcher skips the
                // write because the field lacks focus.
                if (txtdiscount_per_summary.hasFocus()) {
                    try {
                        dis_per_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }
        });
        txtroundoff.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // add_edited works out the round-off percentage and then the final amount.
                if (txtroundoff.hasFocus()) {
                    try {
                        add_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }
        });
        txtroundoff_per.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // add_per_edited works out the round-off amount from the total after discount.
                if (txtroundoff_per.hasFocus()) {
                    try {
                        add_per_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }
        });

        // Rebuilt after the voucher type was loaded (another page opened or closed): the form
        // shows again with the voucher type's controls. initcontrols puts today's dates into
        // parameter, so the restored parameter is kept aside meanwhile.
        if (defaultvalues != null) {
            Bundle restored = parameter;
            parameter = new Bundle();
            initcontrols(defaultvalues);
            parameter = restored;
            if (tmid != 0) lbluid.setVisibility(View.VISIBLE);
            // printContent from the last fill is shown again, so print still has a bill to send
            // after a rebuild.
            wvPrint.loadDataWithBaseURL(null, printContent, "text/html", "utf-8", null);
            if (snapshot != null) txtWebView.loadDataWithBaseURL(null, snapshot.getData("tm_details", 0, "details_html"), "text/html", "utf-8", null);
            laytm.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }
        return view;

    }

public static TM NewInstance(ViewPager pager, MainPageAdapter pageAdapter)
{
    // Creates the page and gives it the pager and page adapter; pageAdapter is the one used later
    // to set the subtitle to the bill number.
    TM f = new TM();
    f.pager=pager;
    f.pageAdapter = pageAdapter;
    return(f);
}

    public void send_init_request() {

        // Clears the page subtitle, then requests the voucher type settings for the chosen voucher
        // type, employee and company; the reply goes to init_reponse_received.
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");
        Log.d(TAG, "send_init_request................." + parameter);
        QueryString data = new QueryString();
        data.addQS("vouchertypeid", String.valueOf(parameter.getLong("vouchertypeid", 0)));
        data.addQS("employeeid", String.valueOf(MyApplication.codex_empid));
        data.addQS("loading_defaultvt_party", "true");
        // partyid defaults to 1 when the page arguments carry none.
        data.addQS("partyid", String.valueOf(parameter.getLong("partyid", 1)));
        data.addQS("companyid", String.valueOf(MyApplication.codex_companyid));
        // tmid is still 0 on a first open, since only fill sets it.
        data.addQS("tmid", String.valueOf(tmid));
        data.addQS("inchargeid", String.valueOf(inchargeid));
        data.addQS("login_userid", String.valueOf(MyApplication.codex_empid));
        // The activity holds one result adapter at a time. This one removes itself as soon as its
        // reply arrives, so a later request can install its own.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            public void getDataResult(int stID, DataTransaction result, boolean isException, String stMessage) {
                Log.d(TAG,"xxxx"+stMessage);
                myActivity.UnsetResultAdapter();
                loading.setVisibility(LinearLayout.GONE);
                if (!isException) {
                    myActivity.stopBottomMessage();
                    laytm.setVisibility(LinearLayout.VISIBLE);
                    init_reponse_received(result);
                } else {
                    // On a failure init_reponse_received gets null and returns at once, so the
                    // spinner is hidden while the form stays hidden.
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
    public void init_reponse_received(DataTransaction result)
    {
        // A null result, which comes from a failed request, leaves the page as it is.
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
        // The template is the content of a print_files row whose isdefault is 1. When several rows
        // have it, the last one wins; with none, the template stays empty.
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
        // initcontrols sets the voucher type's defaults first, and fill then overwrites them with
        // the stored voucher's values.
        initcontrols(defaultvalues);
        Log.d(TAG, "tm initcontrols:-after--");
        // A saved voucher is requested only when the page was opened with a non-zero tmid;
        // otherwise the form stays as a new voucher.
        if(initvoucherid != 0)
        {
            loading.setVisibility(LinearLayout.VISIBLE);
            send_fill_request(initvoucherid);
        }
    }
    public void initcontrols(DataTransaction result)
    {
        // Shapes the form from the voucher type response. It decides which sections and fields
        // show and which are locked, sets the default party, stock location and incharge, and sets
        // the decimal places. It also puts today's date in every date field and its parameter key.
        // It runs after each init response and again whenever a view is rebuilt.
        Log.d(TAG, "tm initcontrols:--- " + result.getJSONString());
        dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        lbluid.setText("");
        lbluid.setVisibility(LinearLayout.GONE);
        Log.d(TAG, "tm initcontrols:--- " + result.getDataLong("vouchertype", 0, "bill_details"));
        // basetype keeps the value from the page arguments when the voucher type reports 0.
        if(result.getDataLong("vouchertype", 0, "basetype") != 0)
        {
            basetype = result.getDataLong("vouchertype", 0, "basetype");
        }
        billType = result.getDataLong("vouchertype", 0, "billtype");
        accountto= result.getDataLong("vouchertype", 0, "transactionaccountid");
        Log.d(TAG, "tm show_autheriztiondetails:--- " + result.getData("vouchertype", 0, "show_autheriztiondetails"));
        // From now on, the price list and payment mode popups are scoped to this voucher type and
        // company.
        txtpricelist.companyid=companyid;
        txtpricelist.vouchertypeid =vouchertypeid;
        txtrec_pm.vouchertypeid=vouchertypeid;
        txtrec_pm.companyid=companyid;
        Log.d(TAG," **vouchertypeid "+vouchertypeid +"companyid "+companyid);
        // A section shows only when its flag is exactly "Y" after trimming; any other value hides
        // it.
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

        // These eight sections are hidden here for every voucher type. Of them, only
        // layrefunddetails is shown again, further down, when basetype is not 5200.
        layrefunddetails.setVisibility(LinearLayout.GONE);
        layorder.setVisibility(LinearLayout.GONE);
        layauthorization.setVisibility(LinearLayout.GONE);
        laydispatchdetails.setVisibility(LinearLayout.GONE);
        laydeliverydetails.setVisibility(LinearLayout.GONE);
        layinterbranchtransaction.setVisibility(LinearLayout.GONE);
        laydeliveynotedetails.setVisibility(LinearLayout.GONE);
        laymappedtransaction.setVisibility(LinearLayout.GONE);

        // The bill date controls appear only when showbilldate is "Y".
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
        // The picker follows the checkbox as it is now, because the checkbox listeners fire only
        // when the state changes.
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
        // optnill is checked each time the form is shaped.
        optnill.setChecked(true);

        // Each authorization level shows its name when it is enabled with 1 in
        // vouchertype_authorization, and is hidden otherwise. fill later replaces the text with
        // who authorized the voucher and when.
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

        // These flags decide which party number validate, fill and party_details_received treat as
        // the GSTIN.
        if(result.getData("vouchertype", 0, "salestaxnorequired").trim().equals("Y"))
        {
            salestaxnorrequired=true;
        }
        else
        {
            salestaxnorrequired=false;
        }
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
        // Any value other than "N" shows the prefix, filled from the voucher type and locked
        // against editing.
        if (result.getData("vouchertype", 0, "show_prefix").trim().equals("N")) {
            txtprefix.setVisibility(View.GONE);
        } else {
            txtprefix.setVisibility(View.VISIBLE);
            txtprefix.setText(result.getData("vouchertype", 0, "prefix"));
            txtprefix.setEnabled(false);
        }
        txtsufix.setEnabled(true);
        if (result.getData("vouchertype", 0, "show_sufix").trim().equals("N")) {
            txtsufix.setVisibility(View.GONE);
        } else {
            txtsufix.setVisibility(View.VISIBLE);
            txtsufix.setText(result.getData("vouchertype", 0, "sufix"));
            txtsufix.setEnabled(false);
        }
        // The bill number can be typed only for vouchernumbermethod 1; for any other method the
        // field is locked.
        if (result.getDataLong("vouchertype", 0, "vouchernumbermethod") == 1) {
            txtbillno.setEnabled(true);
        } else {
            txtbillno.setEnabled(false);
        }


        //enabling or disabling amc,creditdays,accountclose

        txtamc.setVisibility(View.GONE);
        // AMC, credit days and account closing start hidden, and the checks below reopen them as
        // the voucher type allows.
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
        // For basetype 5200 the credit limit and account closing show and the refund details hide;
        // any other basetype shows the refund details.
        if (basetype == 5200) {
            txtcreditlimit.setVisibility(View.VISIBLE);
            txtacc_close.setVisibility(View.VISIBLE);
            layrefunddetails.setVisibility(LinearLayout.GONE);
        } else {
            layrefunddetails.setVisibility(LinearLayout.VISIBLE);
        }
        // This flag and showreferedby, showrefno, showrefno2, showcreditdays, showcommonnarration
        // and show_pl are compared without trimming, so "Y" followed by a space counts as not set.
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
        // Showing credit days also shows the limit, the days and the two date options. The
        // acknowledgement check below decides those two options last.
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
        // When an acknowledgement is required, the acknowledgement popup and both credit-day date
        // options show, whatever showcreditdays said. The popup is scoped to the company, and its
        // party is set further down.
        if (result.getData("vouchertype", 0, "acknowledge_required").trim().toUpperCase().equals("Y")) {
            optackdate.setVisibility(View.VISIBLE);
            optbilldate.setVisibility(View.VISIBLE);
            txtAcknowledgement.setVisibility(View.VISIBLE);
            lblacknowlegement.setVisibility(View.VISIBLE);
            txtAcknowledgement.companyid = companyid;
            txtAcknowledgement.partyid = 0;
        } else {
            optackdate.setVisibility(View.GONE);
            optbilldate.setVisibility(View.GONE);
            txtAcknowledgement.setVisibility(View.GONE);
            lblacknowlegement.setVisibility(View.GONE);
        }

        // For basetype 5200 the voucher type's default stock location is preset. When
        // lock_defaultstocklocation is "Y" and the preset has an id, it cannot be changed.
        if (basetype == 5200) {
            txtstocklocation.setVisibility(View.VISIBLE);
            txtstocklocation.companyid=companyid;
            txtstocklocation.setText(result.getData("vouchertype", 0 ,"defaultstocklocationname"));
            txtstocklocation.selected_id=result.getDataLong("vouchertype", 0 ,"defaultstocklocationid");
            // When the location is locked, the field is disabled if a default location id exists,
            // and left open to a pick if not. When it is not locked, the enabled state is left as it was.
            if(result.getData("vouchertype", 0 ,"lock_defaultstocklocation").trim().equals("Y")) {
                if (txtstocklocation.selected_id != 0) {
                    txtstocklocation.setEnabled(false);
                }
                else
                {
                    txtstocklocation.setEnabled(true);
                }
            }

        } else {
            txtstocklocation.setVisibility(View.GONE);
        }
        // The default party fills the popup and the summary, but tm_partyid stays as it was, so
        // party details are fetched only once the popup is clicked or a party is picked.
        txtpartyname.companyid=companyid;
        txtpartyname.setText(result.getData("vouchertype", 0 ,"defaultpartyname"));
        txtpartyname.selected_id=result.getDataLong("vouchertype", 0 ,"defaultpartyid");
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
        // An empty incharge defaults to the logged-in employee.
        if (txtincharge.selected_id == 0) {
            txtincharge.selected_id = MyApplication.codex_empid;
            txtincharge.setText(MyApplication.codex_empname);
        }

        dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        dtpexpecteddelivery.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));

        dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        // Every date key in parameter is set to today. save and validate read these keys, so a new
        // voucher is dated today unless a picker changes it.
        parameter.putLong("dispatch_date",MyDate.getCurrentDate());
        parameter.putLong("dot",MyDate.getCurrentDate());
        parameter.putLong("billdate",MyDate.getCurrentDate());
        parameter.putLong("mapped_billdate",MyDate.getCurrentDate());
        parameter.putLong("ewaybill_date",MyDate.getCurrentDate());
        parameter.putLong("expecteddeliverydot",MyDate.getCurrentDate());

        // The acknowledgement lookup is tied to the default party chosen above.
        if (result.getData("vouchertype", 0, "acknowledge_required").trim().toUpperCase().equals("Y")) {
            txtAcknowledgement.partyid = txtpartyname.selected_id;
        }
        long calamitycess_overridebyteamid = result.getDataLong("vouchertype", 0, "calamitycess_overridebyteamid");
        // Calamity cess can be toggled only by the employee whose id is the negative of
        // calamitycess_overridebyteamid; a value of -25 means employee 25.
        if (MyApplication.codex_empid == (calamitycess_overridebyteamid * -1)) {
            chkcalculatecalamitycess.setEnabled(true);
        } else {
            chkcalculatecalamitycess.setEnabled(false);
        }
        // value_decpoints is the precision passed when fill and set_item_footer read amounts.
        qty_decpoints = result.getDataInt("vouchertype", 0, "qty_decpoints");
        value_decpoints = result.getDataInt("vouchertype", 0, "value_decpoints");

        // Receipts can be entered with the bill only when receiptwithbill is "1".
        if(result.getData("vouchertype", 0, "receiptwithbill").trim().equals("1"))
        {
            layreceiptdetails.setVisibility(LinearLayout.VISIBLE);
        }
        else
        {
            layreceiptdetails.setVisibility(LinearLayout.GONE);
        }


    }




    public void send_fill_request(long tmid) {
        Log.d(TAG, "tm send_fill_request:--- " + tmid);

        // Loading needs a vouchertype_permission row and a view permission other than "N". Without
        // them a warning shows and no request is sent.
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

        // The subtitle is cleared until fill sets it to the bill number.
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

        // Any result adapter still installed is removed first. This one then removes itself on
        // reply and hands the data to fill, or null on a failure.
        this.myActivity.UnsetResultAdapter();
        this.myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int mode, DataTransaction data, boolean fail, String message) {
                TM.this.myActivity.UnsetResultAdapter();
                Log.d(TAG, "tm error " + message);
                loading.setVisibility(View.GONE);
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
        // The WebView print adapter and PrintManager used here need Lollipop, so on older releases
        // the button does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PrintManager printManager = (PrintManager) myActivity
                    .getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printAdapter = wvPrint
                    .createPrintDocumentAdapter("SalesBill");
            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            // Pages are laid out as ISO A4.
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

            printManager.print("codex Sales Bill Print", printAdapter,
                    builder.build());
        }
    }

    public void save() throws Exception {
        // Collects the form into a DataTransaction and posts it: a tm table with one header
        // record, a td table of item lines and, when there are any, receipt_details. On success
        // the reply goes through fill, which sets tmid from the reply's header id.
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
        // All dates come from parameter, not from the date text fields.
        rec.addField("dot", String.valueOf(parameter.getLong("dot")));
        rec.addField("expecteddeliverydot", String.valueOf(parameter.getLong("expecteddeliverydot")));
        rec.addField("counteropeningid", String.valueOf(counter_opening_id));

        // A guid is generated only while the voucher has no id.
        if (tmid == 0) {
            trans_guid = app.get_guid();
        }

        rec.addField("trans_guid", trans_guid);
        rec.addField("billdate", String.valueOf(parameter.getLong("billdate")));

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

        // The two credit-day options are sent as separate flags: "1" when checked and zero
        // otherwise.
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

        // grosstotal1 is the value set_item_footer last summed. finalamount is sent as the summary
        // text, so it matches what the screen shows.
        rec.addField("grosstotal1", String.valueOf(grosstotal1));
        rec.addField("finalamount", this.txtfinalamount.getText().toString());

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

        // Discount and round-off are sent as the summary texts, as typed or computed, with the
        // percentages as well as the amounts.
        rec.addField("discountpercentage", String.valueOf(this.txtdiscount_per_summary.getText().toString()));
        rec.addField("discountamount", String.valueOf(this.txtdiscount_summary.getText().toString()));
        rec.addField("additionalpercentage", String.valueOf(this.txtroundoff_per.getText().toString()));
        rec.addField("additionalamount", String.valueOf(this.txtroundoff.getText().toString()));

        rec.addField("reversetaxamount", "");
        rec.addField("commission_payable", "");
        rec.addField("commission_accountid", String.valueOf(1));

        // isfixedassetVoucher is "1" only when the voucher type's tm_selectonfixedasset is 1.
        if (defaultvalues.getDataLong("vouchertype",0,"tm_selectonfixedasset")==1) {
            rec.addField("isfixedassetVoucher", "1");
        } else {
            rec.addField("isfixedassetVoucher", "0");
        }

        // Refund details go only when the voucher type's bill_details is 1 and chkisrefund is
        // checked. Otherwise they go blank, along with an empty mapped_reason that the refund
        // branch does not send.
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

        // update_count echoes the count from the last fill, and interbranch_fromid goes as
        // from_tmid.
        rec.addField("update_count", String.valueOf(updateCount));
        rec.addField("from_tmid", String.valueOf(interbranch_fromid));

        // With map_amc "Y", an empty AMC field adds no amcid field at all. Without map_amc, amcid
        // is "0".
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
        // but the source keys "hsn", "itemcode" and "qty_unitname" are sent as "hsncode", "code"
        // and "qty_unit_name".
        DataTransaction dt_td= tmitemAdapter.getdata_td();
        // Every row of the adapter's td table is copied, including rows with neither an item nor
        // an account.
        long td_count = dt_td.getRecordCount("td");
        for (int x=0;x<td_count;x++) {
            rec.clear();
            rec.addField("code", dt_td.getData("td",x,"itemcode"));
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
            rec.addField("qty_unit_name", dt_td.getData("td",x,"qty_unitname"));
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

        // Receipts are attached, under the name receipt_details, only when at least one has been
        // added.
        if (rec_details.recordCount() > 0) {
            dt.addTable("receipt_details", rec_details);
        }

        Log.d(TAG, "transaction" + dt.getJSONString());
        Log.d(TAG, "12333233");
        // On success the reply is filled into the form; on an error only the message is shown. The
        // adapter is removed in both cases.
        this.myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int actionid, DataTransaction transaction, boolean hasError, String message) {
                Log.d(TAG, "xxxx" + message);
                if (!hasError) {
                    TM.this.myActivity.stopBottomMessage();
                    fill(transaction);
                } else {
                    TM.this.app.showWarning(message);
                }
                TM.this.myActivity.UnsetResultAdapter();
            }
        });
        // updateCount also goes to startBottomMessage, along with the transaction and the save
        // URL.
        this.myActivity.startBottomMessage(100, dt, "Save tm ", "mobile/codexerp/setdata/tm.php", null, updateCount, 1);
    }

	// Form views

	public boolean validate() {
		// Checks stop at the first failure and show a warning, in this order: transaction and bill
		// dates in range, mandatory state, posting account, stock location when any line has an
		// item, voucher type, party, mandatory price list, billing address, GSTIN rules, allowed
		// state, mandatory remark, each line, and finally receipts against the balance.
		Log.d(TAG, "dtpdot" + parameter.getLong("dot"));

		// Dates are compared as the longs kept in parameter, against MyApplication.codex_datefrom
		// and codex_dateto.
		if (parameter.getLong("dot") < MyApplication.codex_datefrom) {
			app.showWarning("Transaction date cannot be less than " + MyDate.toFormatedString(MyApplication.codex_datefrom, "dd/MMM/yy"));
			return false;
		}

		if (parameter.getLong("dot") > MyApplication.codex_dateto) {
			app.showWarning("Transaction date cannot be greate than " + MyDate.toFormatedString(MyApplication.codex_dateto, "dd/MMM/yy"));
			return false;
		}

		if (parameter.getLong("billdate") < MyApplication.codex_datefrom) {
			app.showWarning("Bill date is less than  "+MyDate.toFormatedString(MyApplication.codex_datefrom, "dd/MMM/yy"));
			return false;
		}
		if (parameter.getLong("billdate") > MyApplication.codex_dateto) {
			app.showWarning("Bill date is greater than  "+MyDate.toFormatedString(MyApplication.codex_dateto, "dd/MMM/yy"));
			return false;
		}

		// statemandatory is trimmed and upper-cased, so a lower-case "y" also counts.
		if (defaultvalues.getData("vouchertype", 0, "statemandatory").trim().toUpperCase().equals("Y")) {
			if (txtstate.selected_id == 0) {
				app.showWarning("State Cannot Be Null.");
				txtstate.requestFocus();
				return false;
			}
		}

		if (accountto == 0) {
			app.showWarning("Account posting information missing.Check voucher type.");
			return false;
		}

		DataTransaction td = new DataTransaction();
		td = tmitemAdapter.getdata_td();
		long rc = td.getRecordCount("td");
		boolean item_exists = false;

		// Only lines with an item need a stock location; account-only lines do not.
		for (int i = 0; i < rc; i++) {
			if (td.getDataLong("td", i, "itemid") != 0) {
				item_exists = true;
				break;
			}
		}

		if (txtstocklocation.selected_id == 0 && item_exists == true) {
			app.showWarning("Stock location information missing.");
			txtstocklocation.requestFocus();
			return false;
		}

		if (vouchertypeid == 0) {
			app.showWarning("Vouchertype information missing.Check vouchertype.");
			return false;
		}

		if (txtpartyname.selected_id == 0) {
			app.showWarning("Party information missing.");
			txtpartyname.requestFocus();
			return false;
		}

		if (defaultvalues.getData("vouchertype", 0, "pl_mandatory").trim().toUpperCase().equals("Y")) {
			if (txtpricelist.selected_id == 0) {
				app.showWarning("Please Select Price List.It Is Mandatory.");
				txtpricelist.requestFocus();
				return false;
			}
		}

		// Validate Billing Information
		if (txtbilledtoname.getText().toString().equals("") == false && txtbilledtoaddress.getText().toString().trim().equals("")) {
			// A billing address is needed only once a billed-to name has been typed; an empty name
			// skips this check.
			app.showWarning("Billing Address is Missing");
			txtbilledtoaddress.requestFocus();
			return false;
		}

		// Validate GSTIN
		if (gstinrequired.equals("Y")) {
			// With gstinrequired "Y", a typed billed-to name moves the GSTIN requirement to the
			// billed-to GSTIN; otherwise the party GSTIN must be present.
			if (txtbilledtoname.getText().toString().equals("") == false) {
				if (txtbilledtosalestaxno.getText().toString().trim().equals("")) {
					app.showWarning("Billing Details GSTIN Missing.");
					txtbilledtosalestaxno.requestFocus();
					return false;
				}
			} else {
				if (txtpartygstin.getText().toString().trim().equals("")) {
					app.showWarning("Party Sales GSTIN Missing.");
					txtpartygstin.requestFocus();
					return false;
				}
			}
		}

		if (gstinrequired.equals("N")) {
			// With gstinrequired "N", the same field must be empty instead. Any other value skips
			// both checks.
			if (txtbilledtoname.getText().toString().equals("") == false) {
				if (txtbilledtosalestaxno.getText().toString().trim().equals("") == false) {
					app.showWarning("Billing Details GSTIN Present.");
					txtbilledtosalestaxno.requestFocus();
					return false;
				}
			} else {
				if (txtpartygstin.getText().toString().trim().equals("") == false) {
					app.showWarning("Party GSTIN Present.");
					txtpartygstin.requestFocus();
					return false;
				}
			}
		}
		// ASSIGNED STATE IS NOT EQUAL TO THE SELECTED STATE

		if (defaultvalues.getDataLong("vouchertype", 0, "validate_state") != 0) {
			// validate_state names one allowed state id or uses one of the negative codes below; 0
			// turns the check off.
			long assignedstate = defaultvalues.getDataLong("vouchertype", 0, "validate_state");
			if (assignedstate == -3) {
				// own state
				if (txtstate.selected_id != MyApplication.codex_stateid) {
					app.showWarning("Only Allow To Compnay State: " + MyApplication.codex_statename);
					return false;
				}
			} else if (assignedstate == -2) {
				// outside india
				if (txtstate.selected_id != 0) {
					app.showWarning("Only Allow To Outside India.");
					return false;
				}
			} else if (assignedstate == -1) {
				// other than home state
				if (txtstate.selected_id == MyApplication.codex_stateid) {
					app.showWarning("Only Allow To Other Than Compnay State");
					return false;
				}
			} else if (txtstate.selected_id != assignedstate) {
				app.showWarning("Only Allow To " + defaultvalues.getData("vouchertype", 0, "validate_statename"));
				return false;
			}
		}

		// VALIDATE REMARK
		if (defaultvalues.getDataLong("vouchertype", 0, "remark_mandatory") == 1) {
			if (txtremark.getText().toString().trim().equals("")) {
				app.showWarning("Remark Mandatory");
				txtremark.requestFocus();
				return false;
			}
		}

		// Line checks cover rows with an item or an account. Quantity, unit, rate and final amount
		// are checked in that order, and only the quantity check also applies to account-only
		// rows.
		for (int i = 0; i < rc; i++) {
			if (td.getDataLong("td", i, "itemid") != 0 || td.getDataLong("td", i, "accountid") != 0) {
				if (td.getDataLong("td", i, "qty") < 0) {
					app.showWarning("Qty Invalid.");
					return false;
				}

				if (td.getDataLong("td", i, "itemid") != 0 && td.getDataLong("td", i, "qty_unit") == 0) {
					// The row number shown is the zero-based index, so the first line reads as Row
					// 0.
					app.showWarning("Unit Invalid At Row " + String.valueOf(i));
					return false;
				}

				if (td.getDataLong("td", i, "itemid") != 0 && td.getDataLong("td", i, "rate") < 0) {
					app.showWarning("Rate Invalid  At Row " + String.valueOf(i));
					return false;
				}

				double amt = td.getDataDouble("td", i, "final_amt");
				if (td.getDataLong("td", i, "itemid") != 0 && amt < 0) {
					app.showWarning("Amount Invalid At Row " + String.valueOf(i));
					return false;
				}
			}
		}

		// The receipts already added must not exceed balanceamount in total.
		if (rec_details.recordCount() > 0) {
			double recivedAmount = receipts_total();
			if (recivedAmount > balanceamount) {
				app.showWarning("Total Recived Amount Greater than Balance Amount");
				return false;
			}
		}

		return true;
	}

    public void fill(DataTransaction trn) {

        // Loads a voucher response into the form: header fields, authorization status, totals,
        // item lines, and the print and details HTML. It runs for the fill request and for the
        // reply to save. Given null, it returns after making sure snapshot exists.
        if (snapshot == null) snapshot = new DataTransaction();

        if (trn == null) return;
        Log.d(TAG, "trn" + trn.getJSONString());
        // tmid always takes the response's id, but snapshot is replaced only when that id is
        // non-zero.
        if ((tmid = trn.getDataLong("tm", 0, "id")) != 0) {
            snapshot = trn;
        }
        lbluid.setVisibility(View.VISIBLE);
        // When the voucher type has a uid_prefix, the UID shows that prefix and a slash before the
        // number.
        if (!defaultvalues.getData("vouchertype", 0, "uid_prefix").equals("")) {
            lbluid.setText("UID: " + defaultvalues.getData("vouchertype", 0, "uid_prefix") + "/" + trn.getData("tm", 0, "uid"));
        } else {
            lbluid.setText("UID: " + trn.getData("tm", 0, "uid"));
        }
        cancelstatus = trn.getDataLong("tm", 0, "cancelstatus");
        isLocked = trn.getDataLong("tm", 0, "islocked");

        // The default print template is merged with this voucher, and its pieces are joined with
        // tabs into printContent for wvPrint.
        HTMLPrint hp = new HTMLPrint();
        hp.prepareHTML(trn, printTemplate);
        wvPrint.getSettings().setJavaScriptEnabled(true);

        printContent = "";
        for (String str : hp.printHTMlContent) {
            printContent += str + "\t";
        }
        wvPrint.loadDataWithBaseURL(null, printContent, "text/html", "utf-8", null);

        // companyid, the bill type and the posting account switch to the loaded voucher's values,
        // and save sends those from then on.
        companyid = trn.getDataLong("tm", 0, "companyid");
        billType = trn.getDataLong("tm", 0, "billtypeid");
        accountto = trn.getDataLong("tm", 0, "accountto");
        dtpdot.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "dot"), "dd/MMM/yy"));
        lock_client_updation = trn.getDataLong("tm", 0, "lock_client_updation");
        update_client = trn.getDataLong("tm", 0, "update_client");

        // A stored bill date above 2000101 checks chkbilldate and enables the picker; either way
        // the stored value is shown.
        if (trn.getDataLong("tm", 0, "billdate") > 2000101) {
            chkbilldate.setChecked(true);
            dtpbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "billdate"), "dd/MMM/yy"));
            dtpbilldate.setEnabled(true);
        } else {
            chkbilldate.setChecked(false);
            dtpbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "billdate"), "dd/MMM/yy"));
            dtpbilldate.setEnabled(false);
        }

        // The bill number field takes in whichever of prefix and suffix the voucher type hides.
        // With prefix "A", number "12" and suffix "B", a hidden prefix and a shown suffix give
        // bill number "A12" and suffix "B". If either flag is neither "Y" nor "N", the fields keep
        // their old text.
        if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y")) && (defaultvalues.getData("vouchertype", 0, "show_sufix").trim().equals("Y"))) {
            Log.d(TAG, trn.getData("tm", 0, "invoicenumber"));
            txtprefix.setText(trn.getData("tm", 0, "prefix"));
            txtsufix.setText(trn.getData("tm", 0, "sufix"));
            txtbillno.setText(trn.getData("tm", 0, "invoicenumber"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N")) && (defaultvalues.getData("vouchertype", 0, "show_sufix").trim().equals("Y"))) {
            txtsufix.setText(trn.getData("tm", 0, "sufix"));
            txtbillno.setText(trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("Y")) && (defaultvalues.getData("vouchertype", 0, "show_sufix").trim().equals("N"))) {
            txtprefix.setText(trn.getData("tm", 0, "prefix"));
            txtbillno.setText(trn.getData("tm", 0, "invoicenumber") + trn.getData("tm", 0, "sufix"));
        } else if ((defaultvalues.getData("vouchertype", 0, "show_prefix").trim().equals("N")) && (defaultvalues.getData("vouchertype", 0, "show_sufix").trim().equals("N"))) {
            txtbillno.setText(trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber") + trn.getData("tm", 0, "sufix"));
        }
        // The page subtitle always shows the full prefix, number and suffix.
        final String billno = trn.getData("tm", 0, "prefix") + trn.getData("tm", 0, "invoicenumber") + trn.getData("tm", 0, "sufix");
        pageAdapter.setSubtitle(pageAdapter.currentposition, billno);
        txtinvoiceno_summary.setText(txtbillno.getText().toString());
        txtincharge.setText(trn.getData("tm", 0, "inchargename"));
        txtincharge.selected_id = trn.getDataLong("tm", 0, "inchargeid");

        txtorderbranch.setText(trn.getData("tm", 0, "orderbranchname"));
        txtorderbranch.selected_id = trn.getDataLong("tm", 0, "orderbranchid");
        txtrefferedby.setText(trn.getData("tm", 0, "refferedby"));
        txtcreditdays.setText(trn.getData("tm", 0, "creditdays"));

        // The stock location and price list are replaced only when the voucher has them; otherwise
        // the defaults from initcontrols stay.
        if (trn.getDataLong("tm", 0, "stocklocationid") != 0) {
            txtstocklocation.setText(trn.getData("tm", 0, "stocklocationname"));
            txtstocklocation.selected_id = trn.getDataLong("tm", 0, "stocklocationid");
        }
        if (trn.getDataLong("tm", 0, "pricelistid") != 0) {
            txtpricelist.setText(trn.getData("tm", 0, "pricelistname"));
            txtpricelist.selected_id = trn.getDataLong("tm", 0, "pricelistid");
        }
        // A non-zero expected delivery date checks its box, which enables the picker through the
        // checkbox listener.
        if (trn.getDataLong("tm", 0, "expecteddeliverydot") != 0) {
            chkexpecteddelivery.setChecked(true);
            dtpexpecteddelivery.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "expecteddeliverydot"), "dd/MMM/yy"));
        } else {
            chkexpecteddelivery.setChecked(false);
        }

        // tm_partyid is set to the loaded party, so the party popup does not treat it as a new
        // pick and fetch its details again.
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


        // The party GSTIN field shows gstin when gstinrequired is "Y" and salestaxno when
        // salestaxnorequired is "Y". Otherwise it shows the gstin from the party table's first
        // row, and an empty one leaves the field empty.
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
        party_tds_rate = trn.getDataDouble("tm", 0, "party_tds_rate");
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
        // The acknowledgement popup is scoped to the loaded company and party, and shows the
        // stored acknowledgement.
        txtAcknowledgement.setText(trn.getData("tm", 0, "ack_no"));
        txtAcknowledgement.companyid = companyid;
        txtAcknowledgement.partyid = txtpartyname.selected_id;
        txtAcknowledgement.selected_id = trn.getDataLong("tm", 0, "acknowledgementid");

        // The credit-day options are set one at a time, so both can end up unchecked.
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
        // Only a trimmed "Y" checks the refund box, and that box's listener then enables the
        // mapped bill fields.
        if (trn.getData("tm", 0, "isrefund").trim().equals("Y")) {
            chkisrefund.setChecked(true);
        } else {
            chkisrefund.setChecked(false);
        }
        txtmappedbillno.setText(trn.getData("tm", 0, "mapped_billno"));
        txtmappedbillamount.setText(trn.getData("tm", 0, "mapped_amt"));
        dtpmappedbilldate.setText(MyDate.toFormatedString(trn.getDataLong("tm", 0, "mapped_billdate"), "dd/MMM/yy"));


        // Per level: option "$1$" locks the transaction, option "$2$" allows releasing payment;
        // a disabled level does not lock and does not block payment release.
        int level1_auth, level2_auth, level3_auth, level1_auth_release_payment, level2_auth_release_payment, level3_auth_release_payment;
        level1_auth = level2_auth = level3_auth = level1_auth_release_payment = level2_auth_release_payment = level3_auth_release_payment = 0;
        String authorization_text = "";
        String autherization_name1 = "";
        String autherization_name2 = "";
        String autherization_name3 = "";
        // Each enabled level's text reads "<name>:Authorized By <employee> On <date>" once the
        // voucher carries an employee for that level, and "<name>:Authorized Pending" before that.
        if (defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {

            if (defaultvalues.getData("vouchertype_authorization", 0, "level1_options").contains("$1$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {
                level1_auth = 1;
            }
            if (defaultvalues.getData("vouchertype_authorization", 0, "level1_options").contains("$2$") && defaultvalues.getDataLong("vouchertype_authorization", 0, "level1") == 1) {
                level1_auth_release_payment = 1;
            }

            autherization_name1 = defaultvalues.getData("vouchertype_authorization", 0, "autherization_name1");

            if (!trn.getData("voucher_authorization", 0, "level1_empname").equals("")) {
                authorization_text = autherization_name1 + ":";
                authorization_text = authorization_text + "Authorized By ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level1_empname");
                authorization_text = authorization_text + " On ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level1_date");
            } else {

                authorization_text = autherization_name1 + ":";
                authorization_text = authorization_text + "Authorized Pending";
            }
            txtauth_level1.setText(authorization_text);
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

            if (!trn.getData("voucher_authorization", 0, "level2_empname").equals("")) {
                authorization_text = autherization_name2 + ":";
                authorization_text = authorization_text + "Authorized By ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level2_empname");
                authorization_text = authorization_text + " On ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level2_date");
            } else {
                authorization_text = autherization_name2 + ":";
                authorization_text = authorization_text + "Authorized Pending";
            }
            txtauth_level2.setText(authorization_text);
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

            if (!trn.getData("voucher_authorization", 0, "level3_empname").equals("")) {
                authorization_text = autherization_name3 + ":";
                authorization_text = authorization_text + "Authorized By ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level3_empname").toString();
                authorization_text = authorization_text + " On ";
                authorization_text = authorization_text + trn.getData("voucher_authorization", 0, "level3_date").toString();
            } else {
                authorization_text = autherization_name3 + ":";
                authorization_text = authorization_text + "Authorized Pending";
            }
            txtauth_level3.setText(authorization_text);
        } else {
            txtauth_level3.setVisibility(View.GONE);
            lblauth_level3.setVisibility(View.GONE);
            level3_auth = 0;
            level3_auth_release_payment = 1;
        }

        authorization_text = "";
        // Worked through: level 1 enabled with options "$1$$2$" and levels 2 and 3 disabled give a
        // lock sum of 1 and a release sum of 3, so the remark is only "Release Payment.".
        // "Trasaction Locked" needs all three levels enabled with "$1$".
        if ((level1_auth + level2_auth + level3_auth == 3)) {
            authorization_text = "Trasaction Locked";
        }


        if ((level1_auth_release_payment + level2_auth_release_payment + level3_auth_release_payment == 3)) {
            authorization_text = authorization_text + "Release Payment.";
        } else {
            authorization_text = authorization_text + "Payment Cannot Be Released.";
        }

        txtauth_remark.setText(authorization_text);

        Log.d(TAG, "trn:td " + trn.getRecordCount("td") + trn.getJSONString("td"));
        Log.d(TAG, trn.getJSONString("td"));

        // These footer totals are summed from the response's td rows, with amounts read using
        // value_decpoints. set_item_footer later writes the same labels without the leading
        // asterisk.
        double total_qty = 0 ,total_amount=0;
        long tm_row_count = trn.getRecordCount("td");
        for (int i = 0; i < tm_row_count; i++) {
             total_qty+=trn.getDataDouble("td", i, "qty");
            total_amount+=trn.getDataDouble("td", i, "final_amt",value_decpoints);
        }
        lbltotalamount.setText("*Total Amount : " + String.valueOf(total_amount));
        lbltotalqty.setText("*Total Quantity : " + String.valueOf(total_qty));
         // finalamount and receivedamount come from the voucher header, not from the summary
         // fields.
         finalamount = trn.getDataDouble("tm", 0, "finalamount",value_decpoints);
         receivedamount = trn.getDataDouble("tm", 0, "receivedamount",value_decpoints);
         // The balance is rounded through a two-decimal string in Locale.US: 1180.5 less 1000
         // gives "180.50", which is read back as 180.5. A negative balance is shown as positive
         // further down.
         balanceamount = Double.valueOf(String.format(Locale.US, "%.2f", (finalamount - receivedamount)));
        txttotal_amt_summary.setText(String.valueOf(total_amount));
        // The discount and round-off watchers recompute only while their field has focus, so these
        // writes normally leave finalamount as it was read from the header.
        txtdiscount_per_summary.setText(trn.getData("tm", 0, "discountpercentage"));
        txtdiscount_summary.setText(trn.getData("tm", 0, "discountamount"));
        txtroundoff_per.setText(trn.getData("tm", 0, "additionalpercentage"));
        txtroundoff.setText(trn.getData("tm", 0, "additionalamount"));
        txtfinalamount.setText(String.valueOf(finalamount));
        txtrec_amount.setText(String.valueOf(receivedamount));
        if (balanceamount < 0) balanceamount = balanceamount * -1;
        txtbalance_amount.setText(String.valueOf(balanceamount));
        // The item adapter is given the voucher type response before it fills its lines from the
        // td rows.
        tmitemAdapter.setDefaultValues(defaultvalues);
        tmitemAdapter.fill(trn, myActivity);


        // details_html from tm_details is shown in txtWebView with JavaScript enabled.
        String details_html = trn.getData("tm_details", 0, "details_html");

        txtWebView.getSettings().setJavaScriptEnabled(true);
        txtWebView.loadDataWithBaseURL(null, details_html, "text/html", "utf-8", null);


    }

    public void  party_changed(Long party_id ) {

        // Requests the chosen party's details from partydetails.php, with the company, billdate,
        // voucher type and voucher id in the query, then hands the JSON text to
        // party_details_received on the UI thread.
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


        // addBaseParameters adds the application's common parameters before the URL is resolved
        // through Geturl.
        param = MyApplication.addBaseParameters(param);

        param.file = MyApplication.Geturl(url1);
        Log.d(TAG, "url....  " + param.file);

        // ASynchronous Data Collector
        DataVehicle vehicle = new DataVehicle();
        vehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(String status, final  String result, final  String errmsg) {

                // The result is moved to the UI thread before any view is touched, since Android
                // views may only be changed there.
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        // An empty errmsg means success. Any other text is shown as a warning, and
                        // the form is left unchanged.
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

        // The spinner is shown once the request has started, and the callback hides it.
        loading .setVisibility(View.VISIBLE);
    }

    public void party_details_received(String data) {
        String address;
        Log.d(TAG, "party_details_received...............");
        String tmp;
        DataTransaction transaction = new DataTransaction();

        // Text that does not parse as a DataTransaction stops here with a warning.
        if (!transaction.setData(data)) {
            app.showWarning("JSON Parse Error.");
            return;
        }


        Log.d(TAG, "party_details_received..............." + transaction.getJSONString());

        // Party data is applied only when the result row's isValid or isvalid reads "TRUE", in any
        // letter case. The state fallback at the end runs either way.
        if (transaction.getData("result", 0, "isValid").toString().trim().toUpperCase().equals("TRUE") ||
                transaction.getData("result", 0, "isvalid").toString().trim().toUpperCase().equals("TRUE")) {

            // The address joins address1 to address3 and the phone number, each non-blank part
            // ending in a newline: address1 "X", a blank address2 and phone "Y" give "X\nY\n".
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
            // The GSTIN shown follows the same flags as fill: partygstin, then partysalestaxno,
            // then gstin.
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
            party_tds_rate = transaction.getDataDouble("party",0,  "party_tds_rate");
            party_tds_masterid = transaction.getDataLong("party",0,  "party_tds_masterid");
            party_creditdays = transaction.getDataLong("party",0,  "creditdays");
            // party_gstno keeps the party's gstin alone, whatever the field shows, and
            // setCalamityCessCheckBox tests whether it is empty.
            party_gstno = "";
            if (!transaction.getData("party",0,  "gstin").toString().trim().equals("")) {
                party_gstno = transaction.getData("party",0,  "gstin").toString().trim();
            }

            party_creditamount = transaction.getDataDouble("party",0,  "creditlimit");
            party_closing = transaction.getDataDouble("party",0,  "account_closing");

            party_pricelistid = transaction.getDataLong("party",0,  "default_pricelistid");
            party_pricelistname = transaction.getData("party",0,  "default_pricelistname").toString().trim();




            // The party's own default price list comes first. Failing that, pl_default_plid is
            // used, and with neither the price list is cleared.
            if (party_pricelistid != 0) {
                load_party_pricelist();
            } else {
                if (transaction.getDataLong("party",0,  "pl_default_plid") != 0) {
                    txtpricelist.selected_id = transaction.getDataLong("party",0,  "pl_default_plid");
                    txtpricelist.setText(transaction.getData("party",0,  "pl_default_pl_name"));
                } else {
                    txtpricelist.selected_id = 0;
                    txtpricelist.setText("");
                }
            }

            // A negative closing balance is shown as a positive credit, e.g. -500 gives "500.0
            // Cr.", and a positive one as a debit, e.g. 500 gives "500.0 Db.".
            if(party_closing<0)
                txtacc_close.setText((party_closing*-1) + " Cr.");
            else
                txtacc_close.setText(party_closing + " Db.");

            // A zero limit or zero days reads " Nil   "; a zero limit with 30 days gives "Limit:
            // Nil      Days:30".
            String limit = (party_creditamount == 0)? " Nil   " : String.valueOf(party_creditamount);
            String days =  (party_creditdays == 0)? " Nil   " : String.valueOf(party_creditdays);

            txtcreditlimit.setText("Limit:" + limit + "   Days:" + days);

            // The party's credit days prefill the field only on a new voucher whose type shows
            // credit days.
            if (tmid == 0 && defaultvalues.getData("vouchertype", 0, "showcreditdays").trim().equals("Y")) {
                txtcreditdays.setText(String.valueOf(party_creditdays));
            }

            // Any text in overdue is shown as a warning, and the party is still applied.
            if (!transaction.getData("party",0,  "overdue").toString().trim().equals("")) {
                app.showWarning("Overdue Bills. Party Have " + transaction.getData("party",0,  "overdue"));
            }



            // The party's state replaces the voucher state, and the cess checkbox is then
            // recalculated for this party.
            txtstate.selected_id = transaction.getDataLong("party",0,  "stateid");
            txtstate.setText(transaction.getData("party",0,  "statename"));

            setCalamityCessCheckBox();
        }



        // load the state default if not loaded
        if (txtstate.getText().toString().equals("")) {
            // A state that is still blank falls back to the company's state, the same default the
            // add-item button applies.
            txtstate.setText(MyApplication.codex_statename);
            txtstate.selected_id = MyApplication.codex_stateid;

        }

    }

    public void setCalamityCessCheckBox() {
        // Calamity cess is unchecked in three cases: the voucher type excludes GST parties and the
        // party has a GSTIN; it excludes non-GST parties and the party has none; or billdate is
        // before calamity_from_date. Otherwise it is checked. The first matching case decides.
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
        // Applies the price list that party_details_received remembered to the popup.
        txtpricelist.selected_id = party_pricelistid;
        txtpricelist.setText(party_pricelistname);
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
     * Recomputes totals from the item adapter rows, then the net amount and balance as
     * billamounts_changed does, so a bill discount or round-off already entered still counts.
     */
    public void set_item_footer() {
        DataTransaction td = new DataTransaction();
        td = tmitemAdapter.getdata_td();
        Log.d(TAG, "set_item_footer");
        Log.d(TAG, "data " + td.getJSONString());

        long rows = td.getRecordCount("td");

        // grosstotal1 is rebuilt from zero on every call, and save later sends it.
        grosstotal1 = 0;

        double qty = 0;

        double final_amt = 0;
        for (int i = 0; i < rows; i++) {
            Log.d(TAG, "final_amt" + td.getData("td", i, "final_amt"));
            qty = qty + td.getDataDouble("td", i, "qty");

            // Amounts are read with value_decpoints, the decimal places set in initcontrols.
            final_amt = final_amt + td.getDataDouble("td", i, "final_amt", value_decpoints);


            grosstotal1 = grosstotal1 + td.getDataDouble("td", i, "gross_amount", value_decpoints);
        }
        lbltotalamount.setText("Total Amount : " + String.valueOf(final_amt));
        lbltotalqty.setText("Total Quantity : " + String.valueOf(qty));

        // The summary total is written before billamounts_changed runs, because that method reads
        // it back from this field.
        txttotal_amt_summary.setText(String.valueOf(final_amt));
        try {
            billamounts_changed();
        } catch (NumberFormatException ex) {
            // a discount or round-off still being typed, such as a lone point, is counted once complete
        }

    }


    public void dis_edited() {
        // Turns a typed discount amount into its percentage of the summary total, then recomputes
        // the final amount. Blank fields count as 0, and unparseable text throws
        // NumberFormatException back to the watcher.
        double dis = 0;
        double sub_total = 0;

        if (!txtdiscount_summary.getText().toString().trim().equals("")) {
            dis = Double.parseDouble(txtdiscount_summary.getText().toString());
        }

        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in dis_edited " + String.valueOf(sub_total));

        // With a zero total the percentage is cleared rather than divided by zero.
        if (sub_total == 0) {
            txtdiscount_per_summary.setText("");
        } else {
            // A discount of 50 on a total of 1000 gives 5.0 percent.
            double percent = (dis / sub_total) * 100;

            txtdiscount_per_summary.setText(String.valueOf(percent));
        }

        billamounts_changed();
    }


    public void dis_per_edited() {

        // Turns a typed discount percentage into the discount amount, then recomputes the final
        // amount.
        double dis_per = 0;
        double sub_total = 0;

        if (!txtdiscount_per_summary.getText().toString().trim().equals("")) {
            dis_per = Double.parseDouble(txtdiscount_per_summary.getText().toString());
        }
        if (!txttotal_amt_summary.getText().toString().trim().equals("")) {
            sub_total = Double.parseDouble(txttotal_amt_summary.getText().toString());
        }

        Log.d(TAG, "subtotal in dis_per " + String.valueOf(sub_total));

        // 10 percent of 1000 gives a discount of 100.0.
        double dis = (dis_per / 100) * sub_total;

        txtdiscount_summary.setText(String.valueOf(dis));

        billamounts_changed();
    }

    public void add_per_edited() {
        // The round-off percentage applies to the total after discount, not to the raw total.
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

        // With a total of 1000 and a discount of 50, 1 percent gives a round-off of 9.5.
        double add_amt = (add_per / 100) * sub_total;

        txtroundoff.setText(String.valueOf(add_amt));

        billamounts_changed();

    }

    public void add_edited() {
        // Turns a typed round-off amount into its percentage of the total after discount, then
        // recomputes the final amount.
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

        // A zero total after discount sets the percentage to "0" rather than dividing.
        if (sub_total == 0) {
            txtroundoff_per.setText("0");
        } else {
            // A round-off of 0.5 on 950 gives about 0.0526 percent.
            double per = (add_amt / sub_total) * 100;

            txtroundoff_per.setText(String.valueOf(per));
        }

        billamounts_changed();

    }

    /**
     * Net amount = total - discount + round-off, e.g. 1000 - 50 + 0.5 gives 950.5. Every edit
     * handler ends here so the final amount stays in step. The net is the bill amount
     * (finalamount) that the balance and the receipts work from.
     */
    public void billamounts_changed() {

        Log.d(TAG, "billamounts_changed");

        // The total, discount and round-off are read back from their text fields, not from fields
        // of this class; a blank discount or round-off counts as 0.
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
        finalamount = sub_total;

        // receivedamount comes from the last loaded voucher; receipts added on this screen are not
        // subtracted here.
        balanceamount = (finalamount - receivedamount);

        // Rounding goes through a two-decimal string, so 950.456 becomes 950.46.
        balanceamount = Double.valueOf(String.format("%.2f", balanceamount));

        // The balance is kept non-negative: receiving 1000 on a bill of 950.5 leaves 49.5.
        if (balanceamount < 0) {
            balanceamount = balanceamount* -1;
        }


        txtbalance_amount.setText(String.valueOf(balanceamount));

    }

    /** The amounts of the receipts added to this voucher, summed. */
    double receipts_total() {
        // Wraps rec_details in a DataTransaction so the amounts can be read as doubles; with no
        // receipts the total is 0.
        DataTransaction rec = new DataTransaction();
        rec.addTable("rec_details", rec_details);
        double total = 0;
        for (int i = 0; i < rec_details.recordCount(); i++) {
            total += rec.getDataDouble("rec_details", i, "amount");
        }
        return total;
    }

    /**
     * Checks stop at the first failure, in this order: overpayment, zero amount, payment mode,
     * cheque number, transaction number. Non-numeric amount text counts as 0. Receipts already
     * added count against the balance too.
     */
    public boolean validate_receipt() {

        Double inputamount;
        try {
            inputamount = (txtrec_receivedamount.getText().toString().trim().equals(""))? 0:(Double.valueOf(txtrec_receivedamount.getText().toString().trim()));
        } catch (NumberFormatException ex) {
            inputamount = 0.0;
        }
        double addedamount = receipts_total();

        // A non-cash receipt may not push the receipts above the balance. With a balance of 500
        // and 200 already added, a 400 cheque is refused, while 400 in cash passes, and
        // add_receipt then stores the cash part from txtrec_cash.
        if (balanceamount < inputamount + addedamount) {
            if (txtrec_pm.type != 1) {
                app.showWarning("Given Amount Greater Than Balance Amount");
                return false;
            }
        }

        if (inputamount == 0) {
            app.showWarning("Given Amount is 0");
            return false;
        }



        // A payment mode must be chosen and known: a non-zero id and type and non-blank text.
        if(txtrec_pm.selected_id == 0 || txtrec_pm.getText().toString().trim().equals("") || txtrec_pm.type == 0){
                app.showWarning("select Paymentmode");
                return false;
        }

        // A cheque needs its number; the bank, branch and date stay optional.
        if (txtrec_pm.type == 2 && txtrec_chequeno.getText().toString().trim().equals(""))  {
            app.showWarning("Cheque No Mandatory");
            return false;
        }

		// Modes 3 to 7 need a transaction number.
		if (txtrec_pm.type == 3 || txtrec_pm.type == 4 || txtrec_pm.type == 5 || txtrec_pm.type == 6 || txtrec_pm.type == 7 )  {
            if ( txtrec_trancastionno.getText().toString().trim().equals("")) {
                app.showWarning("Trancaction No Mandatory");
                return false;
            }
		}
      

        return true;


    }


    public void add_receipt() {

        // Builds one receipt record from the receipt form and adds it to rec_details. It relies on
        // validate_receipt having passed.
        Record rd = new Record();
        rd.clear();
        // Each receipt takes the voucher's transaction date as its own.
        rd.addField("dot", String.valueOf(parameter.getLong("dot")));
        // basetype is fixed at "7400", and vouchertypeid comes from the voucher type's
        // receiptwithbill_vouchertypeid.
        rd.addField("basetype", "7400");
        rd.addField("vouchertypeid", defaultvalues.getData("vouchertype", 0, "receiptwithbill_vouchertypeid").toString().trim());

        rd.addField("paymentmodeid", String.valueOf(txtrec_pm.selected_id));
        rd.addField("pmname", String.valueOf(txtrec_pm.selected_text));
        // A cheque stores the cheque number. Every other mode stores the transaction number in the
        // same chequeno field.
        if (txtrec_pm.type == 2) {
            rd.addField("chequeno", txtrec_chequeno.getText().toString().trim());
        }  else {
            rd.addField("chequeno", txtrec_trancastionno.getText().toString().trim());
        }

        rd.addField("bankname", txtrec_bank.getText().toString().trim());
        rd.addField("branchname", txtrec_branch.getText().toString().trim());
        rd.addField("chequedate", String.valueOf(parameter.getLong("chequedate")));
        rd.addField("narration", txtrec_remark.getText().toString().trim());


        // Cash stores only the part kept as cash, so change given back is not counted. Other modes
        // store the amount as typed.
        if (txtrec_pm.type == 1) {
            rd.addField("amount", txtrec_cash.getText().toString().trim());
        } else {
            rd.addField("amount", txtrec_receivedamount.getText().toString().trim());
        }

        rec_details.addRecord(rd);

        DataTransaction dt = new DataTransaction();
        dt.addTable("rec_details", rec_details);
        Log.d("Rec_details....", dt.getJSONString());
        // The adapter is refilled with the whole table, and the receipts body is opened.
        tmReceiptAdapter.fillData(dt);
        layreceiptdetailsbody.setVisibility(View.VISIBLE);
    }

}
