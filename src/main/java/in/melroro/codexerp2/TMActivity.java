/*
 * Shows one work record for viewing and editing, and sends changes back to the server. When the
 * intent carries a nonzero "widgetid", getData requests the record. The reply reaches
 * getDataResult and then workResponse, which fills the header, the buttons and the
 * WorkDetailsAdapter rows. save sends the header fields plus every detail row, and the ids,
 * update_count and trans_guid kept from the last reply are echoed back. Both requests use code
 * 100, the only code getDataResult acts on, so a successful save reloads the screen from the
 * returned record in the same way as a fetch.
 */
package in.melroro.codexerp2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import in.melroro.codexerp2.Fragments.DateTimeFragment;
import in.melroro.codexerp2.adapters.WorkDetailsAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MasterDataListActivity;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Editing activity whose header views sit inside the list's header view, so they scroll together
 * with the detail rows.
 */
public class TMActivity  extends MyActivity {

    ListView lvwDetails;
    View header;

    LinearLayout laySave,layParty,layType;
    TextView lblTotalWork, lblshowParty, lblshowType;
    Switch chkFinish;
    Button cmdSave,cmdStart;
    EditText txtDetails;

    /**
     * Work type choices for the layType picker, rebuilt in onCreate from the "work_type" table of
     * MyApplication.initdata, one Pair of id and name for each row.
     */
    List<MyApplication.Pair> worktype = new ArrayList<MyApplication.Pair>();

    String workspace_title,parent_title;

    /**
     * Ids of the loaded record. They stay zero for a new entry until a reply fills them. A zero
     * workid makes save create a fresh transguid, and updatecount is sent back as update_count.
     */
    long workid = 0,
        workspaceid=0,
        parent_widget_type=0,
        parent_widgetid=0,
        partyid = 0,
        worktypeid= 0,
        updatecount = 0,employeeid = 0;

    /**
     * Last status from the server: 1 shows "Stop" and the next press sends 2, 2 shows "Start" and
     * the next press sends 1, 3 hides both buttons. Start also sends 1 from the initial 0.
     */
    int status = 0;

    String party_title, type_title,transguid,employee_title;

    WorkDetailsAdapter workDetailsAdapter;

    /**
     * Request code for the party list, matched in onActivityResult.
     */
    final int  rc_party = 100;

