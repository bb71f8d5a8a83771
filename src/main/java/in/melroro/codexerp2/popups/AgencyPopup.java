/*
 * Builds the request for an agency lookup that has no filters. getParameters sends only the view's
 * current text and the list type AGENCY.LIST. They travel as the single record of the
 * parameter.list table in a DataTransaction, wrapped in DataVehicleParameters.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class AgencyPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public AgencyPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AgencyPopup(Context context) {
        super(context);
    }
    public AgencyPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        // The text is read at call time, so each call reflects what the user has typed so far, and
        // an empty field is sent as an empty string.
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "AGENCY.LIST");
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
