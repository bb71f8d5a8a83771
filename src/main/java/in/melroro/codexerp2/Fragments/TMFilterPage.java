/*
 * Collects a party, a voucher type and a from/to date range into one shared Bundle, shows them as
 * labels, and returns the Bundle with a cancel flag through setDataToParent. The parent seeds the
 * Bundle through OnInitDataReceived. The date pickers and the two selection popups write their
 * keys into the Bundle. setLables reads it back into the views. The filter button marks the page
 * as not cancelled and removes the current pager page. The Bundle is saved and restored under the
 * key "para" so selections survive recreation.
 */
package in.melroro.codexerp2.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.TMWidgetAdapter_notinuse;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;
import in.melroro.codexerp2.popups.VouchertypePopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TMFilterPage extends MyPage {
    public MainActivity myActivity;
    public static String TAG = "TM Filter.";

    SMSPartyPopup txtParty;
    EditText txtDateFrom;
    EditText txtDateTo;
    VouchertypePopup txtvouchertype;
    ImageButton cmdFilter;
    ImageButton cmdCancel;
    /**
     * Starts true and only the filter button clears it, so leaving the page any other way reports
     * a cancelled filter.
     */
    boolean iscancelled=true;
    final int rc_user =200;
    /**
     * Copied from the "basetype" key of the Bundle and handed to the voucher type popup.
     */
    public long basetype=0;
    /**
     * Shared state for every listener on this page, holding partyid/partyname,
     * vouchertypeid/vouchertypename, date_from/date_to and basetype.
     */
    Bundle parameter = new Bundle();
    TMWidgetAdapter_notinuse tmWidgetAdapter;

    public TMFilterPage() {
        // Required empty public constructor

    }

    /**
     * The flag is written as a long (1 cancelled, 0 applied) into the same Bundle, so the caller
     * gets the filter values and the outcome together.
     */
    @Override
    public Bundle setDataToParent() {
        // Guards the case where restoring state left parameter null because no "para" entry was
        // saved.
        if(parameter==null) parameter = new Bundle();
        if(iscancelled) parameter.putLong("iscancelled",1);
        else parameter.putLong("iscancelled",0);
        return  parameter;
    }

    @Override
    public void ReloadRequested(Bundle data) {

    }

    @Override
    public void FilterRequested(Bundle data) {

    }

    /**
     * Replaces the Bundle reference wholesale, so any selection made on this page before this call
     * is dropped. A null argument is ignored.
     */
    @Override
    public void OnInitDataReceived(Bundle data) {
        if(data!=null) {
            if(parameter==null) parameter = new Bundle();
            parameter = data;
            basetype = data.getLong("basetype",0);
            Log.d(TAG,"OnInitDataReceived");
            Log.d(TAG,"basetype 2: " + String.valueOf(parameter.getLong("basetype",0)));
            Log.d(TAG,"basetype : " + String.valueOf(basetype));
            // setLables writes straight into the views, so this path needs onMyCreateView to have
            // bound them already.
            setLables();
        }
    }

    @Override
    public void OnChildDataReceived(Bundle data) {

    }

    /**
     * An id of 0 (also the default for a missing key) means nothing is selected and shows a blank,
     * even if a name is stored. A non-zero id with no name shows "none".
     */
    public void setLables(){
        if(parameter==null) return;
        Log.d(TAG,"Setting Lables");
        if(parameter.getLong("partyid",0)==0) txtParty.setText("");
         else txtParty.setText(parameter.getString("partyname","none"));
        if(parameter.getLong("vouchertypeid",0)==0) txtvouchertype.setText("");
         else txtvouchertype.setText(parameter.getString("vouchertypename","none"));
        long f = parameter.getLong("date_from",0);
        long t = parameter.getLong("date_to",0);
        // A missing date reads as 0, which is below 20100101, so both labels fall back to today's
        // date rather than formatting a zero.
        if(f<20100101)f = MyDate.getCurrentDate();
        if(t<20100101)t = MyDate.getCurrentDate();
        txtDateFrom.setText(MyDate.toFormatedString(f,"dd/MMM/yy"));
        txtDateTo.setText(MyDate.toFormatedString(t,"dd/MMM/yy"));
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("para", parameter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Bundle.getBundle returns null when "para" is absent, which is why setLables and
        // onActivityResult check parameter for null.
        if(savedInstanceState!=null)
            parameter = savedInstanceState.getBundle("para");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The host must be MainActivity; any other activity makes this cast throw.
        myActivity =  (MainActivity) getActivity();
        app = (MyApplication)myActivity.getApplication();
        if(savedInstanceState!=null)
            parameter = savedInstanceState.getBundle("para");
        // The click listeners below call parameter.getLong without a null check, so a Bundle must
        // exist before the view is built.
        if(parameter==null) parameter = new Bundle();
    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tm_view_filter_layout, container,
                false);

        cmdFilter = v.findViewById(R.id.cmdFilter);
        cmdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the page is removed, so whatever reads
                // setDataToParent sees an applied filter.
                iscancelled = false;
                Log.d(TAG, "Remove From Filter ");
                // Index 0 is never removed, so pressing filter on the first pager page only
                // changes the flag.
                if(pager.getCurrentItem()>0) {
                    Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));
                    pageAdapter.removePage(pager.getCurrentItem());
                }
            }
        });

        txtParty = v.findViewById(R.id.txtParty);
        txtDateFrom = v.findViewById(R.id.txtDateFrom);

        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key yields 0. That, or any value below 20150101, opens the picker on
                // today instead.
                long pdate = parameter.getLong("date_from");
                if(pdate<20150101) pdate =MyDate.getCurrentDate();
                // Calendar.MONTH is zero-based, and DatePickerDialog also expects a zero-based
                // month, so the values pass through unchanged.
                final Calendar c = MyDate.longToDateCalender(pdate);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(myActivity, app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // A fresh GregorianCalendar starts at the current instant; set
                                // replaces only year, month and day before MyDate converts it to
                                // the stored long form.
                                Calendar cal = new GregorianCalendar();
                                cal.set(year, monthOfYear, dayOfMonth);
                                long pdate = MyDate.calenderDateToLong((cal));
                                parameter.putLong("date_from",pdate);
                                // Refreshing the labels right after storing makes the text field
                                // show the picked date.
                                setLables();
                            }
                        }, year, month, day);
                dpd.show();
            }
        });

        txtDateTo = v.findViewById(R.id.txtDateTo);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the start date but keyed on "date_to". The two dates are stored
                // independently.
                long pdate = parameter.getLong("date_to");
                if(pdate<20150101) pdate =MyDate.getCurrentDate();
                final Calendar c = MyDate.longToDateCalender(pdate);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(myActivity, app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar cal = new GregorianCalendar();
                                cal.set(year, monthOfYear, dayOfMonth);
                                long pdate = MyDate.calenderDateToLong((cal));
                                parameter.putLong("date_to",pdate);
                                setLables();
                            }
                        }, year, month, day);
                dpd.show();
            }
        });

        txtParty.setInitData(app,getContext(), R.layout.popup_view);
        txtParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the popup field requests the soft keyboard for it.
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                // Once a party is chosen the keyboard is hidden, and the id and name are stored so
                // setLables can show the name later.
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(),0);
                parameter.putLong("partyid", id);
                parameter.putString("partyname", text);
            }
        });

        txtvouchertype = v.findViewById(R.id.txtVouchertype);
        // basetype and the application-wide company id are given to the popup when the view is
        // built. A basetype arriving later through OnInitDataReceived updates this page's field
        // and labels but not txtvouchertype.basetype.
        basetype = parameter.getLong("basetype",0);
        txtvouchertype.basetype = basetype;
        txtvouchertype.companyid = MyApplication.codex_companyid;
        Log.d(TAG,"basetype 1: " + String.valueOf(parameter.getLong("basetype",0)));
        Log.d(TAG,"basetype : " + String.valueOf(basetype));
        txtvouchertype.setInitData(app,getContext(), R.layout.popup_view);
        txtvouchertype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtvouchertype, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtvouchertype.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                // Mirrors the party popup: hide the keyboard, then store the chosen voucher type
                // id and name.
                imm.hideSoftInputFromWindow(txtvouchertype.getWindowToken(),0);
                parameter.putLong("vouchertypeid", id);
                parameter.putString("vouchertypename", text);
            }
        });

        // Fills the labels from whatever the Bundle holds at view creation, whether restored,
        // seeded or empty.
        setLables();
        return v;
    }
    /**
     * pager and pageAdapter are set as plain fields here, not as fragment arguments.
     */
    public static TMFilterPage NewInstance(ViewPager vp, MainPageAdapter mainPageAdapter) {
        TMFilterPage myPage = new TMFilterPage();
        myPage.pager = vp;
        myPage.pageAdapter = mainPageAdapter;
        return myPage;
    }
    /**
     * The work list page is inserted above the current pager position under the title "Report"
     * before fill hands it the transaction data.
     */
    public void fill(DataTransaction dt){
        Log.d(TAG,"WorkListPage");
        WorkListPage workListPage = WorkListPage.NewInstance(pager,pageAdapter);
        pageAdapter.addPageOnTop(workListPage,"Report",pager.getCurrentItem(),-1,true,true);
        Log.d(TAG,"fill start");
        workListPage.fill(dt);
        Log.d(TAG,"fill end");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(parameter ==null) return;
        // Returning from another activity only re-syncs the labels with the Bundle. The request
        // and result codes are not inspected.
        setLables();


    }
}
