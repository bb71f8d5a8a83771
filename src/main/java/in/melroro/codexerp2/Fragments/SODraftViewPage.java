/*
 * Lists sales order drafts from the server for a date range, party, incharge and open or closed
 * status, as a summary or a detailed list, and lets the user edit one draft line in a dialog. The
 * filter values live in the shared parameter bundle, which is written by the date pickers, the
 * party and incharge popups, a parent page's init data and saved state. filter() reads that bundle
 * and the checkboxes, sends a request to so_draft.php, and fill() hands the reply to the adapter
 * that report_type names. A summary row opens a new copy of this page preset to the detailed
 * report, and a detailed row opens popupSOdrft, where getitem_order and setitem load draft data
 * into para_draft and save_draft posts it back. onMyCreateView must run first, since every other
 * method uses the views and adapters it creates.
 */
package in.melroro.codexerp2.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.MySpinnerAdapter;
import in.melroro.codexerp2.adapters.SODraftAdapter;
import in.melroro.codexerp2.adapters.SODraft_detailedAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.ItemPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Two bundles carry the state: parameter holds the filter and the draft date, and para_draft holds
 * the detailed row being edited. Both are replaced whole, not merged, when a new source arrives.
 */
public class SODraftViewPage extends MyPage {
    /**
     * Set in onMyCreateView from getActivity(). It hosts the dialogs and date pickers and runs the
     * request and result-adapter calls used by filter() and save_draft().
     */
    public MainActivity   MyActivity;
    CheckBox chkopen, chkclose,chkDetailed;
    LinearLayout lay_filter;
    CoordinatorLayout lay_data;
    RecyclerView lvwResult;
    ImageButton cmdfilter,cmdcancel;
    Button cmdcancel_draft,cmdsave;
    private RecyclerView.LayoutManager mLayoutManager;
    EditText dtpfrom,dtpto,txtcode,txtqty,txtrate;
    TextView txtamount,lblsodraft_title;
    Spinner spinunit;
    FloatingActionButton cmdadddraft;
    ItemPopup txtitem;
    ProgressBar loading;
    SMSPartyPopup txtparty;
    EmployeePopup txtincharge;
    SODraftAdapter SODraftAdapter;
    SODraft_detailedAdapter SODraftAdapter_detailed;
    MySpinnerAdapter unitAP;
    /**
     * Filter keys are datefrom, dateto, partyid, party_name, incharge, incharge_name, status and
     * report_type, plus dot for the draft dialog. filter() writes status as 0 for open only, 1 for
     * closed only and 2 for both, and report_type as 1 for the summary and 2 for the detailed
     * list.
     */
    Bundle parameter = new Bundle();
    /**
     * Filled from the detailed adapter's row bundle. It is read for inchargeid, companyid, status,
     * orderdot and partyid, and item lookups add itemid, draftid and update_count, which
     * save_draft sends back.
     */
    Bundle para_draft= new Bundle();
    String Tag = "SODraftViewPage";

    /**
     * Takes a bundle shaped like the one the summary click's setInitData builds and replaces
     * parameter with it. It copies the values into the filter widgets and runs filter() at once.
     * Status 0 checks only Open, 1 checks only Closed, and any other value, including a missing
     * key read as 0 by getLong... no, a missing key reads as 0 and so checks only Open; any value
     * other than 0 or 1 checks both. For example, status 2 with report_type 2 checks both boxes
     * and Detailed, so the detailed list loads.
     */
    @Override
    public void OnInitDataReceived(Bundle p) {
        parameter = p;
        // The dates are shown here as dd/MMM/yyyy, while the date pickers below write dd/MMM/yy.
        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
        txtincharge.setData(parameter.getLong("incharge"), parameter.getString("incharge_name"));
        txtparty.setData(parameter.getLong("partyid"), parameter.getString("party_name"));
        chkopen.setChecked(false);
        chkclose.setChecked(false);
        if(parameter.getLong("status")==0){
            chkopen.setChecked(true);
        }else if(parameter.getLong("status")==1){
            chkclose.setChecked(true);
        }else{
            chkopen.setChecked(true);
            chkclose.setChecked(true);
        }
        if(parameter.getInt("report_type")==2){
            chkDetailed.setChecked(true);
        }else {
            chkDetailed.setChecked(false);
        }
        filter();
    }
    /**
     * Swaps the two panels: whichever of data and filter is visible is hidden and the other is
     * shown. The bundle argument is not read.
     */
    @Override
    public void FilterRequested(Bundle parameter) {
        if (lay_data.getVisibility()==View.VISIBLE) {
            lay_data.setVisibility(View.GONE);
            lay_filter.setVisibility(View.VISIBLE);
        }else{
            lay_data.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
        }
    }

