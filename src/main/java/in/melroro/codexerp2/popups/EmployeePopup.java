/*
 * Builds the request for an employee lookup. getParameters puts several values into one record of
 * the parameter.list table: device and instance details taken from MyApplication, the view's
 * current text, the list type EMP.LIST and two numeric filter flags. That record is returned
 * inside a DataTransaction wrapped in DataVehicleParameters. The flags includeTeam and
 * includeFilter are public fields, 0 by default, that the caller sets beforehand.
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

public class EmployeePopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long includeTeam = 0;
    public long includeFilter = 0;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public EmployeePopup(Context context) {
        super(context);
    }
    public EmployeePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public EmployeePopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        // This request also carries identifying fields: the fixed values "android" and "myMac",
        // plus the instance id, tenant id and instance GUID read from MyApplication on every call.
        myRecord.addField("device", "android");
        myRecord.addField("irefid", MyApplication.codex_instanceid);
        myRecord.addField("trefid", MyApplication.codex_tenentid);
        myRecord.addField("iguid", MyApplication.getInstanceGUID());
        myRecord.addField("macid", "myMac");
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "EMP.LIST");
        // The flags go out under snake_case keys, include_team and include_filter, as long values
        // rather than strings.
        myRecord.addField("include_team", includeTeam);
        myRecord.addField("include_filter", includeFilter);
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
