package in.melroro.codexerp2.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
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

import com.google.android.material.tabs.TabLayout;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.TMitemAdapter;
import in.melroro.codexerp2.adapters.TmReceiptAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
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

/**
 * Voucher page with four tabs (main details, items, summary and preview), collapsible detail
 * sections, a receipt entry form and date pickers. Its date values are kept in a Bundle so they
 * can be restored with the view.
 */
public class TM extends MyPage {
    public static String TAG = "TM ";

    public MainActivity myActivity;

    public DataTransaction defaultvalues;

    /**
     * Holds the page's dates as longs under "dot", "billdate", "expecteddeliverydot",
     * "ewaybill_date", "mapped_billdate", "dispatch_date" and "chequedate". getLong returns 0 for
     * a key never set, which the pickers treat as today. The bundle is restored from saved state
     * under "parameter".
     */
    Bundle parameter; // to set date type values

    TabLayout tabtm;
    LinearLayout laytm;
    //Layouts for tab controls
    LinearLayout lay_itemdetails, lay_maindetails, lay_tm_summary, lay_tm_preview;
    /*Expandable layouts and their bodies */
    LinearLayout layinvoicedetails, layinvoicedetailsbody,laypartydetails, laypartydetailsbody,laybuyersinfo
            ,laybuyersinfobody, laydeliverydetails, laydeliverydetailsbody,layorder,layorderbody,
            laydispatchdetails,laydispatchdetailsbody,layauthorization,layauthorizationbody,layrefunddetails,
            laydeliveynotedetails,laydeliveynotedetailsbody,layinterbranchtransaction,layinterbranchtransactionbody,
            laymappedtransaction,laymappedtransactionbody,layreceiptdetails,layreceiptdetailsbody,layrefunddetailsbody;

    ImageButton cmdcloseinvdetails,cmdclosepartydetails,cmdcolsebuyersinfo,cmdclosedeliverydetails;
    Button cmdsave;
    ImageButton cmdclosedeliverynotedetails,cmdcloseorderdetails,cmdcloseinterbranchtransaction;
    ImageButton cmdclosemappedtransaction,cmdclosedispatchdetails,cmdcloseauthorization,cmdcloserefunddetails;
    ImageButton cmdaddreceipt,cmdclosereceiptdetails;
    Button cmdcancel,cmdPrint,cmdloadallorder,cmdloadpendingorder,cmdloaddeliverynote;//TM
    MovableFloatingActionButton cmdadd_item;//TM

    //Buyers detail
    EditText txtacc_close;
    EditText txtbilledtoname, txtbilledtoaddress, txtbilledtosalestaxno;
    //Order detail
    EditText tblorder;
    //Map Transaction
    EditText tblmappedtransaction;
    //Delivery Note
    EditText tbldeliverynote;
    //Authorization
    EditText txtauth_level1,txtauth_level2,txtauth_level3,txtauth_remark;
    TextView lblauth_level1,lblauth_level2,lblauth_level3;

    ImageButton cmdcloseinvoice_summary,cmdcloseaccount_summary;

    WebView txtWebView;
    Spinner spindispatchmode;
    TextView lbluid,lblcreditdays,lblrefno1,lblrefno2,lblrefferedby,lblremark,lblinterbranch_transaction;
    EditText dtpbilldate,dtpmappedbilldate,dtpdispatchdate,dtpdot,dtpexpecteddelivery,dtpewaybilldate;
    CheckBox chkbilldate,chkexpecteddelivery,chkisrefund,chkcalculatecalamitycess;
    TextView lblIncharge,lblacknowlegement,lblPricelist,lblamc;
    SMSPartyPopup txtagent1,txtagent2;
    AmcPopup txtamc;
    AcknowledgementPopup txtAcknowledgement;

    RadioButton optbilldate,optackdate,optrecieved,optrejected,optnill;

    ProgressBar loading;
    //Variable declarations
    RecyclerView lvwreceipt_details,lvwitemdetails;

    TMitemAdapter tmitemAdapter;
    TmReceiptAdapter tmReceiptAdapter;
    private RecyclerView.LayoutManager mlayoutmanager,mrecLayoutManager;

    //Receipt details
    RelativeLayout layrecipt;
    LinearLayout laysummary,laycashdetails,layneft,laychequedetails;
    Button cmdrec_back,cmdrec_save;
    TextView lblrec_billamout,lblrec_balanceamount,lbltotalqty,lbltotalamount;

