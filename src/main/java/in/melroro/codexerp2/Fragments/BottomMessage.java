/*
 * Shows a bottom sheet that cannot be dismissed at first, sends one GET or POST request through
 * DataVehicle, and then reports the outcome on screen and to a ResultListener. newInstance stores
 * the request Bundle, activity, application and QueryString. onCreateView reads the title, request
 * code and payload from that Bundle, and onStart, which needs that payload, builds
 * DataVehicleParameters and starts the request. The reply is posted to the UI thread and handed to
 * Response, which parses it into the shared transaction field, colours the sheet for success or
 * error and calls the listener.
 */
package in.melroro.codexerp2.Fragments;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.QueryString;

import java.util.Iterator;
import java.util.Map;

public class BottomMessage extends BottomSheetDialogFragment {

    Bundle initBundle = new Bundle();
    MyActivity myActivity;
    String data;
    QueryString queryString;
    TextView lblDetails,lblTitle;
    LinearLayout layMain;
    ImageView imgICON;
    MyApplication myApplication;
    /**
     * Read from the "reqcode" bundle entry and passed back unchanged in every getResult call, so
     * one listener can tell several requests apart.
     */
    int reqcode=0;
    String errMessage;
    boolean isError;
    /**
     * Guards onStart so that one sheet sends its request once, even if it is hidden and shown
     * again.
     */
    boolean sent;

    private ResultListener result;
    /**
     * Response fills this from the reply text and passes it to the listener; on the detached and
     * transport-error paths it is passed as it stands, before any reply has been parsed into it.
     */
    DataTransaction transaction = new DataTransaction();

    public BottomMessage() {
        // Required empty public constructor
    }

    public void setResultListener(ResultListener _result) {this.result = _result; }

    /**
     * Assigns the fields directly on the new instance rather than through fragment arguments.
     */
    public static BottomMessage newInstance(Bundle bundle, MyActivity activity, MyApplication myApplication, QueryString querystring) {
        BottomMessage fragment = new BottomMessage();
        fragment.myActivity = activity;
        fragment.myApplication = myApplication;
        fragment.initBundle = bundle;
        fragment.queryString = querystring;
        return fragment;
    }

    @Override
    public void onStart() {
        // onStart runs each time the sheet becomes visible; the request is sent on the first run
        // only. It relies on onCreateView having already filled data from the bundle.
        super.onStart();
        if (sent) return;
        sent = true;

        DataVehicleParameters params = new DataVehicleParameters();
        DataVehicle vehicle = new DataVehicle();
        DataTransaction trans = new DataTransaction();
        trans.setData(data);
        params.data = trans;
        params.file = initBundle.getString("file");
        params.url = initBundle.getString("url");
        params.updatecount = initBundle.getInt("updatecount");
        params.returndata = initBundle.getInt("returndata");

        Log.d("abcd","initBundle.."+initBundle.getString("type"));
        // The bundle must hold a "type" string; only the exact value "GET" selects GET, and any
        // other value, such as "get" or "PUT", is sent as POST.
        if (initBundle.getString("type").equals("GET")) {
            params.connectionType ="GET";
            params = MyApplication.addBaseParameters_GET(params);
        } else {
            params.connectionType ="POST";
            params = MyApplication.addBaseParameters(params);
        }

        if(queryString!=null) {
            if (queryString.map != null) {
                if (queryString.map.size() > 0) {
                    Iterator it = queryString.map.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String key = pair.getKey().toString();
                        String value = pair.getValue().toString();
                        params.addQueryString(key, value);
                        // Each entry is removed once copied, so the caller's map is emptied.
                        it.remove();
                    }
                }
            }
        }

