/*
 * Builds the request for a state lookup. getParameters sends the current text, the list type
 * STATE.LIST and two Y/N options as one record of the parameter.list table in a DataTransaction,
 * returned inside DataVehicleParameters. The options are public string fields, "N" by default,
 * that the caller sets before the parameters are built.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class StatePopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public String include_other_state_option = "N";
    /**
     * Both options are strings and are passed through unchanged, so any value the caller stores is
     * sent as is.
     */
    public String include_sez_export = "N";

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public StatePopup(Context context) {
        super(context);
    }
    public StatePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public StatePopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "STATE.LIST");
        // The keys match the field names exactly, and the text and type fields are added before
        // these two options.
        myRecord.addField("include_sez_export", include_sez_export);
        myRecord.addField("include_other_state_option", include_other_state_option);
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
