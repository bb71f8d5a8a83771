/*
 * A page that collects one collection entry (party, payment mode, amount and cheque details) and
 * submits it as a "dc_add" record. All of its state lives in the shared `parameter` Bundle.
 * OnInitDataReceived replaces that Bundle, and setLables copies it into the widgets while also
 * writing defaults back into it. The Save click copies the widgets into the Bundle, then savedata
 * validates the entry, wraps it in a Record, Table and DataTransaction, and hands it to the
 * activity's startBottomMessage. The single result comes back through a ResultAdapter into fill,
 * which passes it to DCAddAdapter.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.DCAddAdapter;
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

public class DCAddpage extends MyPage {
    public static String TAG = "DCAddpage";
    MainActivity myActivity;
    DCAddAdapter dcAddAdapter;
    /**
     * Starts as an empty Bundle so getLong and getString calls return their defaults before any
     * init data arrives; OnInitDataReceived replaces it outright instead of merging into it.
     */
    Bundle parameter = new Bundle();
    /**
     * Sent as the record's "id"; nothing in this class assigns it, so a page built by NewInstance
     * sends 0.
     */
    public long dcid = 0;

    EditText txtchequeno,txtchequedate,txtbank,txtbranch,txtamount;
    PaymentmodePopup txtpm;
    SMSPartyPopup txtParty;


    @Override
    public void OnInitDataReceived(Bundle data) {
        Log.d(TAG,"OnInitDataReceived" + data);
        // A null Bundle keeps the previous parameter and leaves the widgets as they are.
        if(data == null)
        {
            return;
        }
        this.parameter = data;
        // Besides drawing the labels, this fills chequedate, collectedby_id and companyid into the
        // new Bundle.
        setLables();
    }

    @Override
    public void ReloadRequested(Bundle filter_data) {

    }

    @Override
    public Bundle setDataToParent() {
        Log.d(TAG, "setDataToParent");
        // Hands back the same Bundle object, not a copy, so the parent sees every later edit made
        // to parameter.
        if (parameter == null) {

            parameter = new Bundle();
        }
        return parameter;
    }


    Button cmdSave,cmdBack;


    @Override
    public void FilterRequested(Bundle filter_data) {

    }

    @Override
    public void OnChildDataReceived(Bundle data) {

    }

    @Override
    public void BackButtonPressed() {
        super.BackButtonPressed();
    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onMyCreateView");
        View collection_add = inflater.inflate(R.layout.collection_add_layout, container, false);
        myActivity = (MainActivity) getActivity();

        // `app` is not declared here; it comes from MyPage and is used for the popups' init data
        // and for warnings.
        app = ((MyApplication) myActivity.getApplication());



        txtamount = (EditText) collection_add.findViewById(R.id.txtamount);
        txtchequeno = collection_add.findViewById(R.id.txtchequeno);
        txtchequedate = (EditText) collection_add.findViewById(R.id.txtchequedate);
        txtbank = collection_add.findViewById(R.id.txtbank);
        txtbranch = collection_add.findViewById(R.id.txtbranch);
        cmdBack = (Button) collection_add.findViewById(R.id.cmdBack);
        cmdSave = (Button) collection_add.findViewById(R.id.cmdSave);

        dcAddAdapter = new DCAddAdapter();

        txtpm = (PaymentmodePopup) collection_add.findViewById(R.id.txtpm);
        txtpm.companyid = MyApplication.codex_companyid;
        txtpm.setInitData(app, getContext(), R.layout.popup_view);

        // Tapping the popup asks for the soft keyboard without forcing it.
        txtpm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtpm, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // After a pick the keyboard is hidden; the chosen id and text stay in the popup's
        // selected_id and selected_text until Save copies them into parameter.
        txtpm.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {

            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                Log.d(TAG, "onSelectionDataChanged");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtpm.getWindowToken(), 0);



             }
        });


        txtParty = (SMSPartyPopup) collection_add.findViewById(R.id.txtAddParty);
        txtParty.setInitData(app, getContext(),R.layout.popup_view);
        txtParty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtParty, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtParty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {

            @Override
            public void onSelectionDataChanged(long id, String text, int position) {
                Log.d(TAG, "onSelectionDataChanged");

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtParty.getWindowToken(), 0);


            }
        });

        // TYPE_NULL keeps the keyboard from editing the field, so the date changes only through
        // the picker below.
        txtchequedate.setInputType(InputType.TYPE_NULL);
        txtchequedate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "chequedate click: "+parameter.getLong("chequedate"));
                long chequedate=parameter.getLong("chequedate");
                // Values below 20150101, including the 0 returned for a missing key, open the
                // picker on today; setLables uses the lower cutoff 20100101.
                if(chequedate<20150101){
                    chequedate=MyDate.getCurrentDate();
                }

                Calendar c = MyDate.longToDateCalender(chequedate);
                int mYear = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, and
                // onDateSet returns the same zero-based month that calendar.set expects.
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        myActivity, R.style.Datepicker,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar calendar = new GregorianCalendar();
                                calendar.set(year, monthOfYear, dayOfMonth);

                                // The picked date is stored in the Bundle first, so setLables
                                // reads it back and shows it in "dd/MMM/yy" form.
                                parameter.putLong("chequedate", MyDate.calenderDateToLong(calendar));
                                setLables();

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        cmdSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                // Saving happens only when the pager is past its first page; on page 0 the click
                // does nothing.
                if (pager.getCurrentItem() > 0) {
                    Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));

                    // The popup selections go into the Bundle here, because setLables and savedata
                    // read party and payment mode from it.
                    parameter.putLong("partyid",txtParty.selected_id);
                    parameter.putString("partyname",txtParty.selected_text);
                    parameter.putLong("pmid",txtpm.selected_id);
                    parameter.putString("pmname",txtpm.selected_text);
                    Log.d(TAG, "Amount ...." +txtamount.getText().toString());
                    Log.d(TAG, "Amount ...." +txtamount.getText());
                    // Blank text leaves 0, for example "" gives 0.0, which savedata then stops
                    // with its blank-amount check; "12.50" gives 12.5.
                    double dcamount = 0;
                    if (txtamount.getText().toString().trim().length() > 0) {
                        // Only blank text maps to 0. Text that is not a number, such as a lone
                        // ".", gets the same warning as a blank amount and stops the save.
                        try {
                            dcamount = Double.parseDouble(txtamount.getText().toString());
                        } catch (NumberFormatException e) {
                            app.showWarning("Please enter amount");
                            txtamount.requestFocus();
                            return;
                        }
                    }
                    parameter.putDouble("amount", dcamount);

                    // Both branches store the field's text, so whitespace-only input is kept as
                    // typed.
                    if(!txtchequeno.getText().toString().equals(""))
                    {
                        parameter.putString("chequeno", String.valueOf(txtchequeno.getText()));
                    }
                    else
                    {
                        parameter.putString("chequeno","");
                    }
                    parameter.putString("bank",txtbank.getText().toString());
                    parameter.putString("branch",txtbranch.getText().toString());
                    Log.d(TAG, " onClick :" +parameter);
                    // setLables runs before savedata so the chequedate, collectedby_id and
                    // companyid values that the record reads are filled in.
                    setLables();

                    savedata();

                }



            }

        });

        cmdBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackButtonPressed();
            }
        });

        return collection_add;



    }



    /**
     * The pager and pageAdapter fields belong to MyPage. They must be set here, because the Save
     * click reads pager and savedata reads pageAdapter.
     */
    public static DCAddpage NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        Log.d(TAG, "NewInstance.................");

        DCAddpage mypage = new DCAddpage();
        mypage.pager = pager;
        mypage.pageAdapter = pageAdapter;
        return mypage;
    }


    /**
     * Writes both ways: the Bundle values go into the popups and the date field, and derived
     * values go back into the Bundle. An id of 0 counts as no selection and blanks the popup text.
     */
    public void setLables() {
        if (parameter == null) {
            return;
        }
        Log.d(TAG, "setLables................." + parameter);
        if (parameter.getLong("pmid", 0) == 0) {
            txtpm.setText("");
        } else {
            txtpm.setText(parameter.getString("pmname", "none"));
            txtpm.selected_id = parameter.getLong("pmid");
            txtpm.selected_text = parameter.getString("pmname");
        }

        if (parameter.getLong("pmid", 0) == 0) {
            txtpm.setText("");
        }



        if (parameter.getLong("partyid", 0) == 0) {
            txtParty.setText("");
        } else {
            txtParty.setText(parameter.getString("partyname", "none"));
            // Restores the popup's selection as well as its text, so a later Save copies the same
            // party back into the Bundle.
            txtParty.selected_id = parameter.getLong("partyid");
            txtParty.selected_text = parameter.getString("partyname");
        }

        // dates before 2010 are treated as unset and replaced by today
        long chequedate = parameter.getLong("chequedate", 0);
        // A missing date reads as 0 here, so today's date is both shown and stored in its place.
        if (chequedate < 20100101) {
            txtchequedate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
            parameter.putLong("chequedate", MyDate.getCurrentDate());
        } else {
            txtchequedate.setText(MyDate.toFormatedString(chequedate, "dd/MMM/yy"));
            parameter.putLong("chequedate",  chequedate);
        }

        // Taken from the static employee and company ids on every call, overwriting any values the
        // init Bundle carried.
        parameter.putLong("collectedby_id", MyApplication.codex_empid);
        parameter.putLong("companyid", MyApplication.codex_companyid);


    }



    /**
     * Clears the current page's subtitle first, even when validation then fails. It checks party,
     * payment mode and amount in that order, and the first empty one shows a warning, takes focus
     * and ends the save.
     */
    public void savedata() {


        pageAdapter.setSubtitle(pageAdapter.currentposition, "");

        Log.d(TAG, "filterData................." + parameter);

        Log.d(TAG, "chequedate:" + String.valueOf(parameter.getLong("chequedate")));
        Log.d(TAG, "collecteddot:" + String.valueOf(parameter.getLong("collecteddot")));


        // Checks the visible text, not selected_id, so a popup that shows text counts as selected.
        if (txtParty.getText().toString().trim().equals("")) {
            app.showWarning("Please Select Party");
            txtParty.requestFocus();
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

        // add record
        DataTransaction transaction = new DataTransaction();
        Table table = new Table();
        Record record = new Record();
        record.clear();

        record.addField("id", String.valueOf(dcid));
        // The default 1 applies only when the key is missing; the Save click stores partyid just
        // before this runs.
        record.addField("partyid", String.valueOf(parameter.getLong(
                "partyid",
                1)));

        record.addField("pmid", String.valueOf(parameter.getLong(
                "pmid", 0)));

        record.addField("companyid", String.valueOf(parameter.getLong("companyid")));
        record.addField("collectedby_id", String.valueOf(parameter.getLong("collectedby_id")));
        // Nothing in this class writes collecteddot, so it is the init Bundle's value or 0.
        record.addField("collecteddot", String.valueOf(parameter.getLong("collecteddot")));

        record.addField("chequeno", parameter.getString("chequeno"));
        record.addField("chequedate", String.valueOf(parameter.getLong("chequedate")));

        record.addField("bank", parameter.getString("bank"));
        record.addField("branch", parameter.getString("branch"));

        // The double becomes text through String.valueOf, so 12.5 is sent as "12.5" and 0 as
        // "0.0".
        record.addField("amount", String.valueOf(parameter.getDouble("amount")));

        record.addField("type", "dc_add");


        table.addRecord(record);
        // The record travels as the only row of a table named "parameter.list" inside this
        // transaction.
        transaction.addTable("parameter.list", table);
        DataVehicleParameters parameters = new DataVehicleParameters();
        parameters.addDataTransaction(transaction);
        Log.d(TAG, "transaction" + transaction.getJSONString());

        MyApplication.addBaseParameters(parameters).file = "mobile/codexerp/dc_add.php";
        Log.d(TAG, "12333233");

        // The adapter is registered before startBottomMessage so it is in place for the result,
        // and it removes itself after the first result, whether that result is an error or not.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int id, DataTransaction data,
                                      boolean isError, String exception) {
                Log.d(TAG, "xxxx" + exception);
                // An error result calls fill(null), which returns at once.
                if (!isError) {
                    myActivity.stopBottomMessage();
                    fill(data);

                } else {
                    // On error the bottom message is not stopped here, only on success.
                    fill(null);
                }
                myActivity.UnsetResultAdapter();
            }
        });

        // The same transaction built above is passed along with the script path that was also set
        // on the base parameters.
        myActivity.startBottomMessage(100, transaction, "Add Collection ",
                "mobile/codexerp/dc_add.php", null, 0, 1);

    }

    /**
     * Receives the save result; anything that is not null is passed to DCAddAdapter.
     */
    public void fill(DataTransaction data) {
        Log.d(TAG, "fill-partyname:-" +parameter.getString("partyname")+ data);
        if (data == null) {
            return;
        }
        Log.d(TAG, "fill-partyname:-" +parameter.getString("partyname"));

         Log.d(TAG, "fill-2" + data.getJSONString());
        data.getRecordCount("dc");
        dcAddAdapter.fill(data);
         }


}
