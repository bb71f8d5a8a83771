/*
 * Builds a task and case filter as key/value pairs in one Bundle, para, and shows it as labels and
 * checkboxes. Each control writes keys into para: checkboxes, image buttons, single-select lists,
 * date pickers and MasterDataListActivity lookups. After a change the handler calls setLables,
 * which redraws every label and checkbox from para, so para is the single source of truth for what
 * is shown. The parent reads para through setDataToParent, and the filter button clears
 * iscancelled and removes this page from the pager. para is saved in onSaveInstanceState and read
 * back in onCreate and onViewStateRestored, and fill hands a result packet to a new TaskListPage.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.ServiceWidgetAdapter;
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

public class TaskFilterPage extends MyPage {



    Button cmdFilter;
    ImageButton cmdSortBy;
    /**
     * The ImageButtons either open a picker for one filter part or toggle one of the collapsible
     * sections below.
     */
    ImageButton cmdAssign,cmdCaseStatus,cmdTaskStatus,cmdCreatedFrom,cmdCreatedTill,cmdDueFrom,cmdDueTill,cmdParty,cmdType,cmdCreated,cmdDue;

    /**
     * These checkboxes mirror para. setLables calls setChecked on them, so their listeners return
     * early unless the box is actually pressed.
     */
    CheckBox chkAssignedto,chkTask,chkCase;
    CheckBox chkParty,chkDueTill,chkDueFrom,chkCreatedFrom,chkCreatedTill;
   TextView lblSortBy2,lblType2;
    TextView lblParty2;
    TextView lblDueFrom,lblAssign2;
    TextView lblDue2;
    TextView lblDueTill;
    TextView lblCreated2,lblCaseStatus,lblTaskStatus;
    TextView  lblCreatedFrom,lblCreatedTill;

    /**
     * These are collapsible sections that start GONE. cmdType toggles layStatus, cmdDue toggles
     * layDueDays and cmdCreated toggles layCreatedDays.
     */
    LinearLayout layDueDays,layCreatedDays,layStatus;

    public static String TAG="Task Filter.";

    public MainActivity myActivity;
    ServiceWidgetAdapter serviceWidgetAdapter;
    /**
     * Starts true and is cleared only by the filter button. Until then setDataToParent reports the
     * page as cancelled.
     */
    boolean iscancelled=true;
    /**
     * Request codes for the two MasterDataListActivity lookups. onActivityResult uses them to tell
     * a party pick from an employee pick.
     */
    final int   rc_party=100;
    final int rc_user=200;
    /**
     * The filter state. Keys used here include case and task ("Y"/"N") with their status id and
     * name, type, sortby_id and sortby_name, party_id and party_name, assigned_id and
     * assigned_name, and the due and created date from/to longs.
     */
    Bundle para=new Bundle();

    /**
     * Option lists for showSingleSelectList. They are rebuilt on every onMyCreateView, the two
     * status lists from the sms_status table and sortBy from fixed entries.
     */
    List<MyApplication.Pair> caseStatus=new ArrayList<>();
    List<MyApplication.Pair> taskStatus=new ArrayList<>();
    List<MyApplication.Pair> sortBy=new ArrayList<>();
    /**
     * Returns para itself rather than a copy, so the parent sees every key set on this page. The
     * only key added here is iscancelled: 1 unless the filter button was pressed, else 0.
     */
    @Override
    public Bundle setDataToParent() {
        // para can be null after onViewStateRestored, because getBundle returns null when the
        // saved state has no "para" key.
        if (para==null) { para=new Bundle(); }
        if (iscancelled) {
            para.putLong("iscancelled",1);
        }
        else
        {
            para.putLong("iscancelled",0);
        }
        return  para;

    }

    /**
     * This page does nothing on reload, filter or child-data callbacks. Only init data and
     * activity results change para.
     */
    @Override
    public void ReloadRequested(Bundle newPara) {

    }

    @Override
    public void FilterRequested(Bundle newPara) {

    }

    @Override
    public void OnChildDataReceived(Bundle newPara) {

    }

    /**
     * Adopts the caller's Bundle object as para, so later edits on this page write into that same
     * object. A null argument is ignored. setLables needs the views that onMyCreateView binds.
     */
    @Override
    public void OnInitDataReceived(Bundle newPara) {
        if (newPara!=null)

        {
            if (para==null) { para=new Bundle(); }
            this.para=newPara;
            setLables();
        }


    }
    /**
     * Redraws every label and checkbox from para, using a default when a key is absent. Examples:
     * case and task default to "Y" with status "Any", sort defaults to "Due Date(Asc)" and type to
     * "case|task". Any handler that changes para calls this afterwards.
     */
    public void setLables()
    {
        // Guards against para having been nulled by onViewStateRestored.
        if (para==null) { return; }
        Log.d(TAG,"Setting Lables");
        Log.d(TAG,para.getString("sortby_name","Due Date(Asc)"));
        // setChecked here fires the checkbox listeners, but each returns at its isPressed test, so
        // no picker opens during a redraw.
        if (para.getString("case","Y").equals("Y"))
        {
            chkCase.setChecked(true);
            lblCaseStatus.setText(para.getString("case_status_name","Any"));

        }else
        {
            chkCase.setChecked(false);
            lblCaseStatus.setText("none");
        }
        if (para.getString("task","Y").equals("Y"))
        {
            chkTask.setChecked(true);
            lblTaskStatus.setText(para.getString("task_status_name","Any"));

        }else
        {
            chkTask.setChecked(false);
            lblTaskStatus.setText("none");
        }

        lblSortBy2.setText(para.getString("sortby_name","Due Date(Asc)"));
        lblType2.setText(para.getString("type","case|task"));
        // A party_id of 0, also the getLong default, counts as no party.
        if (para.getLong("party_id",0)==0)
        {
            lblParty2.setText("none");
            chkParty.setChecked(false);
        }else
        {
            lblParty2.setText(para.getString("party_name","none"));
            chkParty.setChecked(true);
        }
        // 0 means no assignee. The -1 stored for "Unassigned" is non-zero, so the box shows
        // checked with the label "Unassigned".
        if (para.getLong("assigned_id",0)==0)
        {
            lblAssign2.setText("none");
            chkAssignedto.setChecked(false);
        }else
        {
            lblAssign2.setText(para.getString("assigned_name","none"));
            chkAssignedto.setChecked(true);
        }

        // Date keys hold longs. Any value below 20100101, including the absent default 0, counts
        // as unset.
        long dfrom=para.getLong("due_date_from",0);
        long dtill=para.getLong("due_date_to",0);
        if (dfrom<20100101)
        {
            chkDueFrom.setChecked(false);
            lblDueFrom.setText("none");
        }else
        {
            chkDueFrom.setChecked(true);
            lblDueFrom.setText(MyDate.toFormatedString(dfrom,"dd/MMM/yy"));
        }
        if (dtill<20100101)
        {
            chkDueTill.setChecked(false);
            lblDueTill.setText("none");
        }else
        {
            chkDueTill.setChecked(true);
            lblDueTill.setText(MyDate.toFormatedString(dtill,"dd/MMM/yy"));
        }

        // Builds the due summary from which ends are set. Example: dfrom 0 and dtill 20200101 take
        // the second branch and show "Till " plus the formatted dtill. Both set gives "Between a -
        // b".
        if (dfrom<20100101 && dtill <20100101)
        {
            lblDue2.setText("none");
        }else if(dfrom<20100101 && dtill >20100101)
        {
            lblDue2.setText("Till "+MyDate.toFormatedString(dtill,"dd/MMM/yy"));

        }else if(dfrom>20100101 && dtill <20100101)
        {
            lblDue2.setText("From "+MyDate.toFormatedString(dfrom,"dd/MMM/yy"));

        }else if(dfrom>20100101 && dtill>20100101)
        {
            lblDue2.setText("Between "+MyDate.toFormatedString(dfrom,"dd/MMM/yy")+" - "+MyDate.toFormatedString(dtill,"dd/MMM/yy"));

        }



        // Reuses dfrom and dtill for the created range, with the same threshold and the same four
        // summary branches as the due range.
        dfrom=para.getLong("created_date_from",0);
        dtill=para.getLong("created_date_to",0);
        if (dfrom<20100101)
        {
            lblCreatedFrom.setText("none");
            chkCreatedFrom.setChecked(false);
        }else
        {
            lblCreatedFrom.setText(MyDate.toFormatedString(dfrom,"dd/MMM/yy"));
            chkCreatedFrom.setChecked(true);
        }
        if (dtill<20100101)
        {
            lblCreatedTill.setText("none");
            chkCreatedTill.setChecked(false);
        }else
        {
            lblCreatedTill.setText(MyDate.toFormatedString(dtill,"dd/MMM/yy"));
            chkCreatedTill.setChecked(true);
        }
        if (dfrom<20100101 && dtill <20100101)
        {
            lblCreated2.setText("none");
        }else if(dfrom<20100101 && dtill >20100101)
        {
            lblCreated2.setText("Till "+MyDate.toFormatedString(dtill,"dd/MMM/yy"));

        }else if(dfrom>20100101 && dtill <20100101)
        {
            lblCreated2.setText("From "+MyDate.toFormatedString(dfrom,"dd/MMM/yy"));

        }else if(dfrom>20100101 && dtill>20100101)
        {
            lblCreated2.setText("Between "+MyDate.toFormatedString(dfrom,"dd/MMM/yy")+" - "+MyDate.toFormatedString(dtill,"dd/MMM/yy"));

        }

        // Runs after the party_id branch above, so lblParty2 ends up showing party_name (default
        // "none") whatever party_id held.
        lblParty2.setText(para.getString("party_name","none"));
    }



    /**
     * Stores the whole filter Bundle under "para". onCreate and onViewStateRestored read it back
     * under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putBundle("para",para);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Replaces para with the saved copy, which may be null if the key is missing. Methods that
        // read para afterwards check for null first.
        if (savedInstanceState!=null) {
            para = savedInstanceState.getBundle("para");

        }

    }





    /**
     * Casts the host activity to MainActivity, so this page can only be hosted by that activity,
     * otherwise a ClassCastException is thrown. It also sets the inherited app field, which the
     * date pickers use for their dialog style.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        myActivity=(MainActivity)getActivity();
        app=(MyApplication)myActivity.getApplication();

        // Restores para from a previous instance before the view is built, because onMyCreateView
        // writes to para without a null check.
        if (savedInstanceState != null) {
            para = savedInstanceState.getBundle("para");

        }

        if (para==null) {
            para = new Bundle();
        }
    }

    /**
     * Inflates the layout, fills the option lists, binds every control to a handler that edits
     * para, then calls setLables once all views exist. The order matters because setLables touches
     * every label and checkbox.
     */
    @Override
    public View onMyCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View myview = inflater.inflate(R.layout.task_filter, container, false);


        // When initdata is null the option lists keep their previous contents, which are empty on
        // first creation, sortBy included.
        if (MyApplication.initdata!=null) {

            // The lists are cleared first so that recreating the view does not duplicate entries.
            caseStatus.clear();
            taskStatus.clear();
            sortBy.clear();
            sortBy.add(new MyApplication.Pair(1,"Due Date(Asc)"));
            sortBy.add(new MyApplication.Pair(2,"Due Date(Desc)"));
            sortBy.add(new MyApplication.Pair(3,"Party"));
            sortBy.add(new MyApplication.Pair(4,"Created(Asc)"));
            sortBy.add(new MyApplication.Pair(5,"Created(Desc)"));

            Log.d(TAG,"@@@@@@@@@");

            // Sorts each sms_status row by its widget_type. A row matching CaseWidget goes to
            // caseStatus, one matching TaskWidget goes to taskStatus, and rows of any other type
            // are dropped.
            for (int j = 0; j < MyApplication.initdata.getRecordCount("sms_status"); j++) {
                Log.d(TAG,String.valueOf(MyApplication.initdata.getDataLong("sms_status",j,"widget_type")));

                if (MyApplication.initdata.getDataLong("sms_status", j, "widget_type") == MyApplication.CaseWidget) {
                    MyApplication.Pair p = new MyApplication.Pair();
                    p.id = MyApplication.initdata.getDataLong("sms_status", j, "id");
                    p.value = MyApplication.initdata.getData("sms_status", j, "name");
                    caseStatus.add(p);

                }
                if (MyApplication.initdata.getDataLong("sms_status", j, "widget_type") == MyApplication.TaskWidget) {
                    MyApplication.Pair p = new MyApplication.Pair();
                    p.id = MyApplication.initdata.getDataLong("sms_status", j, "id");
                    p.value = MyApplication.initdata.getData("sms_status", j, "name");
                    taskStatus.add(p);
                }

            }
        }
        // All three sections start collapsed on each view creation. Their toggle buttons show and
        // hide them.
        layCreatedDays=myview.findViewById(R.id.layCreatedDays);layCreatedDays.setVisibility(View.GONE);
        layDueDays=myview.findViewById(R.id.layDueDays);    layDueDays.setVisibility(View.GONE);
        layStatus=myview.findViewById(R.id.layStatus);layStatus.setVisibility(View.GONE);


        // Accepting the filter: iscancelled goes false so setDataToParent reports 0, and the page
        // is removed. A page at pager index 0 is never removed. pager and pageAdapter come from
        // NewInstance.
        cmdFilter=myview.findViewById(R.id.cmdFilter);
        cmdFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                iscancelled=false;

                Log.d(TAG,"Remove From Filter ");
                if (pager.getCurrentItem()>0)
                {
                    Log.d(TAG,"Remove ...."+String.valueOf(pager.getCurrentItem()));
                    pageAdapter.removePage(pager.getCurrentItem());
                }


            }
        });
        // Each view creation sets the sort back to id 1, "Due Date(Asc)". This replaces any sort
        // that came from OnInitDataReceived or saved state.
        para.putLong("sortby_id",1);    para.putString("sortby_name","Due Date(Asc)");
        cmdSortBy=myview.findViewById(R.id.cmdSortBy);
        cmdSortBy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (para!=null)
                {
                   // The current sortby_id preselects the list. A pick stores both id and display
                   // name, since setLables shows only the name.
                   myActivity.showSingleSelectList("Status",sortBy,para.getLong("sortby_id", 0),new MyActivity.SingleSelectionListener() {
                       @Override
                       public void Selected(long id, String value) {
                           para.putLong("sortby_id",id);
                           para.putString("sortby_name",value);
                           setLables();
                       }
                   });

                }


            }
        });


        // Labels are bound before the checkboxes below. No label is written until the setLables
        // call at the end.
        lblAssign2=myview.findViewById(R.id.lblAssign2);
        lblCaseStatus=myview.findViewById(R.id.lblCaseStatus);
        lblTaskStatus=myview.findViewById(R.id.lblTaskStatus);
        lblCreated2=myview.findViewById(R.id.lblCreated2);
        lblCreatedFrom=myview.findViewById(R.id.lblCreatedFrom);
        lblCreatedTill=myview.findViewById(R.id.lblCreatedTill);
        lblDue2=myview.findViewById(R.id.lblDue2);
        lblDueFrom=myview.findViewById(R.id.lblDueFrom);
        lblDueTill=myview.findViewById(R.id.lblDueTill);
        lblParty2=myview.findViewById(R.id.lblParty2);
        lblSortBy2=myview.findViewById(R.id.lblSortBy2);
        lblType2=myview.findViewById(R.id.lblType2);

        cmdType=myview.findViewById(R.id.cmdType);
        cmdType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only shows or hides the status section. The setLables call after it changes no
                // filter value.
                if (layStatus.getVisibility()==View.VISIBLE)
                {
                    layStatus.setVisibility(View.GONE);
                }else
                {
                    layStatus.setVisibility(View.VISIBLE);
                }
                setLables();

            }
        });

        cmdCaseStatus=myview.findViewById(R.id.cmdCaseStatus);
        cmdCaseStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Picking a case status also switches the case filter on ("Y"). The type string is
                // then rebuilt from the two checkboxes as they stand at that moment.
                myActivity.showSingleSelectList("Status",caseStatus,para.getLong("case_status_id",0),new MyActivity.SingleSelectionListener() {
                    @Override
                    public void Selected(long id, String value) {
                        para.putLong("case_status_id",id);
                        para.putString("case_status_name",value);
                        para.putString("case","Y");
                        // Builds the type string. Both boxes checked gives "Case|Task", only
                        // chkTask gives "none|Task", and neither gives "none". The trim test never
                        // blocks the bar, because type is already "Case" or "none".
                        String type="";
                        if (chkCase.isChecked())
                        {type="Case";} else type="none";
                        if (chkTask.isChecked()) {
                            if (!type.trim().equals("")) type=type+"|";
                            type+="Task";
                        }

                        para.putString("type",type);
                        setLables();
                    }
                });


            }
        });
        chkCase=myview.findViewById(R.id.chkCase);
        chkCase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                // only react to user taps, not to setChecked() from setLables()
                if (!view.isPressed()) return;
                // Checking the box opens the status list. para "case" becomes "Y" only when a
                // status is picked, in Selected. Unchecking stores "N" at once, and setLables then
                // shows "none" as the status.
                if (b)
                {
                    myActivity.showSingleSelectList("Status",caseStatus,para.getLong("case_status_id",0),new MyActivity.SingleSelectionListener() {
                        @Override
                        public void Selected(long id, String value) {
                            para.putLong("case_status_id",id);
                            para.putString("case_status_name",value);
                            para.putString("case","Y");
                            setLables();
                        }
                    });
                }else
                {
                    para.putString("case","N");
                }
                // Runs right after the box changes, whether or not a status has been picked yet.
                // It uses the same composition as the status buttons.
                String type="";
                if (chkCase.isChecked())
                {type="Case";} else type="none";
                if (chkTask.isChecked()) {
                    if (!type.trim().equals("")) type=type+"|";
                    type+="Task";
                }

                para.putString("type",type);
                // This redraws from para as it is now. If the list has not reported a pick yet,
                // chkCase is set back to match the stored "case" value.
                setLables();

            }
        });

        cmdTaskStatus=myview.findViewById(R.id.cmdTaskStatus);
        cmdTaskStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This mirrors cmdCaseStatus for tasks. A pick sets task to "Y" and stores the
                // task status id and name before the type string is rebuilt.
                myActivity.showSingleSelectList("Status",taskStatus,para.getLong("task_status_id",0),new MyActivity.SingleSelectionListener() {
                    @Override
                    public void Selected(long id, String value) {
                        para.putLong("task_status_id",id);
                        para.putString("task_status_name",value);
                        para.putString("task","Y");
                        String type="";
                        if (chkCase.isChecked())
                        {type="Case";} else type="none";
                        if (chkTask.isChecked()) {
                            if (!type.trim().equals("")) type=type+"|";
                            type+="Task";
                        }

                        para.putString("type",type);
                        setLables();
                    }
                });



            }
        });
        chkTask=myview.findViewById(R.id.chkTask);
        chkTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // This mirrors chkCase. Checking opens the task status list, and unchecking stores
                // task "N", which setLables shows as "none".
                if (b)
                {   Log.d("selected...",String.valueOf(para.getLong("task_status_id",0)));
                    myActivity.showSingleSelectList("Status",taskStatus,para.getLong("task_status_id",0),new MyActivity.SingleSelectionListener() {
                        @Override
                        public void Selected(long id, String value) {
                            Log.d("selected task",String.valueOf(id));
                            Log.d("selected task",value);
                            para.putLong("task_status_id",id);
                            para.putString("task_status_name",value);
                            para.putString("task","Y");
                            setLables();
                        }
                    });
                }else
                {
                    Log.d("selected CANCELED","");

                    para.putString("task","N");
                }
                // The type string is composed from the checkbox states exactly as in the case
                // handlers.
                String type="";
                if (chkCase.isChecked())
                {type="Case";} else type="none";
                if (chkTask.isChecked()) {
                    if (!type.trim().equals("")) type=type+"|";
                    type+="Task";
                }

                para.putString("type",type);
                setLables();

            }
        });


        cmdAssign=myview.findViewById(R.id.cmdAssign);
        cmdAssign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The menu ids are menu codes, not employee ids. -1 is stored directly as the
                // assignee, and 1 opens the employee lookup. The preselect value 0 matches neither
                // item.
                List<MyApplication.Pair> listData=new ArrayList<>();
                listData.add(new MyApplication.Pair(-1,"Unassigned"));
                listData.add(new MyApplication.Pair(1,"Search..."));

                myActivity.showSingleSelectList("Employee",listData,0,new MyActivity.SingleSelectionListener() {
                    @Override
                    public void Selected(long id, String value) {
                        if (id==1) {

                            // The lookup result arrives in onActivityResult under rc_user, which
                            // stores the returned id and title as the assignee.
                            Intent myIntent = new Intent(myActivity, MasterDataListActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            myIntent.putExtra("type", "EMP.LIST");
                            startActivityForResult(myIntent, rc_user);
                        }else if (id==-1)
                        {
                            para.putLong("assigned_id",-1);
                            para.putString("assigned_name","Unassigned");
                            setLables();
                        }
                    }
                });


            }
        });
        chkAssignedto=myview.findViewById(R.id.chkAssignedto);
        chkAssignedto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // Checking always goes straight to the employee lookup. If it returns no data,
                // onActivityResult still calls setLables, which unchecks the box again while
                // assigned_id is 0. Unchecking resets the assignee to 0 and "none".
                if (b)
                {
                    Intent myIntent = new Intent(myActivity, MasterDataListActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putExtra("type", "EMP.LIST");
                    startActivityForResult(myIntent, rc_user);
                }else
                {
                    para.putLong("assigned_id",0);
                    para.putString("assigned_name","none");
                    setLables();
                }

            }
        });




        cmdParty=myview.findViewById(R.id.cmdParty);
        cmdParty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                    // Opens the party lookup. The picked id and title come back through
                    // onActivityResult under rc_party.
                    Intent myIntent = new Intent(myActivity, MasterDataListActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putExtra("type", "SMSPARTY.LIST");
                    startActivityForResult(myIntent, rc_party);

            }
        });
        chkParty=myview.findViewById(R.id.chkParty);
        chkParty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // Checking opens the party lookup. Unchecking clears party_id to 0 and party_name
                // to "none", and setLables then shows the box unchecked.
                if (b)
                {
                    Intent myIntent = new Intent(myActivity, MasterDataListActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putExtra("type", "SMSPARTY.LIST");
                    startActivityForResult(myIntent, rc_party);
                }else
                {
                    para.putLong("party_id",0);
                    para.putString("party_name","none");
                    setLables();
                }

            }
        });

        cmdDue=myview.findViewById(R.id.cmdDue);
        cmdDue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This toggles the due-date section and changes nothing in para, so no redraw is
                // needed.
                if (layDueDays.getVisibility()==View.VISIBLE)
                {
                    layDueDays.setVisibility(View.GONE);
                }else
                {
                    layDueDays.setVisibility(View.VISIBLE);
                }


            }
        });

        cmdDueFrom=myview.findViewById(R.id.cmdDueFrom);
        cmdDueFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getLong without a default returns 0 for a missing key. Any value below 20150101,
                // 0 included, opens the picker at MyDate.getCurrentDate() instead. Note this
                // threshold is higher than the 20100101 that setLables uses.
                long myDate = para.getLong("due_date_from");
                if (myDate < 20150101L) {
                    myDate = MyDate.getCurrentDate();
                }
                final Calendar c = MyDate.longToDateCalender(myDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker gives a zero-based month, which Calendar.set expects
                                // as is. The new calendar keeps the current time of day, and only
                                // MyDate.calenderDateToLong decides how that is reduced to the
                                // stored long.
                                Calendar selectedDate = new GregorianCalendar();
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                para.putLong("due_date_from",MyDate.calenderDateToLong(selectedDate));
                                setLables();


                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }
        });

        chkDueFrom=myview.findViewById(R.id.chkDateFrom);
        chkDueFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // Checking opens the same picker as cmdDueFrom. Unchecking stores 0, which
                // setLables treats as unset and shows as "none".
                if (b)
                {
                    long myDate = para.getLong("due_date_from");
                    if (myDate < 20150101L) {
                        myDate = MyDate.getCurrentDate();
                    }
                    final Calendar c = MyDate.longToDateCalender(myDate);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar selectedDate = new GregorianCalendar();
                                    selectedDate.set(year, monthOfYear, dayOfMonth);

                                    para.putLong("due_date_from",MyDate.calenderDateToLong(selectedDate));
                                    setLables();


                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }else
                {
                    para.putLong("due_date_from",0);
                    setLables();
                }

            }
        });

        cmdDueTill=myview.findViewById(R.id.cmdDueTill);
        cmdDueTill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // This has the same seeding rule as due_date_from: a stored value below 20150101
                // opens the picker at the current date.
                long myDate = para.getLong("due_date_to");
                if (myDate < 20150101L) {
                    myDate = MyDate.getCurrentDate();
                }
                final Calendar c = MyDate.longToDateCalender(myDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar selectedDate = new GregorianCalendar();
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                para.putLong("due_date_to",MyDate.calenderDateToLong(selectedDate));
                                setLables();


                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();


            }
        });

        chkDueTill=myview.findViewById(R.id.chkDueTill);
        chkDueTill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // This is the due_date_to counterpart of chkDueFrom. Unchecking stores 0, which
                // clears the upper end of the due range.
                if (b)
                {
                    long myDate = para.getLong("due_date_to");
                    if (myDate < 20150101L) {
                        myDate = MyDate.getCurrentDate();
                    }
                    final Calendar c = MyDate.longToDateCalender(myDate);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar selectedDate = new GregorianCalendar();
                                    selectedDate.set(year, monthOfYear, dayOfMonth);

                                    para.putLong("due_date_to",MyDate.calenderDateToLong(selectedDate));
                                    setLables();


                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }else
                {
                    para.putLong("due_date_to",0);
                    setLables();
                }

            }
        });


        cmdCreated=myview.findViewById(R.id.cmdCreated);
        cmdCreated.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This toggles the created-date section and changes nothing in para.
                if (layCreatedDays.getVisibility()==View.VISIBLE)
                {
                    layCreatedDays.setVisibility(View.GONE);
                }else
                {
                    layCreatedDays.setVisibility(View.VISIBLE);
                }


            }
        });


        cmdCreatedFrom=myview.findViewById(R.id.cmdCreatedFrom);
        cmdCreatedFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This has the same picker flow as the due dates but writes created_date_from.
                // setLables reads that key for the created summary.
                long myDate = para.getLong("created_date_from");
                if (myDate < 20150101L) {
                    myDate = MyDate.getCurrentDate();
                }
                final Calendar c = MyDate.longToDateCalender(myDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar selectedDate = new GregorianCalendar();
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                para.putLong("created_date_from",MyDate.calenderDateToLong(selectedDate));
                                setLables();


                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();

            }
        });
        chkCreatedFrom=myview.findViewById(R.id.chkCreatedFrom);
        chkCreatedFrom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // Checking opens the created-from picker. Unchecking stores 0, so setLables shows
                // "none".
                if (b)
                {
                    long myDate = para.getLong("created_date_from");
                    if (myDate < 20150101L) {
                        myDate = MyDate.getCurrentDate();
                    }
                    final Calendar c = MyDate.longToDateCalender(myDate);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar selectedDate = new GregorianCalendar();
                                    selectedDate.set(year, monthOfYear, dayOfMonth);

                                    para.putLong("created_date_from",MyDate.calenderDateToLong(selectedDate));
                                    setLables();


                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }else
                {
                    para.putLong("created_date_from",0);
                    setLables();
                }

            }
        });

        cmdCreatedTill=myview.findViewById(R.id.cmdCreatedTill);
        cmdCreatedTill.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This opens the picker for created_date_to. Stored values below 20150101 open it
                // at the current date.
                long myDate = para.getLong("created_date_to");
                if (myDate < 20150101L) {
                    myDate = MyDate.getCurrentDate();
                }
                final Calendar c = MyDate.longToDateCalender(myDate);
                DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar selectedDate = new GregorianCalendar();
                                selectedDate.set(year, monthOfYear, dayOfMonth);

                                para.putLong("created_date_to",MyDate.calenderDateToLong(selectedDate));
                                setLables();


                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();


            }
        });

        chkCreatedTill=myview.findViewById(R.id.chkCreatedTill);
        chkCreatedTill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {

                if (!view.isPressed()) return;
                // This is the created_date_to counterpart of chkCreatedFrom. Unchecking stores 0
                // for the upper end.
                if (b)
                {
                    long myDate = para.getLong("created_date_to");
                    if (myDate < 20150101L) {
                        myDate = MyDate.getCurrentDate();
                    }
                    final Calendar c = MyDate.longToDateCalender(myDate);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity,app.getAlertStyle(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar selectedDate = new GregorianCalendar();
                                    selectedDate.set(year, monthOfYear, dayOfMonth);

                                    para.putLong("created_date_to",MyDate.calenderDateToLong(selectedDate));
                                    setLables();


                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }else
                {
                    para.putLong("created_date_to",0);
                    setLables();
                }

            }
        });

      // This call is placed after every label and checkbox is bound, because setLables writes to
      // all of them.
      setLables();

        return myview;
    }

    /**
     * Factory that hands in the ViewPager and MainPageAdapter. The filter button and fill both use
     * these to remove or add pages.
     */
    public static  TaskFilterPage NewInstance(ViewPager _pager,MainPageAdapter _pagerAdapter)
    {
        TaskFilterPage ret=new TaskFilterPage();
        ret.pager=_pager;
        ret.pageAdapter=_pagerAdapter;
        return ret;
    }



    /**
     * Applies a lookup result whenever data is non-null, and resultCode is not checked. A missing
     * id extra stores 0, which setLables shows as none. A null title also shows as "none", because
     * getString with a default returns the default for null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (para==null) { return; }

        if (requestCode==rc_party && data!=null)
        {
            para.putLong("party_id",data.getLongExtra("id",0));
            para.putString("party_name",data.getStringExtra("title"));
        }
        if (requestCode==rc_user && data!=null)
        {
            para.putLong("assigned_id",data.getLongExtra("id",0));
            para.putString("assigned_name",data.getStringExtra("title"));
        }
        // The redraw runs even when no data came back. This also re-syncs checkboxes the user
        // ticked before the lookup.
        setLables();
    }

    /**
     * Creates a TaskListPage, registers it in the adapter at the current pager position, then
     * passes the packet to it. The page is in the adapter before it receives the data.
     */
    public void fill(DataTransaction packet)
    {
        Log.d(TAG,"TaskListPage");
        TaskListPage nextScreen=TaskListPage.NewInstance(pager,pageAdapter);
        pageAdapter.addPageOnTop(nextScreen,"Report",pager.getCurrentItem(),-1,true,true);

        Log.d(TAG,"fill start");
        nextScreen.fill(packet);
        Log.d(TAG,"fill end");
    }

}
