/*
 * Builds the request for a stock location lookup. getParameters sends the current text, the list
 * type STOCKLOCATION.LIST, the companyid filter and the includeFloating switch as one record of
 * the parameter.list table. That record is returned in DataVehicleParameters. Both filters are
 * public fields that the caller sets before the parameters are built.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class StockLocationPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long companyid = 0; // company to which stocklocation belong to
    public boolean includeFloating = false; // whether to include floating stock locations

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public StockLocationPopup(Context context) {
        super(context);
    }
    public StockLocationPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public StockLocationPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A new record is built on every call from the view's current text and the filter values held
     * at that moment.
     */
    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "STOCKLOCATION.LIST");
        // companyid goes out as a long, while includeFloating is converted with String.valueOf.
        // The request therefore carries "true" or "false" under the lower-case key
        // includefloating.
        myRecord.addField("companyid", companyid);
        myRecord.addField("includefloating", String.valueOf(includeFloating));
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