    //Summary
    EditText txtbalance_amount;
    //Summary View Expanding
    LinearLayout layinvice_summary,layinvoicesummary_body;
    LinearLayout layaccountsummary,layaccountsummary_body;

    /**
     * finalamount is shown as the bill amount on the receipt form, and balanceamount drives the
     * cash split there. Neither is assigned in onMyCreateView, so they stay 0.0 until set
     * elsewhere in the page.
     */
    double finalamount , balanceamount;



    /**
     * Builds the whole page. It restores saved state, wires the item and receipt lists, the tabs,
     * section toggles, receipt form, date pickers, lookup popups and summary watchers, then
     * returns the inflated view. Fields used in click handlers may be assigned later in this
     * method, because handlers run only after it returns.
     */
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be MainActivity, or this cast throws.
        myActivity = (MainActivity) getActivity();
        app = (MyApplication) myActivity.getApplication();
        // rec_details is emptied on every view creation. Receipts restored from saved state below
        // go straight into tmReceiptAdapter, not back into rec_details.
        rec_details.clear();

        tmitemAdapter = new TMitemAdapter();
        tmitemAdapter.setActivity(myActivity);

        tmReceiptAdapter = new TmReceiptAdapter();

        parameter = new Bundle();
        Log.d(TAG, "PARAMETER-onMyCreateView......");
        // On recreation, parameter is replaced by the saved bundle, and items and receipts are
        // reloaded from the strings saved under "data" and "rec_details". Without saved state,
        // parameter starts empty, so every date key reads as 0.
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

        LinearLayoutManager llm = (LinearLayoutManager) mlayoutmanager;
        lvwitemdetails.setLayoutManager(llm);
        lvwitemdetails.setAdapter(tmitemAdapter);

        // Any add or edit made through the item popup recalculates the footer totals. The added
        // flag is not consulted.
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
                        // The item popup is always given a state. When the state text is empty,
                        // the application's codex state is filled in first. The popup also
                        // receives the voucher type, tmid and price list id as they stand, with
                        // -100 as the first argument.
                        if(txtstate.getText().toString().equals(""))
                        {
                            txtstate.setId(MyApplication.codex_stateid);
                            txtstate.setText(MyApplication.codex_statename);
                        }
                        tmitemAdapter.popupItem(-100,defaultvalues, vouchertypeid, tmid, txtstate.selected_id,txtpricelist.selected_id);
                    }
                }
            });
        }


