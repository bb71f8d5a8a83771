/*
 * Lists collection entries for a date range, party and payment mode, and opens a dialog to add a
 * new entry or edit a tapped one, sending both kinds of request to the server through the hosting
 * MainActivity. All state is shared through the parameter Bundle: the filter widgets, date
 * pickers, row clicks and dialog write into it, and setLables, filterdata and savedata read from
 * it. A query runs as setLables then filterdata, whose result handler calls fill to load the list
 * adapter and the total. A save runs as cmdSave, then setLables, then savedata, whose handler
 * calls addfill and then clearfields. setLables must run before either request, because it is what
 * writes companyid and collectedby_id into parameter.
 */
package in.melroro.codexerp2.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.DCDetailedAdapter;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.PaymentmodePopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DCView_detailedPage extends MyPage {
    public static String TAG="DCView_detailedPage";

    Bundle paramter=new Bundle();
    LinearLayout laytotal,layData,layfilter,laytitle;
    ImageButton  cmdFilter;
    EditText txtDateFrom,txtDateTo;
    SMSPartyPopup txtParty , txtaddParty;
    PaymentmodePopup txtPaymentmode,txtpm;
    EditText txtchequeno,txtchequedate,txtamount,txtbank,txtbranch;
    TextView lblTitle,lblfinalamt,lblpm;
    RecyclerView lvwResult;
    RecyclerView.LayoutManager mlayoutmanager;
    DCDetailedAdapter dcDetailedAdapter;
    /**
     * Payment-mode type of the entry being edited, copied from a tapped row's ttype or read from
     * the mode picked in the dialog. savedata and dcAddDraft both test it against 2 and 6.
     */
    public long type;

    /**
     * dcid is sent as the record id, and 0 opens the dialog in new-entry mode. updatecount is sent
     * back with the save, and iscancelled is sent as cancel_status; within this class iscancelled
     * keeps its starting value of 0.
     */
    public long dcid=0,updatecount =0,iscancelled=0;
    MainActivity myActivity;
    FloatingActionButton btnadd;
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG,"PARAMETER-onViewStateRestored 2222"+savedInstanceState);
        // Creates the adapter or bundle if either is missing, so the restore calls below have
        // something to write into.
        if (dcDetailedAdapter==null){
            dcDetailedAdapter=new DCDetailedAdapter();
        }
        if (parameter==null){
            parameter=new Bundle();
        }
        if (savedInstanceState!=null) {
            String data=savedInstanceState.getString("data");
            if (data!=null) {
                dcDetailedAdapter.setList(data);
            }
            parameter=savedInstanceState.getBundle("parameter");
            // The panels shown before the view was rebuilt show again.
            int[] panels = savedInstanceState.getIntArray("panels");
            layData.setVisibility(panels[0]);
            layfilter.setVisibility(panels[1]);
            laytotal.setVisibility(panels[2]);
            laytitle.setVisibility(panels[3]);
            Log.d(TAG,"parameter-list"+parameter.toString());
            Log.d(TAG,"onViewStateRestored-partyname:-"+parameter.getString("partyname"));
        }
    }
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves the list as the string that getList returns, along with the parameter bundle and
        // the visibility of the four panels. The panels go in the order data, filter, total,
        // title, which is the order onViewStateRestored reads them back.
        super.onSaveInstanceState(state);
        Log.d(TAG,"onSaveInstanceState partyname:-"+parameter);
        state.putString("data",dcDetailedAdapter.getList());
        state.putBundle("parameter",parameter);
        state.putIntArray("panels", new int[]{layData.getVisibility(), layfilter.getVisibility(), laytotal.getVisibility(), laytitle.getVisibility()});
    }
    /**
     * Shared page state. It holds the filter keys (date_from, date_to, partyid, partyname, pmid,
     * pmname, companyid, collectedby_id), the values copied from a tapped row (chequedate,
     * collecteddot, collectedamount, chequeno, bankname, branchname) and the values cmdSave writes
     * (amount, chequeno, bank, branch).
     */
    Bundle parameter=new Bundle();
    @Override
    public void OnInitDataReceived(Bundle pagedata){
        if (pagedata!=null){

            parameter=pagedata;
            Log.d(TAG,"partyid "+String.valueOf(parameter.getLong("partyid",0)));
            Log.d(TAG,"pmid "+String.valueOf(parameter.getLong("pmid",0)));
            Log.d(TAG,"OnInitDataReceived"+parameter);
            setLables();
            filterdata();

        }
    }

    @Override
    public void OnChildDataReceived(Bundle pagedata){}
    @Override
    public Bundle setDataToParent(){
        Log.d(TAG,"setDataToParent");
        if (parameter==null){
            parameter=new Bundle();
        }
        return parameter;
    }

    @Override
    public void FilterRequested(Bundle data){
        Log.d(TAG,"FIlter requested");

        if (layData.getVisibility()==View.VISIBLE){
            layData.setVisibility(View.GONE);
            layfilter.setVisibility(View.VISIBLE);
            laytotal.setVisibility(View.GONE);
            laytitle.setVisibility(View.GONE);
        }else{
            layData.setVisibility(View.VISIBLE);
            layfilter.setVisibility(View.GONE);
            laytotal.setVisibility(View.VISIBLE);
            laytitle.setVisibility(View.VISIBLE);

        }

    }
    @Override
    public void ReloadRequested(Bundle data){
        Log.d(TAG,"ReloadRequested");

        if (dcDetailedAdapter!=null){
            filterdata();
        }

    }
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        Log.d(TAG,"onMyCreateView");
        View rootview = inflater.inflate(R.layout.collection_view_party_layout, container, false);
        myActivity = (MainActivity) getActivity();
        app = (MyApplication) myActivity.getApplication();

        dcDetailedAdapter =new DCDetailedAdapter();
        layData=(LinearLayout)rootview.findViewById(R.id.layData);
        lvwResult = (RecyclerView) rootview.findViewById(R.id.lvwdcResult);
        layfilter=(LinearLayout)rootview.findViewById(R.id.layFilter);
        laytitle=(LinearLayout)rootview.findViewById(R.id.laytitle);
        laytotal=(LinearLayout)rootview.findViewById(R.id.laytotal);
        mlayoutmanager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mlayoutmanager);
        lvwResult.setAdapter(dcDetailedAdapter);
        lblTitle=(TextView)rootview.findViewById(R.id.lblTitleDate);
        lblfinalamt=(TextView)rootview.findViewById(R.id.lblfinalamt);
        lblpm=(TextView)rootview.findViewById(R.id.lblpm);

        layfilter.setVisibility(View.GONE);
        laytotal.setVisibility(View.GONE);
        laytitle.setVisibility(View.VISIBLE);
        layData.setVisibility(View.VISIBLE);

        btnadd=(FloatingActionButton)rootview.findViewById(R.id.btnaddcollection);

        // dcid is set to 0 before the dialog opens so it starts in new-entry mode, dated today
        // and without a tapped row's cheque date.
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"btnadd1"+parameter);
                dcid=0;
                parameter.remove("collecteddot");
                parameter.remove("chequedate");
                // All four panels are hidden while the dialog is open. cmdBack shows the list,
                // total and title again.
                layData.setVisibility(View.GONE);
                layfilter.setVisibility(View.GONE);
                laytotal.setVisibility(View.GONE);
                laytitle.setVisibility(View.GONE);
                dcAddDraft();
                Log.d(TAG,"btnadd22"+parameter+dcid);
            }
        });
        // A row click copies the row's values into parameter and opens the edit dialog for that
        // entry. The dialog reads every field it shows from parameter, not from the row itself.
        dcDetailedAdapter.setMyClickListener(new DCDetailedAdapter.MyclickListener() {
            @Override
            public void onItemClick(long rowid, Bundle data) {
                // rowid carries the entry's dcid, not a list position.
                Log.d(TAG, "onItemClick:: dcid"+String.valueOf(rowid));
                dcid=rowid;
                layData.setVisibility(View.GONE);
                layfilter.setVisibility(View.GONE);
                laytotal.setVisibility(View.GONE);
                laytitle.setVisibility(View.GONE);
                // With no row data the method returns after the panels are hidden, and no dialog
                // opens. The same happens for a row whose dcid is 0.
                if (data==null){
                    return;
                }
                Log.d(TAG,"fill-2 "+data+parameter);
                if (data.getLong("dcid",0)!=0) {
                    Log.d(TAG, "fill-3236 " + data);
                    // A row without a party sets partyname to an empty string, so the dialog's
                    // party field shows empty whatever partyid still holds. The payment-mode
                    // branch below works the same way.
                    if (data.getLong("partyid", 0)==0){
                        parameter.putString("partyname","");
                    }else {
                        parameter.putString("partyname", data.getString("partyname", "none"));
                        parameter.putLong("partyid", data.getLong("partyid", 0));
                    }
                    if (data.getLong("pmid", 0)==0){
                        parameter.putString("pmname","");
                    }else {
                        parameter.putString("pmname", data.getString("pmname"));
                        parameter.putLong("pmid", data.getLong("pmid", 0));
                    }


                    // The cheque date is copied even when it is 0. dcAddDraft then shows today's
                    // date for any value below its cutoff.
                    long chequedate = data.getLong("chequedate", 0);
                    parameter.putLong("chequedate", chequedate);
                    // The amount is kept under collectedamount for display. cmdSave later writes
                    // the value the user enters under amount, which is the key savedata sends.
                    parameter.putDouble("collectedamount", data.getDouble("collectedamount",0));
                    parameter.putString("chequeno", data.getString("chequeno"));
                    parameter.putString("bankname", data.getString("bankname"));
                    parameter.putString("branchname", data.getString("branchname"));

                    // type decides in dcAddDraft whether the cheque fields open for editing.
                    // updatecount goes back to the server unchanged with the save.
                    updatecount =data.getLong("update_count");
                    type=data.getLong("ttype");
                    // Keeping collecteddot means savedata sends back the entry's original
                    // collection date. For new entries this key is removed, so 0 is sent.
                    parameter.putLong("collecteddot",data.getLong("collecteddot"));



                    Log.d(TAG,"end of itemclick:  "+parameter);
                    dcAddDraft();
                }

            }
            @Override
            public void onDataListChanged(long pageno) {

            }
        });


        cmdFilter = (ImageButton) rootview.findViewById(R.id.cmdFilter);
        cmdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Remove From Filter ");

                // Runs only when the pager is past its first page; on page 0 a tap does nothing.
                // It copies the filter popups' current selections into parameter and sets either
                // missing date to today.
                if (pager.getCurrentItem() > 0) {
                    Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));
                    parameter.putLong("partyid", txtParty.selected_id);
                    parameter.putString("partyname", txtParty.selected_text);

                    parameter.putLong("pmid", txtPaymentmode.selected_id);
                    parameter.putString("pmname", txtPaymentmode.selected_text);
                    Log.d(TAG,"date_from 22: "+parameter.getLong("date_from"));

                    // A date that was never picked reads as 0, so the query gets today instead of
                    // 0.
                    if (parameter.getLong("date_from")==0){
                        parameter.putLong("date_from",MyDate.getCurrentDate());
                    }
                    if (parameter.getLong("date_to")==0){
                        parameter.putLong("date_to",MyDate.getCurrentDate());
                    }
                    Log.d(TAG, "date_from " + parameter.getLong("date_from"));
                    Log.d(TAG, "date_to " + parameter.getLong("date_to"));
                    Log.d(TAG, "companyid " + parameter.getLong("companyid"));
                    Log.d(TAG, "collectedby_id " + parameter.getLong("collectedby_id"));
                    Log.d(TAG, " onClick :" + parameter);

                    setLables();
                    filterdata();
                }
            }
        });
        txtDateFrom = (EditText) rootview.findViewById(R.id.txtDateFrom);

        // TYPE_NULL keeps the soft keyboard from opening, so a tap only opens the date picker.
        txtDateFrom.setInputType(InputType.TYPE_NULL);
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "date_from click: " + parameter.getLong("date_from"));
                long old_date =parameter.getLong("date_from");
                // A stored date below the cutoff, including 0 when the key is absent, opens the
                // picker on today.
                if (old_date<20150101) {
                    old_date = MyDate.getCurrentDate();
                }
                Calendar calendar = MyDate.longToDateCalender(old_date);
                DatePickerDialog mDatePicker = new DatePickerDialog(myActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    // Stores the picked day through MyDate.calenderDateToLong and refreshes the
                    // field text through setLables. The query does not run until cmdFilter is
                    // tapped.
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar mcalendar = new GregorianCalendar();
                        mcalendar.set(selectedyear, selectedmonth, selectedday);
                        parameter.putLong("date_from", MyDate.calenderDateToLong(mcalendar));
                        setLables();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();
            }
        });
        txtDateTo = (EditText) rootview.findViewById(R.id.txtDateTo);
        txtDateTo.setInputType(InputType.TYPE_NULL);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long old_date = parameter.getLong("date_to");
                // Same fallback to today as the From date.
                if (old_date<20150101) {
                    old_date = MyDate.getCurrentDate();
                }
                Calendar calendar = MyDate.longToDateCalender(old_date);
                DatePickerDialog mDatePicker = new DatePickerDialog(myActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar mcalendar = new GregorianCalendar();
                        mcalendar.set(selectedyear, selectedmonth, selectedday);

                        parameter.putLong("date_to", MyDate.calenderDateToLong(mcalendar));
                        setLables();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();
            }
        });

        txtParty = (SMSPartyPopup) rootview.findViewById(R.id.txtParty);
        // Loads the popup with its list layout and the application object before any click or
        // selection can reach it.
        txtParty.setInitData(app, getContext(), R.layout.popup_view);
        txtParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                // Tapping the popup asks for the soft keyboard so the user can type a search.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String data, int position) {
                Log.d(TAG, "onSelectionDataChanged");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard once a party is chosen.
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(), 0);
                // The pick is kept where setLables reads the party from, e.g. on a date change.
                parameter.putLong("partyid", id);
                parameter.putString("partyname", data);
            }
        });

        txtPaymentmode = (PaymentmodePopup) rootview.findViewById(R.id.txtPaymentmode);
        // The company id is set before setInitData, the same order used for txtpm in dcAddDraft.
        txtPaymentmode.companyid= MyApplication.codex_companyid;

        txtPaymentmode.setInitData(app, getContext(), R.layout.popup_view);
        txtPaymentmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtPaymentmode, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtPaymentmode.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String data, int position) {
                Log.d(TAG, "onSelectionDataChanged");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPaymentmode.getWindowToken(), 0);
                // Stored in parameter so that setLables and the next query see the chosen mode.
                parameter.putLong("pmid", id);
                parameter.putString("pmname", data);
            }
        });

        return rootview;
    }
    /**
     * Builds the page with the pager and page adapter it needs. cmdFilter reads the pager's
     * current item, and filterdata, fill and addfill set the subtitle through the page adapter.
     */
    public static DCView_detailedPage NewInstance(ViewPager pager, MainPageAdapter pagead) {
        DCView_detailedPage myPage=new DCView_detailedPage();
        myPage.pager=pager;
        myPage.pageAdapter = pagead;
        return myPage;
    }

    /**
     * Copies parameter into the filter widgets. For party and payment mode it also sets the
     * popups' selected_id and selected_text, which is what cmdFilter reads back. An id of 0 blanks
     * the text and leaves the popup's old selection in place. At the end it writes collectedby_id
     * and companyid from MyApplication into parameter, and filterdata and savedata send those
     * values.
     */
    public void setLables(){
        if (parameter==null){
            return;
        }
        Log.d(TAG,"Setting Lables"+parameter);
        if (parameter.getLong("partyid",0)==0){
            txtParty.setText("");
        }else {
            txtParty.setText(parameter.getString("partyname", "none"));
            txtParty.selected_id = parameter.getLong("partyid");
            txtParty.selected_text = parameter.getString("partyname");
        }

        if (parameter.getLong("pmid",0)==0){
            txtPaymentmode.setText("");
        }else {
            txtPaymentmode.setText(parameter.getString("pmname", "none"));
            txtPaymentmode.selected_id = parameter.getLong("pmid");
            txtPaymentmode.selected_text = parameter.getString("pmname");
        }

        long date_from=parameter.getLong("date_from",0);
        long date_to=parameter.getLong("date_to",0);

        // A date below the cutoff, such as 0, shows today in the field, but the stored value stays
        // as it is, so filterdata still sends the raw value.
        if (date_from<20100101){
            txtDateFrom.setText(MyDate.toFormatedString(MyDate.getCurrentDate(),"dd/MMM/yy"));
        }else {
            txtDateFrom.setText(MyDate.toFormatedString(date_from,"dd/MMM/yy"));
        }
        if (date_to<20100101){
            txtDateTo.setText(MyDate.toFormatedString(MyDate.getCurrentDate(),"dd/MMM/yy"));
        }else {
            txtDateTo.setText(MyDate.toFormatedString(date_to,"dd/MMM/yy"));
        }
        String datefrom="";
        datefrom=MyDate.getDateFormated(parameter.getLong("date_from"),"dd.MMM.yy");
        String dateto="";
        dateto=MyDate.getDateFormated(parameter.getLong("date_to"),"dd.MMM.yy");
        // The title is the two dates in dd.MMM.yy form, then a new line, then the party text just
        // set above.
        lblTitle.setText(datefrom+" - "+dateto+" \n "+txtParty.getText());
        parameter.putLong("collectedby_id",MyApplication.codex_empid);
        parameter.putLong("companyid", MyApplication.codex_companyid);

    }
    /**
     * Sends the current filter as a single record in the table parameter.list, with every value
     * turned into a string and type set to dcview_detailed. The server's result reaches fill
     * through the handler registered on the activity.
     */
    public void filterdata(){
        // The subtitle is cleared while the request runs; fill sets it again once the result
        // arrives.
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");

        Log.d(TAG,"filterData................."+parameter);
        Log.d(TAG, "date_from:" + String.valueOf(parameter.getLong("date_from")));
        Log.d(TAG, "date_to:" + String.valueOf(parameter.getLong("date_to")));

        DataTransaction transaction=new DataTransaction();
        Table mtable= new Table();
        Record mrec=new Record();
        mrec.clear();

        mrec.addField("date_from",String.valueOf(parameter.getLong("date_from",0)));
        mrec.addField("date_to",String.valueOf(parameter.getLong("date_to",0)));
        // Unlike the other ids, partyid has no default given, so a missing key is sent as 0.
        mrec.addField("partyid",String.valueOf(parameter.getLong("partyid")));
        mrec.addField("pmid",String.valueOf(parameter.getLong("pmid",0)));
        mrec.addField("companyid",String.valueOf(parameter.getLong("companyid")));
        mrec.addField("collectedby_id",String.valueOf(parameter.getLong("collectedby_id")));
        mrec.addField("type","dcview_detailed");
        mtable.addRecord(mrec);
        transaction.addTable("parameter.list",mtable);

        DataVehicleParameters param=new DataVehicleParameters();
        param.addDataTransaction(transaction);

        Log.d(TAG,"transaction"+transaction.getJSONString());

        param=MyApplication.addBaseParameters(param);
        param.file="mobile/codexerp/dcviewdetails.php";

        Log.d(TAG,"12333233");
        // The handler is registered before startBottomMessage starts the request and is unset
        // after the result is handled. On success the bottom message is stopped before fill runs.
        // On error fill(null) only resets the panels and keeps the old list.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter(){
            @Override
            public void getDataResult(int resultCode, DataTransaction data, boolean haserror, String errormessage) {
                Log.d(TAG,"xxxx"+errormessage);

                if (haserror==false) {
                    myActivity.stopBottomMessage();
                    fill(data);
                }else{
                    fill(null);
                }
                myActivity.UnsetResultAdapter();
            }
        });
        myActivity.startBottomMessage(100,transaction,"Collection View Details- Detailed","mobile/codexerp/dcviewdetails.php",null,0,1);

    }
    /**
     * Shows the list and total panels and hides the filter. It then totals collectedamount over
     * the dc rows, sets the subtitle from the row count and hands the whole result to the adapter.
     * A null result returns after the panels are set, leaving the list, total and subtitle as they
     * were.
     */
    public void fill(DataTransaction transaction)
    {
        Log.d(TAG,"fill-1");
        layfilter.setVisibility(View.GONE);
        layData.setVisibility(View.VISIBLE);
        laytotal.setVisibility(View.VISIBLE);
             Log.d(TAG,"fill:-"+parameter);
             Log.d(TAG,"fill-partyname:-"+parameter.getString("partyname"));
        if (transaction==null){
            return;
        }
            Log.d(TAG,"fill-partyname:-"+parameter.getString("partyname"));

             Log.d(TAG,"fill-2"+transaction.getRecordCount("dc")+"Transaction::"+transaction.getJSONString());

            long numrec=transaction.getRecordCount("dc");
            double total =0;
            // Sums collectedamount over every "dc" row into a double. Both branches add the same
            // way because total starts at 0. Rows of 100 and 250.5 give 350.5, shown as "350.5".
            for (int k=0;k<numrec;k++) {
                if (total==0) {

                     total=transaction.getDataDouble("dc", k, "collectedamount");

                }else{
                     total=total+transaction.getDataDouble("dc",k, "collectedamount");
                }
            }

        lblfinalamt.setText(String.valueOf(total));
            Log.d(TAG,"fill-2" +total);

            // For example, 3 rows gives "Total 3 records." and 0 rows gives "No data."
            if (numrec>0){
                pageAdapter.setSubtitle(pageAdapter.currentposition, "Total " + String.valueOf(numrec) + " records.");

            }else{
                pageAdapter.setSubtitle(pageAdapter.currentposition, "No data.");
            }
            dcDetailedAdapter.fill(transaction);


    }
    /**
     * Checks the dialog fields in order and stops at the first empty one with a warning and focus
     * on that field: party, then payment mode, then amount, then, for types 2 and 6, cheque
     * number, cheque date, bank and branch. It then sends one dc_add record built from parameter,
     * and the result goes to addfill.
     */
    public void savedata(){
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");

        Log.d(TAG, "savedata................." + dcid + type);
        Log.d(TAG,"savedata................."+parameter);
        Log.d(TAG, "chequedate:" + String.valueOf(parameter.getLong("chequedate")));
        Log.d(TAG, "collecteddot:" + String.valueOf(parameter.getLong("collecteddot")));

        // Only the text on screen is checked here; the party id sent comes from parameter, which
        // cmdSave filled from selected_id.
        if (txtaddParty.getText().toString().trim().equals("")) {
            app.showWarning("Please Select Party");
            txtaddParty.requestFocus();
            return;
        }
        if (txtpm.getText().toString().trim().equals("")) {
            app.showWarning("Please Select Payment Mode");
            txtpm.requestFocus();
            return;
        }
        if (txtamount.getText().toString().trim().equals("")) {
            app.showWarning("Please enter amount");
            txtamount.requestFocus();
            return;
        }
        // payment mode types 2 and 6 need cheque details
        if (type==2 || type==6) {
            if (txtchequeno.getText().toString().trim().equals("")) {
                app.showWarning("Please enter chequeno");
                txtchequeno.requestFocus();
                return;
            }
            if (txtchequedate.getText().toString().trim().equals("")) {
                app.showWarning("Please enter chequedate");
                txtchequedate.requestFocus();
                return;
            }
            if (txtbank.getText().toString().trim().equals("")) {
                app.showWarning("Please enter bank name");
                txtbank.requestFocus();
                return;
            }
            if (txtbranch.getText().toString().trim().equals("")) {
                app.showWarning("Please enter branch name");
                txtbranch.requestFocus();
                return;
            }
        }


        DataTransaction transaction=new DataTransaction();
        Table mtable= new Table();
        Record mrec=new Record();
        mrec.clear();
        // dcid 0 sends id 0 for a new entry; a tapped row's dcid sends that entry's id.
        mrec.addField("id",String.valueOf(dcid));
        // A missing partyid key is sent as 1 rather than 0.
        mrec.addField("partyid",String.valueOf(parameter.getLong("partyid",1)));
        mrec.addField("pmid",String.valueOf(parameter.getLong("pmid",0)));
        mrec.addField("companyid",String.valueOf(parameter.getLong("companyid")));
        mrec.addField("collectedby_id",String.valueOf(parameter.getLong("collectedby_id")));
        mrec.addField("collecteddot",String.valueOf(parameter.getLong("collecteddot")));
        mrec.addField("chequeno",parameter.getString("chequeno"));
        mrec.addField("chequedate",String.valueOf(parameter.getLong("chequedate")));
        // bank and branch are the keys cmdSave writes from the dialog fields.
        mrec.addField("bank",parameter.getString("bank"));
        mrec.addField("branch",parameter.getString("branch"));
        // amount is the value cmdSave parsed from the amount field, with 0 when the field was
        // empty.
        mrec.addField("amount",String.valueOf(parameter.getDouble("amount")));
        mrec.addField("cancel_status",String.valueOf(iscancelled));
        mrec.addField("cancel_reason",parameter.getString("cancel_reason"));
        mrec.addField("updatecount",String.valueOf(updatecount));
        mrec.addField("type","dc_add");
        mtable.addRecord(mrec);
        transaction.addTable("parameter.list",mtable);

        DataVehicleParameters param=new DataVehicleParameters();
        param.addDataTransaction(transaction);

        Log.d(TAG,"transaction"+transaction.getJSONString());

        param=MyApplication.addBaseParameters(param);
        param.file="mobile/codexerp/dc_add.php";

        Log.d(TAG,"12333233");
        // Same handler pattern as filterdata. On success the result goes to addfill, and on error
        // addfill(null) hides the filter and changes nothing else.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter(){
            @Override
            public void getDataResult(int resultCode, DataTransaction data, boolean haserror, String errormessage) {
                Log.d(TAG,"xxxx"+errormessage);

                if (haserror==false) {
                    myActivity.stopBottomMessage();
                    addfill(data);
                }else{
                    addfill(null);
                }
                myActivity.UnsetResultAdapter();
            }
        });
        myActivity.startBottomMessage(100,transaction,"Add Collection ","mobile/codexerp/dc_add.php",null,0,1);

    }
    /**
     * Updates the total and the subtitle from the dc rows in the save result, then clears the
     * dialog for another entry. A null result returns before the total, the subtitle or the fields
     * are touched.
     */
    public void addfill(DataTransaction transaction)
    {
        Log.d(TAG,"addfill-1"+parameter);
        layfilter.setVisibility(View.GONE);
        Log.d(TAG,"addfill-partyname:-"+parameter.getString("partyname"));
        if (transaction==null){
            return;
        }
        Log.d(TAG,"addfill-partyname:-"+parameter.getString("partyname"));

        Log.d(TAG,"addfill-2"+transaction.getJSONString());

        long numrec=transaction.getRecordCount("dc");
        double total =0;
        // This is the same summation as in fill, e.g. 100 + 250.5 shows "350.5". Unlike fill, the
        // list adapter is not refilled here.
        for (int k=0;k<numrec;k++) {
            if (total==0) {

                total=transaction.getDataDouble("dc", k, "collectedamount");

            }else{
                total=total+transaction.getDataDouble("dc",k, "collectedamount");
            }
        }

        lblfinalamt.setText(String.valueOf(total));
        Log.d(TAG,"addfill-2" +total);

        if (numrec>0){
            pageAdapter.setSubtitle(pageAdapter.currentposition, "Total " + String.valueOf(numrec) + " records.");

        }else{
            pageAdapter.setSubtitle(pageAdapter.currentposition, "No data.");
        }
        // Runs only after a result has arrived, so a failed save leaves the user's input in the
        // dialog.
        clearfields();

    }
    /**
     * Empties the dialog's payment mode, cheque and amount fields and resets the edit state. The
     * party field is left as it is, so the next entry keeps that party.
     */
    public void clearfields(){

        txtpm.setText("");
        txtpm.selected_id = 0;
        txtpm.selected_text = "";
        txtchequeno.setText("");
        txtchequedate.setText("");
        txtbank.setText("");
        txtbranch.setText("");
        txtamount.setText("");
        // Resetting dcid and updatecount to 0 makes the next save go out as a new entry, dated
        // today.
        updatecount =0;
        dcid=0;
        parameter.remove("collecteddot");
        parameter.remove("chequedate");

    }
    /**
     * Rebound each time dcAddDraft builds a new dialog view.
     */
    Button cmdBack, cmdSave;
    /**
     * Builds a new dialog view on each call and points the shared txtamount, txtpm, txtaddParty
     * and cheque fields at it, so savedata and clearfields work on the latest dialog. The cheque
     * fields start disabled. With dcid 0 the dialog starts blank apart from the filter party.
     * Otherwise it is filled from the values the row click put into parameter.
     */
    public void dcAddDraft(){
        Log.d(TAG,"dcAddDraft "+parameter);
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);

        // Back and outside taps do not close the dialog; it closes only through cmdBack.
        builder.setCancelable(false);
        LayoutInflater modal = LayoutInflater.from(myActivity);
        View v = modal.inflate(R.layout.collection_add_layout, null);
        txtamount = (EditText) v.findViewById(R.id.txtamount);
        txtchequeno = (EditText) v.findViewById(R.id.txtchequeno);
        txtchequedate = (EditText) v.findViewById(R.id.txtchequedate);
        txtpm = (PaymentmodePopup) v.findViewById(R.id.txtpm);
        txtbank = (EditText) v.findViewById(R.id.txtbank);
        txtbranch = (EditText) v.findViewById(R.id.txtbranch);
        cmdBack = (Button) v.findViewById(R.id.cmdBack);
        cmdSave = (Button) v.findViewById(R.id.cmdSave);

        txtchequedate.setEnabled(false);
        txtchequeno.setEnabled(false);
        txtbank.setEnabled(false);
        txtbranch.setEnabled(false);
        // The company id must be in place before setInitData, as for the filter popup.
        txtpm.companyid=MyApplication.codex_companyid;
        txtpm.setInitData(app, getContext(), R.layout.popup_view);
        txtpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpm, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtpm.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String data, int position) {
                type=0;
                // Reads the type column from the payment-mode list row at index position. It
                // overwrites any type taken from a clicked item.
                type=txtpm.myDataList.getDataInt("list", position, "type");
                // Types 6 and 2 open the cheque fields for editing. Any other type disables them
                // and clears their text, so no cheque data from an earlier mode is left behind.
                if (type==6 || type==2) {
                    txtchequedate.setEnabled(true);
                    txtchequeno.setEnabled(true);
                    txtbank.setEnabled(true);
                    txtbranch.setEnabled(true);
                }else{
                    txtchequedate.setEnabled(false);
                    txtchequeno.setEnabled(false);
                    txtbank.setEnabled(false);
                    txtbranch.setEnabled(false);
                    txtchequedate.setText("");
                    txtchequeno.setText("");
                    txtbank.setText("");
                    txtbranch.setText("");
                }
                Log.d(TAG, "onSelectionDataChanged "+position+type);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpm.getWindowToken(), 0);


            }
        });

        txtaddParty = (SMSPartyPopup) v.findViewById(R.id.txtAddParty);
        txtaddParty.setInitData(app, getContext(), R.layout.popup_view);
        txtaddParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtaddParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Only hides the keyboard. The chosen party is read from selected_id when cmdSave runs.
        txtaddParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String data, int position) {
                Log.d(TAG, "onSelectionDataChanged");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtaddParty.getWindowToken(), 0);


            }
        });

        // The keyboard stays closed; a tap opens the date picker instead.
        txtchequedate.setInputType(InputType.TYPE_NULL);
        txtchequedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "chequedate click: " + parameter.getLong("chequedate"));
                // A cheque date below the cutoff, such as the 0 left after clearfields, opens the
                // picker on today.
                long old_date = parameter.getLong("chequedate");
                if (old_date < 20150101) {
                    old_date = MyDate.getCurrentDate();
                }
                Log.d(TAG, "chequedate click: " + old_date);
                Calendar calendar = MyDate.longToDateCalender(old_date);
                DatePickerDialog mDatePicker = new DatePickerDialog(myActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar mcalendar = new GregorianCalendar();
                        mcalendar.set(selectedyear, selectedmonth, selectedday);
                        // The picked date goes into parameter, where savedata reads it, and is
                        // then shown in the field using the same cutoff fallback.
                        parameter.putLong("chequedate", MyDate.calenderDateToLong(mcalendar));
                        long chequedate = parameter.getLong("chequedate", 0);
                        if (chequedate < 20100101) {
                            txtchequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                        } else {
                            txtchequedate.setText(MyDate.toFormatedString(chequedate, "dd/MMM/yy"));
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                mDatePicker.show();
            }
        });
        // New-entry mode. The party comes from the current filter if one is set, every other field
        // is cleared and updatecount goes back to 0.
        if (dcid==0) {
            if (parameter.getLong("partyid", 0)==0){
                txtaddParty.setText("");
            }else {
                txtaddParty.setText(parameter.getString("partyname", "none"));
                txtaddParty.selected_id = parameter.getLong("partyid");
                txtaddParty.selected_text = parameter.getString("partyname");
            }

            txtpm.setText("");
            txtpm.selected_id = 0;
            txtpm.selected_text = "";
            txtchequeno.setText("");
            txtchequedate.setText("");
            txtbank.setText("");
            txtbranch.setText("");
            txtamount.setText("");
            updatecount =0;
        }else{

            if (parameter.getLong("partyid", 0)==0){
                txtaddParty.setText("");
            }else {
                txtaddParty.setText(parameter.getString("partyname", "none"));
                txtaddParty.selected_id = parameter.getLong("partyid", 0);
                txtaddParty.selected_text = parameter.getString("partyname", "none");
            }
            if (parameter.getLong("pmid", 0)==0){
                txtpm.setText("");
            }else {
                txtpm.setText(parameter.getString("pmname", "none"));
                txtpm.selected_id = parameter.getLong("pmid", 0);
                txtpm.selected_text = parameter.getString("pmname");
            }

            // An entry with no cheque date, stored as 0, shows today's date in the field, while
            // parameter keeps the 0.
            long date_old = parameter.getLong("chequedate", 0);
            if (date_old < 20100101) {
                txtchequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
            } else {
                txtchequedate.setText(MyDate.toFormatedString(date_old, "dd/MMM/yy"));
            }
            txtchequeno.setText(parameter.getString("chequeno"));
            // collectedamount is stored as a double, so an amount of 250.5 shows as "250.5" and
            // 1500 as "1500.0".
            txtamount.setText(String.valueOf(parameter.getDouble("collectedamount")));
            txtbank.setText(parameter.getString("bankname"));
            txtbranch.setText(parameter.getString("branchname"));
            Log.d(TAG," Type: "+type);
            // The cheque fields open according to the type copied from the tapped row's ttype.
            if (type==6 || type==2) {
                txtchequedate.setEnabled(true);
                txtchequeno.setEnabled(true);
                txtbank.setEnabled(true);
                txtbranch.setEnabled(true);
            }else{
                txtchequedate.setEnabled(false);
                txtchequeno.setEnabled(false);
                txtbank.setEnabled(false);
                txtbranch.setEnabled(false);
            }

        }
        builder.setView(v);

        AlertDialog popupDCdraft= builder.create();
        popupDCdraft.show();
        // Applied after show(): the dialog window takes the full width and only the height its
        // content needs.
        popupDCdraft.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Closes the dialog without saving and brings back the list, total and title panels that
        // were hidden when it opened.
        cmdBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.d(TAG, "cmdSave ....");
                popupDCdraft.cancel();
                layData.setVisibility(View.VISIBLE);
                layfilter.setVisibility(View.GONE);
                laytotal.setVisibility(View.VISIBLE);
                laytitle.setVisibility(View.VISIBLE);



            }
        });
        // Copies the dialog's party and payment-mode selections and its field values into
        // parameter, then runs setLables, which also moves that party and mode into the filter
        // popups and writes companyid and collectedby_id, before savedata sends the record. The
        // dialog stays open while the request runs.
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "cmdSave ...."+txtpm.selected_index);
                parameter.putLong("partyid", txtaddParty.selected_id);
                parameter.putString("partyname", txtaddParty.selected_text);

                parameter.putLong("pmid", txtpm.selected_id);
                parameter.putString("pmname", txtpm.selected_text);
                Log.d(TAG, "Amount ...."+txtamount.getText().toString());
                Log.d(TAG, "Amount ...."+txtamount.getText());
                double amount=0;
                // An empty amount is stored as 0. savedata separately rejects an empty amount
                // field before sending; text that is not a number gets the same warning here.
                if (txtamount.getText().toString().trim().length()>0) {
                    try {
                        amount = Double.parseDouble(txtamount.getText().toString());
                    } catch (NumberFormatException e) {
                        app.showWarning("Please enter amount");
                        txtamount.requestFocus();
                        return;
                    }
                }
                parameter.putDouble("amount", amount);
                if (txtchequeno.getText().toString() != "") {
                    parameter.putString("chequeno", String.valueOf(txtchequeno.getText()));
                } else {
                    parameter.putString("chequeno", "");
                }
                // Stored under bank and branch, the keys savedata sends; bankname and branchname
                // hold only the values copied from a tapped row.
                parameter.putString("bank", txtbank.getText().toString());
                parameter.putString("branch", txtbranch.getText().toString());
                Log.d(TAG, " onClick :" + parameter);
                setLables();
                savedata();
            }
        });
    }
}
