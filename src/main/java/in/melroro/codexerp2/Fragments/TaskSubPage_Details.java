/*
 * Shows one task's details page by filling the title, description, due date, path, creator, task
 * number, assignee, status and party labels from the first record of the transaction's "details"
 * table. The same pass keeps the assignee, the status, a due-date string and the numeric ids in
 * fields. The transaction arrives through setData, as a "data" JSON string in OnInitDataReceived,
 * or from the saved instance state. Both fill paths write to labels bound in onMyCreateView, so
 * the view must exist first. Tapping the status, assignee or due-date row hands the kept fields to
 * assignto_entry_activity with a type code that says which one is edited.
 */
package in.melroro.codexerp2.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.adapters.TaskPageAdapter;
import in.melroro.codexerp2.assignto_entry_activity;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;

public class TaskSubPage_Details extends MyPage {
    static final String tag = "#DETAILS";
    /**
     * Bound in onMyCreateView and null until then, so neither OnInitDataReceived nor fill_data may
     * run before the view is created.
     */
    TextView lblTitle,lblDescription,lblDay,lblDays,lblYear,lblfullpath,lblCreatedBy,lblTaskNo,lblAssignedto,lblAssignedtoRemarks,lblStatus,lblStatusRemarks,lblParty;
    LinearLayout layStatus,layAssignedTo,layDueDate;
    DataTransaction data =null;
    /**
     * Kept from the last fill and sent as extras by openStatusChange; all three are null until a
     * fill has run.
     */
    String assignedto,status,duedate;
    public TaskActivity myActivity;
    private ViewPager mViewPager;
    private TaskPageAdapter taskPageAdapter;
    /**
     * taskid holds the "widgetid" column; like updatecount and workspaceid it stays 0 until a fill
     * reads it, and it is sent to the editor as an extra.
     */
    int taskid = 0;
    int updatecount = 0;
    int workspaceid = 0;