        // The callback is re-posted to the activity's UI thread because Response changes views,
        // which must be updated on that thread.
        vehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(final String vehicle, final String result, final String error) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BTM","result..."+ result);
                        Response(vehicle,result, error);
                    }
                });}
        });

        vehicle.execute(params);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_message, container, false);

        layMain = rootView.findViewById(R.id.layMain);
        lblDetails = rootView.findViewById(R.id.lblDetails);
        lblTitle = rootView.findViewById(R.id.lblTitle);
        imgICON = rootView.findViewById(R.id.imgICON);
        Log.d("BM","--");
        if(initBundle==null){
            return rootView;
        }

        Log.d("BM","xx");
        // The sheet stays open until Response finishes; only then is it made cancelable, which
        // also enables the tap handler below.
        setCancelable(false);
        layMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap closes the sheet only after a result has arrived, because until then
                // isCancelable() is false.
                if(isCancelable()&&myActivity!=null){
                    myActivity.stopBottomMessage();
                }
            }
        });
        reqcode = initBundle.getInt("reqcode");

        lblTitle.setText(initBundle.getString("title"));
        lblDetails.setText("Processing...");
        errMessage = "";
        isError = false;
        data = initBundle.getString("data");

        return rootView;
    }

    public abstract static class ResultListener {
        public abstract void getResult(int reqcode,DataTransaction transaction,boolean isError,String errMessage);
    }

    /**
     * Handles the reply in a fixed order: detached fragment, transport error, then JSON parsing
     * and the isValid flag. Each branch sets isError and errMessage, updates the label and
     * background where views are usable, calls the listener if one is set, and makes the sheet
     * cancelable.
     */
    public void Response(String vehicle, String result, String error){
        // When the fragment is no longer attached its views are not updated, and the listener gets
        // isError true with the raw error text, which may be null or empty.
        if(!isAdded()){
            if(this.result!=null) {
                this.result.getResult(reqcode, transaction, true, error);
            }
            setCancelable(true);
            return;
        }

        Resources resources = getResources();
        if(resources==null){
            if(this.result!=null) {
                this.result.getResult(reqcode, transaction, true, error);
                setCancelable(true);
                return;
            }
        }
        int colorcode = resources.getColor(R.color.design_default_color_primary_dark);
        imgICON.setColorFilter(colorcode,PorterDuff.Mode.SRC_IN);
        errMessage = "";
        isError = false;
        // A non-empty error string takes priority over any reply body; for example "timeout"
        // becomes the message "Error: timeout" and the background turns to the error colour.
        if(error!=null){
            if(!error.equals("")){
                errMessage = "Error: "+error;
                isError = true;
                lblDetails.setText(errMessage);
                layMain.setBackgroundColor(getResources().getColor(R.color.colorError));
                if(this.result!=null) {
                    this.result.getResult(reqcode, transaction, isError, errMessage);
                }
                setCancelable(true);
                return;
            }
        }

        if(transaction!=null) {
            Log.d("#BM",transaction.getJSONString());
        }else{
            Log.d("#BM","Transaction Null.");
        }
        // A false return from setData is treated as a parse failure and leads to the "JSON Parse
        // Error" branch.
        if(transaction.setData(result)) {
            Log.d("BM222",transaction.getJSONString());

            // Success needs the isValid value of the first "result" entry to read "true" in any
            // letter case after trimming, so " True " passes while "1" or "yes" count as failure.
            if(transaction.getData("result",0,"isValid").toString().trim().toUpperCase().equals("TRUE")) {
                isError = false;
                errMessage = "";
                // The shown text is the first "result" entry's message, or the first "success"
                // entry's message when that one is blank.
                String message = transaction.getData("result", 0, "message").toString();
                message = message.trim();
                if(message.trim().equals("")){
                    message = transaction.getData("success",0,"message").toString().trim();
                }
                lblDetails.setText(message);

                layMain.setBackgroundColor(getResources().getColor(R.color.colorSucess));
                if(this.result!=null) {
                    Log.d("isValid",transaction.getJSONString());
                    this.result.getResult(reqcode, transaction, isError, errMessage);
                }
                setCancelable(true);
                return;
            }else{
                Log.d("isValid","false");
                isError = true;

                // The error text is the first non-blank message of the "result", "failed" and
                // "error" entries, and falls back to "Error:Non Valid Data." when all three are
                // blank.
                errMessage = transaction.getData("result", 0, "message").toString();
                errMessage = errMessage.trim();
                if(errMessage.trim().equals("")){
                    errMessage = transaction.getData("failed",0,"message").toString().trim();
                }

                if(errMessage.trim().equals("")){
                    errMessage = transaction.getData("error",0,"message").toString().trim();
                }

                if(errMessage.equals("")){
                    errMessage = "Error:Non Valid Data.";
                }
                lblDetails.setText(errMessage);

                layMain.setBackgroundColor(getResources().getColor(R.color.colorError));
                if(this.result!=null) {
                    this.result.getResult(reqcode, transaction, isError, errMessage);
                }
                setCancelable(true);
                return;
            }

        }else{
            errMessage = "JSON Parse Error";
            isError = true;
            lblDetails.setText("JSON Parse Error");
            layMain.setBackgroundColor(getResources().getColor(R.color.colorError));
            if(this.result!=null) {
                this.result.getResult(reqcode, transaction, isError, errMessage);
            }
            setCancelable(true);
            return;
        }
    }
}
