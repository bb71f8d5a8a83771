/*
 * Builds the request for an acknowledgement lookup. getParameters puts the view's current text,
 * the fixed list type ACK.LIST and the partyid and companyid filters into a single record. That
 * record becomes the parameter.list table of a DataTransaction, which is returned inside
 * DataVehicleParameters. Both filters are public fields, 0 by default, that the caller sets before
 * the parameters are built.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class AcknowledgementPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long partyid = 0;
    /**
     * The filters are read only when getParameters runs, so changing them afterwards does not
     * alter a request that was already built.
     */
    public long companyid = 0;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public AcknowledgementPopup(Context context) {
        super(context);
    }
    public AcknowledgementPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AcknowledgementPopup(Context context, AttributeSet attrs, int defStyle) {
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
        myRecord.addField("type", "ACK.LIST");
        // Both ids go out as long values, not as the decimal strings some other lookups use, so
        // the numeric addField overload is the one called.
        myRecord.addField("partyid",partyid);
        myRecord.addField("companyid",companyid);
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
