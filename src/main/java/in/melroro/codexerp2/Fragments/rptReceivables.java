/*
 * Runs a receivables or payables summary report page: a filter panel collects the date range, due
 * date, party, report type and two include flags, and a data panel lists the result rows with a
 * total. All filter state lives in the parameter Bundle; date pickers, radio buttons and the party
 * popup write into it, and filter() reads it to build the report request. filter() registers a
 * one-shot result adapter on the host activity before starting the request, and the response
 * reaches fill(), which loads the list, shows the total and swaps to the data panel. Tapping a row
 * pushes a detailed page on top with a copy of parameter plus the chosen party. The parameter
 * Bundle, the list string and the visible panel are saved in onSaveInstanceState and put back in
 * onMyCreateView and onViewStateRestored.
 */
package in.melroro.codexerp2.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.rptReceivablesAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Built through NewInstance so that pager and pageAdapter are set before any title, subtitle or
 * page-push call runs.
 */
public class rptReceivables extends MyPage {
    /**
     * The hosting activity, cast in onMyCreateView; it owns the date dialogs and the request and
     * result-adapter calls used by filter().
     */
    public MainActivity MyActivity;
    /**
     * lay_data and lay_filter are shown one at a time; FilterRequested, fill and both restore
     * paths switch between them.
     */
    LinearLayout lay_data;
    LinearLayout lay_filter;
    EditText dtpfrom;
    EditText dtpto;
    SMSPartyPopup txtparty;

    /**
     * Keys used across this page: datefrom, dateto and duedate as longs, partyid, partyname, type
     * (1 receivables, 2 payables), the two include flags as 0 or 1 longs, and total_amount as a
     * string. Listeners read this field when they fire, so they see whichever Bundle is current
     * after init data or a restore replaces it.
     */
    Bundle parameter = new Bundle();
    ImageButton cmdfilter;
    RadioButton chkrec;
    RadioButton chkpay;

    TextView lblamt_total;
    /**
     * Heading over the total, switched between the receivable and payable wording from the type.
     */
    TextView lblamt;
    EditText dtpduedate;
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView lvwResult;
    /**
     * Holds the result rows; its list is saved and restored as a single string.
     */
    rptReceivablesAdapter rptReceivablesAdapter;
    CheckBox chkinclude_nonreconsilatedamount;
    CheckBox chkinclude_unmappedamount;

    // show the filter values received from the calling page
    @Override
    public void OnInitDataReceived(Bundle data) {
        // The caller's Bundle becomes the page state as is, so later picker and filter writes go
        // into that same Bundle object.
        parameter = data;
        Log.d("initdata....", parameter.toString());

        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
        dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
        txtparty.setText(parameter.getString("partyname"));

        // Any type other than 1, including a missing key that reads as 0, selects the payables
        // button.
        if (parameter.getLong("type") == 1) {
            chkrec.setChecked(true);
        } else {
            chkpay.setChecked(true);
        }
        // A missing flag reads as 0, which leaves the box unchecked.
        if(parameter.getLong("include_nonreconsilatedamount")==1){
            chkinclude_nonreconsilatedamount.setChecked(true);
        }else{
            chkinclude_nonreconsilatedamount.setChecked(false);
        }
        if(parameter.getLong("include_unmappedamount")==1){
            chkinclude_unmappedamount.setChecked(true);
        }else{
            chkinclude_unmappedamount.setChecked(false);
        }
    }

    // return the summary parameters with the party cleared
    @Override
    public Bundle setDataToParent() {
        // These writes go into the page's own parameter, so its stored party id and name are
        // cleared here as well as in what is returned.
        parameter.putLong("reporttype", 0);
        parameter.putLong("partyid", 0);
        parameter.putString("partyname", "");
        return parameter;
    }

    /**
     * Nothing comes back from child pages; the detailed page's result callback is empty too.
     */
    @Override
    public void OnChildDataReceived(Bundle data) {

    }

    @Override
    public void FilterRequested(Bundle data) {
        // Toggles the panels; whichever one was visible is hidden and the other shown.
        if (lay_data.getVisibility() == View.VISIBLE) {
            lay_data.setVisibility(View.GONE);
            lay_filter.setVisibility(View.VISIBLE);
        } else {
            lay_data.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
        }
    }

