/*
 * Lists a task's log entries by handing the transaction's "log" table to a TaskDetailsLogAdapter
 * on the RecyclerView, and shows a no-data label when that table has no records. The transaction
 * comes from setData, from a "data" JSON string in OnInitDataReceived, or from the saved state.
 * Both fill paths need onMyCreateView to have bound the list, the adapter and the label first.
 */
package in.melroro.codexerp2.Fragments;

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

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.adapters.TaskDetailsLogAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;

public class TaskSubPage_Log extends MyPage {
    RecyclerView lvwLog;
    TaskDetailsLogAdapter tasklogAdapter;
    DataTransaction data = null;
    public TaskActivity myActivity;
    TextView lblNoData;

    /**
     * Stores the caller's transaction and fills nothing; tdata must be non-null because its JSON
     * is logged.
     */
    public void setData(DataTransaction tdata)
    {
        Log.d(TAG,"setData......... 1");
        Log.d(TAG,"Transaction:" + tdata.getJSONString());
        data = tdata;
    }
    /**
     * The bundle must carry a "data" string. An empty one falls back to the transaction from
     * setData, and with neither the list is left as it is.
     */
    public void OnInitDataReceived(Bundle datain)
    {
        if (datain == null) return;

        String str = datain.getString("data");
        if (!str.equals("")) {
            this.data = new DataTransaction();
            this.data.setData(str);
        }
        if (this.data == null) return;

        // A record count of zero shows lblNoData; any other count hides it.
        if (data.getRecordCount("log")!= 0)
            lblNoData.setVisibility(View.GONE);
        else
            lblNoData.setVisibility(View.VISIBLE);

        // The second argument is 0 here, while the Notes page passes 1 for the same "log" table.
        tasklogAdapter.fillData(data,0);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TaskActivity, or the cast throws.
        myActivity = (TaskActivity)getActivity();
        app = (MyApplication)myActivity.getApplication();
    }
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate( R.layout.task_subpage_log_layout, container, false);
        lvwLog = (RecyclerView) view.findViewById(R.id.lvwLog);
        tasklogAdapter = new TaskDetailsLogAdapter();
        lvwLog.setAdapter(tasklogAdapter);
        lblNoData = (TextView) view.findViewById(R.id.lblnoData);
        // Kept hidden until a fill knows the record count.
        lblNoData.setVisibility(View.GONE);
        // Keep the parent from intercepting scroll gestures on the list
        lvwLog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the list itself, so it still scrolls.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A page given no transaction yet saves none.
        if (this.data != null) outState.putString("data",this.data.getJSONString());
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A non-null saved state is parsed into the held transaction, or into a new one when none
        // is held, before the list is rebuilt.
        if(savedInstanceState != null){
            String str = savedInstanceState.getString("data");
            if (data == null) data = new DataTransaction();
            data.setData(str);

            // A new adapter replaces the one made in onMyCreateView before the list is refilled
            // from the restored transaction.
            tasklogAdapter = new TaskDetailsLogAdapter();
            lvwLog.setAdapter(tasklogAdapter);

            if (data.getRecordCount("log")!= 0)
                lblNoData.setVisibility(View.GONE);
            else
                lblNoData.setVisibility(View.VISIBLE);

            tasklogAdapter.fillData(data,0);

        }
    }

    /**
     * Filter requests change nothing on this page.
     */
    @Override
    public void FilterRequested(Bundle data) {

    }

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
    public void OnChildDataReceived(Bundle data)
    {
        return ;
    }

}