    public static String TAG = "WE.";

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
        Intent i = new Intent();
        i.putExtra("Work", "hai i ama back");
        setResult(102,i);
        finish();
    }

    /** The running interval's refresh timer ends with the screen. */
    @Override
    protected void onDestroy() {
        workDetailsAdapter.endUpdateTimer();
        super.onDestroy();
    }


    @Override
    public void getDataResult(int code, DataTransaction dataTransaction, boolean error, String message) {

        Log.d(TAG, "isError:" + String.valueOf(error) + " " + String.valueOf(code));
        Log.d(TAG, "Transaction:" + dataTransaction.getJSONString());

        cmdSave.setEnabled(true);
        cmdStart.setEnabled(true);

        if (!error) {
            if(code==100){
                stopBottomMessage();

                int widgetid = 0;
                try {
                    widgetid = Integer.valueOf(dataTransaction.getData("work_master", 0, "widgetid").toString());
                }catch(Exception ex){
                    // Invalid
                }

                if(widgetid!=0) {
                    // Valid
                    workResponse(dataTransaction);
                }
            }
        }
    }

    /**
     * Applies a work_master reply: status sets the button and save area visibility, then the ids
     * and titles are stored for the next save. A status other than 1, 2 or 3 leaves the controls
     * as they were.
     */
    public void workResponse(DataTransaction dataTransaction){

        Log.d(TAG, "workResponse");

        status = dataTransaction.getDataInt("work_master", 0, "status");

        Log.d(TAG, "Status" + String.valueOf(status));
        if(status == 1){
            chkFinish.setChecked(false);
            laySave.setVisibility(View.VISIBLE);
            cmdStart.setText("Stop");
            cmdStart.setEnabled(true);
            cmdStart.setVisibility(View.VISIBLE);
        }
        if(status == 2){
            chkFinish.setChecked(false);
            laySave.setVisibility(View.VISIBLE);
            cmdStart.setText("Start");
            cmdStart.setEnabled(true);
            cmdStart.setVisibility(View.VISIBLE);
        }
        if(status == 3){
            chkFinish.setChecked(true);
            cmdStart.setVisibility(View.GONE);
            laySave.setVisibility(View.GONE);
        }


        Log.d(TAG, "workResponse");

        // These values replace the fields that save reads, so the next save refers to this record
        // and its current update_count.
        workid = dataTransaction.getDataLong("work_master",0,"widgetid");
        updatecount = dataTransaction.getDataLong("work_master",0,"update_count");
        workspaceid = dataTransaction.getDataLong("work_master",0,"workspaceid");
        parent_widgetid  = dataTransaction.getDataLong("work_master",0,"parent_widgetid");
        parent_widget_type = dataTransaction.getDataLong("work_master",0,"parent_widget_type");
        worktypeid = dataTransaction.getDataLong("work_master",0,"worktypeid");
        partyid = dataTransaction.getDataLong("work_master",0,"partyid");

        party_title = dataTransaction.getData("work_master",0,"partyname");
        type_title = dataTransaction.getData("work_master",0,"worktypename");
        employee_title = dataTransaction.getData("work_master",0,"employeename");

        workspace_title = dataTransaction.getData("work_master",0,"workspacename");
        parent_title = dataTransaction.getData("work_master",0,"parent_title");
        // Keeping the server's trans_guid means later saves of an existing record reuse it instead
        // of making a new one.
        transguid= dataTransaction.getData("work_master",0,"trans_guid").toString();
        txtDetails.setText(dataTransaction.getData("work_master",0,"description").toString());


        // Rows are passed as editable (true) unless the work is finished (status 3).
        if(workDetailsAdapter!=null){
           if(status==3){
              workDetailsAdapter.fillData(dataTransaction,false);
           }else {
               workDetailsAdapter.fillData(dataTransaction,true);
           }
        }

        setLabels();
        // Total is read back from the adapter after fillData, so it reflects the rows just loaded.
        setTotalWork(workDetailsAdapter.getTotalWorkMinutes());
    }

    /**
     * Hides the label for zero or negative minutes but still sets its text. For example, 135
     * minutes gives 135/60 = 2 and 135%60 = 15, which reads "Total work 2 hr. 15 min.".
     */
    private void setTotalWork(long minutes) {
        if(minutes<=0)
            lblTotalWork.setVisibility(View.GONE);
        else
            lblTotalWork.setVisibility(View.VISIBLE);

        long hours = minutes / 60 ;
        long mins = minutes % 60 ;
        lblTotalWork.setText("Total work " + String.valueOf(hours) + " hr. " + String.valueOf(mins) + " min.");
    }

    private void setLabels() {
        lblshowParty.setText(party_title);
        lblshowType.setText(type_title);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the record fields so an intent without a widgetid starts as a new entry, wires
        // all controls, then applies the intent extras.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_entry_layout2);

        // set a toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility( View.VISIBLE );
        try {
            getSupportActionBar().setTitle("Work Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception ex){

        }

        workid = 0;
        workspaceid = 0;
        parent_widget_type = 0;
        parent_widgetid = 0;
        parent_title = "";

        partyid = 0;
        worktypeid = 0;

        updatecount = 0;
        party_title = "";
        type_title = "";
        transguid = "";
        status = 0;


        lvwDetails = (ListView) findViewById(R.id.lvwDetails);

        // Header is inflated without a parent and added before setAdapter. The header controls
        // below are found through header.findViewById because they live in it, not in the activity
        // layout.
        header = getLayoutInflater().inflate(R.layout.work_entry_layout_header2, null);
        lvwDetails.addHeaderView(header);

        laySave = (LinearLayout)header.findViewById(R.id.laySave);
        laySave.setVisibility( View.GONE );

        chkFinish = (Switch) header.findViewById(R.id.chkFinish);
        cmdSave = (Button) header.findViewById(R.id.cmdSave);

        // cmdStart is looked up in the activity layout, not in the header.
        cmdStart = (Button) findViewById(R.id.cmdStart);
        cmdStart.setText("Start");

        txtDetails = (EditText) header.findViewById(R.id.txtDetails);
        layParty = (LinearLayout)header.findViewById(R.id.layParty);
        lblshowParty = (TextView) header.findViewById(R.id.lblshowParty);
        lblshowParty.setText("None");
        lblshowType = (TextView) header.findViewById(R.id.lblshowType);
        lblshowType.setText("None");
        lblTotalWork = (TextView) header.findViewById(R.id.lblTotalWork);
        setTotalWork(0);

        layType = (LinearLayout)header.findViewById(R.id.layType);

        // WORK Type
        if(MyApplication.initdata!=null){

            worktype.clear();
            for (int i = 0; i < MyApplication.initdata.getRecordCount("work_type"); i++) {
                Log.d(TAG, String.valueOf(MyApplication.initdata.getData("work_type", i, "name")));

                MyApplication.Pair record = new MyApplication.Pair();
                record.id = MyApplication.initdata.getDataLong("work_type", i, "id");
                record.value = MyApplication.initdata.getData("work_type", i, "name");

                // Collect all in worktype table
                worktype.add(record);
            }
        }

        workDetailsAdapter = new WorkDetailsAdapter(this,R.layout.work_entry_row_layout2);

        lvwDetails.setAdapter(workDetailsAdapter);

        // Row buttons report the adapter position and the clicked view id. cmdFrom and cmdTo open
        // a date-time dialog preset with that row's current start or end, and cmdClose removes the
        // row.
        workDetailsAdapter.setItemClickListener(new WorkDetailsAdapter.ItemClickListener() {
            @Override
            public void ItemClicked(int position,int id) {

                Log.d(TAG,"Position" + String.valueOf(position));

                final WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);

                if(id == R.id.cmdFrom){

                    DateTimeFragment.newInstance(new DateTimeFragment.ResultListener() {
                        @Override
                        public void OnSet(Calendar dateCal, Calendar timeCal) {

                            if(data==null)
                                return;

                            // Picked calendar date and time are turned into longs by MyDate and
                            // stored on the row through setFromDate.
                            long date = MyDate.calenderDateToLong(dateCal);
                            long time = MyDate.calendarTimeToLong(timeCal);

                            setFromDate(position, date, time);
                        }

                        @Override
                        public void OnCancel() {

                        }
                    },data.startdate,data.starttime).show(getSupportFragmentManager(),"");
                }
                if(id == R.id.cmdTo){

                    DateTimeFragment.newInstance(new DateTimeFragment.ResultListener() {
                        @Override
                        public void OnSet(Calendar dateCal, Calendar timeCal) {

                            if(data==null) return;

                            long date = MyDate.calenderDateToLong(dateCal);
                            long time = MyDate.calendarTimeToLong(timeCal);
                            setToDate(position, date, time);
                        }

                        @Override
                        public void OnCancel() {
                        }

                    } ,data.getEndDate(),data.getEndTime()).show(getSupportFragmentManager(),"");
                }
                if(id == R.id.cmdClose){
                    deleteDate(position);
                }
            }

            @Override
            public void WorkHoursChanged(long total_minutes) {
                setTotalWork(total_minutes);
            }
        });

        // Only the save button caption changes here. The finish state is read from the switch when
        // Save is pressed.
        chkFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    cmdSave.setText("Save(Finish)");
                }else{
                    cmdSave.setText("Save");
                }
            }
        });
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until getDataResult runs. A checked switch saves with status 3,
                // otherwise with status 0.
                cmdSave.setEnabled(false);
                if(chkFinish.isChecked()){
                    save(3);
                }else{
                    save(0);
                }
            }
        });
        lvwDetails.setClickable(false);
        // Returning false leaves the touch unconsumed, so the list still scrolls.
        lvwDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Important not work stop scrolling
                return false;
            }
        });
        cmdStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Button is locked and shows "Wait..." until the reply re-enables it and
                // workResponse sets the new caption. Status 3 only logs.
                if(status == 0 || status == 2) {
                    cmdStart.setEnabled(false);
                    cmdStart.setText("Wait...");
                    save(1);
                }else if( status==1 ){
                    cmdStart.setEnabled(false);
                    cmdStart.setText("Wait...");
                    save(2);
                }else{
                    Log.d(TAG, "Status=" + String.valueOf(status));
                }
            }
        });

        // TYPE TYPE
        layType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker choice sets worktypeid and type_title directly. They reach the server
                // only on the next save.
                showSingleSelectList("Work Type", worktype, 0, new SingleSelectionListener() {
                    @Override
                    public void Selected(long id, String title) {

                        worktypeid = id;
                        type_title = title;
                        setLabels();
                    }
                });
            }
        });


        layParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG,"Party1");

                // Party list is opened with type "SMSPARTY.LIST". Its result comes back under
                // rc_party in onActivityResult.
                Intent in=new Intent(TMActivity.this,MasterDataListActivity.class);

                Log.d(TAG,"Party1.1" + in.toString());

                in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Log.d(TAG,"party2");

                in.putExtra("type","SMSPARTY.LIST");
                startActivityForResult(in,rc_party);

                Log.d(TAG,"Party3");
            }
        });

        Intent intent = getIntent();
        Log.d(TAG, "Intent Data");
        Log.d(TAG, "data : " + String.valueOf(intent));

        if (intent != null) {

            // Nonzero widgetid means an existing record, which is fetched at the end of onCreate.
            workid = intent.getLongExtra("widgetid", 0);  // if We had workdetails widget

            parent_widgetid = intent.getLongExtra("parentwidgetid", 0);  // We need work type parent
            parent_widget_type =  intent.getLongExtra("parentwidgettype", 0);  // We need work type parent

            partyid = intent.getLongExtra("partyid",0);
            party_title = intent.getStringExtra("partyname");

            // An empty party name clears the passed partyid, so a party without a name is not
            // sent.
            if("".equals(party_title)){
                partyid = 0;
            }else{
                lblshowParty.setText(party_title);
            }

            Log.d(TAG,"parent_widgetid : "+ String.valueOf(parent_widgetid));
            Log.d(TAG,"parent_widget_type : "+ String.valueOf(parent_widget_type));
            Log.d(TAG,"workid : "+ String.valueOf(workid));
            if(workid!=0)
            {
                getData(workid);
            }
        }

    }

    @Override
    public void onActivityResult( final int requestCode, int resultCode, final Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == rc_party )
            if (data != null)
            {
                partyid = data.getLongExtra("id",0);
                partyid = data.getLongExtra("id",0);
                party_title = data.getStringExtra("title");
            }

        setLabels();

    }

    /**
     * Sends the record with mode as its status: 0 plain save, 1 start, 2 stop, 3 finish.
     */
    public void save(int mode){

        DataVehicleParameters params = new DataVehicleParameters();
        DataTransaction dataTransaction =  new DataTransaction();

        Table table = new Table();// create parameters table
        Record rec = new Record();

        rec.clear();
        // Header record goes into the "parameter.work" table. Ids are zero for a record that was
        // never saved.
        rec.addField("id", String.valueOf(workid));
        rec.addField("workspaceid", String.valueOf(workspaceid));

        rec.addField("parent_widget_type",String.valueOf(parent_widget_type) );
        rec.addField("parent_widgetid", String.valueOf(parent_widgetid) );

        rec.addField("partyid", String.valueOf(partyid));
        rec.addField("typeid", String.valueOf(worktypeid));

        rec.addField("details", txtDetails.getText().toString());

        rec.addField("status",String.valueOf(mode));

        rec.addField("update_count",String.valueOf(updatecount));

        // Start (1) stamps the current date and time as the start, stop (2) and finish (3) as the
        // end, and mode 0 sends neither.
        if(mode==1){
            rec.addField("startdate",String.valueOf(MyDate.getCurrentDate()));
            rec.addField("starttime",String.valueOf(MyDate.getCurrentTime()));
        }else if(mode==2 || mode==3){
            rec.addField("enddate",String.valueOf(MyDate.getCurrentDate()));
            rec.addField("endtime",String.valueOf(MyDate.getCurrentTime()));
        }

        // Unsaved record gets a new GUID on every call until a reply supplies workid and
        // trans_guid.
        if (workid == 0){

            transguid= MyApplication.getGUID();
        }
        rec.addField("trans_guid",transguid);

        table.addRecord(rec);
        dataTransaction.addTable("parameter.work",table);

        table.clear();

        // Reads the adapter's rows directly. Each non-null row is sent with its status and start
        // and end date and time under "work_details".
        List<WorkDetailsAdapter.Data> detailsList = workDetailsAdapter.dataList;

        if(detailsList!=null) {
            for (int i = 0; i < detailsList.size(); i++) {
                WorkDetailsAdapter.Data data = detailsList.get(i);
                if( data!=null ){

                    rec.clear();

                    rec.addField("status",String.valueOf(data.status));

                    rec.addField("startdate",String.valueOf(data.startdate));
                    rec.addField("enddate",String.valueOf(data.enddate));
                    rec.addField("starttime",String.valueOf(data.starttime));
                    rec.addField("endtime",String.valueOf(data.endtime));

                    table.addRecord(rec);
                }
            }

            dataTransaction.addTable("work_details", table);
        }

        // Code 100 sends the reply through getDataResult and workResponse, like a fetch.
        startBottomMessage(100, dataTransaction, "Save", "mobile/codexerp/saveworkdetails.php", null, 0, 1);
    }


    /**
     * Fetches one record by id through a single "parameter.list" row. The reply uses code 100 like
     * save.
     */
    public void getData(long id){

        DataVehicleParameters params = new DataVehicleParameters();
        DataTransaction dataTransaction =  new DataTransaction();

        Table table = new Table();// create parameters table
        Record rec = new Record();
        rec.clear();

        rec.addField("id", String.valueOf(id));
        table.addRecord(rec);

        dataTransaction.addTable("parameter.list",table);

        startBottomMessage(100, dataTransaction, "Work Details.", "mobile/codexerp/getworkdetails.php", null, 0, 1);

    }

    /**
     * No change is made if the adapter has no data at position. Otherwise the new start is written
     * back through setData.
     */
    public void setFromDate(int position,long date,long time){
        WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
        if(data==null)
            return;

        data.starttime = time;
        data.startdate = date;
        workDetailsAdapter.setData(data,position);

    }
    /**
     * Same as setFromDate, for the row's end date and time.
     */
    public void setToDate(int position,long date,long time){
        WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
        if(data==null)
            return;

        data.endtime = time;
        data.enddate = date;
        workDetailsAdapter.setData(data,position);
    }
    /**
     * Removes the row at position only when the adapter returns data for it.
     */
    public void deleteDate(int position){

        WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
        if(data==null)
            return;

        workDetailsAdapter.deleteData(position);

    }

}
