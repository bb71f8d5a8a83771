/*
 * Drives the app's entry screen: registering with a product code, choosing a company instance,
 * logging in with user name and password, or resuming through a four-digit PIN. initWidgets picks
 * one of three panels from static MyApplication fields: register when codex_tenentid is empty,
 * login when forced or codex_empid is 0, and otherwise a welcome panel with optional PIN boxes.
 * Requests go out through startBottomMessage or startBottomMessageFullUrl tagged with DATA_ID 100,
 * 200 or 300, and getDataResult routes each reply back. A 200 reply stores server details and may
 * request the company list (300), whose dialog choice reveals the login panel, and a 100 reply
 * fills the employee and company statics and opens MainActivity. State is shared through
 * MyApplication static fields, each change followed by app.setData().
 */
package in.melroro.codexerp2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.QueryString;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.CompanyPopup;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends MyActivity {

    //region $ Variables $
    MyApplication app;
    public static String TAG = "#STRT";
    CompanyPopup companyPopup;
    EditText txtUserName, txtPwd, txtPIN1, txtPIN2, txtPIN3, txtPIN4, txtProductcode;
    Button cmdOK, cmdGo, cmdRegister, cmddisconnect;
    TextView lblUser, lblCompany, lblServer;
    LinearLayout layregister, layLogin, laywelcome, layPIN;


    /**
     * Parallel arrays filled by get_instance_list_result: the same index holds one "domains" row's
     * display title, path and irefid, so the index the dialog reports selects matching entries
     * from all three.
     */
    String[] instance, instance_path, instance_iref;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, so hide() would
        // throw. The NullPointerException is swallowed so the layout still loads.
        try {
            ActionBar actionBar = this.getSupportActionBar();
            actionBar.hide();
        } catch (NullPointerException e) {
        }

        setContentView(R.layout.login_layout);
        // false lets a stored employee id resume on the welcome panel instead of the login form.
        initWidgets(false);


    }

    /**
     * Called from onCreate, after a rejected PIN with forceLogin true, and after Disconnect with
     * false. forceLogin true shows the login form even when an employee id is already set.
     */
    public void initWidgets(boolean forceLogin) {

        //region $ Initialise $
        app = (MyApplication) getApplication();
        // Having no network only shows a toast here and setup continues. Each button action checks
        // isOnline again before sending anything.
        if (!app.isOnline()) {
            Toast.makeText(getApplicationContext(), "No Network", Toast.LENGTH_SHORT).show();

        }
        // init_data runs before the panel choice below, which reads MyApplication's static tenant
        // and employee fields.
        app.init_data();
        //region $ wigets $
        companyPopup = (CompanyPopup) findViewById(R.id.txtcompany);

        cmdOK = (Button) findViewById(R.id.cmdlogin);

        cmdGo = (Button) findViewById(R.id.cmdGo);

        cmdRegister = (Button) findViewById(R.id.cmdregister);
        // This label is the idle state. Regstration and the result handlers replace it with
        // progress text and restore it on error or cancel.
        cmdRegister.setText("Register");

        cmddisconnect = (Button) findViewById(R.id.cmddisconnet);

        txtUserName = (EditText) findViewById(R.id.txtusername);

        txtPwd = (EditText) findViewById(R.id.textPassword);


        lblUser = (TextView) findViewById(R.id.lblUser);
        lblCompany = (TextView) findViewById(R.id.lblCompany);
        lblServer = (TextView) findViewById(R.id.lblServer);

        layLogin = (LinearLayout) findViewById(R.id.layLogin);
        laywelcome = (LinearLayout) findViewById(R.id.laywelcome);
        layPIN = (LinearLayout) findViewById(R.id.layPIN);

        txtPIN1 = (EditText) findViewById(R.id.txtPin1);
        txtPIN2 = (EditText) findViewById(R.id.txtPin2);
        txtPIN3 = (EditText) findViewById(R.id.txtPin3);
        txtPIN4 = (EditText) findViewById(R.id.txtPin4);

        layregister = (LinearLayout) findViewById(R.id.layregister);

        txtProductcode = (EditText) findViewById(R.id.txtproductcode);
        //endregion
        laywelcome.setVisibility(View.GONE);

        Log.d(TAG, MyApplication.codex_tenentid);
        Log.d(TAG, "-----login start-----");
        Log.d(TAG, MyApplication.codex_tenentid);
        Log.d(TAG, String.valueOf(forceLogin));
        Log.d(TAG, String.valueOf(MyApplication.codex_empid));
        Log.d(TAG, "-----login end-----");
        // Panel choice: an empty tenant id shows register; a tenant with forceLogin or codex_empid
        // 0 shows login; anything else shows welcome. Example: tenant set, empid 42, forceLogin
        // false gives the welcome panel with name, company code and server title.
        if (!MyApplication.codex_tenentid.equals("")) {
            if (forceLogin || MyApplication.codex_empid == 0) {

                layLogin.setVisibility(View.VISIBLE);
                txtUserName.setText("");
                txtPwd.setText("");
                // Clears the company selection, so companyid sent by OKClicked is 0 unless the
                // user picks a company again.
                companyPopup.setData(0, "");
                laywelcome.setVisibility(View.GONE);
                layregister.setVisibility(View.GONE);
            } else {
                layLogin.setVisibility(View.GONE);
                layregister.setVisibility(View.GONE);
                // A non-blank stored PIN shows four empty boxes. A blank PIN hides them, and Go
                // then opens MainActivity with no check.
                String PIN = app.getDataString("PIN").toString().trim();
                if (!PIN.trim().equals("")) {
                    layPIN.setVisibility(View.VISIBLE);
                    txtPIN1.setText("");
                    txtPIN2.setText("");
                    txtPIN3.setText("");
                    txtPIN4.setText("");
                } else {
                    layPIN.setVisibility(View.GONE);
                }
                laywelcome.setVisibility(View.VISIBLE);

                lblUser.setText(MyApplication.codex_empname);
                lblCompany.setText(MyApplication.codex_company_code);
                lblServer.setText("You are connected to " + MyApplication.codex_servertitle);
            }
        } else {
            layLogin.setVisibility(View.GONE);
            laywelcome.setVisibility(View.GONE);
            layregister.setVisibility(View.VISIBLE);
        }


        //region $ Events $
        companyPopup.setInitData(app, this, R.layout.popup_view);

        // Tapping the company field raises the soft keyboard; choosing an entry hides it again in
        // the listener below.
        companyPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) StartActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(companyPopup, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        companyPopup.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long selected_id, String selected_code, int selected_index) {

                InputMethodManager imm = (InputMethodManager) StartActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(companyPopup.getWindowToken(), 0);
            }

        });
        cmdOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OKClicked(view);
            }
        });


        cmdGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going past the PIN screen requires a network connection, even though the PIN
                // check itself is local.
                if (!app.isOnline()) {
                    Toast.makeText(getApplicationContext(), "No Network", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean go = false;

                String PIN = app.getDataString("PIN").toString().trim();
                if (!PIN.trim().equals("")) {
                    // Each box is trimmed and the four are joined, then compared with the trimmed
                    // stored PIN as plain strings. For PIN "1234" the boxes must read 1, 2, 3, 4,
                    // or any split whose joined text equals "1234".
                    String pin_input = txtPIN1.getText().toString().trim() + txtPIN2.getText().toString().trim() +
                            txtPIN3.getText().toString().trim() + txtPIN4.getText().toString().trim();
                    if (PIN.equals(pin_input)) {
                        go = true;
                    } else {
                        Log.d(TAG, "PIN invalid");
                        // On a mismatch, Yes clears codex_empid and rebuilds with forceLogin true
                        // to show the login form. No leaves the PIN boxes as they are. The return
                        // skips the launch below in both cases.
                        showYesNo("PIN Invalid", "Do you want to login Instead.", new MyActivity.MessageListener() {
                            @Override
                            public void YESClicked() {
                                MyApplication.codex_empid = 0;
                                initWidgets(true);
                            }

                            @Override
                            public void NOClicked() {

                            }
                        });
                        return;
                    }

                } else {
                    go = true;
                }

                if (go == true) {
                    final Intent intent = new Intent(StartActivity.this.getBaseContext(), MainActivity.class);
                    // finish() right after startActivity removes this screen from the back stack,
                    // so Back from MainActivity does not land here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }

            }
        });
        cmdRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Regstration();
            }
        });
        cmddisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Disconnect();
            }
        });
        // PIN boxes advance focus as each digit is entered; the last one submits
        txtPIN1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank entry moves focus forward. Clearing a box does not move focus
                // back.
                if (!txtPIN1.getText().toString().trim().equals(""))
                    txtPIN2.requestFocus();

            }
        });
        txtPIN2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!txtPIN2.getText().toString().trim().equals(""))
                    txtPIN3.requestFocus();

            }
        });
        txtPIN3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!txtPIN3.getText().toString().trim().equals(""))
                    txtPIN4.requestFocus();

            }
        });
        txtPIN4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A character in the last box triggers the same handler as tapping Go, so a full
                // PIN is checked without pressing the button.
                if (!txtPIN4.getText().toString().trim().equals(""))
                    cmdGo.callOnClick();

            }
        });
        //endregion
    }

    //region $ UI Events $
    public void loginResponse(DataTransaction response) {

        // When setInitData rejects the reply, a warning is shown and none of the statics below
        // change, so the login panel stays up.
        if (!app.setInitData(response)) {
            app.showWarning("No Permission  To Use This App");
            return;
        }

        // Every value is read from row 0 of the reply's "result" table.
        MyApplication.codex_empid = response.getDataLong("result", 0, "employeeid");
        MyApplication.codex_companyid = response.getDataLong("result", 0, "companyid");
        MyApplication.codex_empname = response.getData("result", 0, "employeename").toString().trim();
        MyApplication.codex_company_code = response.getData("result", 0, "companycode").toString().trim();
        MyApplication.codex_servertitle = response.getData("result", 0, "servertitle").toString().trim();
        MyApplication.codex_stateid = response.getDataInt("result", 0, "stateid");
        MyApplication.codex_statename = response.getData("result", 0, "statename").toString().trim();
        MyApplication.codex_datefrom = response.getDataLong("result", 0, "datefrom");
        MyApplication.codex_dateto = response.getDataLong("result", 0, "dateto");
        // setData runs only after all the statics above hold the new login values.
        app.setData();
        Log.d(TAG, "-----loginresponse-----");
        Log.d(TAG, response.getJSONString());
        Log.d(TAG, "----------");

        // MainActivity opens only when both ids are positive. Otherwise the login panel stays with
        // no further message.
        if (MyApplication.codex_empid > 0 && MyApplication.codex_companyid > 0) {
            final Intent intent = new Intent(StartActivity.this.getBaseContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }

    public void OKClicked(View v) {
        if (!app.isOnline()) {
            Toast.makeText(getApplicationContext(), "No Network", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, String.valueOf(MyApplication.codex_empid));

        // User name and password are checked after trimming and focus moves to the first blank
        // field. The values sent below are the untrimmed text.
        if (txtUserName.getText().toString().trim().equals("")) {
            app.showWarning("User Name Invalid.");
            txtUserName.requestFocus();
            return;
        }

        if (txtPwd.getText().toString().trim().equals("")) {
            app.showWarning("PassWord Invalid.");
            txtPwd.requestFocus();
            return;
        }

        // The request carries one record in the "parameter.list" table with username, pwd and
        // companyid.
        DataVehicleParameters params = new DataVehicleParameters();
        DataTransaction send = new DataTransaction();


        Table parameterlist = new Table();

        Record r = new Record();

        r.clear();
        r.addField("username", txtUserName.getText().toString());
        r.addField("pwd", txtPwd.getText().toString());
        r.addField("companyid", companyPopup.selected_id);

        parameterlist.addRecord(r);
        send.addTable("parameter.list", parameterlist);
        int DATA_ID = 100;
        // DATA_ID 100 makes getDataResult hand the reply to loginResponse.
        startBottomMessage(DATA_ID, send, "User Validation.", "mobile/codexerp/login.php", null, 0, 1);
    }

    @Override
    public void getDataResult(int DATA_ID, DataTransaction results, boolean hasError, String errorMessage) {
        // Replies are dispatched by DATA_ID. A failed 100 reply matches none of these branches, so
        // nothing here runs for it.
        if (!hasError && DATA_ID == 100) {
            stopBottomMessage();

            loginResponse(results);
        } else if (DATA_ID == 200) {

            if (!hasError) {
                stopBottomMessage();
                connect_to_codex(results);
            } else {
                // On a failed 200 or 300 request, the register button is re-enabled for another
                // try.
                cmdRegister.setText("REGISTER");
                cmdRegister.setEnabled(true);
            }
        } else if (DATA_ID == 300) {
            if (!hasError) {
                stopBottomMessage();
                get_instance_list_result(results);

            } else {
                cmdRegister.setText("REGISTER");
                cmdRegister.setEnabled(true);

            }
        }

    }

    public void Regstration() {
        if (!app.isOnline()) {
            Toast.makeText(getApplicationContext(), "No Network", Toast.LENGTH_SHORT).show();
            return;
        }
        // A blank (trimmed) product code stops registration before any request.
        if (txtProductcode.getText().toString().trim().equals("")) {
            app.showWarning("Please Enter The Productcode");
            txtProductcode.requestFocus();
            return;
        }

        // The button stays disabled while the request is in flight. It is re-enabled by
        // connect_to_codex, by an error reply, or by the list dialog.
        cmdRegister.setText("Connecting To Server");
        cmdRegister.setEnabled(false);

        int DATA_ID = 200;
        String url = "http://registry.example/codexclients/codex_server_details.php";

        // Fixed c1, c2, mid and systemname values plus the trimmed product code become query
        // parameters. The full address goes to startBottomMessageFullUrl instead of a relative
        // path.
        Uri uriBuilder = Uri.parse(url).buildUpon().appendQueryParameter("c1", "10").appendQueryParameter("c2", "10").appendQueryParameter("mid", "macid").appendQueryParameter("systemname", "app").appendQueryParameter("product_code", txtProductcode.getText().toString().trim()).build();
        String mobile_param = uriBuilder.toString();
        DataVehicleParameters params = new DataVehicleParameters();
        DataTransaction send = new DataTransaction();
        Table parameterlist = new Table();
        Record r = new Record();
        r.clear();
        // An empty record still fills "parameter.list"; the request data lives in the query
        // string.
        parameterlist.addRecord(r);
        send.addTable("parameter.list", parameterlist);
        startBottomMessageFullUrl(DATA_ID, send, "Registering with codex.", mobile_param, null);


    }

    public void connect_to_codex(DataTransaction response) {
        cmdRegister.setEnabled(true);
        cmdRegister.setText("Validating Server");

        // Setting a non-empty tenant id here means the next initWidgets run skips the register
        // panel. Values come from row 0 of "result".
        MyApplication.codex_tenentid = response.getData("result", 0, "tenentid");
        MyApplication.port = response.getData("result", 0, "port");
        MyApplication.server = response.getData("result", 0, "server");
        MyApplication.application_path = response.getData("result", 0, "app_path");
        Log.d("cnt to codex Tenentid", MyApplication.codex_tenentid);
        Log.d("cnt to codex port", MyApplication.port);
        Log.d("cnt to codex server", MyApplication.server);
        Log.d("cnt to codx aplctn pth", MyApplication.application_path);


        app.setData();
        // The company list is requested only when no sub path is stored. If one exists, the flow
        // stops here with the button showing "Validating Server".
        if (MyApplication.application_path_sub.trim().equals(""))
            get_instance_list();
    }

    public void get_instance_list() {

        cmdRegister.setText("Connecting To Company");
        cmdRegister.setEnabled(false);
        // The tenant GUID comes from the application instance and the instance GUID from a static
        // helper. Both are sent with the tenant id.
        String tguid = app.getTenentGUID(), iguid = MyApplication.getInstanceGUID();

        int DATA_ID = 300;
        QueryString args = new QueryString();
        // apptype carries the value MyApplication.getMd5Hash returns for a fixed key rather than
        // the key itself.
        args.addQS("apptype", MyApplication.getMd5Hash("APP_TYPE_KEY_PLACEHOLDER"));
        args.addQS("trefid", MyApplication.codex_tenentid);
        args.addQS("tguid", tguid);
        args.addQS("iguid", iguid);
        // Sends whatever codex_empid holds at call time, as text.
        args.addQS("login_userid", String.valueOf(MyApplication.codex_empid));
        DataTransaction send = new DataTransaction();
        Table parameterlist = new Table();
        Record r = new Record();
        r.clear();
        parameterlist.addRecord(r);
        send.addTable("parameter.list", parameterlist);
        // DATA_ID 300 routes the reply to get_instance_list_result through getDataResult.
        startBottomMessage(DATA_ID, send, "User Validation.", "companylist.php", args, 0, 1);

    }

    public void get_instance_list_result(DataTransaction results) {
        cmdRegister.setEnabled(true);
        String title;
        // With zero "domains" rows, only a log line is written. No dialog appears and the button
        // stays enabled with the "Validating Company" label.
        long cnt = results.getRecordCount("domains");

        cmdRegister.setText("Validating Company");
        if (cnt == 0) {
            try {
                Log.d(TAG, "Error occured:No Domain Details.");
            } catch (Exception e) {
            }

            return;

        }
        List instance_list = new ArrayList();
        List instance_list_path = new ArrayList();
        List instance_list_iref = new ArrayList();


        for (int i = 0; i < cnt; i++) {
            // Only titles are uppercased, for display. Paths and irefids are stored exactly as
            // received.
            title = results.getData("domains", i, "title").toUpperCase();


            instance_list.add(title);
            instance_list_path.add(results.getData("domains", i, "path"));
            instance_list_iref.add(results.getData("domains", i, "irefid"));

        }
        // The zero-length array only sets the element type; toArray returns a new String[] sized
        // to each list.
        String[] tmp = new String[0];
        instance = (String[]) instance_list.toArray(tmp);
        instance_path = (String[]) instance_list_path.toArray(tmp);
        instance_iref = (String[]) instance_list_iref.toArray(tmp);

        //region $ List Dialog $
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // -1 preselects no row. There is no OK button, so tapping a row applies it and dismisses
        // at once.
        builder.setTitle("Company List").setSingleChoiceItems(instance, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The tapped index picks the matching path and irefid. These become the sub path
                // and instance id that setData then sees, and the login panel replaces
                // registration.
                MyApplication.application_path_sub = instance_path[index];
                MyApplication.codex_instanceid = instance_iref[index];

                Log.d("cnt to codex Tenentid", MyApplication.codex_tenentid);
                Log.d("cnt to codex port", MyApplication.port);
                Log.d("cnt to codex server", MyApplication.server);
                Log.d("cnt to codx aplctn pth", MyApplication.application_path);
                Log.d("cnt to codex subpath", MyApplication.application_path_sub);
                Log.d("cnt to codex insctace", MyApplication.codex_instanceid);


                app.setData();
                dialog.dismiss();
                layLogin.setVisibility(View.VISIBLE);
                laywelcome.setVisibility(View.GONE);
                layregister.setVisibility(View.GONE);

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel restores the register button. The sub path stays empty, so pressing
                // Register again repeats the full server and company requests.
                dialog.dismiss();
                cmdRegister.setEnabled(true);
                cmdRegister.setText("Register");

            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();

        //endregion


    }

    public void Disconnect() {
        // Only Yes clears the server, port, paths, tenant and instance fields. Employee fields are
        // untouched, yet the empty tenant id makes initWidgets show the register panel.
        showYesNo("Disconnect From Server", "Clear All Data \nYou Need To ReRegister Using Product Code", new MyActivity.MessageListener() {
            @Override
            public void YESClicked() {

                MyApplication.server = "";
                MyApplication.port = "";
                MyApplication.application_path = "";
                MyApplication.codex_tenentid = "";
                MyApplication.codex_instanceid = "";
                MyApplication.application_path_sub = "";
                app.setData();
                Log.d(TAG, "Sucesfully Disconnected From Codex" + MyApplication.codex_tenentid);
                initWidgets(false);

            }

            @Override
            public void NOClicked() {
            }
        });

    }

    //endregion

    @Override
    public void onBackPressed() {
        // Back sets result code 100 with a "test" extra and finishes, instead of the default back
        // handling.
        final Intent intent = new Intent();
        intent.putExtra("test", "hai i am back");
        setResult(100, intent);
        finish();
    }
}