    int widgettype =0;
    int partyid = 0;
    /**
     * Keeps a reference to the caller's transaction and fills no labels; a later
     * OnInitDataReceived or fill_data shows it. tdata must be non-null because its JSON is logged.
     */
    public void setData(DataTransaction tdata)
    {
        Log.d(tag,"setData......... 1");
        Log.d(tag,"Transaction:" + tdata.getJSONString());
        data = tdata;
    }
    /**
     * Loads the transaction from the bundle's "data" string, then fills the page. The bundle must
     * hold that key, since equals is called on the string. An empty string keeps whatever setData
     * stored, and with nothing stored the method returns before touching any label.
     */
    public void OnInitDataReceived(Bundle data)
    {
        Log.d(tag,"OnInitDataReceived......... 1");
        if (data == null) return;
        Log.d(tag,"OnInitDataReceived......... 2");
        String str = data.getString("data");
        Log.d(tag,"OnInitDataReceived......... 3 "+str);
        if (!str.equals("")) {
            this.data = new DataTransaction();
            this.data.setData(str);
        }

        Log.d(tag,"OnInitDataReceived......... 4");

        if (this.data == null) return;

        Log.d(tag,this.data.getData("details",0,"title").toString());
        // Every value comes from row 0 of the "details" table. This block repeats fill_data step
        // for step, so a column renamed here must be renamed there too.
        lblTitle.setText(this.data.getData("details",0,"title").toString());
        lblDescription.setText(this.data.getData("details",0,"description").toString());
        lblDay.setText(this.data.getData("details",0,"due_dd").toString() +" " +this.data.getData("details",0,"due_day").toString());
        lblYear.setText(this.data.getData("details",0,"due_mmm").toString() + "-"+this.data.getData("details",0,"due_yyyy").toString());
        // Builds the editor's due-date text as dd.mmm.yyyy followed by the day name, joined from
        // the same four columns that the two date labels use.
        duedate = this.data.getData("details",0,"due_dd").toString()
                +"." +this.data.getData("details",0,"due_mmm").toString()
                + "." + this.data.getData("details",0,"due_yyyy").toString()
                + " " + this.data.getData("details",0,"due_day").toString();

        // A missing or non-numeric due_days column leaves 0, which shows "Today".
        long dueDays = 0;
        try {
            dueDays = Long.valueOf(this.data.getData("details", 0, "due_days").toString());
        }catch(Exception e) {}
        // Worked values: 1 gives "Tomorrow", 3 gives "3 Days.", and -2 is negated to give "2+
        // Days.".
        if (dueDays==0)
            lblDays.setText("Today");
        else if (dueDays == 1)
                lblDays.setText("Tomorrow");
        else if (dueDays > 1)
            lblDays.setText( String.valueOf(dueDays) + " Days.");
        else
        {
            String day = String.valueOf(dueDays*-1);
            lblDays.setText( day + "+ Days.");
        }
        lblfullpath.setText(this.data.getData("details",0,"fullpath").toString());
        lblCreatedBy.setText(this.data.getData("details",0,"createdby").toString());
        lblTaskNo.setText("Task " + this.data.getData("details",0,"company_name").toString()
                +"/" + this.data.getData("details",0,"invoicenumber").toString());
        lblAssignedto.setText(this.data.getData("details",0,"assignname").toString());
        // assignedto and status keep the plain names that openStatusChange sends to the editor.
        assignedto = this.data.getData("details",0,"assignname").toString();
        lblAssignedtoRemarks.setText(this.data.getData("details",0,"assign_remark").toString());
        lblStatus.setText(this.data.getData("details",0,"statusname").toString());
        status = this.data.getData("details",0,"statusname").toString();
        lblStatusRemarks.setText(this.data.getData("details",0,"status_remark").toString());
        lblParty.setText(this.data.getData("details",0,"sms_partyname").toString());

        Log.d("Fill.......",lblParty.getText().toString());
        // Blank remarks and a blank description are collapsed with GONE; neither fill path sets
        // them back to VISIBLE.
        if (lblStatusRemarks.getText().toString().equals("")) lblStatusRemarks.setVisibility(View.GONE);
        if (lblAssignedtoRemarks.getText().toString().equals("")) lblAssignedtoRemarks.setVisibility(View.GONE);
        if (lblDescription.getText().toString().equals("")) lblDescription.setVisibility(View.GONE);


        // Each id is read on its own: an empty or non-numeric column, such as the party of a task
        // without one, gives 0 for that id only.
        try {
            // The id columns are read with getDataInt here, where the Notes page parses them from
            // strings with Integer.valueOf.
            taskid = this.data.getDataInt("details", 0, "widgetid");
            widgettype = this.data.getDataInt("details", 0, "widgettype");
            partyid = this.data.getDataInt("details", 0, "sms_partyid");
            updatecount = this.data.getDataInt("details", 0, "update_count");
            // workspaceid comes from the "workspaceid" column, here and in fill_data.
            workspaceid = this.data.getDataInt("details", 0, "workspaceid");
            Log.d(tag, "OnInitDataReceived TASKID FILL:" + String.valueOf(taskid) + " " + String.valueOf(updatecount));
        }catch(Exception e){}

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TaskActivity, or the cast throws. app is the field inherited from
        // MyPage, set here from the activity's Application.
        myActivity = (TaskActivity)getActivity();
        app = (MyApplication)myActivity.getApplication();
    }
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container and binds every label and row before any
        // fill can write to them.
        View view = inflater.inflate( R.layout.task_subpage_details_layout, container, false);
        lblTitle = (TextView)view.findViewById(R.id.lblTitle);
        lblDescription = (TextView) view.findViewById(R.id.lblDescription);
        lblDay = (TextView) view.findViewById(R.id.lblDay);
        lblYear = (TextView)view.findViewById(R.id.lblYear);
        lblDays = (TextView) view.findViewById(R.id.lblDays);
        lblCreatedBy = (TextView)view.findViewById(R.id.lblCreatedBy);
        lblfullpath = (TextView)view.findViewById(R.id.lblfullPath);
        lblTaskNo = (TextView) view.findViewById(R.id.lblTaskNo);
        lblAssignedto = (TextView) view.findViewById(R.id.lblAssignedto);
        lblAssignedtoRemarks = (TextView) view.findViewById(R.id.lblAssignedtoRemarks);
        lblStatus = (TextView) view.findViewById(R.id.lblStatus);
        lblStatusRemarks = (TextView) view.findViewById(R.id.lblStatusRemarks);
        lblParty = (TextView) view.findViewById(R.id.lblParty);

