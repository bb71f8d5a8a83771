/*
 * Runs a stock-ledger report page in which the user sets a date range, an item group and a
 * show-value choice on a filter panel, and then filter() turns those choices into a request URL
 * that it passes to the main activity. The shared parameter Bundle carries the chosen dates and
 * group id from the date pickers and the group popup to filter(). The activity's callback hands
 * the reply to fill(), which swaps the filter panel for the data panel, shows the total-value
 * footer only when values were requested, and loads the rows into the list adapter. Saved instance
 * state carries the parameters and the panel visibility across view rebuilds.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.rptStockLedgerAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.popups.ItemGroupPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class rptStockLedger extends MyPage {

    LinearLayout lay_data,lay_filter,layfooter;
    EditText dtpfrom, dtpto;
    ItemGroupPopup txtgroup;
    CheckBox chkshowvalue;
    /**
     * Set from getActivity() in onMyCreateView; it opens the date pickers and runs the report
     * request, so it must be set before any click or filter() call.
     */
    public MainActivity MyActivity;


    ImageButton cmdfilter;
    TextView lbltotalvalue;

    RecyclerView lvwResult;
    private RecyclerView.LayoutManager mLayoutManager;

    // DATA

    Bundle parameter = new Bundle();
    /**
     * Recreated in onMyCreateView and again in onViewStateRestored, so the list always shows the
     * adapter created last.
     */
    rptStockLedgerAdapter rptStockLedgerAdapter;
    final String Tag = "Rptgrpledger";

    @Override
    public void OnInitDataReceived(Bundle parameter) {
        // Replaces the whole Bundle, so a group id picked earlier is lost unless the incoming
        // Bundle carries "groupid".
        this.parameter = parameter;

        // getLong gives 0 when the key is absent, and that 0 is what gets formatted here.
        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
        dtpto.setText(MyDate.toFormatedString(this.parameter.getLong("dateto"), "dd/MMM/yyyy"));
    }

    @Override
    public void OnChildDataReceived(Bundle parameter) {
    }

    @Override
    public Bundle setDataToParent() {

        // No data is handed back to the parent page.
        return null;
    }

    @Override
    public void FilterRequested(Bundle parameter) {
        // Each call flips the two panels, so exactly one of data and filter is visible afterwards.
        if (lay_data.getVisibility() == View.VISIBLE) {
            lay_data.setVisibility(View.GONE);
            lay_filter.setVisibility(View.VISIBLE);
        } else {
            lay_data.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);
        }
    }

    @Override
    public void ReloadRequested(Bundle parameter) {
        // A reload repeats the request with whatever parameters are currently stored.
        filter();
    }


    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the hosting activity to be a MainActivity, and the application object is
        // read from it.
        MyActivity = (MainActivity) getActivity();
        app = (MyApplication) MyActivity.getApplication();
        rptStockLedgerAdapter = new rptStockLedgerAdapter();
        parameter = new Bundle();

        View view = inflater.inflate(R.layout.rptstock_ledger, container, false);
        // Parameters and rows are restored here first; onViewStateRestored restores them again
        // into a fresh adapter.
        if (savedInstanceState != null) {
            parameter = savedInstanceState.getBundle("parameter");
            rptStockLedgerAdapter.setList(savedInstanceState.getString("data"));
        }

        Log.d(Tag, "onMyCreateView");

        // UI

        lay_filter = (LinearLayout) view.findViewById(R.id.layfilter);
        lay_data = (LinearLayout) view.findViewById(R.id.layData);
        dtpfrom = (EditText) view.findViewById(R.id.txtDateFrom);
        dtpto = (EditText) view.findViewById(R.id.txtDateTo);
        txtgroup = (ItemGroupPopup) view.findViewById(R.id.txtgroup);
        chkshowvalue = (CheckBox)view.findViewById(R.id.chkshowvalue);

        layfooter = (LinearLayout)view.findViewById(R.id.lay_footer);
        lbltotalvalue = (TextView)view.findViewById(R.id.lbltotal_amount);

        cmdfilter = (ImageButton) view.findViewById(R.id.cmdFilter);
        lvwResult = (RecyclerView) view.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);

        // GUI SET

        lay_data.setVisibility(View.GONE);
        lay_filter.setVisibility(View.VISIBLE);

        cmdfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter();
            }
        });

        txtgroup.setInitData(app, getContext(), R.layout.popup_view);
        txtgroup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(txtgroup, InputMethodManager.SHOW_IMPLICIT);
                                            // A tap stores the popup's current selected_id, so a
                                            // group picked before is sent even if the selection
                                            // never changes again.
                                            parameter.putLong("groupid", txtgroup.selected_id);
                                        }
                                    }
        );

        txtgroup.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
                                                @Override
                                                public void onSelectionDataChanged(long l, String s, int position) {
                                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(txtgroup.getWindowToken(), 0);
                                                    // Each new selection hides the keyboard and records
                                                    // the id, and filter() reads "groupid" as a long,
                                                    // which is 0 when none was chosen.
                                                    parameter.putLong("groupid", txtgroup.selected_id);
                                                }
                                            }
        );

        // DATE
        dtpfrom =(EditText) view.findViewById(R.id.txtDateFrom);
        // TYPE_NULL keeps the keyboard from editing the field, so the date can only come from the
        // picker.
        dtpfrom.setInputType(InputType.TYPE_NULL);
        dtpfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start from the chosen date, or today if none is set
                long datefrom = parameter.getLong("datefrom", 0);
                // Any stored value below 20150101, including the 0 default when no date was
                // picked, makes the picker start on today's date.
                if (datefrom < 20150101) {
                    datefrom = MyDate.getCurrentDate();
                }
                Calendar c = MyDate.longToDateCalender(datefrom);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A new GregorianCalendar starts at the current moment, and set() changes
                        // only year, month and day; monthOfYear is zero-based like Calendar.MONTH,
                        // so it passes straight through.
                        Calendar temp = new GregorianCalendar();
                        temp.set(year, monthOfYear, dayOfMonth);

                        parameter.putLong("datefrom", MyDate.calenderDateToLong(temp));
                        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yy"));
                    }
                };

                // The dialog opens on the starting date c, and only a confirmed date reaches the
                // listener and the Bundle.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyActivity, R.style.Datepicker, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // DATE
        dtpto =(EditText) view.findViewById(R.id.txtDateTo);
        dtpto.setInputType(InputType.TYPE_NULL);
        dtpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start from the chosen date, or today if none is set
                long dateto = parameter.getLong("dateto", 0);
                // The same fallback applies as for the start date: below 20150101, or unset (0),
                // means start from today.
                if (dateto < 20150101) {
                    dateto = MyDate.getCurrentDate();
                }
                Calendar c = MyDate.longToDateCalender(dateto);
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar temp = new GregorianCalendar();
                        temp.set(year, monthOfYear, dayOfMonth);
                        // The end date is kept in the same long form that filter() sends as
                        // "dateto".
                        parameter.putLong("dateto", MyDate.calenderDateToLong(temp));

                        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yy"));
                    }
                };

                DatePickerDialog datePickerDialog = new DatePickerDialog(MyActivity, R.style.Datepicker, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        lvwResult.setAdapter(rptStockLedgerAdapter);
        return view;
    }

    /**
     * filter() calls pageAdapter to clear the subtitle, so pages should be built through this
     * factory, which sets pager and pageAdapter.
     */
    public static rptStockLedger NewInstance(ViewPager viewpager, MainPageAdapter pageadapter) {
        rptStockLedger F = new rptStockLedger();
        F.pager = viewpager;
        F.pageAdapter = pageadapter;
        return F;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The parameters and both panel states are always saved, while the rows are saved only
        // when "report_type" is 1, and getInt gives 0 when that key is missing.
        savedInstanceState.putBundle("parameter", parameter);
        savedInstanceState.putBoolean("showdata", lay_data.getVisibility() == View.VISIBLE);
        savedInstanceState.putBoolean("showfooter", layfooter.getVisibility() == View.VISIBLE);
        if (parameter.getInt("report_type") == 1) {
            savedInstanceState.putString("data", rptStockLedgerAdapter.getList());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved parameters take over, and a new adapter is attached before the saved row
            // string is loaded into it.
            parameter = savedInstanceState.getBundle("parameter");
            rptStockLedgerAdapter = new rptStockLedgerAdapter();
            lvwResult.setAdapter(rptStockLedgerAdapter);
            rptStockLedgerAdapter.setList(savedInstanceState.getString("data"));
            // The panels shown before the view was rebuilt show again.
            if (savedInstanceState.getBoolean("showdata")) {
                lay_data.setVisibility(View.VISIBLE);
                lay_filter.setVisibility(View.GONE);
            }
            // The footer comes back in whatever state it had when the view was saved.
            layfooter.setVisibility(savedInstanceState.getBoolean("showfooter") ? View.VISIBLE : View.GONE);
        }
    }

    // DATA
    public void filter() {
        // The current page's subtitle is cleared before each request.
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");
        DataTransaction filterData = new DataTransaction();

        Log.d(TAG, "filterData.................");
        Log.d(TAG, "datefrom.:" + String.valueOf(parameter.getLong("datefrom")));
        Log.d(TAG, "dateto:" + String.valueOf(parameter.getLong("dateto")));
        Log.d(TAG, "group:" + parameter.getString("groupid"));

        // Every value is read with getLong, so a missing date or group is sent as 0; for example,
        // with no group chosen the query holds "groupid=0".
        String url = "mobile/codexerp/report/stockledger.php?c1=10&c2=10&datefrom=" + String.valueOf(parameter.getLong("datefrom"));
        url = url + "&dateto=" + String.valueOf(parameter.getLong("dateto"));
        url = url + "&groupid=" + String.valueOf(parameter.getLong("groupid"));
        // The company id comes from the static MyApplication.codex_companyid field, and the
        // checkbox is read at request time to set showvalue to 1 or 0.
        url = url + "&companyid=" + String.valueOf( MyApplication.codex_companyid );

        if( chkshowvalue.isChecked() )
            url = url + "&showvalue=1";
        else
            url = url + "&showvalue=0";

        DataVehicleParameters par = new DataVehicleParameters();
        // The result of MyApplication.Geturl for this path is what startBottomMessage receives.
        par.file = MyApplication.Geturl(url);

        // The callback is registered before the request starts, so the reply always has a handler.
        // On success it stops the bottom message and fills the page; on error fill(null) changes
        // nothing. Either way the handler is removed afterwards, so the next request has to
        // register its own.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int message_type, DataTransaction filterData, boolean error, String message) {
                if (error == false) {
                    MyActivity.stopBottomMessage();
                    fill(filterData);
                } else {
                    fill(null);
                }
                MyActivity.UnsetResultAdapter();
            }
        });
        // Starts the request with an empty DataTransaction, and the reply arrives in the callback
        // registered above.
        MyActivity.startBottomMessage(100, filterData, "Group Ledger", par.file,null, 0, 1);

    }

    public void fill(DataTransaction filterData) {
        // With no data, the current panels and rows stay as they are.
        if (filterData == null) {
            return;
        }
        // fill the data

        Log.d(TAG, filterData.getJSONString());

        lay_data.setVisibility(View.VISIBLE);
        lay_filter.setVisibility(View.GONE);


        // The footer follows the checkbox as it is at fill time, and the total is the
        // "total_value" field of record 0 under "result", shown after a rupee sign.
        if( chkshowvalue.isChecked() ) {
            layfooter.setVisibility(View.VISIBLE);
            lbltotalvalue.setText("\u20B9 "+filterData.getData("result", 0, "total_value"));
        }else{
            layfooter.setVisibility(View.GONE);
        }

        // The adapter receives the whole reply and draws the rows from it.
        rptStockLedgerAdapter.fillData(filterData);
    }

}
