/*
 * Lists a task's notes and starts adding one. The transaction's "log" table fills a
 * TaskDetailsNotesAdapter on the RecyclerView, and a no-data label shows when that table is empty.
 * The floating button opens assignto_entry_activity with type 4 and four ids. setData parses those
 * ids into fields, and openStatusChange sends them as extras. The list and label are bound in
 * onMyCreateView, which has to run before any fill.
 */
package in.melroro.codexerp2.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.adapters.TaskDetailsNotesAdapter;
import in.melroro.codexerp2.assignto_entry_activity;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;

public class TaskSubPage_Notes extends MyPage {
    static final String tag ="#Note";
    MyApplication app;
    RecyclerView lvwLog;
    FloatingActionButton fabNewWork;

    TaskDetailsNotesAdapter tasklogAdapter;
    DataTransaction data = null;
    public TaskActivity myActivity;
    TextView lblNoData;
    /**
     * Parsed in setData and 0 until that succeeds; openStatusChange sends them as they are.
     */
    int taskid = 0;
    int updatecount = 0;
    int workspaceid = 0;
    int widgettype =0;
    /**
     * Only this method reads the ids; state restore calls it again. OnInitDataReceived leaves them
     * as they are, so the add-note extras carry whatever setData last parsed, or 0.
     */
    public void setData(DataTransaction tdata)
    {
        Log.d(tag,"setData......... 1");
        Log.d(tag,"Transaction:" + tdata.getJSONString());
        data = tdata;
        // Integer.valueOf throws on a blank or non-numeric column, which ends the block. For
        // example, if widgettype fails, taskid is already set but the three ids after it keep
        // their earlier values.
        try {
            taskid = Integer.valueOf(data.getData("details", 0, "widgetid").toString());
            widgettype = Integer.valueOf(data.getData("details", 0, "widgettype").toString());
            updatecount = Integer.valueOf(data.getData("details", 0, "update_count").toString());
            // workspaceid is read from the "parent_widgetid" column.
            workspaceid = Integer.valueOf(data.getData("details", 0, "parent_widgetid").toString());

            Log.d(tag, "OnInitDataReceived TASKID FILL:" + String.valueOf(taskid) + " " + String.valueOf(updatecount));
        }catch(Exception e){}
    }
    /**
     * The bundle must hold a "data" string. An empty one keeps the transaction given to setData,
     * and with neither the list is left untouched.
     */
    public void OnInitDataReceived(Bundle datain)
    {
        Log.d(tag,"OnInitDataReceived......... 1");
        if (datain == null) return;
        Log.d(tag,"OnInitDataReceived......... 2");
        String str = datain.getString("data");
        if (!str.equals("")) {
            this.data = new DataTransaction();
            this.data.setData(str);
        }
        if (this.data == null) return;
        Log.d(tag,"OnInitDataReceived......... 3");
        Log.d(tag,"Transaction:" + this.data.getJSONString());
        // An empty "log" table shows lblNoData; any records hide it.
        if (data.getRecordCount("log")!= 0)
            lblNoData.setVisibility(View.GONE);
        else
            lblNoData.setVisibility(View.VISIBLE);

        // The second argument is 1 here, while the Log page passes 0 for the same table.
        tasklogAdapter.fillData(data,1);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = (TaskActivity)getActivity();
        // The host must be a TaskActivity, or the cast throws; app here is this class's own field.
        app = (MyApplication)myActivity.getApplication();
    }
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate( R.layout.task_subpage_notes_layout, container, false);
        lvwLog = (RecyclerView) view.findViewById(R.id.lvwLog);
        tasklogAdapter = new TaskDetailsNotesAdapter();
        lvwLog.setAdapter(tasklogAdapter);
        lblNoData = (TextView) view.findViewById(R.id.lblnoData);
        lblNoData.setVisibility(View.GONE);
        // Keep the parent from intercepting scroll gestures on the list
        lvwLog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The add button opens the editor as type 4, after the codes 1 to 3 that the Details page
        // uses for status, assignee and due date.
        fabNewWork = (FloatingActionButton) view.findViewById(R.id.fabNewWork);
        fabNewWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStatusChange(4);
            }
        });
        return view;
    }

    /**
     * Unlike the Details page, this sends only the type and the four ids, with no assignee, status
     * or due date. Before setData has parsed them, every id is 0.
     */
    public void openStatusChange(int type)
    {
        Log.d(tag,"Add note......... 1");
        Log.d(tag,"ass widgettype " + String.valueOf(widgettype));
        Intent intent1 = new Intent(myActivity, assignto_entry_activity.class);
        // REORDER_TO_FRONT brings an editor instance that is already running to the front, and 100
        // is the request code.
        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent1.putExtra("type",type);
        intent1.putExtra("taskid",taskid);
        intent1.putExtra("widgettype",widgettype);
        intent1.putExtra("updatecount",updatecount);
        intent1.putExtra("workspaceid",workspaceid);
        startActivityForResult(intent1,100);
        Log.d(tag,"Add Note......... 2");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewStateRestored parses this JSON back. A page given no transaction yet saves none.
        if (this.data != null) outState.putString("data",this.data.getJSONString());
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            String str = savedInstanceState.getString("data");
            // Reuses the held transaction object when there is one and parses the saved JSON into
            // it.
            if (data == null) data = new DataTransaction();
            data.setData(str);
            // The ids the add-note extras carry are read again from the restored transaction.
            setData(data);

            // A new adapter replaces the one made in onMyCreateView before the list is refilled.
            tasklogAdapter = new TaskDetailsNotesAdapter();
            lvwLog.setAdapter(tasklogAdapter);

            if (data.getRecordCount("log")!= 0)
                lblNoData.setVisibility(View.GONE);
            else
                lblNoData.setVisibility(View.VISIBLE);

            tasklogAdapter.fillData(data,1);
        }
    }

    /**
     * Filter requests change nothing on this page.
     */
    @Override
    public void FilterRequested(Bundle data) {

    }

    /**
     * Reload requests change nothing on this page.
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

}
