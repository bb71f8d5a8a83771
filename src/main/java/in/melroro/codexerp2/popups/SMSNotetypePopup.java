/*
 * Builds the request for an SMS note type lookup. getParameters puts device and instance details
 * from MyApplication, the view's current text and the list type SMSNOTETYPE.LIST into one record
 * of the parameter.list table. That record goes into a DataTransaction returned inside
 * DataVehicleParameters. Only the text and the list type narrow what is asked for.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class SMSNotetypePopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long includeTeam = 0;
    public long includeFilter = 0;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public SMSNotetypePopup(Context context) {
        super(context);
    }
    public SMSNotetypePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SMSNotetypePopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        // The identifying fields come first: the fixed values "android" and "myMac", then the
        // instance id, tenant id and instance GUID, which are read from MyApplication on every
        // call.
        myRecord.addField("device", "android");
        myRecord.addField("irefid", MyApplication.codex_instanceid);
        myRecord.addField("trefid", MyApplication.codex_tenentid);
        myRecord.addField("iguid", MyApplication.getInstanceGUID());
        myRecord.addField("macid", "myMac");
        // The typed text is read at call time, so each request carries whatever the view shows
        // when getParameters runs.
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "SMSNOTETYPE.LIST");
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
