/*
 * Lets the user pick a date range, a party and a voucher type, sends them to the server script
 * "mobile/codexerp/tmviewdetails.php" through the main activity's bottom-message request, and
 * lists the returned "tm" records with a total amount. The filter choices live in the
 * parameterlist Bundle. The popups, date pickers, setLables, filterdata and fill all read or write
 * that Bundle, and it is saved and restored when the view is rebuilt. The page starts on the
 * filter panel. Pressing cmdFilter copies the popup picks into the Bundle, fills missing dates
 * with today, switches to the data panel and calls filterdata, whose result callback passes the
 * reply to fill. Tapping a listed row opens a TM page right after this one. NewInstance sets pager
 * and pageAdapter, which the filter button, the subtitle updates and the row clicks rely on.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.TMWidgetAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.VouchertypePopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TMViewPage extends MyPage {
    final int rc_user = 200;

    ImageButton cmdFilter;
    LinearLayout layData;
    TextView lblTotaLamount;
    RelativeLayout layfilter;
    boolean iscancelled = true;
    EditText txtDateFrom, txtDateTo;
public static  String TAG="TMViewPage";
    SMSPartyPopup txtParty;
    VouchertypePopup txtvouchertype;
    public MainActivity myactivity;


    private RecyclerView.LayoutManager mlayoutmanager;
    RecyclerView lwresult;
    /**
     * Shared filter state. It holds date_from and date_to as yyyyMMdd longs, partyid/partyname,
     * vouchertypeid/vouchertypename and basetype, and after a non-empty result also totalamount
     * and totalcount. OnInitDataReceived and state restore replace the whole Bundle rather than
     * merging into it.
     */
    Bundle parameterlist;
    /**
     * Holds the listed rows. Its list round-trips as a single string through the "data" key of the
     * saved state.
     */
    TMWidgetAdapter tmWidgetAdapter;


    /**
     * Runs when the framework restores the view, and is also called directly from onMyCreateView
     * before any view has been looked up. In that early call the views may still be null, so every
     * view access is guarded and setLables returns at once.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "PARAMETER-onViewStateRestored 2222"+savedInstanceState);
        if (tmWidgetAdapter == null) {
            tmWidgetAdapter = new TMWidgetAdapter();
        }
        // Makes sure a Bundle exists even on a first start with no saved state, because the click
        // listeners and setLables write into it without checking for null.
        if (parameterlist == null) {
            parameterlist = new Bundle();
        }
        if (savedInstanceState != null) {
            String mydata = savedInstanceState.getString("data");

            // Saved row data and panel visibility are applied only when a list string was saved.
            if (mydata != null) {
                tmWidgetAdapter.setList(mydata);
                // The panel shown before the view was rebuilt shows again.
                boolean showfilter = savedInstanceState.getBoolean("showfilter");
                if (layData != null)
                    layData.setVisibility(showfilter ? View.GONE : View.VISIBLE);
                if (layfilter != null)
                    layfilter.setVisibility(showfilter ? View.VISIBLE : View.GONE);
            }
            // Replaces the Bundle created above with the saved filter state, so the restored
            // dates, party and voucher type reach setLables.
            parameterlist = savedInstanceState.getBundle("parameter");
            Log.d(TAG,"parameter-list"+parameterlist.toString());
            Log.d(TAG,"onViewStateRestored-partyname:-"+parameterlist.getString("partyname"));
            // The total is shown only if fill stored a non-blank amount and the label exists. fill
            // removes this key when no rows come back, so an empty result stays hidden after a
            // rebuild.
            String totalamount = parameterlist.getString("totalamount");
            if (totalamount != null)
                if (!totalamount.trim().equals("") && lblTotaLamount != null)
                {
                    lblTotaLamount.setText("Total Amount: \u20B9 " + parameterlist.getString("totalamount"));
                    lblTotaLamount.setVisibility(View.VISIBLE);
                }
            setLables();
        }
    }

    /**
     * Saves the three keys that onViewStateRestored and onMyCreateView read back: the adapter list
     * as a string, the whole filter Bundle, and whether the filter panel was on screen.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG,"onSaveInstanceState partyname:-"+parameterlist.getString("partyname"));
        savedInstanceState.putString("data", tmWidgetAdapter.getList());
        savedInstanceState.putBundle("parameter", parameterlist);
        savedInstanceState.putBoolean("showfilter", layfilter.getVisibility() == View.VISIBLE);

    }

    /**
     * Parent pages pass their start parameters here. The Bundle replaces parameterlist wholesale,
     * and setLables then pushes any party, voucher type, dates and basetype into the widgets.
     */
    @Override
    public void OnInitDataReceived(Bundle initData) {
        Log.d(TAG, "OnInitDataReceived1");
        if (initData != null) {
            Log.d(TAG, "OnInitDataReceived");
            parameterlist = initData;
            Log.d(TAG, "basetype 2: " + String.valueOf(parameterlist.getLong("basetype", 0)));
            Log.d(TAG, "partyid " + String.valueOf(parameterlist.getLong("partyid", 0)));
            Log.d(TAG, "vouchertypeid " + String.valueOf(parameterlist.getLong("vouchertypeid", 0)));

            Log.d(TAG, "OnInitDataReceived");
            setLables();
        }
    }


    @Override
    public void OnChildDataReceived(Bundle parameter) {

    }

    @Override
    public Bundle setDataToParent() {
        return null;
    }
    /**
     * Toggles between the result panel and the filter panel. The parameters argument is ignored.
     */
    @Override
    public void FilterRequested(Bundle parameters) {

        Log.d("aa", "FIlter requested");
        if (layData.getVisibility() == View.VISIBLE) {
            layData.setVisibility(View.GONE);
            layfilter.setVisibility(View.VISIBLE);
        } else {
            layData.setVisibility(View.VISIBLE);
            layfilter.setVisibility(View.GONE);
        }


    }

    /**
     * Clears the page subtitle, then builds a single-record "parameter.list" table holding the
     * current filters and sends it as a request. The reply comes back through the result adapter
     * registered below.
     */
    public void  filterdata()
    {
        pageAdapter.setSubtitle(pageAdapter.currentposition, "");
        Log.d(TAG, "filterData.................");
        Log.d(TAG, "datefrom:" + String.valueOf(parameterlist.getLong("datefrom")));
        Log.d(TAG, "date_to:" + String.valueOf(parameterlist.getLong("date_to")));
        Log.d(TAG, "partyid:" + String.valueOf(parameterlist.getLong("partyid")));
        Log.d(TAG, "vouchertypeid:" + String.valueOf(parameterlist.getLong("vouchertypeid")));
        {
            DataTransaction transaction = new DataTransaction();
            Table table = new Table();
            Record record = new Record();
            record.clear();
            // Every value is sent as the decimal string of the stored long. A missing key becomes
            // "0", which the getLong default (or Bundle's own zero default) guarantees.
            record.addField("date_from", String.valueOf(parameterlist.getLong("date_from", 0)));
            record.addField("date_to", String.valueOf(parameterlist.getLong("date_to", 0)));
            record.addField("partyid", String.valueOf(parameterlist.getLong("partyid")));
            record.addField("vouchertypeid", String.valueOf(parameterlist.getLong("vouchertypeid", 0)));
            record.addField("basetype", String.valueOf(parameterlist.getLong("basetype")));
            table.addRecord(record);
            transaction.addTable("parameter.list", table);

            DataVehicleParameters parameter = new DataVehicleParameters();
            parameter.addDataTransaction(transaction);
            Log.d(TAG, "transaction" + transaction.getJSONString());
            parameter = app.addBaseParameters(parameter);
            parameter.file = "mobile/codexerp/tmviewdetails.php";
            Log.d(TAG, "12333233");


            // The adapter is registered before the request starts so the reply can reach it. It
            // unsets itself inside the callback, so it handles only this one reply.
            myactivity.SetResultAdapter(new MyActivity.ResultAdapter() {
                @Override
                public void getDataResult(int RequestCode, DataTransaction data, boolean Cancelled, String Message) {
                    Log.d(TAG,Message);
                    // On success the bottom message is stopped and the rows are filled. On cancel
                    // fill(null) returns at once, leaving the panels and the list as they were.
                    if (Cancelled == false) {
                        myactivity.stopBottomMessage();
                        fill(data);
                    } else {
                        fill(null);
                    }
                    myactivity.UnsetResultAdapter();
                }
            });
            Log.d(TAG, "startBottomMessage");
            myactivity.startBottomMessage(100, transaction, "Sales View Details", "mobile/codexerp/tmviewdetails.php", null, 0, 1);
        }

    }

    /**
     * Applies a server reply. A null reply changes nothing. Otherwise the data panel is shown, and
     * the row count of the "tm" table drives the subtitle. The total is read from row 0 of the
     * "result" table and copied into parameterlist so a rebuilt view can show it again. For
     * example, a reply with 3 tm rows sets the subtitle "Total 3 records." and stores totalcount
     * 3.
     */
    public void fill(DataTransaction data) {
        Log.d(TAG,"fill-1");
        if (data == null) return;

        Log.d(TAG,"fill-2"+data.getJSONString());
        layData.setVisibility(View.VISIBLE);
        layfilter.setVisibility(View.GONE);
        long count = data.getRecordCount("tm");
        if (count > 0) {
            pageAdapter.setSubtitle(pageAdapter.currentposition, "Total " + String.valueOf(count) + " records.");
            lblTotaLamount.setVisibility(View.VISIBLE);
            lblTotaLamount.setText("Total Amount: " + "\u20B9 " + data.getData("result", 0, "total_amount"));
            parameterlist.putString("totalamount", data.getData("result", 0, "total_amount"));
            parameterlist.putLong("totalcount", count);

        } else {
            pageAdapter.setSubtitle(pageAdapter.currentposition, "No data.");
            lblTotaLamount.setVisibility(View.GONE);
            parameterlist.remove("totalamount");
            parameterlist.remove("totalcount");
        }
        tmWidgetAdapter.fillData(data);
    }

    /**
     * Re-runs the query with the current filters. The adapter is non-null only after the view was
     * created or restored, so an earlier reload does nothing. The parameter Bundle is ignored.
     */
    @Override
    public void ReloadRequested(Bundle parameter) {
        Log.d(TAG,"ReloadRequested");
        if (tmWidgetAdapter != null)
            filterdata();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
    }

    /**
     * Builds the view. The adapter is created first so saved rows have somewhere to go, and the
     * early onViewStateRestored call then restores the filter Bundle before the widgets exist.
     */
    @Nullable
    @Override
    public View onMyCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onMyCreateView"+savedInstanceState);
        View mylayout = inflater.inflate(R.layout.tm_view_layout, container, false);
        myactivity = (MainActivity) getActivity();
        app = (MyApplication) myactivity.getApplication();

        tmWidgetAdapter = new TMWidgetAdapter();

        if (savedInstanceState != null) {
            tmWidgetAdapter.setList(savedInstanceState.getString("data"));
            onViewStateRestored(savedInstanceState);
        }

        layData = (LinearLayout) mylayout.findViewById(R.id.layData);
        layfilter = (RelativeLayout) mylayout.findViewById(R.id.laytmFilter);
        // Every new view starts on the filter panel with the total hidden. The framework's own
        // later onViewStateRestored call can switch it back to the panel that was saved.
        layfilter.setVisibility(View.VISIBLE);
        layData.setVisibility(View.GONE);

        lblTotaLamount = (TextView) mylayout.findViewById(R.id.lbltotalamount);
        lblTotaLamount.setVisibility(View.GONE);

        lwresult = (RecyclerView) mylayout.findViewById(R.id.lvwResult);
        mlayoutmanager = new LinearLayoutManager(getActivity());
        lwresult.setLayoutManager(mlayoutmanager);

        cmdFilter = (ImageButton) mylayout.findViewById(R.id.cmdFilter);

        // Runs the search only when this page is not the first page in the pager. The popup
        // selections overwrite any party and voucher type already in the Bundle, including ones
        // passed in as init data.
        cmdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iscancelled = false;


                Log.d(TAG, "Remove From Filter ");
                if (pager.getCurrentItem() > 0) {

                    Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));
                    parameterlist.putLong("partyid", txtParty.selected_id);
                    parameterlist.putString("partyname", txtParty.selected_text);
                    parameterlist.putLong("vouchertypeid", txtvouchertype.selected_id);
                    parameterlist.putString("vouchertypename", txtvouchertype.selected_text);
                    Log.d(TAG, "date_from 22: " + parameterlist.getLong("date_from"));
                    // A date the user never picked is stored as 0 and becomes today. With no picks
                    // at all, both ends are therefore today's date.
                    if (parameterlist.getLong("date_from") == 0) {

                        parameterlist.putLong("date_from", MyDate.getCurrentDate());
                    }
                    if (parameterlist.getLong("date_to") == 0) {

                        parameterlist.putLong("date_to", MyDate.getCurrentDate());

                    }
                    Log.d(TAG, "date_from " + parameterlist.getLong("date_from"));
                    Log.d(TAG, "date_to " + parameterlist.getLong("date_to"));
                    layfilter.setVisibility(View.GONE);
                    layData.setVisibility(View.VISIBLE);
                    filterdata();

                }
            }
        });
        txtDateFrom = (EditText) mylayout.findViewById(R.id.txtDateFrom);
        // TYPE_NULL stops the keyboard from opening, so a date can only be entered through the
        // picker dialog.
        txtDateFrom.setInputType(InputType.TYPE_NULL);
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "date_from click: " + parameterlist.getLong("date_from"));
                Calendar c;

                // dates are stored as yyyyMMdd longs; anything older falls back to today
                long filterdate = parameterlist.getLong("date_from");
                if (filterdate < 20150101) filterdate = MyDate.getCurrentDate();

                c = MyDate.longToDateCalender(filterdate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myactivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                // DatePicker months are zero-based, as Calendar.set expects, so
                                // year, month and day pass straight through. The result is stored
                                // as a yyyyMMdd long, and setLables redraws both date fields from
                                // the Bundle.
                                Calendar cal = new GregorianCalendar();
                                cal.set(year, month, day);
                                parameterlist.putLong("date_from", MyDate.calenderDateToLong(cal));
                                setLables();
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        txtDateTo = (EditText) mylayout.findViewById(R.id.txtDateTo);
        txtDateTo.setInputType(InputType.TYPE_NULL);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar c;

                // Same flow as the from-date field, but it reads and writes date_to. A missing or
                // older value opens the picker on today.
                long filterdate = parameterlist.getLong("date_to");
                if (filterdate < 20150101) filterdate = MyDate.getCurrentDate();

                c = MyDate.longToDateCalender(filterdate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(myactivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                Calendar cal = new GregorianCalendar();
                                cal.set(year, month, day);
                                parameterlist.putLong("date_to", MyDate.calenderDateToLong(cal));
                                setLables();
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });


        txtParty = (SMSPartyPopup) mylayout.findViewById(R.id.lblParty);
        // The party popup is set up with the application, a context and the popup row layout
        // before any listener is attached.
        txtParty.setInitData(app, getContext(), R.layout.popup_view);

        txtParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // A selection closes the soft keyboard that the click handler above opened.
        txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long selected_id, String selected_text, int position) {
                Log.d(TAG,"onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(), 0);
                // The pick is kept where setLables reads the party from, e.g. on a date change.
                parameterlist.putLong("partyid", selected_id);
                parameterlist.putString("partyname", selected_text);

            }
        });


        txtvouchertype = (VouchertypePopup) mylayout.findViewById(R.id.txtVouchertype);
          // The company id is given to the voucher type popup before setInitData. setLables sets
          // it again each time it runs.
          txtvouchertype.companyid=app.codex_companyid;
        txtvouchertype.setInitData(app, getContext(), R.layout.popup_view);
        txtvouchertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtvouchertype, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Like the party popup, a voucher type pick goes straight into the Bundle, so setLables
        // and cmdFilter see it without reading the popup again.
        txtvouchertype.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long selected_id, String selected_text, int position) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtvouchertype.getWindowToken(), 0);
                parameterlist.putLong("vouchertypeid", selected_id);
                parameterlist.putString("vouchertypename", selected_text);
            }
        });




        // The fields show today's date from the start. The Bundle itself holds no dates until one
        // is picked or the filter button fills them in.
        txtDateFrom.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        txtDateTo.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));

        Log.d(TAG, "Before Adapter..");
        // Opens a row. A new TM page gets the row's tmid, basetype and vouchertypeid as its init
        // data. It is inserted right after the current page, titled with the row title, and the
        // pager moves onto it.
        final TMWidgetAdapter.MyClickListener tmOnclick=new TMWidgetAdapter.MyClickListener()
        {

            @Override
            public void onItemClick(final long tmid, final long basetype, final long vouchertypeid, String label,String title) {
                Log.d(TAG,"onItemClick");
                Log.d(TAG,"tmid"+String.valueOf(tmid));
                TM tm =TM.NewInstance(pager,pageAdapter);

                tm.setDataListener(new MyPage.Listener()
                {

                    @Override
                    public void getResultData(Bundle data) {

                    }

                    @Override
                    public Bundle setInitData() {
                        Bundle bundle=new Bundle();
                        Log.d(TAG,"setInitData"+tmid+basetype);
                        bundle.putLong("tmid",tmid);
                        bundle.putLong("basetype",basetype);
                        bundle.putLong("vouchertypeid",vouchertypeid);
                        return bundle;
                    }
                });
                pageAdapter.addPage(tm,title,pager.getCurrentItem()+1,0,false,false);

                pager.setCurrentItem(pager.getCurrentItem() + 1);

            }

            @Override
            public void onDataListChanged(long totalitems) {
                Log.d(TAG,"onDataListChanged");
            }
        };

        // The listener is attached before the adapter is given to the RecyclerView, so the first
        // rows drawn already respond to taps.
        tmWidgetAdapter.setTMmyclicklistener(tmOnclick);
        lwresult.setAdapter(tmWidgetAdapter);
        Log.d(TAG, "After Adapter");
        return mylayout;
    }

    /**
     * The pager and page adapter stored here are used for subtitles, the current-position check on
     * the filter button, and opening TM pages. A page built without this method has neither set.
     */
    public static TMViewPage NewInstance(ViewPager viewpager, MainPageAdapter pageAdapter) {
        Log.d(TAG,"NewInstance");
        TMViewPage pg= new TMViewPage();
         pg.pager = viewpager;
        pg.pageAdapter = pageAdapter;
        return pg;
    }

    /**
     * Copies the Bundle into the widgets. It returns early until the views exist; onMyCreateView
     * sets txtParty together with the other widgets this method touches.
     */
    public void setLables() {
        if (parameterlist == null || txtParty == null) return;
        Log.d(TAG,"Setting Lables");
        // An id of 0 means nothing is chosen and the field is blanked. Otherwise the text and the
        // popup's selected id and text are restored, and cmdFilter reads these back into the
        // Bundle.
        if (parameterlist.getLong("partyid", 0) == 0) {
            txtParty.setText("");

        } else {
            txtParty.setText(parameterlist.getString("partyname", "none"));
            txtParty.selected_id = parameterlist.getLong("partyid");
            txtParty.selected_text = parameterlist.getString("partyname");
        }

        if (parameterlist.getLong("vouchertypeid", 0) == 0) {
            txtvouchertype.setText("");

        } else {
            txtvouchertype.setText(parameterlist.getString("vouchertypename", "none"));
            txtvouchertype.selected_id = parameterlist.getLong("vouchertypeid");
            txtvouchertype.selected_text = parameterlist.getString("vouchertypename");
        }


        long date_from = parameterlist.getLong("date_from", 0);
        long date_to = parameterlist.getLong("date_to", 0);

        // Dates below the threshold, including 0 for a missing key, show today instead. This
        // cutoff is 20100101, while the date pickers fall back to today below 20150101.
        if (date_from < 20100101)
            txtDateFrom.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        else
            txtDateFrom.setText(MyDate.toFormatedString(date_from, "dd/MMM/yy"));
        if (date_to < 20100101)
            txtDateTo.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        else
            txtDateTo.setText(MyDate.toFormatedString(date_to, "dd/MMM/yy"));


        // The voucher type popup gets the page's basetype and the company id every time the labels
        // are refreshed, including after init data or a restore.
        txtvouchertype.basetype = parameterlist.getLong("basetype");
        txtvouchertype.companyid=app.codex_companyid;
        Log.d(TAG, "date_from 22: " + parameterlist.getLong("date_from"));
        Log.d(TAG, "basetype 11: " + parameterlist.getLong("basetype"));
        Log.d(TAG, "basetype 10: " + String.valueOf(txtvouchertype.basetype));


    }

}
