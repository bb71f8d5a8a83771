/*
 * An Android screen that changes one thing on an existing task (its status, its assignee or its
 * due date) or adds a note to it, picking the mode from the "type" intent extra. onCreate sets up
 * the popups, the date picker and the buttons, then shows only the inputs for that mode. Save
 * calls saveData, which packs one record into a DataTransaction and sends it asynchronously
 * through DataVehicle. The reply is moved onto the UI thread and handled by saveResponse, which
 * shows success or failure and reveals the continue area. isOperationSucess links that result to
 * the continue handler, which finishes with result 1 on success and 0 otherwise, while a
 * background thread animates the progress bar as the request runs.
 */
package in.melroro.codexerp2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.EmployeePopup;
import in.melroro.codexerp2.popups.SMSNotetypePopup;
import in.melroro.codexerp2.popups.TaskStatusPopup;

import java.util.Calendar;

/**
 * The screen has a single form whose visible inputs depend on type, and the same save endpoint
 * serves every mode.
 */
public class assignto_entry_activity extends MyActivity {


    TaskStatusPopup taskStatusPopup;
    EmployeePopup txtAssignedTo;
    SMSNotetypePopup txtNotetype;
    EditText dtpDueDate;
    MyApplication app;
    EditText txtRemarks;
    LinearLayout lay1;
    EditText txtTitle;
    EditText txtQueueNo;

    Button cmdSave;

    public TaskActivity taskActivity;
    String TAG="Ass";
    /**
     * type 1 is status, 2 is assignee, 3 is due date, and any other value adds a note; taskid is
     * sent as widgetid, and updatecount is passed to the server unchanged.
     */
    int type,taskid,updatecount,widgettype;

    LinearLayout layContinue,layProgress;
    private ProgressBar progressBar;
    /**
     * Shared between the animation thread and the runnables it posts; values cycle through 0 to
     * 99, and it is set to 200 when the thread stops.
     */
    private int progressStatus = 0;

    /**
     * Created during construction, which runs on the main thread, so runnables posted here update
     * the progress bar on the UI thread.
     */
    private Handler progressHandler = new Handler();
    TextView lblHeader,lblSucess,lblFailed,lblMessage;

    /**
     * Set by saveResponse and read by the continue handler to choose the activity result code.
     */
    boolean isOperationSucess=false;