        layAssignedTo = (LinearLayout) view.findViewById(R.id.layAssignedTo);
        layDueDate = (LinearLayout) view.findViewById(R.id.layDuedate);
        layStatus = (LinearLayout) view.findViewById(R.id.layStatus);
        // The three rows open the same editor and differ only in the type code: 1 for status, 2
        // for assignee, 3 for due date. The Notes page uses 4.
        layStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusChange(1);
            }
        });
        layAssignedTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusChange(2);
            }
        });
        layDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusChange(3);
            }
        });

        return view;
    }
    /**
     * Sends the values kept by the last fill, so before any fill the strings are null and the ids
     * are 0.
     */
    public void openStatusChange(int type)
    {
        Log.d(tag,"openStatusChange......... 1");
        Log.d(tag,"ass widgettype " + String.valueOf(widgettype));
        Intent intent1 = new Intent(myActivity, assignto_entry_activity.class);
        // REORDER_TO_FRONT brings an editor instance that is already running to the front instead
        // of starting another one.
        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent1.putExtra("type",type);
        intent1.putExtra("assignedto",assignedto);
        intent1.putExtra("duedate",this.duedate);
        intent1.putExtra("status",status);
        intent1.putExtra("taskid",taskid);
        intent1.putExtra("widgettype",widgettype);
        intent1.putExtra("updatecount",updatecount);
        intent1.putExtra("workspaceid",workspaceid);
        // Started for a result under request code 100, the same code the Notes page uses.
        startActivityForResult(intent1,100);
        Log.d(tag,"openStatusChange......... 2");
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole transaction as JSON under "data". A page given no transaction yet saves
        // none.
        if (this.data != null) outState.putString("data",this.data.getJSONString());
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a non-null saved state rebuilds the page: a new transaction is parsed from the
        // saved JSON, and fill_data repaints the labels and reloads the ids. The fragment calls
        // this after its view is created.
        if(savedInstanceState != null){
            String str = savedInstanceState.getString("data");
            data = new DataTransaction();
            data.setData(str);

            fill_data();
        }
    }

    /**
     * Filter requests are accepted but change nothing on this page.
     */
    @Override
    public void FilterRequested(Bundle data) {

    }

    /**
     * Reload requests are accepted but change nothing on this page.
     */
    @Override
    public void ReloadRequested(Bundle data) {

    }
    /**
     * Passes nothing back to the parent and always returns null.
     */
    public Bundle setDataToParent()
    {
        Bundle data = null;
        return data;
    }
    /**
     * Data sent from child pages is ignored.
     */
    public void OnChildDataReceived(Bundle data)
    {
        return ;
    }


    /**
     * Repaints the page from the held transaction with the same steps as the fill half of
     * OnInitDataReceived, and does nothing when no transaction is held.
     */
    public void fill_data()
    {
        if (data == null) return;
        Log.d(tag,data.getData("details",0,"title").toString());
        lblTitle.setText(data.getData("details",0,"title").toString());
        lblDescription.setText(data.getData("details",0,"description").toString());
        lblDay.setText(data.getData("details",0,"due_dd").toString() +" " +data.getData("details",0,"due_day").toString());
        lblYear.setText(data.getData("details",0,"due_mmm").toString() + "-"+data.getData("details",0,"due_yyyy").toString());
        duedate = data.getData("details",0,"due_dd").toString()
                +"." +data.getData("details",0,"due_mmm").toString()
                + "." + data.getData("details",0,"due_yyyy").toString()
                + " " + data.getData("details",0,"due_day").toString();

        long dueDays = 0;
        try {
            // As in OnInitDataReceived, an unparseable value keeps 0 and shows "Today".
            dueDays = Long.valueOf(data.getData("details", 0, "due_days").toString());
        }catch(Exception e) {}
        if (dueDays==0)
            lblDays.setText("Today");
        else if (dueDays == 1)
                lblDays.setText("Tomorrow");
        else if (dueDays > 1)
            lblDays.setText( String.valueOf(dueDays) + " Days.");
        else
        {
            String day = String.valueOf(dueDays*-1);
            lblDays.setText( day + "+ Days.");
        }
        lblfullpath.setText(data.getData("details",0,"fullpath").toString());
        lblCreatedBy.setText(data.getData("details",0,"createdby").toString());
        lblTaskNo.setText("Task " + data.getData("details",0,"company_name").toString()
                +"/" + data.getData("details",0,"invoicenumber").toString());
        lblAssignedto.setText(data.getData("details",0,"assignname").toString());
        assignedto = data.getData("details",0,"assignname").toString();
        lblAssignedtoRemarks.setText(data.getData("details",0,"assign_remark").toString());
        lblStatus.setText(data.getData("details",0,"statusname").toString());
        status = data.getData("details",0,"statusname").toString();
        lblStatusRemarks.setText(data.getData("details",0,"status_remark").toString());
        lblParty.setText(data.getData("details",0,"sms_partyname").toString());

        Log.d("Fill.......",lblParty.getText().toString());
        if (lblStatusRemarks.getText().toString().equals("")) lblStatusRemarks.setVisibility(View.GONE);
        if (lblAssignedtoRemarks.getText().toString().equals("")) lblAssignedtoRemarks.setVisibility(View.GONE);
        if (lblDescription.getText().toString().equals("")) lblDescription.setVisibility(View.GONE);
        try {
            taskid = data.getDataInt("details", 0, "widgetid");
            widgettype = data.getDataInt("details", 0, "widgettype");
            partyid = data.getDataInt("details", 0, "sms_partyid");
            updatecount = data.getDataInt("details", 0, "update_count");
            workspaceid = data.getDataInt("details", 0, "workspaceid");
            Log.d(tag, "Fill data TASKID FILL:" + String.valueOf(taskid) + " " + String.valueOf(updatecount));
        }catch(Exception e){}
    }
}
