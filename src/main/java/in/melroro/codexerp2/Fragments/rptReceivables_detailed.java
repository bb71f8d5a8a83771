/*
 * Runs a detailed receivables or payables report page that filters by date range, due date, party,
 * report type and two include flags, then lists the bills with a total. The shared parameter
 * bundle holds the filter state. The date pickers, party popup and radio buttons write into it.
 * filter() builds a query URL from it, registers a one-time result handler on MainActivity and
 * starts the request. fill() then loads the adapter, total label and tab subtitle. The bundle and
 * the adapter's list string are saved on rotation and restored both in onMyCreateView and in
 * onViewStateRestored.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.rptReceivablesDetailedAdapter;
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
 * One page of the pager: it switches between a filter form and a result list, and it relies on
 * pageAdapter to retitle its own tab.
 */
public class rptReceivables_detailed extends MyPage
{

    /**
     * These two layouts are shown one at a time, either the filter form or the bill list with its
     * total.
     */
    LinearLayout lay_filter, lay_data_detailed;
    /**
     * The date fields only display values; filter() reads the dates from parameter, never from
     * this text.
     */
    EditText dtpfrom, dtpto, dtpduedate;
    SMSPartyPopup txtparty;
    RadioButton chkrec, chkpay;
    CheckBox chkinclude_nonreconsilatedamount, chkinclude_unmappedamount;
    ImageButton cmdfilter;

    TextView lblamt_total_detailed, lblamt_detailed;
    RecyclerView lvwResult_detailed;
    private RecyclerView.LayoutManager mLayoutManager;

    public rptReceivables_detailed() {
    }

    public MainActivity MyActivity;
    rptReceivablesDetailedAdapter rptReceivablesDetailedAdapter;
    /**
     * Keys held here include datefrom, dateto, duedate, partyid, partyname, type, the two include
     * flags, reporttype, totalbills and total_amount_detailed. The whole bundle is replaced on
     * init and restore, and listeners read the field again on each call.
     */
    Bundle parameter = new Bundle();
    String Tag = "rpt_Receivables";
    @Override
    public void OnInitDataReceived(Bundle initData) {
        parameter = initData;
        Log.d("initdata....",parameter.toString());
        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
        dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
        txtparty.setText(parameter.getString("partyname"));
        // Type 1 checks Receivable; any other value, including 0 from a missing key, checks
        // Payable.
        if(parameter.getLong("type")==1)
            chkrec.setChecked(true);
        else
            chkpay.setChecked(true);
        if(parameter.getLong("include_nonreconsilatedamount")==1)
            chkinclude_nonreconsilatedamount.setChecked(true);
        else
            chkinclude_nonreconsilatedamount.setChecked(false);
        if(parameter.getLong("include_unmappedamount")==1)
            chkinclude_unmappedamount.setChecked(true);
        else
            chkinclude_unmappedamount.setChecked(false);
        // With fromsummary set to 1 both panels are hidden and the report runs at once; fill()
        // later makes the data panel visible.
        if(parameter.getLong("fromsummary")==1)
        {
            lay_filter.setVisibility(View.GONE);
            lay_data_detailed.setVisibility(View.GONE);
            filter();
        }
    }

    @Override
    public void OnChildDataReceived(Bundle dataTransaction) {

    }

    @Override
    public Bundle setDataToParent() {
        parameter.putLong("partyid",0L);
        parameter.putString("partyname","");
        return parameter;
    }

    @Override
    public void FilterRequested(Bundle filterData) {
        // A second request flips back. If neither panel is visible, as after a fromsummary init,
        // the data panel is the one shown.
        if(lay_data_detailed.getVisibility()==View.VISIBLE)
        {
            lay_data_detailed.setVisibility(View.GONE);
            lay_filter.setVisibility(View.VISIBLE);
        }
        else
        {
            lay_data_detailed.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
        }
    }

