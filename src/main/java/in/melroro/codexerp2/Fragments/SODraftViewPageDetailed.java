/*
 * Shows the sales-order draft lines for one party and date, and lets the user add or edit a line
 * in a dialog. Party, date and related keys live in the `parameter` bundle, which comes from the
 * host through OnInitDataReceived or from the party popup and date picker. filter() sends that
 * bundle to so_draft.php, and fill() passes the reply to the list adapter. Tapping a row or the
 * add button loads `para_draft` and opens popupSOdrft(), which looks up item details through
 * getitem_order() and setitem() and writes through save_draft(). Requests made through the
 * activity register a result adapter before they start and unset it in the callback.
 */
package in.melroro.codexerp2.Fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.MySpinnerAdapter;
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
import in.melroro.codexerp2.popups.ItemPopup;
import in.melroro.codexerp2.popups.SMSPartyPopup;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SODraftViewPageDetailed extends MyPage {
    Button cmdcancel,cmdsave;
    LinearLayout lay_filter,lay_data;
    RelativeLayout lay_rpt;
    TextView lbldate,txtamount,lblsodraft_title;
    ItemPopup txtitem;
    SMSPartyPopup txtparty;
    /**
     * Holds the page's selection under the keys partyid, party_name, dot, incharge and status.
     * OnInitDataReceived replaces it as a whole, and setDataToParent hands back this same object.
     */
    Bundle parameter=new Bundle();
    /**
     * Holds the draft line open in the dialog: draftid, itemid, unitid, qty, inchargeid, status
     * and update_count. A draftid of 0 marks a new line.
     */
    Bundle para_draft=new Bundle();
    /**
     * Set by popupSOdrft from the dialog it inflates and null until the first dialog opens.
     * getitem_order uses it.
     */
    ProgressBar loading;
    RecyclerView lvwResult;
    Spinner spinunit;
    /**
     * Rebound to each new dialog's views. getitem_order, setitem and save_draft act on the latest
     * dialog.
     */
    EditText txtqty,txtrate,txtcode;
    public MainActivity MyActivity;
    FloatingActionButton cmdAdddraft;
    SODraft_detailedAdapter SODraftAdapter_detailed;
    private RecyclerView.LayoutManager mLayoutManager;
    String Tag ="SODraftViewPage_detailed";
    /**
     * Created once in onMyCreateView. setitem refills it with each looked-up item's units, and
     * save_draft reads the unit id and name from it.
     */
    MySpinnerAdapter unitAP;

    @Override
    public void OnInitDataReceived(Bundle Param) {
        // The whole bundle is replaced, so keys set earlier by the popup or date picker are
        // dropped.
        parameter =Param;
        // A missing or zero partyid hides the data area, clears the party and shows today's date
        // without loading. Otherwise the given party and date are shown and loaded.
        if (parameter.getLong("partyid",0)==0)
        {
            lay_data.setVisibility(View.GONE);
            txtparty.setText("");
            // Only the label gets today's date; "dot" is not written to parameter here. The date
            // picker starts on today for any dot below 20150101.
            lbldate.setText(MyDate.toFormatedString(MyDate.getCurrentDate(), "dd/MMM/yy"));
        }else
        {
            lay_data.setVisibility(View.VISIBLE);
            txtparty.setText(parameter.getString("party_name"));
            lbldate.setText(MyDate.toFormatedString(parameter.getLong("dot"), "dd/MMM/yy"));
            filter();
        }
    }

    @Override
    public void OnChildDataReceived(Bundle receivedData) {
        // The received bundle is not read; the list is reloaded from the current parameter.
        filter();
    }
    @Override
    public void FilterRequested(Bundle filter_parameter) {
    }
    @Override
    public Bundle setDataToParent() {
        Log.d(Tag,"setDataToParent");
        // Returns the live bundle rather than a copy, so later edits on this page are visible to
        // whoever holds it.
        return parameter;
    }
    @Override
    public void ReloadRequested(Bundle filter_parameter) {
        filter();
    }
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        Log.d(Tag, "onMyCreateView ");
        MyActivity =(MainActivity)getActivity();
        app=(MyApplication)MyActivity.getApplication();
        SODraftAdapter_detailed=new SODraft_detailedAdapter();
        // Reset before the restore block below; moving this after it would wipe the restored
        // selection.
        parameter =new Bundle();
        final View v= inflater.inflate(R.layout.sodraft_view_detailed_layout,container, false);

        if (savedInstanceState != null) {

            // Rebuilds the list from the string that onSaveInstanceState stored via getList().
            SODraftAdapter_detailed.setList(savedInstanceState.getString("data"));
            parameter =savedInstanceState.getBundle("parameter");
            para_draft =savedInstanceState.getBundle("para_draft");
        }
        lay_filter = (LinearLayout) v.findViewById(R.id.layfilter);
        lay_data = (LinearLayout) v.findViewById(R.id.layData);
        lay_rpt = (RelativeLayout) v.findViewById(R.id.lay_rpt);
        lbldate =(TextView) v.findViewById(R.id.lbldate);
        txtparty=(SMSPartyPopup)v.findViewById(R.id.txtParty);
        lvwResult=(RecyclerView) v.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);
        lvwResult.setAdapter(SODraftAdapter_detailed);

        cmdAdddraft = (FloatingActionButton) v.findViewById(R.id.cmdadd_draft);
        SODraftAdapter_detailed.setMyClickListener(new SODraft_detailedAdapter.MyClickListener() {
            @Override
            public void onItemClick(long position, Bundle param) {
                // para_draft is replaced before the checks, so a refused row stays in it until the
                // next tap or add.
                para_draft =param;
                Log.d(TAG,"Para_draft..."+para_draft.toString());
                // Rows belonging to another employee or company, or with status 1, are refused
                // with a warning and the dialog is not opened. The checks run in that order.
                if(para_draft.getLong("inchargeid")!=MyApplication.codex_empid){
                    app.showWarning("User Mismatch");
                    return;
                }
                if(para_draft.getLong("companyid")!=MyApplication.codex_companyid){
                    app.showWarning("company mismatch");
                    return;
                }
                if(para_draft.getLong("status")==1){
                    app.showWarning("Closed Order");
                    return;
                }
                popupSOdrft();
            }
            @Override
            public void onDataListChanged(long rows) {
            }
        });
        txtparty.setInitData(app, getContext(), R.layout.popup_view);
        txtparty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtparty, InputMethodManager.SHOW_IMPLICIT);
                // Copies whatever the popup currently holds as selected_id and selected_text into
                // parameter.
                parameter.putLong("partyid",txtparty.selected_id);
                parameter.putString("party_name",txtparty.selected_text);
            }
        });
        txtparty.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long selectedid, String selectedname, int selectedRow) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtparty.getWindowToken(), 0);
                // Stores the chosen party and shows the data area. The list is not loaded here;
                // filter runs on a reload or on child data.
                parameter.putLong("partyid",txtparty.selected_id);
                parameter.putString("party_name",txtparty.selected_text);
                lay_data.setVisibility(View.VISIBLE);
            }
        });
        lbldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                long dot=parameter.getLong("dot");
                // A missing "dot" reads as 0, so it also falls back to today here.
                if (dot<20150101)
                {
                    dot=MyDate.getCurrentDate();
                }
                Calendar mcurrentDate=MyDate.longToDateCalender(dot);
                int mYear=mcurrentDate.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, and onDateSet returns
                // the same zero-based month to Calendar.set.
                int mMonth=mcurrentDate.get(Calendar.MONTH);
                int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker=new DatePickerDialog(MyActivity, R.style.Datepicker, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker,  int selectedyear, int selectedmonth, int selectedday) {
                        Calendar myCalender=new GregorianCalendar();
                        myCalender.set(selectedyear,selectedmonth,selectedday);
                        // Stores and shows the picked date without reloading the list.
                        parameter.putLong("dot",MyDate.calenderDateToLong(myCalender));
                        lbldate.setText(MyDate.toFormatedString(parameter.getLong("dot"), "dd/MMM/yy"));

                    }
                },mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
        cmdAdddraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A draft cannot be added without a party; the warning shows and no dialog opens.
                if (parameter.getLong("partyid")==0)
                {
                    app.showWarning("Plesase Select Party");
                    txtparty.setFocusable(true);
                    return;
                }
                // Resets the line to a new one. With draftid and itemid 0, popupSOdrft takes its
                // new-line branch. The status of 0 passes the closed check, and the inchargeid
                // comes from parameter's "incharge".
                para_draft.putLong("draftid", 0);
                para_draft.putLong("itemid", 0);
                para_draft.putString("itemname", "");
                para_draft.putLong("unitid", 0);
                para_draft.putString("unitname", "");
                para_draft.putString("qty","1.00");
                para_draft.putLong("inchargeid",parameter.getLong("incharge"));
                para_draft.putLong("status",0);
                para_draft.putLong("update_count",0);
                popupSOdrft();
            }
        });
        // Left empty here; setitem fills it with units once an item is looked up.
        unitAP =new MySpinnerAdapter(MyActivity,R.layout.support_simple_spinner_dropdown_item);
        return v;
    }
    /**
     * The pager and page adapter stored here are later used for subtitles in filter and fill and
     * for page removal in BackButtonPressed.
     */
    public static SODraftViewPageDetailed NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        SODraftViewPageDetailed f = new SODraftViewPageDetailed();
        f.pager = pager;
        f.pageAdapter = pageAdapter;

        return f;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list as text plus both bundles; onMyCreateView reads back the same three keys.
        outState.putString("data",SODraftAdapter_detailed.getList());
        outState.putBundle("parameter" , parameter);
        outState.putBundle("para_draft" , para_draft);
    }
    // loads the drafts of the selected party and date
    public void filter(){
        // Without a party nothing is requested and the list stays as it was.
        if (parameter.getLong("partyid")==0) {
            app.showWarning("Please Select party");
            return;
        }
        // Clears the subtitle so an old count does not show while the request runs.
        pageAdapter.setSubtitle(pageAdapter.currentposition,"");
        DataTransaction data_tran=new DataTransaction();
        Table so_draft =new Table();
        Record rec=new Record();
        rec.clear();
        // Record fields are strings, so a missing long key is sent as "0".
        rec.addField("partyid",String.valueOf(parameter.getLong("partyid", 0)));
        rec.addField("dot",String.valueOf(parameter.getLong("dot", 0)));
        rec.addField("companyid",String.valueOf(MyApplication.codex_companyid));
        rec.addField("incharge",String.valueOf(parameter.getLong("incharge")));
        rec.addField("status",String.valueOf(parameter.getLong("status")));
        // save_draft posts to the same so_draft.php file with type "save_draft" instead.
        rec.addField("type","view_detailed");
        so_draft.addRecord(rec);
        data_tran.addTable("parameter.list",so_draft);
        DataVehicleParameters data_vehicle=new DataVehicleParameters();
        data_vehicle.addDataTransaction(data_tran);
        data_vehicle=app.addBaseParameters(data_vehicle);
        data_vehicle.file="mobile/codexerp/so_draft.php";

        // Registered before startBottomMessage so it is in place when the result arrives. It is
        // unset after success or failure alike.
        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int requestType,
                                      DataTransaction transaction, boolean hasError, String returnError) {
                if (hasError==false) {
                    MyActivity.stopBottomMessage();
                    fill(transaction);
                }else
                {
                    // On failure fill(null) changes nothing, so the subtitle stays blank from the
                    // clearing above.
                    fill(null);
                }
                MyActivity.UnsetResultAdapter();
            }
        });
        MyActivity.startBottomMessage(100, data_tran,"SO Draft detailed", "mobile/codexerp/so_draft.php", null, 0,1);
    }
    public void fill(DataTransaction transaction){
        // A null transaction, passed after a failed request, leaves the list and labels untouched.
        if (transaction==null){
            return;
        }
        Log.d(TAG,transaction.getJSONString());
        // Example: 3 so_draft records give "Total 3 Orders", and 0 gives "No data.".
        long rows= transaction.getRecordCount("so_draft");
        if (rows>0)
            pageAdapter.setSubtitle(pageAdapter.currentposition,"Total "+String.valueOf(rows)+" Orders");
        else
            pageAdapter.setSubtitle(pageAdapter.currentposition,"No data.");
        // Party and date labels are refreshed from parameter once data has arrived.
        txtparty.setText(parameter.getString("party_name"));
        lbldate.setText(MyDate.toFormatedString(parameter.getLong("dot"), "dd/MMM/yy"));

        // The adapter receives the whole transaction; its rows come from that reply.
        SODraftAdapter_detailed.fillData(transaction);
    }
    @Override
    public void BackButtonPressed() {
        super.BackButtonPressed();
        // The page at index 0 is never removed; any later page removes itself from the pager
        // adapter.
        if (pager.getCurrentItem()>0)  {
            Log.d(TAG,"Remove ...."+String.valueOf(pager.getCurrentItem()));
            pageAdapter.removePage(pager.getCurrentItem());
        }
    }


    /**
     * Looks up an item for the dialog through a query path and hands the reply to setitem. With
     * itemid 5 the path starts "getdata/itemdetails_sodraft.php?c1=11&c2=11&itemid=5&dot=". It
     * reads txtcode and loading, so a dialog must already be open.
     */
    public void getitem_order(Long itemid) {
        DataTransaction data_tran=new DataTransaction();
        Table so_item =new Table();

        Record rec=new Record();
        Log.d(TAG,"para_draft_getitem"+para_draft.toString());
        rec.clear();
        String param="getdata/itemdetails_sodraft.php?c1=11&c2=11&itemid="+itemid;
        param =param+"&dot="+String.valueOf(parameter.getLong("dot"));
        param =param+"&partyid="+String.valueOf(parameter.getLong("partyid"));
        // When called with itemid 0 from the code field, the typed code identifies the item.
        param =param+"&itemcode="+txtcode.getText().toString().trim();
        param =param+"&companyid="+String.valueOf(MyApplication.codex_companyid);

        DataVehicleParameters data_vehicle=new DataVehicleParameters();
        data_vehicle.addDataTransaction(data_tran);
        data_vehicle=app.addBaseParameters(data_vehicle);
        // app.Geturl turns the relative path into the address the request is sent to.
        data_vehicle.file=app.Geturl(param);

        DataVehicle dvc = new DataVehicle();
        dvc.setResultListerner(new DataVehicle.ResultListerner() {
            public void datavehicle_result(String configuration_id, final String result, final String err) {
                // The reply is moved to the UI thread because it changes views. An empty err means
                // success and the result goes to setitem; anything else is shown as a warning.
                MyActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        loading.setVisibility(View.GONE);
                        if ("".equals(err)) {
                            setitem(result);
                        } else
                            app.showWarning(err + "...");
                    }
                }); }
        });
        dvc.execute(data_vehicle);
        // The spinner is shown once the request starts and hidden in the callback on success or
        // error.
        loading.setVisibility(View.VISIBLE);
    }
    public void popupSOdrft()
    {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(MyActivity);
        dlgBuilder.setCancelable(false);
        LayoutInflater inflater =LayoutInflater.from(MyActivity);
        final View layout = inflater.inflate(R.layout.so_draft, null,false);
        txtcode=(EditText) layout.findViewById(R.id.txtcode);
        txtitem=(ItemPopup) layout.findViewById(R.id.txtitem);
        txtqty=(EditText) layout.findViewById(R.id.txtqty);
        txtrate=(EditText) layout.findViewById(R.id.txtrate);
        txtamount=(TextView)layout.findViewById(R.id.txtnetamount);
        lblsodraft_title=(TextView)layout.findViewById(R.id.lblsodraft_title);
        spinunit=(Spinner)layout.findViewById(R.id.spinerunit);
        loading=(ProgressBar)layout.findViewById(R.id.loading);
        cmdcancel=(Button)layout.findViewById(R.id.cmdCancel);
        cmdsave=(Button)layout.findViewById(R.id.cmdSave);

        txtitem.setInitData(app, getContext(), R.layout.popup_view);
        txtitem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtitem, InputMethodManager.SHOW_IMPLICIT);
                // Tapping or selecting an item fetches details only when the id differs from
                // para_draft's itemid. The new id is stored first, so the same item is not fetched
                // twice in a row.
                if (para_draft.getLong("itemid")!=txtitem.selected_id)
                {
                    para_draft.putLong("itemid", txtitem.selected_id);
                    getitem_order(txtitem.selected_id);
                }
            }
        });
        txtitem.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long selectedid, String selectedname, int selectedRow) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtitem.getWindowToken(), 0);
                if (para_draft.getLong("itemid")!=txtitem.selected_id)
                {
                    para_draft.putLong("itemid", txtitem.selected_id);
                    getitem_order(txtitem.selected_id);
                }
            }
        });

        TextWatcher amountWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                // Empty fields, or one not yet a number such as a lone ".", count as 0. Example:
                // rate 12.5 and qty 4 show "50.0"; an empty rate shows "0.0".
                double amt =0;
                try {
                    double rate = (txtrate.getText().toString().trim().equals("") ? 0 : Double.parseDouble(txtrate.getText().toString()));
                    double qty = (txtqty.getText().toString().trim().equals("") ? 0 : Double.parseDouble(txtqty.getText().toString()));
                    amt =rate*qty;
                } catch (NumberFormatException e) {
                }
                txtamount.setText(String.valueOf(amt));
            }
            public void beforeTextChanged(CharSequence cs, int start,int count, int after){}
            public void onTextChanged(CharSequence cs, int start,int before, int count){}
        };
        // One watcher serves both fields, so editing either rate or quantity recomputes the
        // amount.
        txtrate.addTextChangedListener(amountWatcher);
        txtqty.addTextChangedListener(amountWatcher);
        dlgBuilder.setView(layout);
        final AlertDialog maindialog = dlgBuilder.create();
        maindialog.show();
        // The width is widened to the screen once the dialog is shown.
        maindialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cmdcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                maindialog.cancel();
            }
        });
        cmdsave.setOnClickListener(new View.OnClickListener() {
            // Saving does not close the dialog; after a successful save the line is looked up
            // again.
            public void onClick(View v) {
                save_draft();
            }
        });

        txtcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Done on the code field looks the item up by code, with itemid 0. Returning false
                // lets the keyboard's default Done handling still run.
                if (actionId==EditorInfo.IME_ACTION_DONE){
                    getitem_order(0L);
                }
                return false;
            }
        });
        // An existing line reloads its item details from the server. A new line only gets a
        // quantity of 1.00. Both branches show the same title with the page date.
        if (para_draft.getLong("itemid")!=0)
        {   lblsodraft_title.setText("Sales Order Draft : "+MyDate.toFormatedString(parameter.getLong("dot"),"dd/MMM/yy"));
            getitem_order(para_draft.getLong("itemid"));
        }else
        {   lblsodraft_title.setText("Sales Order Draft : "+MyDate.toFormatedString(parameter.getLong("dot"),"dd/MMM/yy"));
            txtqty.setText("1.00");
        }
    }
    /**
     * Parses the lookup reply and fills the dialog. isValid is trimmed and upper-cased, so "true"
     * and " TRUE " both pass; any other value shows the server's message instead.
     */
    public void setitem(String data) {
        DataTransaction dtrans = new DataTransaction();
        if (dtrans.setData(data)==false) {
            app.showWarning("JSON Parse Error.");
            return;
        }
        if (dtrans.getData("result",0,"isValid").toString().trim().toUpperCase().equals("TRUE")) {
            txtitem.setText(dtrans.getData("item_master",0,"item").toString().trim());
            // The popup's selected text and id are set directly, so the later item checks and
            // save_draft see the looked-up item.
            txtitem.selected_text=dtrans.getData("item_master",0,"item").toString().trim();
            txtitem.selected_id=dtrans.getDataLong("item_master",0,"itemid");
            para_draft.putLong("itemid",dtrans.getDataLong("item_master",0,"itemid"));
            txtqty.setText(dtrans.getData("item_master",0,"qty").toString().trim());
            // Keeping the server's draftid and update_count means the next save_draft sends them
            // back for this same line.
            para_draft.putLong("draftid",dtrans.getDataLong("item_master",0,"draftid"));
            para_draft.putLong("update_count",dtrans.getDataLong("item_master",0,"update_count"));
            String unit=dtrans.getData("item_master",0,"unit").toString().trim();
            // The unit list is rebuilt from the whole reply and the spinner adapter is set again
            // for this item.
            unitAP.setData( dtrans);
            spinunit.setAdapter(unitAP);
            spinunit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    app.showWarning("Please Select Unit");
                }
            });
            // An empty unit leaves the spinner at the adapter's default position; otherwise the
            // named unit is selected.
            if (!unit.equals("")){
                spinunit.setSelection(unitAP.getPosition(unit));
            }
        }
        else {
            app.showWarning(dtrans.getData("result", 0, "message").toString().trim());
        }
    }
    public void save_draft() {
        // Checks run in order: party, item text, quantity, then unit. The first failure warns and
        // stops the save.
        if (parameter.getLong("partyid")==0) {
            app.showWarning("Please Select party");
            return;
        }
        if (txtitem.getText().toString().trim().equals("")) {
            app.showWarning("Please Select Item");
            return;
        }
        // Rejects an empty or zero quantity. For example, "0.00" parses to 0 and is refused; one
        // that is not a number, such as a lone ".", is refused the same way.
        try {
            if (txtqty.getText().toString().trim().equals("") || Double.valueOf(txtqty.getText().toString().trim())==0D) {
                app.showWarning("Please Enter Qty");
                return;
            }
        } catch (NumberFormatException e) {
            app.showWarning("Please Enter Qty");
            return;
        }
        // A unit id of 0 is refused the same as no unit.
        if(unitAP.getid(spinunit.getSelectedItemPosition())==0)
        {
            app.showWarning("Please Select Unit");
            return;
        }
        DataTransaction dtran=new DataTransaction();

        dtran.setName("salesorder_draft");
        Table so_draft =new Table();
        Record rec=new Record();
        rec.clear();
        // Sends draftid as "id", which is 0 for a new line, along with the update_count and status
        // kept in para_draft.
        rec.addField("id",String.valueOf(para_draft.getLong("draftid", 0)));
        rec.addField("partyid",String.valueOf(parameter.getLong("partyid", 0)));
        rec.addField("orderdot",String.valueOf(parameter.getLong("dot", 0)));
        rec.addField("companyid",String.valueOf(MyApplication.codex_companyid));
        // The incharge sent is the app's codex_empid, not the inchargeid stored in para_draft.
        rec.addField("inchargeid",String.valueOf(MyApplication.codex_empid));
        rec.addField("itemid",String.valueOf(txtitem.selected_id));
        rec.addField("unitname",String.valueOf(unitAP.getItem(spinunit.getSelectedItemPosition())));
        rec.addField("unitid",String.valueOf(unitAP.getid(spinunit.getSelectedItemPosition())));
        // The quantity is sent as the trimmed text, not as a parsed number.
        rec.addField("totalqty",txtqty.getText().toString().trim());
        rec.addField("status",String.valueOf(para_draft.getLong("status")));
        rec.addField("update_count",String.valueOf(para_draft.getLong("update_count")));
        rec.addField("type","save_draft");
        so_draft.addRecord(rec);
        dtran.addTable("so_draft", so_draft);
        DataVehicleParameters data_vehicle=new DataVehicleParameters();
        data_vehicle.addDataTransaction(dtran);
        data_vehicle=app.addlogin_user_data(data_vehicle);

        data_vehicle.file="mobile/codexerp/so_draft.php";

        MyActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int requestType,
                                      DataTransaction transaction, boolean hasError, String returnError) {
                if (hasError==false) {
                    MyActivity.stopBottomMessage();
                    // The saved line is looked up again for its draft id and update_count, so a
                    // next save from this dialog updates it instead of adding it twice.
                    getitem_order(txtitem.selected_id);
                }
                // On error only the adapter is unset; the dialog keeps its entered values.
                MyActivity.UnsetResultAdapter();
            }
        });
        MyActivity.startBottomMessage(100, dtran,"Save SO Draft", "mobile/codexerp/so_draft.php", null, 0,1);
    }
}