    /**
     * Reruns the query with the current parameter values and checkbox states. The argument is not
     * read.
     */
    @Override
    public void ReloadRequested(Bundle parameter) {
        filter();
    }

    /**
     * Creates both list adapters before reading savedInstanceState, so that a saved list string
     * has somewhere to go: report_type 2 loads it into the detailed adapter and any other value
     * into the summary one. The recycler view gets no adapter here. filter() or
     * onViewStateRestored attaches one later.
     */
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyActivity = (MainActivity) getActivity();
        app=(MyApplication) MyActivity.getApplication();
        SODraftAdapter=new SODraftAdapter();
        SODraftAdapter_detailed=new SODraft_detailedAdapter();
        unitAP = new MySpinnerAdapter(MyActivity, R.layout.support_simple_spinner_dropdown_item);
        // The filter state starts empty on every view creation. Without saved state it is filled
        // only by OnInitDataReceived or by the widgets' listeners.
        parameter = new Bundle();
        para_draft=new Bundle();
        View V = inflater.inflate(R.layout.sodraft_view_layout, container, false);
        // The "parameter" bundle and the "data" string read here are the ones onSaveInstanceState
        // writes.
        if(savedInstanceState!=null){
            parameter =savedInstanceState.getBundle("parameter");
            if(parameter.getInt("report_type")==2) {
                SODraftAdapter_detailed.setList(savedInstanceState.getString("data"));
            }else {
                SODraftAdapter.setList(savedInstanceState.getString("data"));
            }
        }
        Log.d(Tag,"onMyCreateView");
        lay_filter=V.findViewById(R.id.layfilter);
        lay_data=V.findViewById(R.id.layData);
        dtpfrom = V.findViewById(R.id.txtDateFrom);
        dtpto =  V.findViewById(R.id.txtDateTo);
        txtparty =  V.findViewById(R.id.txtParty);
        txtincharge =  V.findViewById(R.id.txtincharge);
        chkopen=V.findViewById(R.id.chkopen);
        chkclose=V.findViewById(R.id.chkclose);
        chkDetailed=V.findViewById(R.id.chkdetailed);
        cmdfilter=V.findViewById(R.id.cmdFilter);
        cmdcancel=V.findViewById(R.id.cmdCancel);
        cmdadddraft=V.findViewById(R.id.cmdadd_draft);
        lvwResult=V.findViewById(R.id.lvwResult);
        // Tells the recycler view that its own size does not change with the adapter's contents.
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);
        // Adds a SODraftViewPageDetailed page right after the current one and moves the pager to
        // it. Its init data is the current date as dot and the logged-in employee as incharge. The
        // page's result bundle replaces parameter, so the next filter() runs with whatever that
        // page returns.
        cmdadddraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SODraftViewPageDetailed popup=SODraftViewPageDetailed.NewInstance(pager,pageAdapter);
                popup.setDataListener(new Listener(){
                    @Override
                    public Bundle setInitData() {
                        Bundle bparameter=new Bundle();
                        bparameter.putLong("dot", MyDate.getCurrentDate());
                        bparameter.putLong("incharge", app.codex_empid);
                        return bparameter;
                    }
                    @Override
                    public void getResultData(Bundle p) {
                        Log.d(Tag,"getResultData");
                        parameter= new Bundle();
                        parameter=p;
                    }
                });
                pageAdapter.addPage(popup,"Create SO Draft",pager.getCurrentItem() + 1 , 0,true,false);
                pager.setCurrentItem(pager.getCurrentItem() +1);
            }
        });
        // A summary row opens another SODraftViewPage on top at the current position, preset to
        // the detailed report. Both dates are set to the row's dot, so the detailed list covers
        // that single day, and the party and incharge come from the row. The status is taken from
        // this page's checkboxes when setInitData runs. If neither box is checked, no status is
        // put, the child reads 0, and only Open is checked there.
        SODraftAdapter.setMyClickListener(new SODraftAdapter.MyClickListener() {
            @Override
            public void onItemClick(final long id,final  long dot,final long incharge,final String incharge_name,final String party_name) {
                 SODraftViewPage popup=SODraftViewPage.NewInstance(pager,pageAdapter);
                 popup.setDataListener(new Listener(){
                    @Override
                    public Bundle setInitData() {
                        Bundle bparameter=new Bundle();
                        Log.d(TAG, "DOT " + String.valueOf(dot));
                        bparameter.putLong("datefrom", dot);
                        bparameter.putLong("dateto", dot);
                        bparameter.putLong("incharge",incharge);
                        bparameter.putString("incharge_name",incharge_name);
                        // The row's id is passed as the party filter for the child page.
                        bparameter.putLong("partyid", id);
                        bparameter.putString("party_name",party_name);
                        if(chkopen.isChecked()&& chkclose.isChecked() == false) {
                            bparameter.putLong("status",0);
                        }else if(chkopen.isChecked() == false && chkclose.isChecked()) {
                            bparameter.putLong("status",1);
                        }else if(chkopen.isChecked() && chkclose.isChecked()) {
                            bparameter.putLong("status",2);
                        }
                        bparameter.putInt("report_type",2);
                        return bparameter;
                    }

                    @Override
                    public void getResultData(Bundle parameter) {
                    }
                });
                pageAdapter.addPageOnTop(popup,"SO Draft Detailed",pager.getCurrentItem(), 0,true,true);
            }
            @Override
            public void onDataListChanged(long count) {
            }

        });
        // Stores the row bundle in para_draft before checking it, so a refused row still replaces
        // the previous one. The row is refused with a warning when its incharge is not the
        // logged-in employee, its company differs, or its status is 1. Otherwise the row's
        // orderdot goes into parameter as dot, which the dialog title, the item lookup and the
        // save all read.
        SODraftAdapter_detailed.setMyClickListener(new SODraft_detailedAdapter.MyClickListener() {
            @Override
            public void onItemClick(final long id, Bundle para_d) {
                para_draft=para_d;
                Log.d(TAG,"Para_draft..." + para_draft.toString());
                if (para_draft.getLong("inchargeid") != app.codex_empid) {
                    app.showWarning("User Mismatch");
                    return;
                } else if(para_draft.getLong("companyid") != app.codex_companyid){
                    app.showWarning("company mismatch");
                    return;
                }
                else if (para_draft.getLong("status") == 1) {
                    app.showWarning("Closed Order");
                    return;
                }else {
                    parameter.putLong("dot", para_draft.getLong("orderdot"));
                    popupSOdrft();
                }
            }
            @Override
            public void onDataListChanged(long count) {
            }
        });
        // The page opens on the data panel. onViewStateRestored may switch back to the filter
        // panel if that was showing.
        lay_data.setVisibility(View.VISIBLE);
        lay_filter.setVisibility(View.GONE);
        // Closes the filter panel without running a query, so the list keeps its previous rows.
        cmdcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    lay_data.setVisibility(View.VISIBLE);
                    lay_filter.setVisibility(View.GONE);
            }
        });
        cmdfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter();
            }
        });
         txtparty.setInitData(app, getContext(), R.layout.popup_view);
        // Tapping the party field shows the soft keyboard and copies the popup's current
        // selected_id into parameter. The selection listener below hides the keyboard and copies
        // it again, so partyid follows the popup either way.
        txtparty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtparty, InputMethodManager.SHOW_IMPLICIT);
                        parameter.putLong("partyid",txtparty.selected_id);
            }
        });
        // The id argument is not used. The value comes from the popup's selected_id.
        txtparty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtparty.getWindowToken(), 0);
                parameter.putLong("partyid",txtparty.selected_id);
            }
        });
        txtincharge.setInitData(app, getContext(), R.layout.popup_view);
        // Works like the party field, but keeps both the id and the display name, because
        // OnInitDataReceived of a child page needs incharge_name to fill its popup.
        txtincharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtincharge, InputMethodManager.SHOW_IMPLICIT);
                parameter.putLong("incharge", txtincharge.selected_id);
                parameter.putString("incharge_name", txtincharge.selected_text);
            }
        });
        txtincharge.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtincharge.getWindowToken(), 0);
                parameter.putLong("incharge",txtincharge.selected_id);
                parameter.putString("incharge_name",txtincharge.selected_text);
            }
        });
        dtpfrom = (EditText) V.findViewById(R.id.txtDateFrom);
        // With TYPE_NULL no soft keyboard opens, so the field changes only through the date
        // picker.
        dtpfrom.setInputType(InputType.TYPE_NULL);
        dtpfrom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long calval=parameter.getLong("datefrom", 0);
                // fall back to today when no valid date is set yet
                if(calval<20150101){calval=MyDate.getCurrentDate();}
                // Calendar months are zero-based, as the DatePickerDialog expects, so the values
                // pass straight through. The listener gets them back in the same form for
                // Calendar.set.
                final Calendar cal=MyDate.longToDateCalender(calval);
                android.app.DatePickerDialog pic = new android.app.DatePickerDialog(MyActivity,R.style.Datepicker , new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                        // Only year, month and day are set on a calendar created for the current
                        // moment, so the other fields keep the current time.
                        Calendar tempcal = new GregorianCalendar();
                        tempcal.set(selectedyear, selectedmonth, selectedday);
                        // The value is stored first and the text is then formatted from the stored
                        // value, so the field shows exactly what filter() will send.
                        parameter.putLong("datefrom", MyDate.calenderDateToLong(tempcal)  );
                        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong( "datefrom"), "dd/MMM/yy"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                pic.show();
            }
        });
        // Same as the from-date field, but it reads and writes dateto.
        dtpto =  V.findViewById(R.id.txtDateTo);
        dtpto.setInputType(InputType.TYPE_NULL);
        dtpto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long calval=parameter.getLong("dateto", 0);
                if(calval<20150101){calval=MyDate.getCurrentDate();}
                final Calendar cal=MyDate.longToDateCalender(calval);
                android.app.DatePickerDialog pic = new android.app.DatePickerDialog(MyActivity,R.style.Datepicker , new android.app.DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar tempcal = new GregorianCalendar();
                        tempcal.set(selectedyear, selectedmonth, selectedday);
                        parameter.putLong("dateto", MyDate.calenderDateToLong(tempcal)  );
                        dtpto.setText(MyDate.toFormatedString(parameter.getLong( "dateto"), "dd/MMM/yy"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                pic.show();
            }
        });
        return V;
    }
    /**
     * Pages are built through this factory rather than constructor arguments. pager and
     * pageAdapter are needed by the click handlers and by filter(), which sets the page subtitle,
     * so an instance made any other way has them unset.
     */
    public static SODraftViewPage NewInstance(ViewPager pager,MainPageAdapter pageAdapter) {
        SODraftViewPage popup=new SODraftViewPage();
        popup.pager = pager;
        popup.pageAdapter = pageAdapter;
        return popup;
    }

    /**
     * Saves the filter bundle, which panel is showing, and one adapter's list as a string. That is
     * the summary when report_type is 1 and the detailed list otherwise, including before any
     * query, when report_type is missing and reads as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);
        outstate.putBundle("parameter",parameter);
        outstate.putBoolean("showfilter", lay_filter.getVisibility() == View.VISIBLE);
        if(parameter.getInt("report_type")==1) {
            outstate.putString("data", SODraftAdapter.getList());
        }else {
            outstate.putString("data", SODraftAdapter_detailed.getList());
        }
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        // The saved list goes into the adapter matching report_type, one of those onMyCreateView
        // built with their click listeners. The same rule as on save applies: 1 is the summary,
        // anything else the detailed list.
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null){
            parameter =savedInstanceState.getBundle("parameter");
            if(parameter.getInt("report_type")==1) {
                lvwResult.setAdapter(SODraftAdapter);
                SODraftAdapter.setList(savedInstanceState.getString("data"));
            }else {
                lvwResult.setAdapter(SODraftAdapter_detailed);
                SODraftAdapter_detailed.setList(savedInstanceState.getString("data"));
            }
            // The panel shown before the view was rebuilt shows again.
            boolean showfilter = savedInstanceState.getBoolean("showfilter");
            lay_data.setVisibility(showfilter ? View.GONE : View.VISIBLE);
            lay_filter.setVisibility(showfilter ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Clears the subtitle, then stops with a warning if no status is checked, leaving parameter
     * and the list as they were. Otherwise it attaches the adapter for the Detailed box, sends a
     * single parameter.list record built from parameter and the checkboxes, and writes status and
     * report_type back into parameter so that save, restore and child pages see the values that
     * were sent.
     */
    public void filter(){
        pageAdapter.setSubtitle(pageAdapter.currentposition,"");
        if(chkopen.isChecked()==false && chkclose.isChecked()==false){
            app.showWarning("Please Select Any status");
            return;
        }
        if(chkDetailed.isChecked()) {
            lvwResult.setAdapter(SODraftAdapter_detailed);
        }else {
            lvwResult.setAdapter(SODraftAdapter);
        }
        DataTransaction transaction = new DataTransaction();
        Table tbparameter = new Table();
        Record record = new Record();
        Log.d(TAG, "filterData.................");
        Log.d(TAG, "datefrom.:" +String.valueOf(parameter.getLong("datefrom")));
        Log.d(TAG, "dateto:" + String.valueOf(parameter.getLong("dateto")));
        Log.d(TAG, "Partyid:" +parameter.getString("partyid"));
        record.clear();
        // Missing keys read as 0, so with no party chosen the server gets partyid "0". incharge
        // has no explicit default, but Bundle.getLong also gives 0.
        record.addField("partyid", String.valueOf(parameter.getLong("partyid",0)));
        record.addField("datefrom", String.valueOf(parameter.getLong("datefrom",0)));
        record.addField("dateto", String.valueOf(parameter.getLong("dateto",0)));
        record.addField("companyid",String.valueOf(app.codex_companyid));
        record.addField("incharge", String.valueOf(parameter.getLong("incharge")));
        // The case with both boxes unchecked cannot reach this point because of the early return
        // above, so exactly one branch adds status.
        if(chkopen.isChecked()==true&& chkclose.isChecked() == false){
            record.addField("status","0");
            parameter.putLong("status",0);
        }else if(chkopen.isChecked() == false && chkclose.isChecked() ==true){
            record.addField("status","1");
            parameter.putLong("status",1);
        }else if(chkopen.isChecked() == true && chkclose.isChecked() == true){
            record.addField("status","2");
            parameter.putLong("status",2);
        }
        if(chkDetailed.isChecked()==true) {
            parameter.putInt("report_type",2);
            record.addField("report_type","2");
        }else{
            parameter.putInt("report_type",1);
            record.addField("report_type","1");
        }
        tbparameter.addRecord(record);
        transaction.addTable("parameter.list", tbparameter);
        DataVehicleParameters p1 = new DataVehicleParameters();
        p1.addDataTransaction(transaction);
        p1 = app.addBaseParameters(p1);
        p1.file = "mobile/codexerp/so_draft.php";
        // The callback is set on the activity before the request starts. On success it stops the
        // bottom message and fills the list. On error fill(null) returns at once, so the old rows
        // stay and the bottom message is not stopped here. In both cases the adapter is unset
        // afterwards.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int taskID, DataTransaction transaction, boolean isError, String Msg) {
                if(!isError) { MyActivity.stopBottomMessage(); fill(transaction);} else {  fill(null); }
                MyActivity.UnsetResultAdapter();
            }
        });
        MyActivity.startBottomMessage(100, transaction, "Sales Order Draft", "mobile/codexerp/so_draft.php", null, 0,1);
    }

    /**
     * Shows the data panel and sets the subtitle to "No data." when the so_draft table has no
     * records, or to a single space otherwise. The target adapter is chosen by the report_type in
     * the server's result table, not by the checkbox, while the recycler view shows the adapter
     * filter() picked from the checkbox.
     */
    public void fill(DataTransaction transaction){

        if(transaction==null){
            return;
        }
        Log.d(TAG,transaction.getJSONString());
        lay_data.setVisibility(View.VISIBLE);
        lay_filter.setVisibility(View.GONE);
        if (transaction.getRecordCount("so_draft")>0) {
            pageAdapter.setSubtitle(pageAdapter.currentposition," ");
        } else {
            pageAdapter.setSubtitle(pageAdapter.currentposition,"No data.");
        }
        Log.d(TAG,"report_type:"+transaction.getData("result",0,"report_type"));
        if(transaction.getDataInt("result",0,"report_type")==2) {
            SODraftAdapter_detailed.fillData(transaction);
        }else {
            SODraftAdapter.fillData(transaction);
        }

    }

    /**
     * Each call inflates a new dialog and replaces the txtcode, txtitem, txtqty, spinunit, loading
     * and related fields. getitem_order, setitem and save_draft work on these fields, so they
     * depend on this method having run. The title shows parameter's dot. If the row already has an
     * item, its draft data is loaded from the server; otherwise qty starts at "1.00".
     */
    public void popupSOdrft(){

       AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity);
        // Back and outside taps do not close the dialog. Only the Cancel button's dialog.cancel()
        // does.
        builder.setCancelable(false);
        View popupView = LayoutInflater.from(MyActivity).inflate(R.layout.so_draft,null);
        txtcode= popupView.findViewById(R.id.txtcode);
        txtitem= popupView.findViewById(R.id.txtitem);
        txtqty= popupView.findViewById(R.id.txtqty);
        txtrate= popupView.findViewById(R.id.txtrate);
        txtamount= popupView.findViewById( R.id.txtnetamount);
        lblsodraft_title= popupView.findViewById( R.id.lblsodraft_title);
        spinunit = popupView.findViewById(R.id.spinerunit);
        loading=popupView.findViewById(R.id.loading);
        cmdcancel_draft=popupView.findViewById(R.id.cmdCancel);
        cmdsave= popupView.findViewById(R.id.cmdSave);
        txtitem.setInitData(app, getContext(), R.layout.popup_view);
        // Tapping the item field shows the keyboard. If the popup's selected id differs from
        // para_draft's itemid, the id is recorded first and that item's draft data is fetched, so
        // tapping the same item again sends no repeat request. The selection listener below does
        // the same but hides the keyboard.
        txtitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtitem, InputMethodManager.SHOW_IMPLICIT);
                    if (para_draft.getLong("itemid") != txtitem.selected_id) {
                        para_draft.putLong("itemid", txtitem.selected_id);
                        getitem_order(txtitem.selected_id);
                    }
            }
        });
        txtitem.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long l, String s, int i) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtitem.getWindowToken(), 0);
                if(para_draft.getLong("itemid")!=txtitem.selected_id){
                    para_draft.putLong("itemid",txtitem.selected_id);
                    getitem_order(txtitem.selected_id);
                }
            }
        });
        // A single watcher is attached to both rate and qty, so an edit to either one recomputes
        // the amount. Only afterTextChanged does any work.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Amount is rate times qty, with a blank field, or one not yet a number such as a
                // lone ".", counted as 0. For example, rate 12.5 and qty 4 give 50.0.
                double netamt = 0;
                try {
                    netamt = (txtrate.getText().toString().trim().equals("") ? 0 : Double.parseDouble(txtrate.getText().toString()))
                            * (txtqty.getText().toString().trim().equals("") ? 0.00 : Double.parseDouble(txtqty.getText().toString()));
                } catch (NumberFormatException e) {
                }
                txtamount.setText(String.valueOf(netamt));
            }
        };
        txtrate.addTextChangedListener(amountWatcher);
        txtqty.addTextChangedListener(amountWatcher);
        builder.setView(popupView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // This is called after show(), and it widens the dialog window to the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cmdcancel_draft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        cmdsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_draft();
            }
        });
        // The Done key looks an item up by the typed code. It passes id 0, so the server gets
        // itemid=0 together with itemcode. Returning false lets the default handling of the action
        // also run.
        txtcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyid, KeyEvent keyEvent) {
                if(keyid==EditorInfo.IME_ACTION_DONE){
                    getitem_order(0L);
                }
                return false;
            }
        });
        // A missing itemid reads as 0 and takes the else branch. Both branches set the same title.
        if(para_draft.getLong("itemid")!=0){
            lblsodraft_title.setText("Sales Order Draft : "+MyDate.toFormatedString(parameter.getLong("dot"), "dd/MMM/yy"));
            getitem_order(para_draft.getLong("itemid"));
        }else{
            lblsodraft_title.setText("Sales Order Draft : "+MyDate.toFormatedString(parameter.getLong("dot"), "dd/MMM/yy"));
            txtqty.setText("1.00");
        }
    }

    /**
     * Builds a query path from the item id, parameter's dot, para_draft's partyid, the typed code
     * and the company, and turns it into the request file with app.Geturl. The result is handled
     * through runOnUiThread so that views are touched on the UI thread. An err equal to "" passes
     * the body to setitem; anything else is shown as a warning. The progress bar is shown once the
     * request is started and hidden when the result arrives.
     */
    public void getitem_order(Long Id) {
        DataTransaction transaction = new DataTransaction();
        Table table = new Table();
        Record record = new Record();
        Log.d(TAG, "para_draft_getitem" + para_draft.toString());
        record.clear();
        String append ="getdata/itemdetails_sodraft.php?c1=11&c2=11&itemid="+Id;
        append+="&dot="+String.valueOf(parameter.getLong("dot"));
        append+="&partyid="+String.valueOf(para_draft.getLong("partyid"));
        append+="&itemcode="+txtcode.getText().toString().trim();
        append+="&companyid="+String.valueOf(app.codex_companyid);
        DataVehicleParameters p = new DataVehicleParameters();
        p.addDataTransaction(transaction);
        p = app.addBaseParameters(p);
        p.file = app.Geturl(append);
        Log.d(Tag,"url......"+p.file);
        DataVehicle articleRequest = new DataVehicle();
        articleRequest.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(String str, String result, String err) {
                MyActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        if ("".equals(err)) {
                            setitem(result);
                        } else {
                            app.showWarning(err);
                        }
                    }
                });
            }
        });
        articleRequest.execute(p);
        loading.setVisibility(View.VISIBLE);
    }
    /**
     * Parses the reply and warns if it is not valid JSON. When result's isValid, trimmed and
     * upper-cased, equals "TRUE" (so " true " passes too), it fills the item, qty and unit spinner
     * from item_master row 0. It also keeps draftid and update_count in para_draft for save_draft.
     * Otherwise it shows the server's message.
     */
    public void setitem(String data) {
        DataTransaction transaction = new DataTransaction();
        if (!transaction.setData(data)) {
            app.showWarning("JSON Parse Error.");
            return;
        }
        if (transaction.getData("result", 0, "isValid").toString().trim().toUpperCase().equals("TRUE")) {
            txtitem.setText(transaction.getData("item_master", 0, "item").toString().trim());
            // selected_id and para_draft's itemid are set to the same value, so the item field's
            // listeners see no change and do not fetch this item a second time.
            txtitem.selected_text = transaction.getData("item_master", 0, "item").toString().trim();
            txtitem.selected_id = transaction.getDataLong("item_master", 0, "itemid");
            para_draft.putLong("itemid",transaction.getDataLong("item_master", 0, "itemid"));
            txtqty.setText(transaction.getData("item_master", 0, "qty").toString().trim());
            para_draft.putLong("draftid",transaction.getDataLong("item_master", 0, "draftid"));
            para_draft.putLong("update_count",transaction.getDataLong("item_master", 0, "update_count"));
            String selectedunit = transaction.getData("item_master", 0, "unit").toString().trim();
            // The unit list is rebuilt from the same reply, so the choices match the loaded item.
            unitAP.setData(transaction);
            spinunit.setAdapter(unitAP);
            // Picking a unit does nothing here. save_draft reads the spinner's position when it
            // runs. Only the nothing-selected case warns.
            spinunit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    app.showWarning("Please Select Unit");
                }
            });
            // The server's unit is selected by its name. An empty name leaves the spinner at its
            // default position.
            if (!selectedunit.isEmpty()) {
                spinunit.setSelection(unitAP.getPosition(selectedunit));
            }
        } else {
            app.showWarning(transaction.getData("result", 0, "message").toString().trim());
        }
    }

    /**
     * Checks, in this order, a party in para_draft, a non-blank item text, a non-zero numeric qty
     * and a non-zero unit id. Each failure warns and returns before anything is sent. For example,
     * qty "0.00" parses to 0.0 and gets the qty warning. Then one so_draft record goes to
     * so_draft.php, with login user data in place of the base parameters filter() uses.
     */
    public void save_draft(){
        if(para_draft.getLong("partyid")==0){
            app.showWarning("Please Select party");
            return;
        }
        if(txtitem.getText().toString().trim().equals("")){
            app.showWarning("Please Select Item");
            return;
        }
        // A qty that is not a number, such as a lone ".", gets the same warning.
        try {
            if( txtqty.getText().toString().trim().equals("") || Double.valueOf(txtqty.getText().toString().trim())==0 ){
                app.showWarning("Please Enter Qty");
                return;
            }
        } catch (NumberFormatException e) {
            app.showWarning("Please Enter Qty");
            return;
        }
        // A unit whose id is 0 counts as no unit selected.
        if(unitAP.getid(spinunit.getSelectedItemPosition()) == 0){
            app.showWarning("Please Select Unit");
            return;
        }
            DataTransaction transaction = new DataTransaction();
            transaction.setName("salesorder_draft");
            Table table = new Table();
            Record record = new Record();
            record.clear();
            // id is the draftid from the last item lookup, or 0 when none was loaded. update_count
            // is sent back as the server returned it.
            record.addField("id", String.valueOf(para_draft.getLong("draftid",0)));
            record.addField("partyid", String.valueOf(para_draft.getLong("partyid", 0)));
            record.addField("orderdot", String.valueOf(parameter.getLong("dot", 0)));
            record.addField("companyid", String.valueOf(app.codex_companyid));
            // The logged-in employee is sent as incharge. The detailed row click has already
            // refused rows whose incharge differs.
            record.addField("inchargeid", String.valueOf(app.codex_empid));
            record.addField("itemid", String.valueOf(txtitem.selected_id));
            record.addField("unitname", String.valueOf(unitAP.getItem(spinunit.getSelectedItemPosition())));
            record.addField("unitid", String.valueOf(unitAP.getid(spinunit.getSelectedItemPosition())));
            record.addField("totalqty", txtqty.getText().toString().trim());
            // The status is the row's own, taken from para_draft, not from the filter checkboxes.
            record.addField("status", String.valueOf(para_draft.getLong("status")));
            record.addField("update_count",String.valueOf(para_draft.getLong("update_count")));
            record.addField("type", "save_draft");
            table.addRecord(record);
            transaction.addTable("so_draft", table);
            DataVehicleParameters p1 = new DataVehicleParameters();
            p1.addDataTransaction(transaction);
            p1 = app.addlogin_user_data(p1);
            p1.file = "mobile/codexerp/so_draft.php";
            // On error the list is not reloaded and the dialog stays open with what was typed.
            // Either way the result adapter is unset afterwards.
            MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
                @Override
                public void getDataResult(int taskID, DataTransaction transaction, boolean isError, String Msg) {
                    if (!isError) {
                        MyActivity.stopBottomMessage();
                        // The saved line is looked up again for its draft id and update_count, so
                        // a next save from this dialog updates it instead of adding it twice.
                        getitem_order(txtitem.selected_id);
                    }
                    MyActivity.UnsetResultAdapter();
                }
            });
            MyActivity.startBottomMessage(100, transaction, "Save SO Draft", "mobile/codexerp/so_draft.php", null, 0,1);

    }

    /**
     * Data sent up by child pages is ignored here.
     */
    @Override
    public void OnChildDataReceived(Bundle bparam) {
    }

    /**
     * This page returns nothing to a parent page.
     */
    @Override
    public Bundle setDataToParent() {
        return null;
    }

}
