/*
 * Settings screen for the signed-in employee, whose name it shows. It has a collapsible
 * change-password panel that checks its fields and sends them to the server, a login PIN kept in
 * app data under the key "PIN", logout, and a choice of three themes. Every handler is wired up in
 * onCreate and reaches shared state through the MyApplication instance in app and its codex_*
 * fields. Picking a theme calls recreate, which runs onCreate again, so the fields are cleared and
 * the theme marker is redrawn.
 */
package in.melroro.codexerp2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class SettingsActivity extends MyActivity {

    /**
     * Set from getApplication() in onCreate before any listener is attached, so every click
     * handler can use it.
     */
    MyApplication app;

    TextView lblUser, lblLogout;
    Button cmdChangePwd, cmdSetPin;
    EditText txtOldPWD, txtNewPWD1, txtNewPWD2, txtPin, txtPin2;
    RelativeLayout layChangePwdTitle, layPinTitle;
    LinearLayout layChangePwd, layPin;


    /**
     * One button per theme, for ids 0, 1 and 2; the current one shows "x" as its label.
     */
    Button cmdThemeB, cmdThemeR, cmdThemeG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not every theme supplies an action bar, so it is hidden only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            this.getSupportActionBar().hide();
        }
        setContentView(R.layout.settings_layout);
        app = (MyApplication) getApplication();


        lblUser = (TextView) findViewById(R.id.lblUser);
        lblUser.setText(MyApplication.codex_empname);

        layChangePwd = (LinearLayout) findViewById(R.id.layChangePwd);
        layPin = (LinearLayout) findViewById(R.id.layPin);
        layChangePwdTitle = (RelativeLayout) findViewById(R.id.layChangePwdTitle);
        // Each tap flips the password panel between shown and gone.
        layChangePwdTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (layChangePwd.getVisibility() == View.VISIBLE) {
                    layChangePwd.setVisibility(View.GONE);
                } else {
                    layChangePwd.setVisibility(View.VISIBLE);
                }
            }
        });

        layPinTitle = (RelativeLayout) findViewById(R.id.layPinTitle);
        layPinTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A stored PIN that is not blank after trimming turns this tap into an offer to
                // remove it. Removing stores "", so the next tap opens the entry panel, which is
                // how a PIN is reset.
                if (!app.getDataString("PIN").trim().equals("")){
                    showYesNo("Pin already set.","Do you want to remove the PIN.\n(To reset PIN remove and add.",new MessageListener(){
                        public void YESClicked(){
                            app.setDataString("PIN","");
                            showOK("","PIN Removed");
                        }
                        public void NOClicked(){
                        }
                    });
                }else {
                    // Both PIN fields are cleared before the panel is toggled, so entries from an
                    // earlier attempt never carry over.
                    txtPin2.setText("");
                    txtPin.setText("");
                    if (layPin.getVisibility() == View.VISIBLE) {
                        layPin.setVisibility(View.GONE);
                    } else {
                        layPin.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        txtOldPWD = (EditText) findViewById(R.id.txtOldPWD);
        // These clears also run after recreate from a theme change, so half-typed passwords are
        // dropped then.
        txtOldPWD.setText("");
        txtNewPWD1 = (EditText) findViewById(R.id.txtNewPWD1);
        txtNewPWD1.setText("");
        txtNewPWD2 = (EditText) findViewById(R.id.txtNewPWD2);
        txtNewPWD2.setText("");

        txtPin = (EditText) findViewById(R.id.txtPin);
        txtPin.setText("");
        txtPin2 = (EditText) findViewById(R.id.txtPin2);
        txtPin2.setText("");

        lblLogout = (TextView) findViewById(R.id.lblLogout);
        lblLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showYesNo("Logout", "Do you want to continue.", new MessageListener() {
                    public void YESClicked() {
                        // The session fields are reset before StartActivity is launched, so the
                        // next screen starts from the cleared values.
                        app.codex_empid = 0;
                        app.codex_companyid = 0;
                        app.codex_empname = "";
                        app.codex_company_code = "";
                        app.codex_servertitle = "";
                        app.setData();

                        Intent intent = new Intent(getBaseContext(), StartActivity.class);
                        // The task is cleared, so Back cannot return to this or any signed-in screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    public void NOClicked() {
                    }
                });
            }
        });


        cmdChangePwd = (Button) findViewById(R.id.cmdChangePwd);
        cmdChangePwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String s;

                // Checks run in order: old password, new password, then confirmation. Only the
                // first failure is shown, and focus moves to its field. Values are trimmed before
                // they are compared, so "abc " and "abc" count as matching.
                if (txtOldPWD.getText().toString().trim().equals("")) {
                    s = "Old Password Is Null.";
                    showOK("Change Password", s);
                    txtOldPWD.requestFocus();
                    return;
                }
                if (txtNewPWD1.getText().toString().trim().equals("")) {
                    s = "New Password Is Null.";
                    showOK("Change Password", s);
                    txtNewPWD1.requestFocus();
                    return;
                }

                if (!txtNewPWD1.getText().toString().trim().equals(txtNewPWD2.getText().toString().trim())) {
                    s = "Confirm Password Invalid";
                    showOK("Change Password", s);
                    txtNewPWD2.requestFocus();
                    return;
                }
                String file = "mobile/codexerp/changepwd.php";
                DataTransaction dataTransaction = new DataTransaction();
                Table table = new Table();
                Record rec = new Record();

                rec.clear();
                // The trimmed values are sent, so "abc " goes to the server as "abc".
                rec.addField("id", String.valueOf(MyApplication.codex_empid));
                rec.addField("cpwd", txtOldPWD.getText().toString().trim());
                rec.addField("npwd", txtNewPWD1.getText().toString().trim());

                // The single record is wrapped in a table named "parameter.list" inside the
                // transaction that startBottomMessage sends.
                table.addRecord(rec);
                dataTransaction.addTable("parameter.list", table);
                DataVehicleParameters parameters = new DataVehicleParameters();
                parameters.addDataTransaction(dataTransaction);
                MyApplication.addBaseParameters(parameters);

                SetResultAdapter(new ResultAdapter() {
                    public void getDataResult(int ID, DataTransaction responce, boolean status, String msg) {
                        if (!status) {
                            txtNewPWD1.setText("");
                            txtNewPWD2.setText("");
                            txtOldPWD.setText("");
                            layChangePwd.setVisibility(View.GONE);
                        }
                        // The adapter is removed after each response, so it handles only the reply
                        // to this request.
                        UnsetResultAdapter();
                    }
                });
                startBottomMessage(100, dataTransaction, "Change Password", file, null, 0, 1);
            }
        });


        cmdSetPin = (Button) findViewById(R.id.cmdSetPin);
        cmdSetPin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String s;

                // Same order as the password checks: empty, then mismatch, then length.
                if (txtPin.getText().toString().trim().equals("")) {
                    s = "PIN Invalid.";
                    showOK("Login Pin", s);
                    txtPin.requestFocus();
                    return;
                }

                if (!txtPin.getText().toString().trim().equals(txtPin2.getText().toString().trim())) {
                    s = "Confirm Pin Invalid";
                    showOK("Login Pin", s);
                    txtPin2.requestFocus();
                    return;
                }

                // Length counts trimmed characters. "123" or "12345" fail, and "1234" passes.
                if (txtPin2.getText().toString().trim().length()!=4) {
                    s = "PIN must have 4 digit";
                    showOK("Login Pin", s);
                    txtPin2.requestFocus();
                    return;
                }

                // This guard stops the PIN save when app is null; getApplication sets it in
                // onCreate, so it is normally present.
                if (app == null) return;
                // The trimmed PIN is stored. With "1234 " and "1234" entered, both trim to "1234",
                // they match, the length is 4, and "1234" is saved.
                app.setDataString("PIN", txtPin.getText().toString().trim());
                showOK("Set Login PIN", "PIN Set Sucessfully");
                layPin.setVisibility(View.GONE);
            }
        });


        cmdThemeB = (Button) findViewById(R.id.cmdThemeB);
        cmdThemeB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                app.setThemeID(0);
                // recreate rebuilds the activity, so the new theme is applied and the "x" marker
                // moves.
                recreate();
            }
        });
        cmdThemeR = (Button) findViewById(R.id.cmdThemeR);
        cmdThemeR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                app.setThemeID(1);
                recreate();
            }
        });
        cmdThemeG = (Button) findViewById(R.id.cmdThemeG);
        cmdThemeG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                app.setThemeID(2);
                recreate();
            }
        });
        // All labels are cleared first, so at most one button is marked. A theme id outside 0 to 2
        // leaves all three blank.
        cmdThemeG.setText("");
        cmdThemeB.setText("");
        cmdThemeR.setText("");
        if (app.getThemeID()==0) {
            cmdThemeB.setText("x");
        } else if (app.getThemeID()==1) {
            cmdThemeR.setText("x");
        } else if (app.getThemeID()==2) {
            cmdThemeG.setText("x");
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Left empty; the change-password reply is handled by the ResultAdapter that is registered
     * just before that request is sent.
     */
    public void getDataResult(int ID, DataTransaction responce, boolean status, String msg) {
    }
}
