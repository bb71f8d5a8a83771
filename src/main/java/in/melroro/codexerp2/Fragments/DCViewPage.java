/*
 * Shows consolidated DC collection totals for a date range, party, company and collector, and lets
 * the user add one collection through a dialog. The Bundle parameterlist holds the shared state.
 * The filter pickers and the add dialog write into it, setLables reads it back into the views and
 * fills in defaults, and filterdata and savedata turn it into a one-record "parameter.list"
 * request sent through MainActivity. Each request registers a result adapter that handles a single
 * response and then unregisters itself: fill shows the list and its total, and addfill clears the
 * dialog after a successful save. Tapping a row opens a detail page on top of this one, seeded
 * with the row's party and the current date range.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.DCAddAdapter;
import in.melroro.codexerp2.adapters.DCWidgetAdapter;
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

/**
 * Built with NewInstance, which sets pager and pageAdapter; filterdata, fill and the row and
 * filter clicks use those two fields.
 */
public class DCViewPage extends MyPage {
    /**
     * Two layouts alternate: data plus total for results, or filter plus title for editing the
     * criteria; FilterRequested switches between them and the four visibilities are saved as ints.
     */
    LinearLayout laydata, layfilter, laytotal, laytitle;
    TextView lblTitle, lblfinalamt;
    FloatingActionButton btnadd;
    ImageButton cmdFilter;
    MainActivity myactivity;
    public static String TAG = "DCViewPage";
    EditText txtDateFrom, txtDateTo;
    RecyclerView lvwresult;
    DCWidgetAdapter dcWidgetAdapter;
    private RecyclerView.LayoutManager mlayoutmanager;
    SMSPartyPopup txtParty;
    PaymentmodePopup txtPaymentmode;
    /**
     * Criteria and new-collection values keyed by name, such as date_from, date_to, partyid,
     * partyname, companyid, collectedby_id, pmid, amount and chequedate. The filter and the add
     * dialog share the partyid and partyname keys. It is replaced as a whole by OnInitDataReceived
     * and by restored state.
     */
    Bundle parameterlist;
    /**
     * Type column of the payment mode last picked in the add dialog; values 2 and 6 enable the
     * cheque fields and make savedata require them.
     */
    public long type;
    EditText txtchequeno, txtbank, txtbranch, txtchequedate, txtamount;
    DCAddAdapter dcAddAdapter;
    boolean iscancelled = true;
    /**
     * These dialog fields are rebound each time addDCdraft runs, so they point at the most
     * recently built dialog.
     */
    PaymentmodePopup txtpm;
    Button cmdSave, cmdBack;
    SMSPartyPopup txtaddParty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.d(TAG, "onCreate(@Nullable Bundle savedInstanceState)--");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys and panel order here must match onViewStateRestored, which reads the ints back by
        // index as data, filter, total, title.
        super.onSaveInstanceState(outState);
        android.util.Log.d(TAG, "onSaveInstanceState partyname:-" + this.parameterlist);