//------------------------------------------
        tabtm = (TabLayout) view.findViewById(R.id.tab_tm);

        laytm = (LinearLayout) view.findViewById(R.id.laytm);
        // The TM container starts hidden, and nothing in this method shows it again.
        laytm.setVisibility(View.GONE);
        //Initialize layouts
        lay_itemdetails=(LinearLayout) view.findViewById(R.id.lay_itemdetails);
        lay_maindetails=(LinearLayout) view.findViewById(R.id.lay_maindetails);
        lay_tm_summary=(LinearLayout) view.findViewById(R.id.lay_summary);
        lay_tm_preview=(LinearLayout) view.findViewById(R.id.lay_preview);

        // Tab positions 0 to 3 each show exactly one of main details, item details, summary and
        // preview, and hide the other three. Any other position changes nothing, and unselecting
        // or reselecting a tab does nothing.
        tabtm.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
        // The progress bar is left visible here, and nothing in this method hides it.
        loading.setVisibility(View.VISIBLE);

        cmdcloseinvdetails=(ImageButton) view.findViewById(R.id.cmdcloseinvdetails);
        cmdcloseinvdetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The toggle switches only between VISIBLE and GONE. A body that is INVISIBLE is
                // left unchanged by a tap.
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
        // Receipt details start collapsed, like most sections above.
        layreceiptdetailsbody.setVisibility(View.GONE);

        cmdaddreceipt=(ImageButton) view.findViewById(R.id.cmdadd_receipt);
        // The labels, fields and layouts used in this handler are assigned further down in this
        // method. They are read only on click, after the whole view has been built. Each opening
        // clears every receipt input and hides the three mode panels, so a new receipt never
        // starts with the last one's values. Amounts are shown through String.valueOf, so 1250
        // appears as "1250.0".
        cmdaddreceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // The stored cheque date goes back to 0. The next cheque picker then opens on
                // today's date instead of the last receipt's cheque date.
                parameter.putLong("chequedate", 0);
                txtrec_remark.setText("");
                txtrec_pm.setText("");

                layrecipt.setVisibility(View.VISIBLE);
                laysummary.setVisibility(View.GONE);
            }
        });  //TM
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
        // These popup fields are zeroed before setInitData. Type 0 matches none of the panel
        // branches below, so all three panels stay hidden until a mode of type 1 to 7 is chosen.
        txtrec_pm.vouchertypeid=0;
        txtrec_pm.companyid=0;
        txtrec_pm.type=0;
        txtrec_pm.setInitData(app, getContext(), R.layout.popup_view);
        txtrec_pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick pm");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtrec_pm, 1);
                txtrec_pm.setData(txtrec_pm.selected_id, txtrec_pm.selected_text);
                Log.d(TAG, "Pmchanged" + String.valueOf(txtrec_pm.type));
                // Type 1 shows the cash panel, type 2 the cheque panel, and types 3 to 7 the
                // transaction panel. Any other type leaves all three panels as they were. Unlike
                // the selection handler below, choosing a cheque here does not prefill the cheque
                // date.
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
                if (txtrec_pm.type == 1) {
                    laycashdetails.setVisibility(View.VISIBLE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.GONE);

                } else if (txtrec_pm.type == 2) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.GONE);
                    laychequedetails.setVisibility(View.VISIBLE);

                    // For a cheque, the cheque date starts as the voucher's "dot" date, both in
                    // the field and in the stored "chequedate". A missing "dot" gives 0, and the
                    // cheque picker later opens on today's date for that value.
                    long dot = parameter.getLong("dot", 0);
                    txtrec_chequedate.setText(MyDate.toFormatedString(dot, "dd/MMM/yy"));
                    parameter.putLong("chequedate", parameter.getLong("dot", 0));

                } else if (txtrec_pm.type == 3 || txtrec_pm.type == 4 || txtrec_pm.type == 5 || txtrec_pm.type == 6 || txtrec_pm.type == 7) {
                    laycashdetails.setVisibility(View.GONE);
                    layneft.setVisibility(View.VISIBLE);
                    laychequedetails.setVisibility(View.GONE);
                }

                // The received amount is cleared on every payment mode change. The cleared text
                // re-runs the watcher below, so a cash split worked out under the previous mode
                // does not carry over.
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
                // Only payment mode type 1 derives the cash and change fields. For every other
                // type the received amount is kept as typed and nothing is computed from it here.
                if (txtrec_pm.type == 1)
                {
                    double receivedamt;

                    // A blank received amount counts as 0. With a positive balance that falls into
                    // the else branch, so cash becomes the empty text and change becomes "0.00".
                    if (txtrec_receivedamount.getText().toString().trim().equals("")) {
                        receivedamt = 0;
                    } else {
                        receivedamt = Double.valueOf(txtrec_receivedamount.getText().toString().trim());
                    }
                    // Cash split rule. When the amount handed over covers the balance, cash is
                    // capped at the balance and the excess is shown as change. For example, a
                    // balance of 750.0 and 1000 received give cash 750.0 and change 250.0. When it
                    // falls short, the whole received text becomes the cash figure and change is
                    // shown as "0.00". An amount exactly equal to the balance takes the first
                    // branch and shows 0.0 change.
                    if (balanceamount <= receivedamt) {

                        double bb = receivedamt - balanceamount;
                        txtrec_cash.setText(String.valueOf(balanceamount));
                        txtrec_balance_cash.setText(String.valueOf(bb));


                    } else {
                        txtrec_cash.setText(txtrec_receivedamount.getText().toString().trim());
                        txtrec_balance_cash.setText("0.00");
                    }
                }
            }

        });
        txtrec_balance_cash = (EditText) view.findViewById(R.id.txtbalance_cash);
        // Change is derived by the received amount watcher. TYPE_NULL keeps the keyboard from
        // opening for it.
        txtrec_balance_cash.setInputType(InputType.TYPE_NULL);

        txtrec_cash = (EditText) view.findViewById(R.id.txtrec_cash);
        // The cash figure is likewise derived from the received amount and is not typed in.
        txtrec_cash.setInputType(InputType.TYPE_NULL);

        txtrec_trancastionno = (EditText) view.findViewById(R.id.txttransactionno);
        txtrec_chequeno = (EditText) view.findViewById(R.id.txtchequeno);
        txtrec_bank = (EditText) view.findViewById(R.id.txtbank);
        txtrec_branch = (EditText) view.findViewById(R.id.txtbranch);
        // The cheque date is picked through a dialog and stored as "chequedate" in parameter. The
        // field only shows the formatted value.
        txtrec_chequedate = (EditText) view.findViewById(R.id.txtchequedate);
        txtrec_chequedate.setInputType(InputType.TYPE_NULL);
        txtrec_chequedate.setFocusableInTouchMode(false);
        txtrec_chequedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "cheque dot click: " + String.valueOf(parameter.getLong("dot")));
                long dot = parameter.getLong("chequedate");
                // Dates in parameter are longs converted through MyDate. Any value below 20150101,
                // including the 0 that getLong returns for a missing key, opens the picker on
                // today's date instead.
                if (dot < 20150101)
                    dot = MyDate.getCurrentDate();
                Log.d(TAG, "cheque dot click: " + String.valueOf(dot));
                Calendar calendar = MyDate.longToDateCalender(dot);
                // Calendar.MONTH and the month given to and returned by DatePickerDialog are both
                // zero-based, so the month passes through unchanged in both directions.
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // A new GregorianCalendar starts at the current moment, and set(year,
                        // month, day) changes only the date fields before MyDate converts it.
                        Calendar calendar = new GregorianCalendar();
                        calendar.set(year, month, day);
                        parameter.putLong("chequedate", MyDate.calenderDateToLong(calendar));
                        long ndot = parameter.getLong("chequedate", 0);
                        if (ndot < 20100101)
                            txtrec_chequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            txtrec_chequedate.setText(MyDate.toFormatedString(ndot, "dd/MMM/yy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        txtrec_remark = (EditText) view.findViewById(R.id.txtreceipt_remark);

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
                    // The receipt form closes only when validate_receipt passes. If validation
                    // fails or add_receipt throws, the form stays open with its inputs. The
                    // exception is only printed.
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
                        // position is zero-based, so the prompt above shows position + 1. After
                        // removal the adapter is refilled from rec_details, wrapped as table
                        // "rec_details" in a DataTransaction, so the list shows exactly what
                        // rec_details holds.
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
                    // A failure while saving is only printed to the log; no message is shown and
                    // the page stays as it is.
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
                    // A printing failure is likewise only logged; the page stays open.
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

                    // Leaving through BackButtonPressed needs a YES. NO keeps the voucher open
                    // with all its data.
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


        // These party fields are for display only. They are disabled so the user cannot edit what
        // is filled in from the chosen party.
        txtpartydetails.setEnabled(false);
        txtpartygstin.setEnabled(false);
        txtacc_close.setEnabled(false);
        txtcreditlimit.setEnabled(false);
        // The authorization levels and remark are read-only on this page.
        txtauth_level1.setEnabled(false);
        txtauth_level2.setEnabled(false);
        txtauth_level3.setEnabled(false);
        txtauth_remark.setEnabled(false);
        //Initialize dot date
        dtpdot = (EditText) view.findViewById(R.id.dtpdot);
        // TYPE_NULL keeps the soft keyboard away. setFocusableInTouchMode(false) lets the first
        // tap reach onClick and open the picker, instead of only moving focus. Every date field
        // below is set up the same way.
        dtpdot.setInputType(InputType.TYPE_NULL);
        dtpdot.setFocusableInTouchMode(false);
        dtpdot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "dot click: " + String.valueOf(parameter.getLong("dot")));
                // "dot" is also the date a cheque receipt takes as its default cheque date.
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
                        parameter.putLong("dot", MyDate.calenderDateToLong(calendar));
                        long nbilldate = parameter.getLong("dot", 0);
                        if (nbilldate < 20100101)
                            dtpdot.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpdot.setText(MyDate.toFormatedString(nbilldate, "dd/MMM/yy"));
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
                        parameter.putLong("ewaybill_date", MyDate.calenderDateToLong(calendar));
                        long nbilldate = parameter.getLong("ewaybill_date", 0);
                        if (nbilldate < 20100101)
                            dtpewaybilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpewaybilldate.setText(MyDate.toFormatedString(nbilldate, "dd/MMM/yy"));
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
                        parameter.putLong("mapped_billdate", MyDate.calenderDateToLong(calendar));
                        long nbilldate = parameter.getLong("mapped_billdate", 0);
                        if (nbilldate < 20100101)
                            dtpmappedbilldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpmappedbilldate.setText(MyDate.toFormatedString(nbilldate, "dd/MMM/yy"));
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
                        parameter.putLong("dispatch_date", MyDate.calenderDateToLong(calendar));
                        long nbilldate = parameter.getLong("dispatch_date", 0);
                        if (nbilldate < 20100101)
                            dtpdispatchdate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        else
                            dtpdispatchdate.setText(MyDate.toFormatedString(nbilldate, "dd/MMM/yy"));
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
        // The refund box controls the three mapped bill fields, which start disabled above.
        chkisrefund = (CheckBox) view.findViewById(R.id.chkisrefund);
        chkisrefund.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking disables the mapped bill fields but keeps their text and the stored
                // "mapped_billdate".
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
        // The bill date picker can be used only while this box is checked.
        chkbilldate = (CheckBox) view.findViewById(R.id.chkbilldate);
        chkbilldate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dtpbilldate.setEnabled(true);
                } else {
                    dtpbilldate.setEnabled(false);
                }
            }
        });

        // The expected delivery date picker can be used only while this box is checked.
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
                imm.showSoftInput(txtpartyname, 1);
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
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. The popups below use the same value
                // when showing the keyboard.
                imm.showSoftInput(txtpartyname, 1);
                // A party change runs only for a new, non-zero selection. An id of 0, or the id
                // already held in tm_partyid, is ignored, so picking the current party again does
                // not call party_changed a second time. tm_partyid and the summary party text are
                // updated before party_changed runs.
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
                // The keyboard is closed once an entry is picked from the popup list.
                imm.hideSoftInputFromWindow(txtpartyname.getWindowToken(), 0);


                // The same rule applies when the party is picked from the popup list: zero or
                // unchanged ids are ignored, and tm_partyid is set before party_changed.
                if (tm_partyid != txtpartyname.selected_id && txtpartyname.selected_id != 0) {

                    tm_partyid = txtpartyname.selected_id;
                    txtparty_summary.setText(txtpartyname.getText().toString());
                    party_changed(txtpartyname.selected_id);
                }

            }
        });
       //Agent1
        txtagent1 = (SMSPartyPopup) view.findViewById(R.id.txtagent1);
        txtagent1.setInitData(app, getContext(), R.layout.popup_view);
        txtagent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtagent1, 1);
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
                imm.showSoftInput(txtagent2, 1);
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
                imm.showSoftInput(txtincharge, 1);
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
        // The stock location popup gets the page's companyid before setInitData. This follows the
        // same order as the payment mode popup, whose fields are set before its own setInitData.
        txtstocklocation.companyid = companyid;
        txtstocklocation.setInitData(app, getContext(), R.layout.popup_view);
        txtstocklocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtstocklocation, 1);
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
                imm.showSoftInput(txtpricelist, 1);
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
                imm.showSoftInput(txtorderbranch, 1);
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
                imm.showSoftInput(txtamc, 1);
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
                imm.showSoftInput(txtdispatchstatus, 1);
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
                imm.showSoftInput(txtdispatchagency, 1);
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
                imm.showSoftInput(txtAcknowledgement, 1);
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
                imm.showSoftInput(txtstate, 1);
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


        // Spinner positions follow this array order: 0 is "Nill", then "Road", "Rail", "Air" and
        // "Ship" at 1 to 4. Reordering the array changes what any selected position means.
        String[] countries = {"Nill", "Road", "Rail", "Air", "Ship"};
        ArrayAdapter adapter = new ArrayAdapter(myActivity, android.R.layout.simple_spinner_item, countries);
        spindispatchmode.setAdapter(adapter);
        Log.d(TAG, "Tm View created");
   //summary
        txtWebView = (WebView) view.findViewById(R.id.txtWebView);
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
        // The summary totals are filled from code and disabled. Only discount and round-off, with
        // their percent fields, stay editable here.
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
                // The bill number is mirrored into the summary only while the user is typing in
                // it. Text set into it from code, without focus, leaves the summary invoice number
                // as it is.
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
        // The invoice summary starts open and the account summary starts collapsed.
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

                // The discount is recalculated only for edits made while this field has focus.
                // Values written into it from code while it is unfocused do not re-run dis_edited.
                if (txtdiscount_summary.hasFocus()) {
                    dis_edited();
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

                // The same focus guard applies to the percent field, so dis_per_edited runs only
                // for user typing here.
                if (txtdiscount_per_summary.hasFocus()) {
                    dis_per_edited();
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

                // Round-off changes call add_edited only while this field has focus. Text set from
                // code into it is not recalculated.
                if (txtroundoff.hasFocus()) {
                    add_edited();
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

                // The round-off percent likewise calls add_per_edited only for edits made while it
                // has focus.
                if (txtroundoff_per.hasFocus()) {
                    add_per_edited();
                }
            }
        });

        return view;

    }
}
