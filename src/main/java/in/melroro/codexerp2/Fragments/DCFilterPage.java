/*
 * Runs a filter page inside a ViewPager where the user picks a party, a payment mode and a from/to
 * date range, all kept in one Bundle, `parameter`. The parent seeds that bundle through
 * OnInitDataReceived. The date dialogs and the filter button write into it, and setLables copies
 * it back into the widgets. The filter button stores the choices, fills in missing dates with
 * today, clears iscancelled and removes the page, while cancel only removes the page.
 * setDataToParent then hands back the bundle with an iscancelled flag of 1 or 0, and the bundle is
 * carried across recreation under the key "parameter".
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

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.popups.PaymentmodePopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DCFilterPage extends MyPage {
    public static String TAG="DCFilterPage";
    public MainActivity myActivity;
    SMSPartyPopup txtParty;
    PaymentmodePopup txtPaymentmode;
    ImageButton cmdFilter,cmdCancel;
    EditText txtDateFrom,txtDateTo;
    /**
     * Starts true and is cleared only by the filter button, so closing the page any other way
     * reports a cancel.
     */
    boolean iscancelled=true;
    /**
     * Shared filter state read and written by every handler: partyid, partyname, pmid, pmname,
     * date_from and date_to, plus companyid and collectedby_id, which the parent supplies.
     */
    Bundle parameter=new Bundle();
    @Override
    public void onViewStateRestored(Bundle bundleState) {
        super.onViewStateRestored(bundleState);
        Log.d(TAG,"onViewStateRestored----"+bundleState);
        if(bundleState!=null ) {
            // Bundle.getBundle returns null when the key is absent, which leaves the field null;
            // setLables then returns early and setDataToParent creates a new empty bundle.
            this.parameter=bundleState.getBundle("parameter");
        }
        // Views are already bound by onMyCreateView at this point, so the restored values can be
        // shown at once.
        setLables();
        Log.d(TAG,"onViewStateRestored----"+parameter);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG,"onSaveInstanceState----"+parameter);
        outState.putBundle("parameter",parameter);
        Log.d(TAG,"onSaveInstanceState----"+parameter);
    }

    @Override
    public void OnInitDataReceived(Bundle bundle) {
        Log.d(TAG," OnInitDataReceived"+bundle);
        // Guarantees a bundle even when the incoming one is null.
        if(this.parameter==null) this.parameter=new Bundle();

        if(bundle!=null) {
            // The field now refers to the caller's Bundle object, so later puts from this page
            // land in that same object.
            this.parameter=bundle;
            Log.d(TAG, "basetype 2: " + this.parameter.getLong("companyid",0));
            Log.d(TAG, "partyid " + parameter.getLong("partyid", 0));
            Log.d(TAG, "pmid " + parameter.getLong("pmid", 0));
            setLables();


        }
    }

    @Override
    public Bundle setDataToParent() {
        if(parameter==null) parameter=new Bundle();
        // Stored as a long, 1 for cancelled and 0 for applied, in the same bundle that carries the
        // filter values.
        if(iscancelled){
            parameter.putLong("iscancelled",1);
        }else{
            parameter.putLong("iscancelled",0);
        }
        Log.d(TAG,"setDataToParent----"+parameter);
        return parameter;
    }

    @Override
    public void OnChildDataReceived(Bundle bundle) {

    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle bundleState) {
        Log.d(TAG,"onMyCreateView");
        View rootView = inflater.inflate(R.layout.collection_view_filter_layout, container, false);
        // Assumes the host activity is a MainActivity; the cast fails otherwise.
        myActivity=(MainActivity) getActivity();
        app=(MyApplication)myActivity.getApplication();


        Log.d(TAG," onMyCreateView:: :"+parameter);
        if(parameter==null) parameter=new Bundle();

        cmdFilter=(ImageButton)rootView.findViewById(R.id.cmdFilter);
        cmdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iscancelled=false;
                Log.d(TAG,"Remove From Filter ");
                // Only acts when the pager is past position 0; at position 0 the click still
                // clears iscancelled but stores nothing and leaves the page open.
                if (pager.getCurrentItem()>0)
                {
                    Log.d(TAG,"Remove ...."+String.valueOf(pager.getCurrentItem()));
                    // Party and payment mode are read from the popups' current selections; an id
                    // of 0 is treated by setLables as no choice.
                    parameter.putLong("partyid",txtParty.selected_id);
                    parameter.putString("partyname",txtParty.selected_text);
                    parameter.putLong("pmid",txtPaymentmode.selected_id);
                    parameter.putString("pmname",txtPaymentmode.selected_text);
                    Log.d(TAG,"date_from 22: "+ parameter.getLong("date_from"));
                    // A missing date reads as 0, the Bundle default, and becomes today, so the
                    // parent always gets both bounds. For example, if only date_to was picked,
                    // date_from is stored as the current date.
                    if(parameter.getLong("date_from")==0)parameter.putLong("date_from",MyDate.getCurrentDate());
                    if(parameter.getLong("date_to")==0)parameter.putLong("date_to",MyDate.getCurrentDate());
                    Log.d(TAG,"date_from "+ parameter.getLong("date_from"));
                    Log.d(TAG,"date_to "+ parameter.getLong("date_to"));
                    Log.d(TAG,"companyid "+ parameter.getLong("companyid"));
                    Log.d(TAG,"collectedby_id "+ parameter.getLong("collectedby_id"));
                    Log.d(TAG," onClick :"+parameter);
                    // Removing the current pager page is what closes the filter after the values
                    // are stored.
                    pageAdapter.removePage(pager.getCurrentItem());
                }
            }
        });
        txtDateFrom=rootView.findViewById(R.id.txtDateFrom);
        // TYPE_NULL keeps the keyboard away, so the date changes only through the picker dialog.
        txtDateFrom.setInputType(InputType.TYPE_NULL);
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"date_from click: "+ parameter.getLong("date_from"));
                long date_from=parameter.getLong("date_from");
                // Any stored value below 20150101, including the 0 of an unset key, opens the
                // dialog on the current date.
                if(date_from<20150101) date_from=MyDate.getCurrentDate();
                Calendar calender=MyDate.longToDateCalender(date_from);
                DatePickerDialog datePicker;
                datePicker=new DatePickerDialog(myActivity,app.getAlertStyle(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar.set, so year, month and
                        // day pass through unchanged.
                        Calendar calendar=new GregorianCalendar();
                        calendar.set(year,month,dayOfMonth);
                        parameter.putLong("date_from",MyDate.calenderDateToLong(calendar));
                        // Re-renders the labels so the new date shows right away.
                        setLables();
                    }
                },calender.get(Calendar.YEAR),calender.get(Calendar.MONTH),calender.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        txtDateTo=rootView.findViewById(R.id.txtDateTo);
        txtDateTo.setInputType(InputType.TYPE_NULL);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long date_to=parameter.getLong("date_to");
                // Same fallback as the from-date: values below 20150101 open the picker on today.
                if(date_to<20150101) date_to=MyDate.getCurrentDate();
                Calendar calender=MyDate.longToDateCalender(date_to);
                DatePickerDialog datePicker;

                datePicker=new DatePickerDialog(myActivity, app.getAlertStyle(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar calendar=new GregorianCalendar();
                        calendar.set(year,month,dayOfMonth);
                        parameter.putLong("date_to",MyDate.calenderDateToLong(calendar));
                        setLables();

                    }
                },calender.get(Calendar.YEAR),calender.get(Calendar.MONTH),calender.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        txtParty=(SMSPartyPopup)rootView.findViewById(R.id.txtParty);
        // Initialises the popup with the application, context and row layout before its listeners
        // are attached.
        txtParty.setInitData(app,getContext(),R.layout.popup_view);

        txtParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick");
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the party field asks for the soft keyboard.
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int pos) {
                Log.d(TAG,"onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard once a party is chosen; the choice itself is read from
                // selected_id and selected_text only when the filter button is pressed.
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(), 0);
            }
        });
        txtPaymentmode=(PaymentmodePopup) rootView.findViewById(R.id.txtPaymentmode);
        // Gets the application-wide company id, assigned before setInitData runs.
        txtPaymentmode.companyid=MyApplication.codex_companyid;
        txtPaymentmode.setInitData(app,getContext(),R.layout.popup_view);
        txtPaymentmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick");
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtPaymentmode, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtPaymentmode.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int pos) {
                Log.d(TAG,"onSelectionDataChanged");
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtPaymentmode.getWindowToken(), 0);
            }
        });

        cmdCancel=(ImageButton)rootView.findViewById(R.id.cmdCancel);
        cmdCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"Remove ..cmdCancel.."+String.valueOf(pager.getCurrentItem()));
                // Leaves iscancelled untouched, so setDataToParent reports 1 unless the filter
                // button had already been pressed.
                pageAdapter.removePage(pager.getCurrentItem());
            }
        });
        setLables();
        return rootView;
    }


    /**
     * Pager and adapter are set here because both buttons use them to remove this page.
     */
    public static DCFilterPage NewInstance(ViewPager pager,MainPageAdapter pageAdapter){
        DCFilterPage pg=new DCFilterPage();
        pg.pager=pager;
        pg.pageAdapter=pageAdapter;
        return pg;
    }



	/**
	 * For party and payment mode, an id of 0 clears the text. Otherwise the stored name is shown
	 * ("none" if absent) and the id and name are pushed back into the popup, so a later filter
	 * click re-reads them. Dates below 20100101 only display today; for example, a date_from of 0
	 * shows today as "dd/MMM/yy" while the bundle keeps 0 until the filter button stores today.
	 */
	public void setLables(){
        if (parameter==null) return ;
        Log.d(TAG,"Setting Lables"+parameter);
        if(parameter.getLong("partyid",0)==0) {
            txtParty.setText("");
        }else{
            txtParty.setText(parameter.getString("partyname","none"));
            txtParty.selected_id=parameter.getLong("partyid");
            txtParty.selected_text=parameter.getString("partyname");
        }
        if(parameter.getLong("pmid",0)==0){
            txtPaymentmode.setText("");
        }else{
            txtPaymentmode.setText(parameter.getString("pmname","none"));
            txtPaymentmode.selected_id=parameter.getLong("pmid");
            txtPaymentmode.selected_text=parameter.getString("pmname");
        }
        long date_from=parameter.getLong("date_from",0);
        long date_to=parameter.getLong("date_to",0);
        if(date_from<20100101){
            txtDateFrom.setText(MyDate.toFormatedString(MyDate.getCurrentDate(),"dd/MMM/yy"));
        }else{
            txtDateFrom.setText(MyDate.toFormatedString(date_from,"dd/MMM/yy"));
        }
        if(date_to<20100101){
            txtDateTo.setText(MyDate.toFormatedString(MyDate.getCurrentDate(),"dd/MMM/yy"));
        }else{
            txtDateTo.setText(MyDate.toFormatedString(date_to,"dd/MMM/yy"));
        }

    }

    @Override
    public void ReloadRequested(Bundle bundle) {
    }

    @Override
    public void FilterRequested(Bundle bundle) {

    }
}