    @Override
    public void getDataResult(int requestCode,DataTransaction dataTransaction,boolean isError,String error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own toolbar, so the theme's action bar is turned off first.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_assign_entry);
        taskActivity=new TaskActivity();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        // If the action bar call throws, the exception is swallowed so the rest of the setup still
        // runs.
        try
        {
            getSupportActionBar().setTitle("Task Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
        }

        layProgress = (LinearLayout) findViewById(R.id.layProgress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lay1=(LinearLayout)findViewById(R.id.lay1);
        app=(MyApplication)getApplication();

        txtAssignedTo=(EmployeePopup)findViewById(R.id.txtAssignedTo);
        // Set before setInitData so the popup is built with teams included; the toasts below tell
        // the user that a leading * marks a team.
        txtAssignedTo.includeTeam=1;
        txtAssignedTo.setInitData(app,this,R.layout.popup_view);
        txtAssignedTo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                if (txtAssignedTo.includeTeam==1){
                    Toast.makeText(getApplicationContext(),"* indicates team",Toast.LENGTH_SHORT).show();
                }
                keyboard.showSoftInput(txtAssignedTo, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtAssignedTo.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long l, String s, int i) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);


                if (txtAssignedTo.includeTeam==1){
                    Toast.makeText(getApplicationContext(),"* indicates team",Toast.LENGTH_SHORT).show();
                }
                // Once an entry is picked, the keyboard opened by the click handler is closed.
                keyboard.hideSoftInputFromWindow(txtAssignedTo.getWindowToken(), 0);


            }
        });
        // widgettype still holds its default 0 here because the intent extras are read further
        // down, where the popup's widgettype is set again.
        Log.d(TAG,"widgettype..."+String.valueOf(widgettype));
        taskStatusPopup=(TaskStatusPopup)findViewById(R.id.txtStatus);
        taskStatusPopup.widgettype=widgettype;
        taskStatusPopup.setInitData(app,this,R.layout.popup_view);
        taskStatusPopup.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(taskStatusPopup, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        taskStatusPopup.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long l, String s, int i) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(taskStatusPopup.getWindowToken(), 0);


            }
        });

        dtpDueDate=(EditText)findViewById(R.id.dtpDueDate);

        lblHeader=(TextView)findViewById(R.id.lblHeader);
        lblSucess=(TextView)findViewById(R.id.lblSucess);
        lblFailed=(TextView)findViewById(R.id.lblFailed);
        lblMessage=(TextView)findViewById(R.id.lblMessage);
        layContinue=(LinearLayout)findViewById(R.id.layContinue);
        // Stays hidden until saveResponse has a result to show, so the user can only leave through
        // it after a save finishes.
        layContinue.setVisibility(View.GONE);

        layContinue.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // On success the caller gets result code 1, and on failure 0, the same code the
                // back button returns.
                if(isOperationSucess)
                {
                    Intent i = new Intent();
                    setResult(1,i);
                    Log.d(TAG,"CONTINE TASKID :"+String.valueOf(taskid) +" "+String.valueOf(widgettype));
                    finish();
                }
                else
                {
                    Intent returnIntent = new Intent();
                    setResult(0,returnIntent);

                    finish();
                }


            }
        });

        // Today's date seeds the due fields, so the picker opens on today and a due-date save with
        // no pick sends today.
        Calendar mcurrentDate = Calendar.getInstance();
        due_yyyy=mcurrentDate.get(Calendar.YEAR);
        due_mm= mcurrentDate.get(Calendar.MONTH);
        due_dd= mcurrentDate.get(Calendar.DAY_OF_MONTH);
        CharSequence sdatetime = DateFormat.format("dd/MMM/yyyy", mcurrentDate.getTime());
        dtpDueDate.setText(sdatetime.toString());

        txtRemarks=(EditText)findViewById(R.id.txtRemarks);
        txtTitle=(EditText)findViewById(R.id.txtTitle);
        txtQueueNo=(EditText)findViewById(R.id.txtQueueNo);
        txtNotetype=(SMSNotetypePopup)findViewById(R.id.txtNotetype);
        txtNotetype.setInitData(app,this,R.layout.popup_view);
        txtNotetype.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(txtNotetype, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        txtNotetype.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long l, String s, int i) {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(txtNotetype.getWindowToken(), 0);


            }
        });
        // With no key listener the field can't be typed into, so its text only changes through the
        // date picker.
        dtpDueDate.setKeyListener(null);
        dtpDueDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // due_mm is zero-based like Calendar.MONTH, which is what DatePickerDialog
                // expects, so no conversion is needed either way.
                DatePickerDialog mDatePicker = new DatePickerDialog(assignto_entry_activity.this,
                        app.getAlertStyle(), new DatePickerDialog.OnDateSetListener() {

                    // when dialog box is closed, below method will be called.
                    public void onDateSet(DatePicker view, int selectedyear, int selectedMonth, int selectedDay) {

                        due_yyyy = selectedyear;
                        due_mm = selectedMonth;
                        due_dd = selectedDay;
                        Calendar mcurrentDate = Calendar.getInstance();
                        mcurrentDate.set(selectedyear, selectedMonth, selectedDay);
                        CharSequence sdatetime = DateFormat.format("dd/MMM/yyyy", mcurrentDate.getTime());
                        dtpDueDate.setText(sdatetime.toString());

                    }
                }, due_yyyy, due_mm, due_dd);

                mDatePicker.show();
            }
        });

        // Missing extras default to 0, so a plain launch with no extras opens in note mode.
        Intent intent = getIntent();
        if (intent != null) {
            type=intent.getIntExtra("type",0);
            taskid=intent.getIntExtra("taskid",0);
            widgettype=intent.getIntExtra("widgettype",0);
            // The status popup gets its workspace and widget type before the user opens it, so its
            // choices can depend on them.
            taskStatusPopup.workSpaceid=intent.getIntExtra("workspaceid",0);
            taskStatusPopup.widgettype=intent.getIntExtra("widgettype",0);
            Log.d(TAG,"TASKID:"+String.valueOf(taskid));
            updatecount=intent.getIntExtra("updatecount",0);
            Log.d(TAG,"ass Widgettype"+String.valueOf(widgettype));
            lblHeader.setVisibility(View.VISIBLE);
            // Each branch shows only the inputs its mode sends in saveData; the remarks field is
            // not touched in any branch and so stays visible in all four modes.
            if (type==1){
                getSupportActionBar().setTitle("Status Change");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                txtQueueNo.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                dtpDueDate.setVisibility(View.GONE);
                txtAssignedTo.setVisibility(View.GONE);
                txtNotetype.setVisibility(View.GONE);
                taskStatusPopup.setVisibility(View.VISIBLE);

                // The header shows the current value passed in by the caller, for example the
                // status before the change.
                lblHeader.setText("Currently\n"+intent.getStringExtra("status"));
            }else if (type==2){
                getSupportActionBar().setTitle("Assign Change");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                txtQueueNo.setVisibility(View.VISIBLE);
                txtTitle.setVisibility(View.GONE);
                dtpDueDate.setVisibility(View.GONE);
                txtNotetype.setVisibility(View.GONE);
                txtAssignedTo.setVisibility(View.VISIBLE);
                taskStatusPopup.setVisibility(View.GONE);
                lblHeader.setText("Assigned To\n"+intent.getStringExtra("assignedto"));
            }else if (type==3){
                getSupportActionBar().setTitle("Due Date Change");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                txtQueueNo.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                dtpDueDate.setVisibility(View.VISIBLE);
                txtNotetype.setVisibility(View.GONE);
                txtAssignedTo.setVisibility(View.GONE);
                taskStatusPopup.setVisibility(View.GONE);
                lblHeader.setText("Due On\n"+intent.getStringExtra("duedate"));
            }else{
                getSupportActionBar().setTitle("Add Note");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                lblHeader.setText("Notes\nWrite new one..");
                txtQueueNo.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                txtNotetype.setVisibility(View.VISIBLE);
                dtpDueDate.setVisibility(View.GONE);
                txtAssignedTo.setVisibility(View.GONE);
                taskStatusPopup.setVisibility(View.GONE);
            }
        }

        cmdSave=(Button)findViewById(R.id.cmdSave);
        cmdSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                saveData();


            }
        });
        // Shows the form and hides the progress area before anything has been saved.
        showProgressBar(false);



    }


    /**
     * Selected due date kept as separate fields; the month is zero-based (0 is January) and is
     * only turned into text when shown or saved.
     */
    int due_yyyy, due_mm, due_dd;


    public void saveData(){

        // Reset first, so a failed repeat save can't leave a success from an earlier attempt in
        // place.
        isOperationSucess=false;
        showProgressBar(true);
        DataVehicleParameters vehicleParameters=new DataVehicleParameters();
        DataTransaction dataTransaction=new DataTransaction();
        Table table=new Table();
        Record record=new Record();
        record.clear();
        // These four fields go with every mode, and the branches below add the fields specific to
        // each one.
        record.addField("type",String.valueOf(type));
        record.addField("widgettype",String.valueOf(widgettype));
        record.addField("widgetid",String.valueOf(taskid));
        record.addField("updatecount",String.valueOf(updatecount));
        if (type==1){
            //Status change
            record.addField("changeid",String.valueOf(taskStatusPopup.selected_id));
            record.addField("remark",txtRemarks.getText().toString());
        }else if (type==2){
            //Assigned To change
            record.addField("changeid",String.valueOf(txtAssignedTo.selected_id*-1L));
            record.addField("remark",txtRemarks.getText().toString());
            record.addField("queueorderno",txtQueueNo.getText().toString());
        }else if(type==3){
            //Due Date Change
            Calendar mcurrentDate = Calendar.getInstance();
            mcurrentDate.set(due_yyyy, due_mm, due_dd);
            // Produces eight digits, year then month then day. Calendar.set takes the zero-based
            // due_mm, and MM prints it one-based, so month 2 comes out as "03".
            CharSequence sdatetime = DateFormat.format("yyyyMMdd",mcurrentDate.getTime());
            Log.d(TAG,"DATE"+sdatetime.toString());
            record.addField("changedate",sdatetime.toString());
            record.addField("remark",txtRemarks.getText().toString());
        }else{
            //note added
            record.addField("notetypeid",String.valueOf(txtNotetype.selected_id));
            record.addField("title",txtTitle.getText().toString());
            record.addField("remark",txtRemarks.getText().toString());
        }

        table.addRecord(record);
        // The server reads the single record from the table registered under "parameter.list".
        dataTransaction.addTable("parameter.list",table);
        vehicleParameters.data=dataTransaction;
        // The result is assigned back because addBaseParameters returns the parameters it builds
        // on.
        vehicleParameters=MyApplication.addBaseParameters(vehicleParameters);
        vehicleParameters.file="mobile/codexerp/setstatus.php";

        DataVehicle dataVehicle=new DataVehicle();
        dataVehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(final String s, final String s1,final  String s2) {
                // The listener's thread isn't guaranteed to be the UI thread, and saveResponse
                // changes views, so the call is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveResponse(s,s1,s2);
                    }
                });

            }
        });
        dataVehicle.execute(vehicleParameters);

    }

