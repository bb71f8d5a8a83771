/*
 * Collects work-list filter choices (status, done-by employee, from and to dates) into one Bundle,
 * `parameter`, and hands that Bundle to the parent through setDataToParent. Each picker, checkbox
 * or returned activity result writes keys into `parameter`, then calls setLables, which redraws
 * every label and checkbox from that Bundle alone. The Bundle survives recreation under the key
 * "para" and is replaced wholesale by OnInitDataReceived. Pressing the filter button clears the
 * cancelled flag and removes the page shown in the pager when its index is above zero. fill opens
 * a WorkListPage on top of the pager and forwards a transaction to it.
 */
package in.melroro.codexerp2.Fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.WorkTaskWidgetAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MasterDataListActivity;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class WorkFilterPage extends MyPage {
    /**
     * Factory that stores the pager and adapter on the new page, because the filter button and
     * fill use both to remove and add pages.
     */
    public static WorkFilterPage NewInstance(ViewPager vp, MainPageAdapter adap)
    {
        WorkFilterPage myPage = new WorkFilterPage();
        myPage.pager=vp;
        myPage.pageAdapter=adap;
        return myPage;
    }
    public MainActivity myActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat mtimestampformat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The cast ties this page to MainActivity, whose showSingleSelectList the status and
        // employee pickers call.
        myActivity = (MainActivity) getActivity();
        app= (MyApplication) myActivity.getApplication();

        // Restores the Bundle saved by onSaveInstanceState, then guarantees a non-null Bundle,
        // because a saved state without "para" yields null.
        if (savedInstanceState != null) {
            parameter = savedInstanceState.getBundle("para");
        }
        if(parameter==null) parameter = new Bundle();
    }
    WorkTaskWidgetAdapter workWidgetAdapter2;
    CheckBox chkDoneBy,chkStatus,chkDateFrom,chkDateTo;
    ImageButton cmdDoneBy,cmdStatus,cmdDateFrom,cmdDateTo;
    Button cmdFilter;
    TextView lblStatus2,lblDoneBy2,lblDateFrom2,lblDateTo2;
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.work_filter_layout, container, false);

        // The status choices are built only when MyApplication.initdata is set, so otherwise the
        // status picker opens with an empty list. Clearing first keeps the five entries from being
        // appended again each time the view is recreated.
        if(MyApplication.initdata!=null) {
            work_status.clear();
            work_status.add(new MyApplication.Pair(1L, "On Going"));
            work_status.add(new MyApplication.Pair(2L, "Pending"));
            work_status.add(new MyApplication.Pair(3L, "Finished"));
            work_status.add(new MyApplication.Pair(4L, "Pending Only"));
            work_status.add(new MyApplication.Pair(5L, "All"));
        }

        cmdFilter = v.findViewById(R.id.cmdFilter);
        cmdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the filter as accepted, so setDataToParent reports iscancelled 0 instead
                // of the default 1.
                iscancelled=false;
                Log.d(TAG, "Remove From Filter ");
                // The page at index 0 is never removed. Any later index, the page currently shown,
                // is dropped from the adapter.
                if (pager.getCurrentItem()>0) {
                    Log.d(TAG, "Remove ...." + String.valueOf(pager.getCurrentItem()));
                    pageAdapter.removePage(pager.getCurrentItem());
                }
                Log.d(TAG, "cmdFilter.................");

                Log.d(TAG, "work_status_id:" + String.valueOf(parameter.getLong("work_status_id")));
                Log.d(TAG, "work_status:" + parameter.getString("work_status_name"));
                Log.d(TAG, "doneby_id:" + String.valueOf(parameter.getLong("doneby_id")));
                Log.d(TAG, "doneby_name:" + parameter.getString("doneby_name"));
                Log.d(TAG, "date_from:" + String.valueOf(parameter.getLong("date_from")));
                Log.d(TAG, "date_to:" + String.valueOf(parameter.getLong("date_to")));
            }
        });


        // Runs on every view creation, so the status is always Pending when the view is built,
        // whatever value was restored in onCreate.
        parameter.putLong("work_status_id", 2L);
        parameter.putString("work_status_name", "Pending");

        cmdStatus=v.findViewById(R.id.cmdStatus);
        cmdStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parameter != null) {
                    // The current status id preselects the list, and 2 (Pending) is used when the
                    // key is absent. The callback stores both id and title, since setLables shows
                    // the title.
                    myActivity.showSingleSelectList("Status", work_status, parameter.getLong("work_status_id", 2L), new MyActivity.SingleSelectionListener() {
                        @Override
                        public void Selected(long id, String title) {
                            parameter.putLong("work_status_id", id);
                            parameter.putString("work_status_name", title);
                            setLables();
                        }
                    });
                }
            }
        });
        chkStatus=v.findViewById(R.id.chkStatus);
        chkStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setLables calls setChecked, which also fires this listener. The isPressed check
                // limits the handling to user touches, so redrawing never reopens a picker.
                // Unchecking changes nothing in `parameter`.
                if(!buttonView.isPressed()) return;
                if(isChecked){
                    myActivity.showSingleSelectList("Status", work_status, parameter.getLong("work_status_id", 2L), new MyActivity.SingleSelectionListener() {
                        @Override
                        public void Selected(long id, String title) {
                            parameter.putLong("work_status_id", id);
                            parameter.putString("work_status_name", title);
                            setLables();
                        }
                    });
                }
            }
        });
        lblDoneBy2 = v.findViewById(R.id.lblDoneBy2);
        lblStatus2 = v.findViewById(R.id.lblStatus2);
        lblDateFrom2 = v.findViewById(R.id.lblDateFrom2);
        lblDateTo2 = v.findViewById(R.id.lblDateTo2);
        cmdDoneBy = v.findViewById(R.id.cmdDoneBy);
        cmdDoneBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The employee picker offers one entry with id 1. Picking it opens the master-data
                // list of type EMP.LIST, and the chosen employee comes back through
                // onActivityResult under request code rc_user.
                final List<MyApplication.Pair> emp = new ArrayList<>();
                emp.add(new MyApplication.Pair(1L, "Search..."));
                myActivity.showSingleSelectList("Employee", emp, 0L, new MyActivity.SingleSelectionListener() {
                    @Override
                    public void Selected(long id, String title) {
                        if(id==1){
                            Intent i = new Intent(myActivity, MasterDataListActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("type", "EMP.LIST");
                            startActivityForResult(i,rc_user);
                        }
                    }
                });
            }
        });
        chkDoneBy=v.findViewById(R.id.chkDoneBy);
        chkDoneBy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!buttonView.isPressed()) return;
                // Checking opens the employee list directly. Unchecking clears the employee to id
                // 0 and name "none", which setLables shows as "none".
                if(isChecked){
                    Intent i = new Intent(myActivity, MasterDataListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("type", "EMP.LIST");
                    startActivityForResult(i,rc_user);
                }else{
                    parameter.putLong("doneby_id", 0L);
                    parameter.putString("doneby_name", "none");
                    setLables();
                }
            }
        });
        cmdDateFrom=v.findViewById(R.id.cmdDateFrom);
        cmdDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLong returns 0 for a missing key. Any value below 20150101, including that 0,
                // makes the dialog open at MyDate.getCurrentDate() instead.
                long mdate = parameter.getLong("date_from");
                if(mdate<20150101) mdate=MyDate.getCurrentDate();
                Calendar cl = MyDate.longToDateCalender(mdate);
                DatePickerDialog picker = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {

                                // DatePicker months are zero-based, like Calendar.MONTH, so y, m,
                                // d go into cal.set unchanged. For example, choosing 5 March gives
                                // m = 2 and cal is set to March.
                                Calendar cal = new GregorianCalendar();
                                cal.set(y,m,d);
                                parameter.putLong("date_from",MyDate.calenderDateToLong(cal));
                                setLables();
                            }
                        }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
                picker.show();
            }
        });
        chkDateFrom=v.findViewById(R.id.chkDateFrom);
        chkDateFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same isPressed guard as the status box. Checking opens the date dialog, and the
                // box only counts as set once a date is chosen and setLables rechecks it.
                // Unchecking stores 0, which setLables shows as "none".
                if(!buttonView.isPressed()) return;
                if(isChecked){
                    long mdate = parameter.getLong("date_from");
                    if(mdate<20150101) mdate=MyDate.getCurrentDate();
                    Calendar cl = MyDate.longToDateCalender(mdate);
                    DatePickerDialog picker = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int y, int m, int d) {

                                    Calendar cal = new GregorianCalendar();
                                    cal.set(y,m,d);
                                    parameter.putLong("date_from",MyDate.calenderDateToLong(cal));
                                    setLables();
                                }
                            }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
                    picker.show();
                }else{
                    parameter.putLong("date_from",0L);
                    setLables();
                }
            }
        });
        cmdDateTo=v.findViewById(R.id.cmdDateTo);
        cmdDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the from-date button but reads and writes the "date_to" key.
                long mdate = parameter.getLong("date_to");
                if(mdate<20150101) mdate=MyDate.getCurrentDate();
                Calendar cl = MyDate.longToDateCalender(mdate);
                DatePickerDialog picker = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {

                                Calendar cal = new GregorianCalendar();
                                cal.set(y,m,d);
                                parameter.putLong("date_to",MyDate.calenderDateToLong(cal));
                                setLables();
                            }
                        }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
                picker.show();
            }
        });
        chkDateTo=v.findViewById(R.id.chkDateTo);
        chkDateTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors chkDateFrom for the "date_to" key. Unchecking stores 0.
                if(!buttonView.isPressed()) return;
                if(isChecked){
                    long mdate = parameter.getLong("date_to");
                    if(mdate<20150101) mdate=MyDate.getCurrentDate();
                    Calendar cl = MyDate.longToDateCalender(mdate);
                    DatePickerDialog picker = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int y, int m, int d) {

                                    Calendar cal = new GregorianCalendar();
                                    cal.set(y,m,d);
                                    parameter.putLong("date_to",MyDate.calenderDateToLong(cal));
                                    setLables();
                                }
                            }, cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH));
                    picker.show();
                }else{
                    parameter.putLong("date_to",0L);
                    setLables();
                }
            }
        });

        // Syncs labels and checkboxes with `parameter` once every view is bound. setLables touches
        // all four checkboxes and labels, so it must not run earlier.
        setLables();
        return v;
    }
    /**
     * Starts true and becomes false only when the filter button is pressed, so leaving the page
     * any other way reports a cancelled filter.
     */
    boolean iscancelled=true;
    @Override
    public Bundle setDataToParent() {
        if(parameter==null) parameter = new Bundle();
        if(iscancelled)
        {
            parameter.putLong("iscancelled",1L);
        }else{
            parameter.putLong("iscancelled",0L);
        }
        return parameter;
    }

    @Override
    public void OnInitDataReceived(Bundle initData){
        if(initData!=null) {


            if (parameter==null) parameter = new Bundle();
            parameter=initData;
            setLables();
        }
    }

    @Override
    public void OnChildDataReceived(Bundle data) {
    }

    @Override
    public void FilterRequested(Bundle filter) {

    }

    @Override
    public void ReloadRequested(Bundle filter) {
    }

    /**
     * Redraws all labels and checkboxes from `parameter` only. The status box is always checked.
     * The employee box is checked only for a non-zero doneby_id. A date counts as set from
     * 20100101 up, so a stored value such as 20120101 shows as a date here, while the pickers,
     * whose cut-off is 20150101, open at today for it.
     */
    public void setLables(){
        if(parameter==null) return;
        Log.d(TAG, "Setting Lables");
        Log.d(TAG,parameter.getString("work_status_name","Pending"));
        lblStatus2.setText(parameter.getString("work_status_name","Pending"));
        chkStatus.setChecked(true);
        // A missing doneby_id reads as 0 and is treated the same as a cleared employee.
        if(parameter.getLong("doneby_id",0)==0)
        {
            lblDoneBy2.setText("none");
            chkDoneBy.setChecked(false);
        }else{
            lblDoneBy2.setText(parameter.getString("doneby_name","none"));
            chkDoneBy.setChecked(true);
        }

        long mdate = parameter.getLong("date_from");
        long mdate2 = parameter.getLong("date_to");
        if(mdate<20100101) {

            chkDateFrom.setChecked(false);
            lblDateFrom2.setText("none");
        }else {
            chkDateFrom.setChecked(true);
            // Dates are shown as day/short month/two-digit year, through MyDate.
            lblDateFrom2.setText(MyDate.toFormatedString(mdate, "dd/MMM/yy"));
        }
        if(mdate2<20100101) {

            chkDateTo.setChecked(false);
            lblDateTo2.setText("none");
        }else {
            chkDateTo.setChecked(true);
            lblDateTo2.setText(MyDate.toFormatedString(mdate2, "dd/MMM/yy"));
        }
    }
    public static String TAG = "Work Filter.";
    /**
     * The single source of truth for the filter. Every handler reads and writes it, and
     * setDataToParent returns it.
     */
    Bundle parameter = new Bundle();
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "para", the key that onCreate and onViewStateRestored read back.
        outState.putBundle("para", parameter);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // Replaces `parameter` with the saved Bundle, which is null if "para" is absent. setLables
        // and onActivityResult check for null before using it.
        if (bundle != null) {
            parameter = bundle.getBundle("para");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no data, leave the employee unchanged but still
        // refresh the labels. A missing "id" extra reads as 0, which setLables shows as "none".
        if(parameter==null) return;
        if (requestCode == rc_user && data != null) {
            parameter.putLong("doneby_id", data.getLongExtra("id", 0));
            parameter.putString("doneby_name", data.getStringExtra("title"));
        }
        setLables();
    }
    /**
     * Request code used for the employee list and matched in onActivityResult.
     */
    final int rc_user = 200;

    /**
     * Status choices for the single-select list, filled in onMyCreateView with ids 1 to 5.
     */
    List<MyApplication.Pair> work_status=new ArrayList<>();

    /**
     * Creates a WorkListPage that shares this page's pager and adapter, adds it on top at the
     * current pager index, and then passes the transaction to that page, so the page exists in the
     * adapter before it receives data.
     */
    public void fill(DataTransaction tr){
        Log.d(TAG,"WorkListPage");
        WorkListPage wp = WorkListPage.NewInstance(pager,pageAdapter);
        pageAdapter.addPageOnTop(wp,"Report",pager.getCurrentItem(),-1,true,true);
        Log.d(TAG,"fill start");
        wp.fill(tr);
        Log.d(TAG,"fill end");
    }
}