    @Override
    public void ReloadRequested(Bundle data) {
        // Reruns the report with the current parameter values and checkbox states.
        filter();
    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {

        // Assumes the host is a MainActivity; app is set here and used later for warnings and by
        // the party popup.
        MyActivity = (MainActivity) getActivity();
        app = (MyApplication) MyActivity.getApplication();

        // A fresh adapter and an empty parameter on every view creation; the restore branch below
        // replaces parameter when state was saved.
        rptReceivablesAdapter = new rptReceivablesAdapter();
        parameter = new Bundle();

        View rootView = inflater.inflate(R.layout.rptreceivables, container,
                false);
        Log.d(Tag, "onMyCreateView");
        lay_filter = (LinearLayout) rootView.findViewById(R.id.layfilter);
        lay_data = (LinearLayout) rootView.findViewById(R.id.layData);
        dtpfrom = (EditText) rootView.findViewById(R.id.txtDateFrom);
        dtpto = (EditText) rootView.findViewById(R.id.txtDateTo);
        dtpduedate = (EditText) rootView.findViewById(R.id.txtduedate);
        txtparty = (SMSPartyPopup) rootView.findViewById(R.id.txtparty);
        chkrec = (RadioButton) rootView.findViewById(R.id.chkrec);
        chkpay = (RadioButton) rootView.findViewById(R.id.chkpay);
        chkinclude_nonreconsilatedamount = (CheckBox) rootView.findViewById(R.id.chkinclude_nonreconsilation);
        chkinclude_unmappedamount = (CheckBox) rootView.findViewById(R.id.chkinclude_unmapped);
        chkpay = (RadioButton) rootView.findViewById(R.id.chkpay);
        cmdfilter = (ImageButton) rootView.findViewById(R.id.cmdFilter);

        lvwResult = (RecyclerView) rootView.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);
        lblamt_total = (TextView) rootView.findViewById(R.id.lblamt_total);
        lblamt = (TextView) rootView.findViewById(R.id.lblamt);

        // restore the previous state once the views are available
        if (savedInstanceState != null) {
            // Reads the Bundle written under "parameter" by onSaveInstanceState.
            parameter = savedInstanceState.getBundle("parameter");

            dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
            dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
            dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
            txtparty.setText(parameter.getString("partyname"));

            if (parameter.getLong("type") == 1) {
                chkrec.setChecked(true);
                lblamt.setText("Receivable Amount");
            } else {
                chkpay.setChecked(true);
                lblamt.setText("Payable Amount");
            }
            if(parameter.getLong("include_nonreconsilatedamount")==1){
                chkinclude_nonreconsilatedamount.setChecked(true);
            }else{
                chkinclude_nonreconsilatedamount.setChecked(false);
            }
            if(parameter.getLong("include_unmappedamount")==1){
                chkinclude_unmappedamount.setChecked(true);
            }else{
                chkinclude_unmappedamount.setChecked(false);
            }
            // The adapter is attached before the saved list string is loaded into it.
            lvwResult.setAdapter(rptReceivablesAdapter);
            rptReceivablesAdapter.setList(savedInstanceState.getString("data"));
            lay_data.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
            // total_amount is the trimmed string that fill stored.
            lblamt_total.setText("₹ " + parameter.getString("total_amount"));
        }


        mLayoutManager = new LinearLayoutManager(getActivity());

        // open the detailed report for the selected party
        rptReceivablesAdapter.setMyClickListener(new rptReceivablesAdapter.MyClickListener() {
            @Override
            public void onItemClick(String partyname, long partyid) {

                //add the new fragment
                rptReceivables_detailed page =rptReceivables_detailed.NewInstance(pager,pageAdapter);
                page.setDataListener(new Listener() {
                    @Override
                    public Bundle setInitData() {
                        // params is a copy of this page's parameter bundle, so the party,
                        // reporttype 1 and the flags written here stay out of this page's filter
                        // state.
                        Bundle params = new Bundle(parameter);
                        params.putLong("partyid", partyid);
                        params.putString("partyname", partyname);
                        // reporttype 1 asks for the detailed report, where the summary request
                        // uses 0.
                        params.putLong("reporttype", 1);
                        params.putLong("fromsummary", 1);
                        // The flags come from the boxes at tap time rather than from parameter, so
                        // a box changed after the last run still reaches the detailed page.
                        if(chkinclude_nonreconsilatedamount.isChecked()){
                            params.putLong("include_nonreconsilatedamount",1);
                        }else{
                            params.putLong("include_nonreconsilatedamount",0);
                        }
                        if(chkinclude_unmappedamount.isChecked()){
                            params.putLong("include_unmappedamount",1);
                        }else{
                            params.putLong("include_unmappedamount",0);
                        }
                        return params;
                    }

                    @Override
                    public void getResultData(Bundle data) {

                    }
                });

                // The title follows the stored type, which filter and fill set, so it matches the
                // last run rather than a radio button picked since.
                String Title = "Receivables Detailed";
                if (parameter.getLong("type") == 1) {
                    Title = "Receivables Detailed";
                } else {
                    Title = "Payables Detailed";
                }
                // The detailed page goes on top of the current pager item.
                pageAdapter.addPageOnTop(page, Title, pager.getCurrentItem(), 0, false, false);
            }

            @Override
            public void onDataListChanged(long count) {

            }
        });


        // The filter button sends the report request.
        cmdfilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filter();
            }
        });


        // The popup gets the application, the context and the layout for its list.
        txtparty.setInitData(app, getContext(), R.layout.popup_view);
        txtparty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the party field shows the keyboard.
                imm.showSoftInput(txtparty, InputMethodManager.SHOW_IMPLICIT);

                // The id is copied on tap and again on selection change, so partyid in parameter
                // follows the popup's selection; with no selection, partyid reads as 0.
                parameter.putLong("partyid", txtparty.selected_id);
            }
        });

        txtparty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long valueID, String valueText, int pos) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden once a party is picked.
                imm.hideSoftInputFromWindow(txtparty.getWindowToken(), 0);
                parameter.putLong("partyid", txtparty.selected_id);
            }
        });

        // date filters
        dtpfrom.setInputType(InputType.TYPE_NULL);
        // With input type TYPE_NULL above, a tap opens a date picker instead of the keyboard.
        dtpfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An unset date reads as 0; any value below 20150101, including 0, opens the
                // picker on today's date.
                long dt = parameter.getLong("datefrom", 0);
                Calendar cal;
                if (dt < 20150101) {
                    cal = MyDate.longToDateCalender(MyDate.getCurrentDate());
                } else {
                    cal = MyDate.longToDateCalender(dt);
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based like Calendar's, so monthOfYear is
                        // passed to set as is.
                        Calendar cal = new GregorianCalendar();
                        cal.set(year, monthOfYear, dayOfMonth);
                        parameter.putLong("datefrom", MyDate.calenderDateToLong(cal));
                        // The picked date is shown with a two-digit year, while restored dates use
                        // four digits.
                        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yy"));
                    }
                };

                // Calendar.MONTH is zero-based, as DatePickerDialog expects, and Calendar.DATE is
                // the day of the month.
                DatePickerDialog dialog = new DatePickerDialog(MyActivity, R.style.Datepicker, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                dialog.show();


            }
        });

        dtpto.setInputType(InputType.TYPE_NULL);
        // Same picker flow as the start date, for dateto.
        dtpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long dt = parameter.getLong("dateto", 0);
                Calendar cal;
                if (dt < 20150101) {
                    cal = MyDate.longToDateCalender(MyDate.getCurrentDate());
                } else {
                    cal = MyDate.longToDateCalender(dt);
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Calendar cal = new GregorianCalendar();
                        cal.set(year, monthOfYear, dayOfMonth);
                        parameter.putLong("dateto", MyDate.calenderDateToLong(cal));
                        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yy"));
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(MyActivity, R.style.Datepicker, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                dialog.show();
            }
        });

        // Same picker flow for duedate.
        dtpduedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long dt = parameter.getLong("duedate", 0);
                Calendar cal;
                if (dt < 20150101) {
                    cal = MyDate.longToDateCalender(MyDate.getCurrentDate());
                } else {
                    cal = MyDate.longToDateCalender(dt);
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Calendar cal = new GregorianCalendar();
                        cal.set(year, monthOfYear, dayOfMonth);
                        parameter.putLong("duedate", MyDate.calenderDateToLong(cal));
                        dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yy"));
                    }
                };

                DatePickerDialog dialog = new DatePickerDialog(MyActivity, R.style.Datepicker, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                dialog.show();
            }
        });

        chkrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type changes at once, with the page title; the amount heading changes only
                // when fill runs.
                parameter.putLong("type", 1);
                pageAdapter.setTitle(pageAdapter.currentposition, "Receivables");
            }
        });

        chkpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 selects payables.
                parameter.putLong("type", 2);
                pageAdapter.setTitle(pageAdapter.currentposition, "Payables");
            }
        });

        // This runs after the restore branch above, so onMyCreateView always ends on the filter
        // panel; onViewStateRestored then picks the panel from the saved showfilter flag.
        lay_data.setVisibility(View.GONE);
        lay_filter.setVisibility(View.VISIBLE);

        lvwResult.setAdapter(rptReceivablesAdapter);
        return rootView;
    }

    /**
     * Stores the pager and page adapter on the new page, which it needs for titles, subtitles and
     * pushing the detailed page.
     */
    public static rptReceivables NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        rptReceivables page = new rptReceivables();
        page.pager = pager;
        page.pageAdapter = pageAdapter;
        return page;
    }

    /**
     * Log tag used in onMyCreateView and for the request address in filter.
     */
    String Tag = "rpt_Receivables";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("rec..onSaveInstance", outState.toString());
        // The whole filter state goes out as one nested Bundle.
        outState.putBundle("parameter", parameter);

        // The rows are saved as the adapter's list string, and restored with setList.
        outState.putString("data", rptReceivablesAdapter.getList());
        outState.putBoolean("showfilter", lay_filter.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The list is rebuilt in a new adapter from the saved string.
            parameter = savedInstanceState.getBundle("parameter");
            rptReceivablesAdapter = new rptReceivablesAdapter();

            dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
            dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
            dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
            txtparty.setText(parameter.getString("partyname"));

            if (parameter.getLong("type") == 1) {
                chkrec.setChecked(true);
                lblamt.setText("Receivable Amount");
            } else {
                chkpay.setChecked(true);
                lblamt.setText("Payable Amount");
            }
            if(parameter.getLong("include_nonreconsilatedamount")==1){
                chkinclude_nonreconsilatedamount.setChecked(true);
            }else{
                chkinclude_nonreconsilatedamount.setChecked(false);
            }
            if(parameter.getLong("include_unmappedamount")==1){
                chkinclude_unmappedamount.setChecked(true);
            }else{
                chkinclude_unmappedamount.setChecked(false);
            }
            lvwResult.setAdapter(rptReceivablesAdapter);
            rptReceivablesAdapter.setList(savedInstanceState.getString("data"));
            // The panel shown before the view was rebuilt shows again.
            boolean showfilter = savedInstanceState.getBoolean("showfilter");
            lay_data.setVisibility(showfilter ? View.GONE : View.VISIBLE);
            lay_filter.setVisibility(showfilter ? View.VISIBLE : View.GONE);
            lblamt_total.setText("₹ " + parameter.getString("total_amount"));
        }
    }

    public void filter() {
        // With neither radio button checked, only a warning shows and no request is sent.
        if (!chkrec.isChecked() && !chkpay.isChecked()) {
            app.showWarning("Please Select Any Report type");
            return;
        }

        DataTransaction filterData = new DataTransaction();
        String type = "";
        // The type is kept in parameter and also sent in the address as "1" or "2".
        if (chkrec.isChecked()) {
            parameter.putLong("type", 1);
            type = "1";
        } else {

            parameter.putLong("type", 2);
            type = "2";
        }

        String nonreconsilated_amount = "0";
        String unmapped_amountt = "0";

        // Each box becomes "1" when checked and "0" otherwise, both for the address and for
        // parameter.
        if(chkinclude_nonreconsilatedamount.isChecked()){
            nonreconsilated_amount = "1";
        }else{
            nonreconsilated_amount = "0";
        }
        if(chkinclude_unmappedamount.isChecked()){
            unmapped_amountt ="1";
        }else{
            unmapped_amountt = "0";
        }
        // kept in parameter too, as a restore sets the boxes from it
        parameter.putLong("include_nonreconsilatedamount", Long.parseLong(nonreconsilated_amount));
        parameter.putLong("include_unmappedamount", Long.parseLong(unmapped_amountt));
        Log.d(TAG, "filterData.................");

        Log.d(TAG, "datefrom.:" + String.valueOf(parameter.getLong("datefrom")));
        Log.d(TAG, "dateto:" + String.valueOf(parameter.getLong("dateto")));
        Log.d(TAG, "duedate:" + String.valueOf(parameter.getLong("duedate")));
        Log.d(TAG, "Partyid:" + parameter.getString("partyid"));
        Log.d(TAG, "type:" + parameter.getString("type"));


        // For example, receivables with both boxes ticked and no party chosen ends in partyid=0,
        // type=1, reporttype=0, include_nonreconsilated=1 and include_unmapped=1, with the three
        // dates as their stored longs.
        String url = "mobile/codexerp/report/receivables.php?c1=10&c2=10";
        url += "&datefrom=" + String.valueOf(parameter.getLong("datefrom"));
        url += "&dateto=" + String.valueOf(parameter.getLong("dateto"));
        url += "&duedate=" + String.valueOf(parameter.getLong("duedate"));
        url += "&partyid=" + String.valueOf(parameter.getLong("partyid"));
        // The company id is read from a static field on MyApplication.
        url += "&companyid=" + String.valueOf(MyApplication.codex_companyid);
        url += "&type=" + type;
        url += "&reporttype=0";
        url += "&include_nonreconsilated=" + nonreconsilated_amount;
        url += "&include_unmapped=" + unmapped_amountt;

        DataVehicleParameters vhc = new DataVehicleParameters();
        // The relative path is passed through MyApplication.Geturl, and the result is what gets
        // requested.
        vhc.file = MyApplication.Geturl(url);
        Log.d(Tag, "url:" + vhc.file);

        // The result adapter is registered before the request starts, and it is removed after the
        // first result arrives, so each run handles one response.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {

            @Override
            public void getDataResult(int REQUEST_ID, DataTransaction res, boolean isError, String errorMsg) {
                // On success the bottom message is stopped and the rows are filled; on error
                // fill(null) returns at once, leaving the earlier rows and panel as they were.
                if(!isError){

                    MyActivity.stopBottomMessage();
                    fill(res);
                }else{
                    fill(null);
                }


                MyActivity.UnsetResultAdapter();
            }
        });

        // Starts the request for vhc.file; the response comes back through the adapter registered
        // above.
        MyActivity.startBottomMessage(100, filterData, "Report", vhc.file, null, 0, 1);

    }


    public void fill(DataTransaction data) {
        // The error path passes null, and nothing on the page changes.
        if (data == null) {
            return;
        }
        Log.d(TAG, data.getJSONString());
        lay_filter.setVisibility(View.GONE);

        // The row count of the receivables table sets the subtitle: a blank space when there are
        // rows, "No data." when there are none.
        if (data.getRecordCount("receivables") > 0) {
            pageAdapter.setSubtitle(pageAdapter.currentposition, " ");
        } else {
            pageAdapter.setSubtitle(pageAdapter.currentposition, "No data.");
        }

        // The type is overwritten with the one in the first result row, so the heading and the
        // detailed page title follow the server's answer.
        parameter.putLong("type", data.getDataLong("result", 0, "type"));
        lay_data.setVisibility(View.VISIBLE);
        rptReceivablesAdapter.fillData(data);

        // The total is shown after the rupee sign and stored trimmed so that a restore can show it
        // again.
        lblamt_total.setText("₹ " + data.getData("result", 0, "total_amount"));
        parameter.putString("totalbills", "");
        parameter.putString("total_amount", data.getData("result", 0, "total_amount").trim());


        // The heading uses the same server type: 1 gives the receivable wording, and anything else
        // the payable wording.
        if (data.getDataLong("result", 0, "type") == 1) {
            lblamt.setText("Receivable Amount");
        } else {
            lblamt.setText("Payable Amount");
        }
    }


}
