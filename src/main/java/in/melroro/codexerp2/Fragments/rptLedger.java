/*
 * Builds an account ledger report for a chosen account and date range, showing opening, closing,
 * debit and credit totals above the ledger lines. The page has two panels, a filter form and the
 * result, and FilterRequested, filter and fill switch between them. The account popup and the two
 * date pickers write accountid, datefrom and dateto into the parameter Bundle. filter turns those
 * into a query string for the party ledger script, and fill puts the reply into the labels and the
 * rptLegderAdapter. The parameter Bundle, the visible panel and, under one condition, the adapter
 * list go into saved state and come back in onViewStateRestored.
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
import in.melroro.codexerp2.adapters.rptLegderAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.popups.accountPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class rptLedger extends MyPage {


    final String Tag = "Rptledger";
    /**
     * Cast from getActivity in onMyCreateView; every fetch goes through its result-adapter and
     * bottom-message methods.
     */
    public MainActivity MyActivity;
    RecyclerView lvwResult;
    private RecyclerView.LayoutManager mLayoutManager;

    LinearLayout lay_filter, lay_data;
    EditText dtpfrom, dtpto;
    TextView lblopening, lbldb, lblcr, lblclosing, lbldate;
    /**
     * Account chooser. Its selected_id is 0 until an account is picked, and filter refuses to run
     * on 0.
     */
    accountPopup txtaccount;
    ImageButton cmdfilter;

    rptLegderAdapter rptLegderAdapter;

    /**
     * Holds datefrom, dateto and accountid as longs. It is replaced by init data, by a fresh
     * Bundle in onMyCreateView and by saved state, so code reads it through the field instead of
     * keeping a copy.
     */
    Bundle parameter = new Bundle();

    @Override
    public void OnInitDataReceived(Bundle initData) {
        // Uses dtpfrom and dtpto, so it must come after onMyCreateView. The init Bundle becomes
        // the filter outright and must not be null.
        this.parameter = initData;
        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yyyy"));
        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yyyy"));
    }

    @Override
    public void OnChildDataReceived(Bundle data) {
    }

    @Override
    public Bundle setDataToParent() {
        return null;
    }

    @Override
    public void FilterRequested(Bundle values) {
        // Flips between the two panels; the result panel may still be empty if no report has been
        // fetched yet.
        if (lay_data.getVisibility() == View.VISIBLE) {
            lay_data.setVisibility(View.GONE);
            lay_filter.setVisibility(View.VISIBLE);
        } else {
            lay_data.setVisibility(View.VISIBLE);
            lay_filter.setVisibility(View.GONE);

        }
    }

    @Override
    public void ReloadRequested(Bundle values) {
        // Reload takes the same path as the filter button, including the account check.
        filter();
    }


    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MyActivity = (MainActivity) getActivity();
        app = (MyApplication) MyActivity.getApplication();

        rptLegderAdapter = new rptLegderAdapter();

        // Any earlier filter is dropped here, and saved state replaces it when there is some.
        parameter = new Bundle();
        View root = inflater.inflate(R.layout.rptledger_layout, container, false);

        if (savedInstanceState != null) {
            parameter = savedInstanceState.getBundle("parameter");
            rptLegderAdapter.setList(savedInstanceState.getString("data"));

        }

        Log.d(Tag, "onMyCreateView");
        lay_filter = (LinearLayout) root.findViewById(R.id.layfilter);
        lay_data = (LinearLayout) root.findViewById(R.id.layData);
        dtpfrom = (EditText) root.findViewById(R.id.txtDateFrom);
        dtpto = (EditText) root.findViewById(R.id.txtDateTo);
        lblopening = (TextView) root.findViewById(R.id.lblopening_amount);
        lbldb = (TextView) root.findViewById(R.id.lbldebit);
        lblcr = (TextView) root.findViewById(R.id.lblcredit);
        lblclosing = (TextView) root.findViewById(R.id.lblclosing_amount);
        lbldate = (TextView) root.findViewById(R.id.lbldate);
        txtaccount = (accountPopup) root.findViewById(R.id.txtaccount);
        cmdfilter = (ImageButton) root.findViewById(R.id.cmdFilter);

        lvwResult = root.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);

        // The filter form shows first; fill or FilterRequested switch to the results.
        lay_data.setVisibility(View.GONE);
        lay_filter.setVisibility(View.VISIBLE);
        cmdfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter();
            }
        });
        txtaccount.setInitData(app, getContext(), R.layout.popup_view);
        txtaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtaccount, InputMethodManager.SHOW_IMPLICIT);
                // Clicking the popup shows the keyboard and stores whatever account is selected at
                // that moment, which may still be 0.
                parameter.putLong("accountid", txtaccount.selected_id);
            }
        });
        txtaccount.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String value, int position) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtaccount.getWindowToken(), 0);
                // Each new selection hides the keyboard and stores the picked account id, which
                // filter later sends.
                parameter.putLong("accountid", txtaccount.selected_id);
            }
        });
        dtpfrom = (EditText) root.findViewById(R.id.txtDateFrom);
        // TYPE_NULL keeps the soft keyboard from opening, so a date is set only through the picker
        // dialog.
        dtpfrom.setInputType(InputType.TYPE_NULL);
        dtpfrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long d = parameter.getLong("datefrom", 0);
                // dates before 2015-01-01 are treated as unset
                Calendar cal = MyDate.longToDateCalender(d < 20150101L ? MyDate.getCurrentDate() : d);
                new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar cal = new GregorianCalendar();
                        // DatePicker gives a zero-based month, the same form Calendar.set takes,
                        // so the three values pass straight through.
                        cal.set(year, monthOfYear, dayOfMonth);
                        parameter.putLong("datefrom", MyDate.calenderDateToLong(cal));
                        // Shown with a two-digit year, while OnInitDataReceived shows four digits.
                        dtpfrom.setText(MyDate.toFormatedString(parameter.getLong("datefrom"), "dd/MMM/yy"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        dtpto = (EditText) root.findViewById(R.id.txtDateTo);
        dtpto.setInputType(InputType.TYPE_NULL);
        dtpto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long d = parameter.getLong("dateto", 0);
                // Same rule as the from date: a stored value below 20150101 opens the picker on
                // today.
                Calendar cal = MyDate.longToDateCalender(d < 20150101L ? MyDate.getCurrentDate() : d);
                new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar cal = new GregorianCalendar();
                        cal.set(year, monthOfYear, dayOfMonth);
                        parameter.putLong("dateto", MyDate.calenderDateToLong(cal));
                        dtpto.setText(MyDate.toFormatedString(parameter.getLong("dateto"), "dd/MMM/yy"));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The adapter is attached last; onViewStateRestored attaches a fresh one when state comes
        // back.
        lvwResult.setAdapter(rptLegderAdapter);
        return root;
    }


    public static rptLedger NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        rptLedger dialog = new rptLedger();
        dialog.pager = pager;
        dialog.pageAdapter = pageAdapter;
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The visible panel is saved as a flag so onViewStateRestored can show the result panel
        // again.
        outState.putBundle("parameter", parameter);
        outState.putBoolean("showdata", lay_data.getVisibility() == View.VISIBLE);
        // Ledger lines are saved only when parameter holds an int report_type of 1. Otherwise no
        // list is saved, and the restored adapter gets null from getString.
        if (parameter.getInt("report_type") == 1) {
            outState.putString("data", rptLegderAdapter.getList());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            parameter = savedInstanceState.getBundle("parameter");
            // A new adapter replaces the one built in onMyCreateView, so the saved list is set
            // again on the adapter the RecyclerView now shows.
            rptLegderAdapter = new rptLegderAdapter();
            lvwResult.setAdapter(rptLegderAdapter);
            rptLegderAdapter.setList(savedInstanceState.getString("data"));
            // The panel shown before the view was rebuilt shows again.
            if (savedInstanceState.getBoolean("showdata")) {
                lay_data.setVisibility(View.VISIBLE);
                lay_filter.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Checks the account, then sends the filter as a query string and fills the page from the
     * reply.
     */
    public void filter() {
        if (txtaccount.selected_id == 0) {
            app.showWarning("Account Invalid");
            txtaccount.requestFocus();
            return;
        }
        // Clears the page subtitle; fill sets it to the account name on success.
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");

        String filter = "";
        DataTransaction param = new DataTransaction();

        Log.d(TAG, "filterData.................");

        Log.d(TAG, "datefrom.:" + String.valueOf(parameter.getLong("datefrom")));
        Log.d(TAG, "dateto:" + String.valueOf(parameter.getLong("dateto")));
        Log.d(TAG, "accountid:" + parameter.getString("accountid"));


        // Missing keys send 0. For example, datefrom 0, dateto 0, accountid 7 and company id 3
        // give report/partyledger.php?c1=10&c2=10&datefrom=0&dateto=0&accountid=7&companyid=3,
        // which is then passed to Geturl.
        filter = "report/partyledger.php?c1=10&c2=10&datefrom=" + String.valueOf(parameter.getLong("datefrom"));
        filter = filter + "&dateto=" + String.valueOf(parameter.getLong("dateto"));
        filter = filter + "&accountid=" + String.valueOf(parameter.getLong("accountid"));
        filter = filter + "&companyid=" + String.valueOf(MyApplication.codex_companyid);
        DataVehicleParameters dp = new DataVehicleParameters();

        dp.file = MyApplication.Geturl(filter);
        // Registered before the request starts and unset after the reply. On error fill(null)
        // leaves the panels and labels as they were.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int status, DataTransaction result, boolean has_error, String message) {
                if (!has_error) {
                    MyActivity.stopBottomMessage();
                    fill(result);
                } else {
                    fill(null);
                }
                MyActivity.UnsetResultAdapter();
            }
        });
        // The request body is an empty DataTransaction; every input travels in dp.file.
        MyActivity.startBottomMessage(100, param, "Account Ledger", dp.file, null, 0, 1);
    }

    public void fill(DataTransaction d) {
        if (d == null) {
            return;
        }
        Log.d(TAG, d.getJSONString());

        // A good reply always switches to the result panel.
        lay_data.setVisibility(View.VISIBLE);
        lay_filter.setVisibility(View.GONE);

        // Row 0 of the details table gives the account name and the date line, and row 0 of footer
        // gives the four totals; each value is shown through toString.
        pageAdapter.setSubtitle(pageAdapter.currentposition, d.getData("details", 0, "accountname").toString());
        lbldate.setText(d.getData("details", 0, "date_narration").toString());
        lblopening.setText("\u20B9 " + d.getData("footer", 0, "opening_amount").toString());
        lblclosing.setText("\u20B9 " + d.getData("footer", 0, "closing_amount").toString());
        lbldb.setText("Db. : " + d.getData("footer", 0, "db").toString());
        lblcr.setText("Cr. : " + d.getData("footer", 0, "cr").toString());

        // The ledger lines go to the adapter after the header labels are set.
        rptLegderAdapter.fillData(d);
    }
}