//progress bar
    public void showProgressBar(boolean isShow){
        // Hiding layProgress also makes the animation thread stop on its next check, since it
        // quits as soon as that layout is no longer shown.
        if(isShow==false) {
            layProgress.setVisibility(View.GONE);
            lay1.setVisibility(View.VISIBLE);
        }else{
            layProgress.setVisibility(View.VISIBLE);
            lay1.setVisibility(View.GONE);
            // Restarts the animation near zero; each call with true starts a new thread.
            progressStatus=1;


            // Every 200 ms the thread adds one, wrapping 99 back to 0, so a full sweep takes about
            // 20 seconds. It ends only when layProgress is not shown, which also happens if the
            // activity leaves the screen.
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        progressStatus += 1;
                        progressStatus = progressStatus % 100;

                        if (layProgress.isShown() == false) {
                            progressStatus = 200;
                            return;
                        }
                        // Update the progress bar
                        progressHandler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(progressStatus);

                                Log.d(TAG,"PROGRESS"+progressStatus);
                            }
                        });
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }

    }
    /**
     * s2 carries transport error text and s1 the response body. Failures are checked in order: a
     * transport error, then JSON that won't parse, then a reply the server marked invalid.
     */
    public void saveResponse(String s,String s1,String s2){
        Log.d(TAG,s1);
        showProgressBar(false);
        layContinue.setVisibility(View.VISIBLE);
        // The form stays hidden after a result, so a second save is only possible by reopening the
        // screen.
        lay1.setVisibility(View.GONE);
        if (s2.equals("")==false){

            lblSucess.setVisibility(View.GONE);
            lblFailed.setVisibility(View.VISIBLE);
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText("Invalid Data\n"+s2);
            isOperationSucess=false;
            return;
        }
        DataTransaction dataTransaction=new DataTransaction();
        // setData returns false when the body can't be parsed, and then the generic parse message
        // is shown in place of a server message.
        if (dataTransaction.setData(s1)==false){
            lblSucess.setVisibility(View.GONE);
            lblFailed.setVisibility(View.VISIBLE);
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText("JSON Parse Error.");
            isOperationSucess=false;
            return;
        }
        Log.d(TAG,dataTransaction.getJSONString());
        // The first "result" row's isValid is trimmed and compared without regard to case, so "
        // true " counts as success and anything else as failure.
        if (dataTransaction.getData("result", 0, "isValid").toString().trim().toUpperCase().equals("TRUE")==false) {
            lblSucess.setVisibility(View.GONE);
            lblFailed.setVisibility(View.VISIBLE);
            lblMessage.setVisibility(View.VISIBLE);
            isOperationSucess=false;
            // On failure the server's own message from the same row is shown.
            lblMessage.setText(dataTransaction.getData("result", 0, "message").toString().trim());
        } else {
            lblSucess.setVisibility(View.VISIBLE);
            lblFailed.setVisibility(View.GONE);
            lblMessage.setVisibility(View.GONE);
            isOperationSucess=true;
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back button, so both return result
            // 0.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving without the continue area always reports 0, even after a save that succeeded.
        Intent returnIntent = new Intent();
        setResult(0,returnIntent);
        finish();
    }
}