        outState.putString("data", dcWidgetAdapter.getList());
        outState.putBundle("parameter", this.parameterlist);
        outState.putIntArray("panels", new int[]{laydata.getVisibility(), layfilter.getVisibility(), laytotal.getVisibility(), laytitle.getVisibility()});
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onMyCreateView, so the panel fields are already bound when their visibility
        // is restored below.
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "PARAMETER-onViewStateRestored 2222" + savedInstanceState);
        if (this.dcWidgetAdapter == null)
            this.dcWidgetAdapter = new DCWidgetAdapter();
        if (this.parameterlist == null) {
            this.parameterlist = new Bundle();
        }
        if (savedInstanceState != null) {
            String datainstance = savedInstanceState.getString("data");
            if (datainstance != null) {
                dcWidgetAdapter.setList(datainstance);
            }
            // Restored criteria replace any bundle set by OnInitDataReceived before the view was
            // rebuilt.
            this.parameterlist = savedInstanceState.getBundle("parameter");
            // The panels shown before the view was rebuilt show again.
            int[] panels = savedInstanceState.getIntArray("panels");
            laydata.setVisibility(panels[0]);
            layfilter.setVisibility(panels[1]);
            laytotal.setVisibility(panels[2]);
            laytitle.setVisibility(panels[3]);
            Log.d(TAG, "parameter-list" + this.parameterlist.toString());
            Log.d(TAG, "onViewStateRestored-partyname:-" + this.parameterlist.getString("partyname"));

        }
    }
    /**
     * Child pages send nothing this page uses.
     */
    @Override
    public void OnChildDataReceived(Bundle data) {

    }

    /**
     * Nothing is passed back to the parent page.
     */
    @Override
    public Bundle setDataToParent() {
        return null;
    }
    /**
     * Takes the caller's bundle as the criteria and runs setLables, which shows them and fills in
     * default dates and the company and collector ids; a null bundle keeps the current criteria.
     */
    @Override
    public void OnInitDataReceived(Bundle data) {
        Log.d(TAG, "OnInitDataReceived1");

        if (data != null) {
            Log.d(TAG, "OnInitDataReceived" + data);
            this.parameterlist = data;
            Log.d(TAG, "OnInitDataReceived" + this.parameterlist);
            setLables();
        }
    }

    /**
     * The argument is ignored. If the data panel is visible, it and the total are hidden and the
     * filter and title are shown; any other state switches back to data and total.
     */
    @Override
    public void FilterRequested(Bundle data) {
        Log.d(TAG, "FIlter requested");
        if (laydata.getVisibility() == View.VISIBLE) {
            laydata.setVisibility(View.GONE);
            layfilter.setVisibility(View.VISIBLE);
            laytotal.setVisibility(View.GONE);
            laytitle.setVisibility(View.VISIBLE);
        } else {
            laydata.setVisibility(View.VISIBLE);
            layfilter.setVisibility(View.GONE);
            laytotal.setVisibility(View.VISIBLE);
            laytitle.setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs the query with the current criteria; the adapter check skips it when no adapter
     * exists yet.
     */
    @Override
    public void ReloadRequested(Bundle data) {
        Log.d(TAG, "ReloadRequested");
        if (this.dcWidgetAdapter != null)
            filterdata();
    }


    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, binds each control and its listener, and starts with only the data
        // panel visible; the query itself runs only from the filter button or ReloadRequested.
        View view = inflater.inflate(R.layout.collection_view_layout, container, false);
        Log.d(TAG, "onMyCreateView" + savedInstanceState);

        this.myactivity = ((MainActivity) getActivity());
        this.app = (MyApplication) this.myactivity.getApplication();
        // A fresh adapter is made for each new view, and a saved list string is loaded into it
        // when the view is rebuilt from state.
        this.dcWidgetAdapter = new DCWidgetAdapter();

        if (savedInstanceState != null) {
            this.dcWidgetAdapter.setList(savedInstanceState.getString("data"));
        }

        laydata = (LinearLayout) view.findViewById(R.id.layData);
        layfilter = (LinearLayout) view.findViewById(R.id.layFilter);
        laytotal = (LinearLayout) view.findViewById(R.id.laytotal);
        laytitle = (LinearLayout) view.findViewById(R.id.laytitle);
        layfilter.setVisibility(View.GONE);
        laytotal.setVisibility(View.GONE);
        laytitle.setVisibility(View.GONE);
        laydata.setVisibility(View.VISIBLE);
        this.lblTitle = (TextView) view.findViewById(R.id.lblTitleDate);
        btnadd = (FloatingActionButton) view.findViewById(R.id.btnaddcollection);
        this.lblfinalamt = (TextView) view.findViewById(R.id.lblfinalamt);

        this.lvwresult = (RecyclerView) view.findViewById(R.id.lvwResult);
        this.mlayoutmanager = new LinearLayoutManager(getActivity());
        this.lvwresult.setLayoutManager(this.mlayoutmanager);
        this.lvwresult.setAdapter(this.dcWidgetAdapter);

        // Row taps open the party detail page; partyid, partyname and company_id come from the
        // tapped row.
        this.dcWidgetAdapter.setMyClickListener(new DCWidgetAdapter.MyClickListener() {
            @Override
            public void onItemClick(final long partyid, final String partyname, final long company_id) {
                android.util.Log.d(TAG, "onItemClick" + parameterlist);
                android.util.Log.d(TAG, "date_from" + String.valueOf(partyid));
                DCView_detailedPage page = DCView_detailedPage.NewInstance(pager, pageAdapter);
                // setInitData reads date_from and date_to from parameterlist when the detail page
                // asks for them, not at the moment of the tap.
                page.setDataListener(new Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle partylist = new Bundle();
                        partylist.putLong("partyid", partyid);
                        partylist.putLong("companyid", company_id);
                        partylist.putLong("date_from", parameterlist.getLong("date_from"));
                        partylist.putLong("date_to", parameterlist.getLong("date_to"));
                        partylist.putString("partyname", partyname);
                        return partylist;
                    }

                    @Override
                    public void getResultData(Bundle data) {

                    }
                });
                // The detail page is pushed on top of the current pager position under the title
                // "Party Details".
                pageAdapter.addPageOnTop(page, "Party Details", pager.getCurrentItem(), -1, true, true);

            }

            @Override
            public void onDataListChanged(long count) {
            }
        });
        android.util.Log.d(TAG, "After Adapter");

        this.dcAddAdapter = new DCAddAdapter();

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "btnadd click1 ");
                addDCdraft();
            }
        });

        this.cmdFilter = (ImageButton) view.findViewById(R.id.cmdFilter);
        this.cmdFilter.setOnClickListener(new View.OnClickListener() {
            // Applies the filter: copies the party popup's selection into the criteria, fills any
            // unset dates, hides the filter panel and queries.
            @Override
            public void onClick(View v) {
                iscancelled = false;
                android.util.Log.d(TAG, "Remove From Filter ");
                // Nothing happens while the pager is at position 0.
                if (pager.getCurrentItem() > 0 ) {
                    android.util.Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));

                    parameterlist.putLong("partyid", txtParty.selected_id);
                    parameterlist.putString("partyname", txtParty.selected_text);
                    android.util.Log.d(TAG, "date_from 22: " + parameterlist.getLong("date_from"));
                    // 0 is what getLong returns for a key never set, so an untouched date becomes
                    // today before the query.
                    if (parameterlist.getLong("date_from") == 0) {
                        parameterlist.putLong("date_from", MyDate.getCurrentDate());
                    }
                    if (parameterlist.getLong("date_to") == 0) {
                        parameterlist.putLong("date_to", MyDate.getCurrentDate());
                    }
                    android.util.Log.d(TAG, "date_from " + parameterlist.getLong("date_from"));
                    android.util.Log.d(TAG, "date_to " + parameterlist.getLong("date_to"));
                    android.util.Log.d(TAG, "companyid " + parameterlist.getLong("companyid"));
                    android.util.Log.d(TAG, "collectedby_id " + parameterlist.getLong("collectedby_id"));
                    android.util.Log.d(TAG, " onClick :" + parameterlist);
                    layfilter.setVisibility(View.GONE);
                    setLables();
                    filterdata();

                }

            }
        });

        this.txtDateFrom = (EditText) view.findViewById(R.id.txtDateFrom);
        // TYPE_NULL keeps the soft keyboard from opening, so the field works only as a tap target
        // for the date picker.
        txtDateFrom.setInputType(InputType.TYPE_NULL);
        this.txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "date_from click: " + parameterlist.getLong("date_from"));
                long d;
                d = parameterlist.getLong("date_from");
                // A stored date below 20150101, including 0 when unset, opens the picker on today
                // instead.
                if (d < 20150101) d = MyDate.getCurrentDate();
                Calendar newCalender = MyDate.longToDateCalender(d);
                DatePickerDialog StartDatePicker = new DatePickerDialog(myactivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar c = new GregorianCalendar();
                                // DatePicker's month is zero-based like Calendar's, so it passes
                                // straight into set.
                                c.set(year, month, dayOfMonth);
                                parameterlist.putLong("date_from", MyDate.calenderDateToLong(c));
                                // Only the labels refresh on a pick; the list is not queried again
                                // until the filter button is tapped.
                                setLables();
                            }
                        }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH), newCalender.get(Calendar.DAY_OF_MONTH));
                StartDatePicker.show();
            }
        });

        this.txtDateTo = (EditText) view.findViewById(R.id.txtDateTo);
        txtDateTo.setInputType(InputType.TYPE_NULL);
        this.txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long d;
                d = parameterlist.getLong("date_to");
                if (d < 20150101) d = MyDate.getCurrentDate();
                Calendar newCalender = MyDate.longToDateCalender(d);
                DatePickerDialog EndDatePicker = new DatePickerDialog(myactivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar c = new GregorianCalendar();
                                c.set(year, month, dayOfMonth);
                                parameterlist.putLong("date_to", MyDate.calenderDateToLong(c));
                                setLables();
                            }
                        }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH), newCalender.get(Calendar.DAY_OF_MONTH));
                EndDatePicker.show();
            }
        });

        this.txtParty = (SMSPartyPopup) view.findViewById(R.id.txtParty);
        // The party popup is set up with the app and the shared popup layout before any listener
        // is attached.
        this.txtParty.setInitData(app, getContext(), R.layout.popup_view);
        this.txtParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the party field asks the keyboard to open so the user can type a search.
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        this.txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String selectedtext, int pos) {
                android.util.Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(), 0);
                // The pick is kept where setLables reads the party from, e.g. on a date change.
                parameterlist.putLong("partyid", id);
                parameterlist.putString("partyname", selectedtext);

            }

        });
        setLables();


        return view;
    }

    /**
     * Factory that hands the page its pager and page adapter, which the row-click and query code
     * use to push pages and set subtitles.
     */
    public static DCViewPage NewInstance(ViewPager pager, MainPageAdapter pagAdapter) {
        Log.d(TAG, "NewInstance");
        DCViewPage p = new DCViewPage();
        p.pager = pager;
        p.pageAdapter = pagAdapter;

        return p;
    }


    public void filterdata() {
        DataVehicleParameters dataVehicleParameters;
        // Clearing the subtitle first means a stale record count is not shown while the request
        // runs.
        this.pageAdapter.setSubtitle(this.pageAdapter.currentposition, "");

        Log.d(TAG, "filterData................." + parameterlist);
        Log.d(TAG, "date_from:" + String.valueOf(this.parameterlist.getLong("date_from")));
        Log.d(TAG, "date_to:" + String.valueOf(this.parameterlist.getLong("date_to")));

        DataTransaction dt = new DataTransaction();
        Table t = new Table();
        Record r = new Record();
        r.clear();
        // Every criterion is sent as a string; a key that was never set goes out as "0".
        r.addField("date_from", String.valueOf(parameterlist.getLong("date_from", 0)));
        r.addField("date_to", String.valueOf(parameterlist.getLong("date_to", 0)));
        r.addField("partyid", String.valueOf(parameterlist.getLong("partyid")));
        r.addField("companyid", String.valueOf(parameterlist.getLong("companyid")));
        r.addField("collectedby_id", String.valueOf(parameterlist.getLong("collectedby_id")));
        // "dcview_consolidated" selects the request type in the "parameter.list" record.
        r.addField("type", "dcview_consolidated");
        t.addRecord(r);
        dt.addTable("parameter.list", t);

        dataVehicleParameters = new DataVehicleParameters();
        dataVehicleParameters.addDataTransaction(dt);
        Log.d(TAG, "transaction" + dt.getJSONString());
        // addBaseParameters returns the object whose file field is set to the server script path.
        app.addBaseParameters(dataVehicleParameters).file = "mobile/codexerp/dcviewdetails.php";
        Log.d(TAG, "12333233");


        // The result adapter is registered before startBottomMessage sends the request, so the
        // response reaches this handler.
        myactivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int tag, DataTransaction data, boolean isError, String msg) {
                Log.d(TAG, "xxxx" + msg);
                if (!isError) {
                    myactivity.stopBottomMessage();
                    fill(data);
                } else {
                    fill(null);
                }
                // Unregistering after the first result makes this handler serve one response only;
                // savedata later registers its own.
                myactivity.UnsetResultAdapter();
            }
        });

        myactivity.startBottomMessage(100, dt, "Collection View Details- Consolidated", "mobile/codexerp/dcviewdetails.php", null, 0, 1);

    }

    public void fill(DataTransaction data) {
        // On an error result, with data null, the panels still switch to results but the previous
        // list and total stay as they were.
        Log.d(TAG, "fill-1");
        layfilter.setVisibility(View.GONE);
        laydata.setVisibility(View.VISIBLE);
        laytotal.setVisibility(View.VISIBLE);
        Log.d(TAG, "fill-partyname:-" + parameterlist.getString("partyname"));
        if (data == null) return;
        Log.d(TAG, "fill-partyname:-" + parameterlist.getString("partyname"));
        Log.d(TAG, "fill-2" + data.getJSONString());
        // Sums collected_amt over all "dc" rows. The zero check gives the same result as plain
        // addition, because 0 + x is x. For example rows of 120.5, 0 and 30 give 150.5.
        double finalamt = 0;
        long record_count = data.getRecordCount("dc");
        for (int i = 0; i < record_count; i++) {
            if (finalamt == 0) {
                finalamt = data.getDataDouble("dc", i, "collected_amt");
            } else {
                finalamt = finalamt + data.getDataDouble("dc", i, "collected_amt");
            }
        }
        this.lblfinalamt.setText(String.valueOf(finalamt));
        Log.d(TAG, "fill-2" + finalamt);
        // For three rows the subtitle reads "Total 3 records."; zero rows give "No data.".
        if (record_count > 0) {
            this.pageAdapter.setSubtitle(this.pageAdapter.currentposition, "Total " + String.valueOf(record_count) + " records.");
        } else {
            this.pageAdapter.setSubtitle(this.pageAdapter.currentposition, "No data.");
        }
        // The adapter gets the whole transaction and builds its rows from it.
        this.dcWidgetAdapter.fill(data);
    }

    /**
     * Copies the criteria into the views and normalizes them in place; it returns early when no
     * criteria exist yet.
     */
    public void setLables() {
        if (this.parameterlist == null) return;
        Log.d(TAG, "Setting Lables" + this.parameterlist);
        // A missing or zero partyid clears the party field. Otherwise the popup's selected id and
        // text are set so the filter button reads them back unchanged.
        if (this.parameterlist.getLong("partyid", 0) == 0) {
            this.txtParty.setText("");
        } else {
            // "none" shows only when partyid is set but partyname is missing.
            this.txtParty.setText(this.parameterlist.getString("partyname", "none"));
            this.txtParty.selected_id = this.parameterlist.getLong("partyid");
            this.txtParty.selected_text = this.parameterlist.getString("partyname");
        }
        long d1 = parameterlist.getLong("date_from", 0);
        long d2 = parameterlist.getLong("date_to", 0);

        // Dates below 20100101, including 0 when unset, become today and are written back. Note
        // the pickers use 20150101 instead, so a stored 20120505 survives here but its picker
        // opens on today.
        if (d1 < 20100101) {

            this.txtDateFrom.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
            parameterlist.putLong("date_from", MyDate.getCurrentDate());
        } else {
            this.txtDateFrom.setText(MyDate.toFormatedString(d1, "dd/MMM/yy"));
            parameterlist.putLong("date_from", d1);
        }

        if (d2 < 20100101) {
            this.txtDateTo.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
            parameterlist.putLong("date_to", MyDate.getCurrentDate());
        } else {
            this.txtDateTo.setText(MyDate.toFormatedString(d2, "dd/MMM/yy"));
            parameterlist.putLong("date_to", d2);
        }

        String lbldate = MyDate.getDateFormated(parameterlist.getLong("date_from"), "dd.MMM.yy");
        String lblTo = MyDate.getDateFormated(parameterlist.getLong("date_to"), "dd.MMM.yy");

        // The title shows the range in a different pattern from the date fields, for example "from
        // - to" joined by " - ".
        this.lblTitle.setText(lbldate + " - " + lblTo);
        // Runs on every call, so the ids sent by filterdata and savedata always come from
        // MyApplication's current values, overwriting any passed in.
        this.parameterlist.putLong("collectedby_id", MyApplication.codex_empid);
        this.parameterlist.putLong("companyid", MyApplication.codex_companyid);
    }

    public void addDCdraft() {
        // Builds a new non-cancelable add dialog each call. Back cancels it, and Save validates
        // and sends without closing it, so several collections can be entered in a row.
        Log.d(TAG, "dcAddDraft " + this.parameterlist);

        AlertDialog.Builder modalDialog = new AlertDialog.Builder(this.myactivity);
        modalDialog.setCancelable(false);
        final View popupView = LayoutInflater.from(this.myactivity).inflate(R.layout.collection_add_layout, null);
        txtamount = (EditText) popupView.findViewById(R.id.txtamount);
        txtchequeno = (EditText) popupView.findViewById(R.id.txtchequeno);
        txtchequedate = (EditText) popupView.findViewById(R.id.txtchequedate);
        txtbank = (EditText) popupView.findViewById(R.id.txtbank);
        txtbranch = (EditText) popupView.findViewById(R.id.txtbranch);
        cmdBack = (Button) popupView.findViewById(R.id.cmdBack);
        cmdSave = (Button) popupView.findViewById(R.id.cmdSave);
        this.dcAddAdapter = new DCAddAdapter();

        this.txtpm = (PaymentmodePopup) popupView.findViewById(R.id.txtpm);
        // The company id is set before setInitData, so it is in place when the popup is
        // initialized.
        txtpm.companyid=MyApplication.codex_companyid;
        txtpm.setInitData(app, getContext(), R.layout.popup_view);
        txtpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpm, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtpm.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String selectedtext, int pos) {
                android.util.Log.d(TAG, "onSelectionDataChanged");
                type = 0;
                // The type is read from the popup's data list at the picked position, column
                // "type", not from the selected id.
                type = txtpm.myDataList.getDataInt("list",pos,"type");
                // Payment mode types 2 and 6 need cheque details
                if (type ==6 || type == 2) {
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
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpm.getWindowToken(), 0);

            }

        });
        // The dialog has its own party popup, separate from the filter's txtParty; its selection
        // is read only when Save is tapped.
        this.txtaddParty = (SMSPartyPopup) popupView.findViewById(R.id.txtAddParty);
        this.txtaddParty.setInitData(app, getContext(), R.layout.popup_view);
        this.txtaddParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtaddParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        this.txtaddParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String selectedtext, int pos) {
                android.util.Log.d(TAG, "onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtaddParty.getWindowToken(), 0);

            }

        });

        // The cheque date goes into parameterlist under "chequedate", the key savedata sends.
        // clearfields blanks only the text, so the stored value carries over to later saves.
        txtchequedate.setInputType(InputType.TYPE_NULL);
        this.txtchequedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "chequedate click: " + parameterlist.getLong("chequedate"));
                long s;
                s = parameterlist.getLong("chequedate");
                // A stored cheque date below 20150101, or none, opens the picker on today.
                if (s < 20150101) s = MyDate.getCurrentDate();
                Calendar c = MyDate.longToDateCalender(s);
                DatePickerDialog ChequeDatePicker = new DatePickerDialog(myactivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Calendar c = new GregorianCalendar();
                                c.set(year, month, dayOfMonth);
                                parameterlist.putLong("chequedate", MyDate.calenderDateToLong(c));
                                long d2 = parameterlist.getLong("chequedate", 0);
                                // A picked value below 20100101 shows today's date in the field,
                                // while the stored value stays as picked.
                                if (d2 < 20100101) {
                                    txtchequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
                                } else {
                                    txtchequedate.setText(MyDate.toFormatedString(d2,"dd/MMM/yy") );

                                }
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                ChequeDatePicker.show();
            }
        });

        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                android.util.Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));
                // These are the same partyid and partyname keys the filter uses, so the setLables
                // call below shows the dialog's party in the filter's party field.
                parameterlist.putLong("partyid", txtaddParty.selected_id);
                parameterlist.putString("partyname", txtaddParty.selected_text);
                parameterlist.putLong("pmid", txtpm.selected_id);
                parameterlist.putString("pmname", txtpm.selected_text);
                android.util.Log.d(TAG, "Amount ...." + txtamount.getText().toString());
                android.util.Log.d(TAG, "Amount ...." + txtamount.getText());
                double amt=0;
                // A blank amount stores 0. Text that does not parse as a number, such as a lone
                // ".", gets the same warning as a blank amount and stops the save.
                if (txtamount.getText().toString().trim().length()>0){
                    try {
                        amt=Double.parseDouble(txtamount.getText().toString());
                    } catch (NumberFormatException e) {
                        app.showWarning("Please enter amount");
                        txtamount.requestFocus();
                        return;
                    }
                }
                // A blank amount is stored here as 0, but savedata's blank-amount check stops it
                // from being sent.
                parameterlist.putDouble("amount", amt);
                if (txtchequeno.getText().toString() != "") {
                    parameterlist.putString("chequeno", String.valueOf(txtchequeno.getText()));
                } else {
                    parameterlist.putString("chequeno","");
                }
                parameterlist.putString("bank", txtbank.getText().toString());
                parameterlist.putString("branch", txtbranch.getText().toString());

                android.util.Log.d(TAG, " onClick :" + parameterlist);
                // setLables also refreshes collectedby_id and companyid, which savedata reads
                // next.
                setLables();
                savedata();
            }
        });

        modalDialog.setView(popupView);
        final AlertDialog alertDialog = modalDialog.create();
        alertDialog.show();
        // The window size is set after show, making the dialog full width and only as tall as its
        // content.
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cmdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    public void savedata() {
        DataVehicleParameters dataVehicleParameters;
        // Checks the dialog fields in order: party, amount, payment mode, then cheque number,
        // cheque date, bank and branch when type is 2 or 6. The first empty one shows a warning,
        // takes focus and stops the save before anything is sent.
        this.pageAdapter.setSubtitle(this.pageAdapter.currentposition, "");

        Log.d(TAG, "filterData................." + parameterlist);
        Log.d(TAG, "chequedate:" + String.valueOf(this.parameterlist.getLong("chequedate")));
        Log.d(TAG, "collecteddot:" + String.valueOf(this.parameterlist.getLong("collecteddot")));
        // The party check uses the popup's text, while the value sent is the selected_id that
        // cmdSave stored.
        if(txtaddParty.getText().toString().trim().equals("")){
            app.showWarning("Please Select Party");
            txtaddParty.requestFocus();
            return;
        }
        if(txtamount.getText().toString().trim().equals("")){
            app.showWarning("Please enter amount");
            txtamount.requestFocus();
            return;
        }

            if(txtpm.getText().toString().trim().equals("")){
                app.showWarning("Please Select Payment Mode");
                txtpm.requestFocus();
                return;
            }
            else{
                if (type == 2 || type == 6) {
                    if(txtchequeno.getText().toString().trim().equals("")){
                        app.showWarning("Please enter chequeno");
                        txtchequeno.requestFocus();
                        return;
                    }
                    else if(txtchequedate.getText().toString().trim().equals("")){
                        app.showWarning("Please enter chequedate");
                        txtchequedate.requestFocus();
                        return;
                    }
                    else if(txtbank.getText().toString().trim().equals("")){
                        app.showWarning("Please enter bank name");
                        txtbank.requestFocus();
                        return;
                    }
                    else if(txtbranch.getText().toString().trim().equals("")){
                        app.showWarning("Please enter branch name");
                        txtbranch.requestFocus();
                        return;
                    }
                }
            }
        DataTransaction dt = new DataTransaction();
        Table t = new Table();
        Record r = new Record();
        r.clear();


        // The default 1 applies only when partyid is absent, and cmdSave stores partyid before
        // each savedata call.
        r.addField("partyid", String.valueOf(parameterlist.getLong("partyid",1)));
        r.addField("pmid", String.valueOf(parameterlist.getLong("pmid",0)));
        r.addField("companyid", String.valueOf(parameterlist.getLong("companyid")));
        r.addField("collectedby_id", String.valueOf(parameterlist.getLong("collectedby_id")));
        // This class never stores collecteddot, so it goes out as 0 unless the key came in with
        // the initial or restored bundle.
        r.addField("collecteddot", String.valueOf(parameterlist.getLong("collecteddot")));
        r.addField("chequeno", parameterlist.getString("chequeno"));
        r.addField("chequedate", String.valueOf(parameterlist.getLong("chequedate")));
        r.addField("bank", parameterlist.getString("bank"));
        r.addField("branch", parameterlist.getString("branch"));
        // Amount was parsed in cmdSave, so it is sent as Java's double text form, for example
        // 150.0.
        r.addField("amount", String.valueOf(parameterlist.getDouble("amount")));
        // "dc_add" selects the insert request, sent to the dc_add script rather than the view
        // script.
        r.addField("type", "dc_add");

        t.addRecord(r);
        dt.addTable("parameter.list", t);

        dataVehicleParameters = new DataVehicleParameters();
        dataVehicleParameters.addDataTransaction(dt);
        Log.d(TAG, "transaction" + dt.getJSONString());
        app.addBaseParameters(dataVehicleParameters).file = "mobile/codexerp/dc_add.php";
        Log.d(TAG, "12333233");


        // Same single-response pattern as filterdata; the reply goes to addfill and the handler
        // then unregisters itself.
        myactivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int tag, DataTransaction data, boolean isError, String msg) {
                Log.d(TAG, "xxxx" + msg);
                if (!isError) {
                    myactivity.stopBottomMessage();
                    addfill(data);
                } else {
                    addfill(null);
                }
                myactivity.UnsetResultAdapter();
            }
        });

        myactivity.startBottomMessage(100, dt, "Add Collection ", "mobile/codexerp/dc_add.php", null, 0, 1);
    }

    /**
     * A null result, meaning an error, leaves the dialog as filled so the user can retry. A
     * success clears the entry fields, but the collection list is not reloaded here.
     */
    public void addfill(DataTransaction data) {

        Log.d(TAG, "fill-partyname:-" + parameterlist.getString("partyname") + data);
        if (data == null) return;
        Log.d(TAG, "fill-partyname:-" + parameterlist.getString("partyname"));
        Log.d(TAG, "fill-2" + data.getJSONString());
        clearfields();
    }

    /**
     * Resets the payment mode selection along with the text, so the next save needs a fresh pick;
     * the dialog's party selection is left as it was.
     */
    public void clearfields() {
        txtpm.setText("");
        txtpm.selected_id = 0;
        txtpm.selected_text = "";
        txtchequeno.setText("");
        txtchequedate.setText("");
        txtbank.setText("");
        txtbranch.setText("");
        txtamount.setText("");
    }


}
