/*
 * Builds the request for an AMC lookup. getParameters sends the view's current text, the list type
 * AMC.LIST and three id filters as one record of the parameter.list table in a DataTransaction,
 * returned in DataVehicleParameters. The filters are public fields set by the caller; each
 * defaults to 0 and is read when getParameters runs.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class AmcPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long vouchertypeid = 0;
    public long companyid = 0;
    public long partyid = 0;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public AmcPopup(Context context) {
        super(context);
    }
    public AmcPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AmcPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new Table and Record on every call, so each request reflects the filter values
     * current at that moment.
     */
    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "AMC.LIST");
        // Each id is converted to its decimal string, so an unset filter is sent as the text "0"
        // and an id of 42 as "42".
        myRecord.addField("vouchertypeid", String.valueOf(vouchertypeid));
        myRecord.addField("companyid", String.valueOf(companyid));
        myRecord.addField("partyid", String.valueOf(partyid));
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
