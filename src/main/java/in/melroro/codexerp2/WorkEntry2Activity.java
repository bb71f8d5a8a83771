/*
 * Edits one work entry: its party, work type, free-text details, and a list of timed intervals
 * shown through WorkDetailsAdapter below a scrolling header. Start/Stop and Save both call save(),
 * which sends the whole entry plus every interval row to the server. Loading an existing entry
 * calls getData(). Both requests are tagged with result id 100, so every reply goes through
 * getDataResult into workResponse. workResponse copies the stored values back into the fields and
 * sets the controls from the returned status. The next save sends those fields again, including
 * update_count and trans_guid.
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

public class WorkEntry2Activity extends MyActivity {

    /**
     * Prefix for every log line written by this screen.
     */
    public static String TAG ="WE.";

    ListView lvwDetails;
    WorkDetailsAdapter workDetailsAdapter;
    View header;
    LinearLayout layParty,layType,laySave;
    TextView lblshowParty,lblshowType,lblTotalWork;
    EditText txtDetails;
    Button cmdSave,cmdStart;
    Switch chkFinish;

    String party_title;
    String type_title;
    String workspace_title;
    String employee_title;
    String parent_title;
    String transguid;
    long t1,d1;

    /**
     * Id/name pairs built in onCreate from the "work_type" records of MyApplication.initdata; they
     * are the choices offered by the work type picker.
     */
    List<MyApplication.Pair> worktype = new ArrayList<>();
    /**
     * A workid of 0 marks an entry the server has not yet returned; save() then generates a fresh
     * trans_guid for it.
     */
    long workid=0,workspaceid=0,parent_widget_type=0,parent_widgetid=0;
    long partyid=0,worktypeid=0,updatecount=0;
    long employeeid=0;
    /**
     * Starts at 0 and is then taken from each server reply: 1 means running, 2 stopped, 3
     * finished. The Start button's action depends on it.
     */
    int status=0;
    /**
     * Request code for the party picker, matched again in onActivityResult.
     */
    final int rc_party = 100;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both exits hand the caller the
        // same result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed(){
        // The caller always gets result code 102 and this "Work" extra, whether or not anything
        // was saved.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Work","hai i ama back");
        setResult(102, returnIntent);
        finish();
    }

    /** The running interval's refresh timer ends with the screen. */
    @Override
    protected void onDestroy() {
        workDetailsAdapter.endUpdateTimer();
        super.onDestroy();
    }

    /**
     * Receives replies to this screen's requests. Both buttons are re-enabled first, even on
     * error, so a failed save can be retried. Only a successful reply tagged 100 is processed
     * further.
     */
    public void getDataResult(int resultId,DataTransaction transaction,boolean isError,String message) {
        Log.d(TAG,"isError:"+String.valueOf(isError)+" "+String.valueOf(resultId));
        Log.d(TAG,"Transaction:"+transaction.getJSONString());
        cmdSave.setEnabled(true);
        cmdStart.setEnabled(true);

        if (isError==false) {
            if (resultId==100) {
                stopBottomMessage();
                int rid=0;
                // If the reply has no work_master widgetid, or the value is not numeric, rid stays
                // 0 and the reply is ignored.
                try { rid =Integer.valueOf(transaction.getData("work_master",0,"widgetid").toString()); } catch (Exception e){}

                if (rid!=0) {
                    workResponse(transaction);
                }
            }
        }
    }

    public void workResponse(DataTransaction transaction) {
        Log.d(TAG,"workResponse");
        // The returned status sets the controls. 1 shows Stop, 2 shows Start, and 3 checks Finish
        // and hides both the Start button and the save area. Any other value leaves the controls
        // as they were.
        status  = transaction.getDataInt("work_master",0,"status");


        Log.d(TAG,"Status"+String.valueOf(status));
          if (status==1) {
              chkFinish.setChecked(false);
              laySave.setVisibility(View.VISIBLE);
              cmdStart.setText("Stop");
              cmdStart.setEnabled(true);
              cmdStart.setVisibility(View.VISIBLE);
          }

            if (status==2) {
                chkFinish.setChecked(false);
                laySave.setVisibility(View.VISIBLE);
                cmdStart.setText("Start");
                cmdStart.setEnabled(true);
                cmdStart.setVisibility(View.VISIBLE);
            }

            if (status==3) {
                chkFinish.setChecked(true);
                cmdStart.setVisibility(View.GONE);
                laySave.setVisibility(View.GONE);
            }


        Log.d(TAG,"workResponse");


        // These values are kept so the next save() sends them back unchanged; update_count in
        // particular is returned exactly as received.
        workid          = transaction.getDataLong("work_master",0,"widgetid");
        updatecount     = transaction.getDataLong("work_master",0,"update_count");
        workspaceid     = transaction.getDataLong("work_master",0,"workspaceid");
        parent_widgetid = transaction.getDataLong("work_master",0,"parent_widgetid");
        parent_widget_type = transaction.getDataLong("work_master",0,"parent_widget_type");
        worktypeid  = transaction.getDataLong("work_master",0,"worktypeid");
        partyid     = transaction.getDataLong("work_master",0,"partyid");
        party_title = transaction.getData("work_master",0,"partyname");
        type_title  = transaction.getData("work_master",0,"worktypename");
        employee_title  = transaction.getData("work_master",0,"employeename");
        workspace_title = transaction.getData("work_master",0,"workspacename");
        parent_title = transaction.getData("work_master",0,"parent_title");
        transguid = transaction.getData("work_master",0,"trans_guid").toString();
        txtDetails.setText(transaction.getData("work_master",0,"description").toString());

        // Finished entries (status 3) are filled with false; every other status is filled with
        // true.
        if (workDetailsAdapter!=null) {
            if (status==3) {
                workDetailsAdapter.fillData(transaction, false);
            } else
                workDetailsAdapter.fillData(transaction, true);
        }

        setLabels();
        // The total is read from the adapter only after fillData, so it reflects the rows just
        // loaded.
        setTotalWork(workDetailsAdapter.getTotalWorkMinutes());
    }

    /**
     * Example: 135 minutes shows "Total work 2 hr. 15 min.". For zero or fewer minutes the text is
     * still set, but the label is hidden.
     */
    private void setTotalWork(long minutes) {
        if (minutes<=0)
            lblTotalWork.setVisibility(View.GONE);
        else
            lblTotalWork.setVisibility(View.VISIBLE);

        long h = minutes/60;
        long m = minutes%60;
        lblTotalWork.setText("Total work "+String.valueOf(h)+" hr. "+String.valueOf(m)+" min.");
    }

    private void setLabels() {
        lblshowParty.setText(party_title);
        lblshowType.setText(type_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE); // its own toolbar is the bar
        setContentView(R.layout.work_entry_layout2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        try {
            getSupportActionBar().setTitle("Work Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
        // Start from a blank entry; intent extras or a server reply overwrite these later.
        workid=0;workspaceid=0;parent_widget_type=0;parent_widgetid=0;parent_title="";
        partyid=0;worktypeid=0;updatecount=0;party_title="";type_title="";
        transguid="";
        status=0;

        lvwDetails = (ListView)findViewById(R.id.lvwDetails);

        // The form is a list header, so it scrolls together with the interval rows. Its views are
        // found through header, while cmdStart is found in the activity layout, outside the list.
        header = getLayoutInflater().inflate(R.layout.work_entry_layout_header2, null);
        lvwDetails.addHeaderView(header);

        laySave = (LinearLayout)header.findViewById(R.id.laySave);
        // Hidden until a reply reports status 1 or 2; a brand-new entry shows only the Start
        // button.
        laySave.setVisibility(View.GONE);
        chkFinish = (Switch) header.findViewById(R.id.chkFinish);
        cmdSave = (Button) header.findViewById(R.id.cmdSave);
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

        // If initdata is null, the work type list stays empty and the picker has nothing to offer.
        if (MyApplication.initdata!=null) {
              worktype.clear();
             for (int i=0;i<MyApplication.initdata.getRecordCount("work_type");i++) {
                 Log.d(TAG,String.valueOf(MyApplication.initdata.getData("work_type",i,"name")));
                 MyApplication.Pair pair = new MyApplication.Pair();
                 pair.id = MyApplication.initdata.getDataLong("work_type",i,"id");
                 pair.value = MyApplication.initdata.getData("work_type",i,"name");
                 worktype.add(pair);
             }
        }

        workDetailsAdapter = new WorkDetailsAdapter(this,R.layout.work_entry_row_layout2);

        lvwDetails.setAdapter(workDetailsAdapter);

        // id is the view id of the clicked control inside the row at position.
        workDetailsAdapter.setItemClickListener(new WorkDetailsAdapter.ItemClickListener() {
            @Override
            public void ItemClicked(int position,int id) {
                Log.d(TAG,"Position"+String.valueOf(position));
                 final WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
                 if (id== R.id.cmdFrom) {
                     DateTimeFragment newFragment = DateTimeFragment.newInstance(new DateTimeFragment.ResultListener() {
                                 @Override
                                 public void OnSet(Calendar startdate, Calendar timex) {
                                     if (data==null) return;
                                     // The picked calendar values are converted to the long date
                                     // and time forms that the rows store and save() sends.
                                     long wsd=MyDate.calenderDateToLong(startdate);
                                     long wst=MyDate.calendarTimeToLong(timex);
                                     // setFromDate looks the row up again by position before
                                     // changing it.
                                     setFromDate(position,wsd,wst);
                                 }
                                 @Override
                                 public void OnCancel() {
                                 }
                             }
                             ,data.startdate,data.starttime);
                     newFragment.show(getSupportFragmentManager(), "");
                 }

                if (id== R.id.cmdTo) {
                    DateTimeFragment newFragment = DateTimeFragment.newInstance(new DateTimeFragment.ResultListener() {
                                @Override
                                public void OnSet(Calendar enddate, Calendar timex) {
                                    if (data==null) return;
                                    long wed=MyDate.calenderDateToLong(enddate);
                                    long wet=MyDate.calendarTimeToLong(timex);
                                    setToDate(position,wed,wet);
                                }
                                @Override
                                public void OnCancel() {
                                }
                            }
                            ,data.getEndDate(),data.getEndTime());
                    newFragment.show(getSupportFragmentManager(), "");
                }

                if (id== R.id.cmdClose) {
                    // The row is removed only locally; the server sees the change on the next
                    // save, which sends the adapter's current rows.
                    deleteDate(position);
                 }
            }

            // The adapter reports a new total whenever its rows change the worked minutes, and the
            // label is redrawn here.
            @Override
            public void WorkHoursChanged(long minutes) {
                setTotalWork(minutes);
            }
        });


        chkFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the caption changes here; the status actually sent is decided when Save is
                // clicked.
                if (b==true) {
                    cmdSave.setText("Save(Finish)");
                } else
                    cmdSave.setText("Save");
            }
        });

         cmdSave.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 cmdSave.setEnabled(false);
                // Checked sends status 3, which also stamps the end date and time. Unchecked sends
                // status 0, which adds no date or time stamps.
                if (chkFinish.isChecked()) {
                    save(3);
                } else
                    save(0);
             }
         });

        lvwDetails.setClickable(false);
         // Returning false leaves every touch unconsumed, so the rows still receive their clicks.
         lvwDetails.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 return false;
             }
         });

         cmdStart.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 // From new (0) or stopped (2), the entry is started with save(1). From running
                 // (1), it is stopped with save(2). The button stays disabled and reads "Wait..."
                 // until a reply re-enables it and workResponse relabels it. With status 3 the
                 // button is hidden, so only the log line is reached.
                 if (status==0 || status==2) {
                     cmdStart.setEnabled(false);
                     cmdStart.setText("Wait...");
                     save(1);
                     return;
                 }

                 if (status==1) {
                     cmdStart.setEnabled(false);
                     cmdStart.setText("Wait...");
                     save(2);
                     return;
                 }

                 Log.d(TAG,"Status="+String.valueOf(status));
            }
         });


        layType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // The choice changes only the local fields and labels; it reaches the server on the
             // next save.
             showSingleSelectList("Work Type", worktype, 0, new SingleSelectionListener() {
                 @Override
                 public void Selected(long id, String title) {
                     worktypeid       = id;
                     type_title       = title;
                     setLabels();
                 }
             });
            }
        });

        layParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"Party1");
                Intent i = new Intent(WorkEntry2Activity.this,MasterDataListActivity.class);
                Log.d(TAG,"Party1.1".concat(i.toString()));
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Log.d(TAG,"party2");
                // The "SMSPARTY.LIST" type asks MasterDataListActivity for the party list; its
                // choice comes back under rc_party.
                i.putExtra("type", "SMSPARTY.LIST");
                startActivityForResult(i, rc_party);
                Log.d(TAG,"Party3");
            }
        });

        Intent data = getIntent();
        Log.d(TAG,"Intent Data");
        Log.d(TAG,"data : "+data);
        if (data!=null) {
            // Missing long extras default to 0, so a plain launch opens a new, empty entry.
            workid          = data.getLongExtra("widgetid",0);
            parent_widgetid = data.getLongExtra("parentwidgetid",0);
            parent_widget_type = data.getLongExtra("parentwidgettype",0);
            partyid         = data.getLongExtra("partyid",0);
            party_title     = data.getStringExtra("partyname");

            // An empty party name discards the passed partyid; otherwise the name is shown
            // straight away.
            if ("".equals(party_title)) {
                partyid         = 0;
            } else {
                lblshowParty.setText(party_title);
            }

            Log.d(TAG,"parent_widgetid : "+String.valueOf(parent_widgetid));
            Log.d(TAG,"parent_widget_type : "+String.valueOf(parent_widget_type));

            Log.d(TAG,"workid : "+String.valueOf(workid));
            // Only an existing entry is fetched; a new one waits until the first Start or Save
            // creates it.
            if (workid!=0) {
                getData(workid);
            }
        }
    }


    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        //PARTY MASTER's return value.
        if (requestCode==rc_party && data!=null) {
            // The picker returns "id" and "title"; a missing id becomes 0.
            partyid = data.getLongExtra("id", 0);
            partyid = data.getLongExtra("id", 0);
            party_title = data.getStringExtra("title");
        }

        // The labels are refreshed after every returned result, including results from other
        // requests or a cancelled pick.
        setLabels();
    }

    /**
     * Sends the entry with the given status as a single "parameter.work" record, plus one
     * "work_details" record per non-null adapter row.
     */
    public void save(int statusx) {
        DataVehicleParameters initinfo = new DataVehicleParameters();
        DataTransaction transaction = new DataTransaction();
        Table table = new Table();

        // One Record object is reused: it is cleared and refilled for the entry and then for each
        // interval row.
        Record r = new Record();
        r.clear();
        r.addField("id", String.valueOf(workid));
        r.addField("workspaceid", String.valueOf(workspaceid));

        r.addField("parent_widget_type",String.valueOf(parent_widget_type));
        r.addField("parent_widgetid",String.valueOf(parent_widgetid));
        r.addField("partyid",String.valueOf(partyid));
        r.addField("typeid", String.valueOf(worktypeid));
        r.addField("details", txtDetails.getText().toString());
        r.addField("status", String.valueOf(statusx));
        r.addField("update_count", String.valueOf(updatecount));

        // Status 1 adds the current date and time as the start; 2 or 3 adds them as the end.
        // Status 0 adds no stamps.
        if (statusx==1) {
            r.addField("startdate", String.valueOf(MyDate.getCurrentDate()));
            r.addField("starttime", String.valueOf(MyDate.getCurrentTime()));
        } else
        if (statusx==2 || statusx==3) {
            r.addField("enddate", String.valueOf(MyDate.getCurrentDate()));
            r.addField("endtime", String.valueOf(MyDate.getCurrentTime()));
        }

        // Only an entry without an id gets a new GUID; an existing entry resends the trans_guid
        // from its last reply.
        if (workid==0)
            transguid = MyApplication.getGUID();

        r.addField("trans_guid", transguid);

        table.addRecord(r);
        transaction.addTable("parameter.work", table);

        // The table is cleared and reused for the interval rows, which are added after the entry
        // table.
        table.clear();
        if (workDetailsAdapter.dataList!=null) {
            for (int i = 0; i < workDetailsAdapter.dataList.size(); i++) {
                WorkDetailsAdapter.Data data = workDetailsAdapter.dataList.get(i);
                if (data == null) continue;
                r.clear();
                r.addField("status", String.valueOf(data.status));
                r.addField("startdate", String.valueOf(data.startdate));
                r.addField("enddate", String.valueOf(data.enddate));
                r.addField("starttime", String.valueOf(data.starttime));
                r.addField("endtime", String.valueOf(data.endtime));
                table.addRecord(r);
            }
            transaction.addTable("work_details", table);

        }
        // Tagged 100, the same id as getData, so the save reply is handled by workResponse exactly
        // like a load.
        startBottomMessage(100,transaction,"Save","mobile/codexerp/saveworkdetails.php",null,0,1);
    }

    /**
     * Requests one entry by its id; the reply is handled by workResponse.
     */
    public void getData(long id) {
        DataVehicleParameters initinfo = new DataVehicleParameters();
        DataTransaction transaction = new DataTransaction();
        Table table = new Table();
        Record r = new Record();
        r.clear();
        r.addField("id", String.valueOf(id));
        table.addRecord(r);
        transaction.addTable("parameter.list", table);
        startBottomMessage(100, transaction, "Work Details.", "mobile/codexerp/getworkdetails.php", null,0,1);

    }

    /**
     * The picked start is written into the row and handed back to the adapter. Nothing is sent
     * until the next save, and a stale position makes this a no-op.
     */
    public void setFromDate(int position,long startdate,long starttime) {
       WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
       if (data==null) return;
       data.starttime = starttime;
       data.startdate = startdate;
       workDetailsAdapter.setData(data,position);
    }

    /**
     * The same as setFromDate, but for the row's end date and time.
     */
    public void setToDate(int position,long enddate,long endtime) {
        WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
        if (data==null) return;
        data.endtime = endtime;
        data.enddate = enddate;
        workDetailsAdapter.setData(data,position);
    }

    public void deleteDate(int position) {
        WorkDetailsAdapter.Data data = workDetailsAdapter.getData(position);
        if (data==null) return;
        workDetailsAdapter.deleteData(position);
    }

}
