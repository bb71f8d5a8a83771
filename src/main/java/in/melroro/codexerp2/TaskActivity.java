/*
 * Shows a task's details in tabbed pages. onCreate reads "widgetid" and "widgettype" from the
 * intent and requests gettaskdetails with them. On a successful code 100 reply, taskResponse
 * stores the ids from row 0 of "details" and attaches a new TaskPageAdapter, built on the whole
 * transaction, to the ViewPager that the TabLayout follows. Whenever a started activity returns,
 * the task is fetched again with the ids stored from the last reply.
 */
package in.melroro.codexerp2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.melroro.codexerp2.adapters.TaskPageAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class TaskActivity extends MyActivity implements View.OnClickListener {

    String TAG = "#TA";

    private ViewPager mViewPager;
    private TaskPageAdapter taskPageAdapter;
    MyApplication app;


    /**
     * Filled only by taskResponse. Until a reply arrives they are 0, so a reload at that point
     * requests id 0.
     */
    int taskid = 0;
    int updatecount = 0;
    int workspaceid = 0;

    int widgettype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own toolbar, so the theme's action bar is turned off first.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_layout);

        // set a toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility( View.VISIBLE );
        try {
            getSupportActionBar().setTitle("Task Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception ex){

        }

        app = (MyApplication)getApplication();

        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        Intent intent = getIntent();
        if (intent != null) {

            // These locals shadow the fields, so the intent values are used for the first request
            // only and are not kept.
            long taskid = intent.getLongExtra("widgetid", 0);
            long basetype = intent.getLongExtra("widgettype", 0);

            Log.d("DET", String.valueOf(taskid));

            getData(basetype,taskid);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Result code 102 with the "test" extra is always returned on leaving.
        Intent i = new Intent();
        i.putExtra("test", "hai i ama back");
        setResult(102,i);
        finish();
    }


    @Override
    public void onClick(View v) {


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"assignment clodes");
        super.onActivityResult(requestCode, resultCode, data);

        // Reload the task details on any returning activity
        getData(widgettype,taskid);
    }

    public void getData(long basetype,long id){

        DataVehicleParameters params = new DataVehicleParameters();
        DataTransaction dataTransaction =  new DataTransaction();

        Table table = new Table();// create parameters table
        Record rec = new Record();
        rec.clear();
        rec.addField("id", String.valueOf(id));
        rec.addField("basetype",String.valueOf(basetype));
        table.addRecord(rec);

        dataTransaction.addTable("parameter.list",table);

        startBottomMessage(100, dataTransaction, "User Validation.", "mobile/codexerp/gettaskdetails.php", null, 0, 1);

    }

    @Override
    public void getDataResult(int code, DataTransaction dataTransaction, boolean error, String message) {

        if (!error) {
            if(code==100){
                stopBottomMessage();
                // success
                taskResponse(dataTransaction);
            }
        }
    }

    /**
     * The four values share one try block, so a failure stops the remaining assignments but keeps
     * the earlier ones. The pages are built either way. workspaceid is taken from parent_widgetid.
     */
    public void taskResponse(DataTransaction dataTransaction){
        try {
            taskid = Integer.valueOf(dataTransaction.getData("details", 0, "widgetid").toString());
            widgettype = Integer.valueOf(dataTransaction.getData("details", 0, "widgettype").toString());
            updatecount = Integer.valueOf(dataTransaction.getData("details", 0, "update_count").toString());
            workspaceid = Integer.valueOf(dataTransaction.getData("details", 0, "parent_widgetid").toString());

            Log.d(TAG, "TASKID FILL:" + String.valueOf(taskid) + " " + String.valueOf(updatecount));
        }catch(Exception ex){

            // Invalid

        }

        Log.d(TAG, "taskResponse......... 1" );
        Log.d(TAG, "Transaction:" +  dataTransaction.getJSONString());

        // Each reply builds a new adapter that replaces the previous one, so reloaded data shows
        // on all tabs.
        taskPageAdapter = new TaskPageAdapter(getSupportFragmentManager(),mViewPager, dataTransaction);
        mViewPager.setAdapter(taskPageAdapter);
    }
}