    @Override
    public void ReloadRequested(Bundle data) {
        filter();
    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host activity must be a MainActivity, because filter() uses its result-adapter and
        // bottom-message calls.
        MyActivity = (MainActivity) getActivity();
        app = (MyApplication) MyActivity.getApplication();

        // The adapter is created before the restore branch below so that the branch can fill it.
        rptReceivablesDetailedAdapter = new rptReceivablesDetailedAdapter();
        // A fresh bundle, so every getLong on it reads 0 until a picker, popup or radio button
        // writes the key.
        parameter = new Bundle();
        View rootView = inflater.inflate(R.layout.rptreceivables_detailed, container, false);
        Log.d(Tag,"onMyCreateView");
        lay_filter = (LinearLayout) rootView.findViewById(R.id.layfilter);
        lay_data_detailed = (LinearLayout) rootView.findViewById(R.id.layData_detailed);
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
        lblamt_total_detailed = (TextView) rootView.findViewById(R.id.lblamt_total_detailed);
        lblamt_detailed = (TextView) rootView.findViewById(R.id.lblamt_detailed);
        lvwResult_detailed = (RecyclerView) rootView.findViewById(R.id.lvwResult_detailed);
        lvwResult_detailed.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult_detailed.setLayoutManager(mLayoutManager);
        // Rebuilds the controls, label and list from the saved state. The visibility reset at the
        // end of this method hides the data panel again, and Android then calls
        // onViewStateRestored, which shows it once more.
        if(savedInstanceState != null)
        {
            parameter = savedInstanceState.getBundle("parameter");
            dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
            dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
            dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
            txtparty.setText(parameter.getString("partyname"));
            if(parameter.getLong("type")==1)
            {
                chkrec.setChecked(true);
                lblamt_detailed.setText("Receivable Amount");
            }
            else
            {
                chkpay.setChecked(true);
                lblamt_detailed.setText("Payable Amount");
            }
            if(parameter.getLong("include_nonreconsilatedamount")==1)
                chkinclude_nonreconsilatedamount.setChecked(true);
            else
                chkinclude_nonreconsilatedamount.setChecked(false);
            if(parameter.getLong("include_unmappedamount")==1)
                chkinclude_unmappedamount.setChecked(true);
            else
                chkinclude_unmappedamount.setChecked(false);

            lvwResult_detailed.setAdapter(rptReceivablesDetailedAdapter);
            // The list string comes from rptReceivablesDetailedAdapter.getList() in
            // onSaveInstanceState.
            rptReceivablesDetailedAdapter.setList(savedInstanceState.getString("data"));
            lay_data_detailed.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
            lblamt_total_detailed.setText("\u20B9 " + parameter.getString("total_amount_detailed"));
        }

        // Tapping a row only shows a warning, and list-change events are ignored.
        rptReceivablesDetailedAdapter.setMyClickListener(new rptReceivablesDetailedAdapter.MyClickListener() {
            @Override
            public void onItemClick() {
                app.showWarning("Voucher Cant Open.");
            }

            @Override
            public void onDataListChanged(long id) {

            }
        });
        cmdfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter();
            }

        });
        // The popup is given the application, context and popup layout before its listeners are
        // attached.
        txtparty.setInitData(app, getContext(), R.layout.popup_view);
        // A tap raises the keyboard for typing a party name and also copies the popup's current
        // selected_id into partyid.
        txtparty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtparty, InputMethodManager.SHOW_IMPLICIT);
                parameter.putLong("partyid", txtparty.selected_id);
            }
        });
        // When a party is chosen, the keyboard is hidden and only its id is stored; partyname is
        // not written here.
        txtparty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String Text, int selected_index) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtparty.getWindowToken(), 0);
                parameter.putLong("partyid", txtparty.selected_id);
            }
        });
        // TYPE_NULL stops the keyboard from opening, so a tap goes straight to the date picker.
        dtpfrom.setInputType(InputType.TYPE_NULL);
        dtpfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored value below 20150101, including the 0 of an unset key, is replaced by
                // MyDate.getCurrentDate(), so the picker opens on today. The braces that follow
                // form a plain block that always runs.
                long currentdate = parameter.getLong("datefrom", 0);
                if (currentdate < 20150101) currentdate = MyDate.getCurrentDate();
                {
                    Calendar cal = MyDate.longToDateCalender(currentdate);
                    new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The new calendar starts at the present moment; set() replaces only
                            // the year, month and day, and the month is zero-based as DatePicker
                            // supplies it.
                            Calendar c = new GregorianCalendar();
                            c.set(year, monthOfYear, dayOfMonth);
                            parameter.putLong("datefrom", MyDate.calenderDateToLong(c));
                            // The text is formatted from the value just stored, so the shown date
                            // and the value sent by filter() come from the same number.
                            dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yy"));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        dtpto.setInputType(InputType.TYPE_NULL);
        dtpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as the from-date: an unset or older value opens the picker on
                // today.
                long currentdate = parameter.getLong("dateto", 0);
                if (currentdate < 20150101) currentdate = MyDate.getCurrentDate();
                {
                    Calendar cal = MyDate.longToDateCalender(currentdate);
                    new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = new GregorianCalendar();
                            c.set(year, monthOfYear, dayOfMonth);
                            parameter.putLong("dateto", MyDate.calenderDateToLong(c));
                            dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yy"));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });
        dtpduedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback for the due date, which is sent as its own query parameter.
                long currentdate = parameter.getLong("duedate", 0);
                if (currentdate < 20150101) currentdate = MyDate.getCurrentDate();
                {
                    Calendar cal = MyDate.longToDateCalender(currentdate);
                    new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar c = new GregorianCalendar();
                            c.set(year, monthOfYear, dayOfMonth);
                            parameter.putLong("duedate", MyDate.calenderDateToLong(c));
                            dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yy"));
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                }
            }

        });

        // The type is written and the tab retitled at once; filter() writes the type again from
        // whichever radio is checked.
        chkrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameter.putLong("type", 1L);
                pageAdapter.setTitle(pageAdapter.currentposition,"Receivables");
            }

        });
        // Type 2 stands for payables here and in filter().
        chkpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameter.putLong("type", 2L);
                pageAdapter.setTitle(pageAdapter.currentposition,"Payables");
            }

        });
        // Every new view starts on the filter form with the adapter attached, restored or not.
        lay_data_detailed.setVisibility(View.GONE);
        lay_filter.setVisibility(View.VISIBLE);
        lvwResult_detailed.setAdapter(rptReceivablesDetailedAdapter);
        return rootView;
    }

    /**
     * The factory injects pager and pageAdapter; the radio listeners and fill() call pageAdapter,
     * so pages should be built through it.
     */
    public static rptReceivables_detailed NewInstance(ViewPager pager, MainPageAdapter _pageAdapter) {
        rptReceivables_detailed myPage = new rptReceivables_detailed();
        myPage.pager = pager;
        myPage.pageAdapter = _pageAdapter;
        return myPage;
    }

    /**
     * Both restore paths need these two entries: the filter bundle and the adapter's serialized
     * list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the fragment's state here
        super.onSaveInstanceState(outState);
        Log.d("rec..onSaveInstance",outState.toString());
        outState.putBundle("parameter",parameter);
        outState.putString("data",rptReceivablesDetailedAdapter.getList());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            parameter = savedInstanceState.getBundle("parameter");
            // A fresh adapter is built and filled from the saved list string, then attached in
            // place of the earlier one.
            rptReceivablesDetailedAdapter = new rptReceivablesDetailedAdapter();
            dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
            dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
            dtpduedate.setText(MyDate.toFormatedString(parameter.getLong("duedate"), "dd/MMM/yyyy"));
            txtparty.setText(parameter.getString("partyname"));
            if(parameter.getLong("type")==1) {
                chkrec.setChecked(true);
                lblamt_detailed.setText("Receivable Amount");
            }
            else
            {
                chkpay.setChecked(true);
                lblamt_detailed.setText("Payable Amount");
            }
            if(parameter.getLong("include_nonreconsilatedamount")==1)
                chkinclude_nonreconsilatedamount.setChecked(true);
            else
                chkinclude_nonreconsilatedamount.setChecked(false);
            if(parameter.getLong("include_unmappedamount")==1)
                chkinclude_unmappedamount.setChecked(true);
            else
                chkinclude_unmappedamount.setChecked(false);
            lvwResult_detailed.setAdapter(rptReceivablesDetailedAdapter);
            rptReceivablesDetailedAdapter.setList(savedInstanceState.getString("data"));
            lay_data_detailed.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
            lblamt_total_detailed.setText("\u20B9 " + parameter.getString("total_amount_detailed"));
        }
    }

    public void filter() {
        // With neither radio checked, only a warning is shown and no request is sent.
        if (chkrec.isChecked() == false && chkpay.isChecked() == false) {
            app.showWarning("Please Select Any Report type");
            return;
        }
        DataTransaction data = new DataTransaction();
        // The type chosen here is written back to the bundle, so the query and any saved state
        // agree before the reply arrives.
        String type = "1";
        if (chkrec.isChecked()) {
            parameter.putLong("type", 1L);
            type = "1";
        } else {
            parameter.putLong("type", 2L);
            type = "2";
        }
        // Each checkbox becomes "1" or "0" in the query.
        String include_nonreconsilatedamount = chkinclude_nonreconsilatedamount.isChecked() ? "1" : "0";
        String include_unmappedamount = chkinclude_unmappedamount.isChecked() ? "1" : "0";

        Log.d(TAG,"filterData.................");
        Log.d(TAG,"datefrom.:"+String.valueOf(parameter.getLong("datefrom")));
        Log.d(TAG,"dateto:"+String.valueOf(parameter.getLong("dateto")));
        Log.d(TAG,"duedate:"+String.valueOf(parameter.getLong("duedate")));
        Log.d(TAG,"Partyid:"+parameter.getString("partyid"));
        Log.d(TAG,"type:"+parameter.getString("type"));
        Log.d(TAG,"reporttype:"+parameter.getString("reporttype"));

        // The query is built by appending numeric values and fixed strings. Example: for payables
        // with only the non-reconciled box checked, it ends
        // "&type=2&reporttype=1&include_nonreconsilated=1&include_unmapped=0". An unpicked date is
        // sent as 0.
        String value = "mobile/codexerp/report/receivables.php";
        value = value + "?c1=10&c2=10";
        value = value + "&datefrom=" + String.valueOf(parameter.getLong("datefrom"));
        value = value + "&dateto=" + String.valueOf(parameter.getLong("dateto"));
        value = value + "&duedate=" + String.valueOf(parameter.getLong("duedate"));
        value = value + "&partyid=" + String.valueOf(parameter.getLong("partyid"));
        value = value + "&companyid=" + String.valueOf(MyApplication.codex_companyid);
        value = value + "&type=" + type;
        // reporttype is always sent as 1, while fill() stores whatever reporttype the reply's
        // result row carries.
        value = value + "&reporttype=1";
        value = value + "&include_nonreconsilated=" + include_nonreconsilatedamount;
        value = value + "&include_unmapped=" + include_unmappedamount;

        DataVehicleParameters vehParameters = new DataVehicleParameters();
        // The relative path is passed through MyApplication.Geturl, and the result is both logged
        // and used for the request.
        vehParameters.file = MyApplication.Geturl(value);
        Log.d(Tag,"url:"+vehParameters.file);

        // The result adapter handles this one request. Error results go to fill(null), which
        // returns at once, so only a successful result updates the screen. The adapter is unset
        // after the callback whatever isError was.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int RequestID, DataTransaction dataTransaction, boolean isError, String Error) {
                if (isError == false) {
                    MyActivity.stopBottomMessage();
                    fill(dataTransaction);
                }
                else
                {
                    fill(null);
                }
                MyActivity.UnsetResultAdapter();
            }
        });
        // The handler above is registered before this call starts the request under id 100, with
        // the new empty DataTransaction and the built URL.
        MyActivity.startBottomMessage(100, data, "Report", vehParameters.file, null, 0, 1);
    }

    public void fill(DataTransaction data)
    {
        // An error result passes null here and leaves the screen untouched.
        if(data == null) return;
        Log.d(TAG,data.getJSONString());
        // The filter form is hidden first; the data panel is shown only after the subtitle and the
        // type keys are set.
        lay_filter.setVisibility(View.GONE);
        // The record count of the receivables table gives the subtitle: the count or "No data.",
        // then the count.
        long record = data.getRecordCount("receivables");
        if (record > 0)
            pageAdapter.setSubtitle(pageAdapter.currentposition, String.valueOf(record) + " Bills.");
        else
            pageAdapter.setSubtitle(pageAdapter.currentposition, "No data.");
        // The type from the server's first result row overwrites the radio-derived type, so a
        // later save and restore reflects the reply.
        parameter.putLong("reporttype", data.getDataLong("result", 0, "reporttype"));
        parameter.putLong("type", data.getDataLong("result", 0, "type"));

        lay_data_detailed.setVisibility(View.VISIBLE);
        rptReceivablesDetailedAdapter.fillData(data);

        // The total comes from row 0 of the result table with a rupee prefix. A trimmed copy is
        // kept so that restoring shows the same figure without a new request.
        lblamt_total_detailed.setText("\u20B9 " + data.getData("result", 0, "total_amount"));
        pageAdapter.setSubtitle(pageAdapter.currentposition, String.valueOf(record) + " Bills");
        // The bill count is kept as a string beside the total, for example "12" when twelve
        // receivables rows came back.
        parameter.putString("totalbills",String.valueOf(record));
        parameter.putString("total_amount_detailed",data.getData("result", 0, "total_amount").trim());
        // The label follows the type from the server: 1 means receivable, any other value
        // payable.
        if(data.getDataLong("result", 0, "type")==1)
            lblamt_detailed.setText("Receivable Amount");
        else
            lblamt_detailed.setText("Payable Amount");

    }

}
