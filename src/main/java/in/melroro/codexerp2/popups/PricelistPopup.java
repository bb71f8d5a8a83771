/*
 * Builds the request for a price list lookup. getParameters sends the current text, the list type
 * PL.LIST and five numeric filters as one record of the parameter.list table in a DataTransaction,
 * returned inside DataVehicleParameters. The filters are public fields, 0 by default, that the
 * caller sets before getParameters runs.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class PricelistPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long companyid = 0; // company to which price lists belong to
    public long vouchertypeid = 0;
    public long include_group = 0; // whether to include price list groups
    public long subpl_list = 0;
    public long activeonly = 0;
    public boolean includeFloating = false;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public PricelistPopup(Context context) {
        super(context);
    }
    public PricelistPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PricelistPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call builds a new record from the filter values current at that moment. Changing a
     * filter and calling again therefore yields a request carrying the new value.
     */
    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "PL.LIST");
        // The filters are added as long values, not strings, under keys equal to the field names,
        // so include_group and subpl_list keep their underscores.
        myRecord.addField("companyid", companyid);
        myRecord.addField("vouchertypeid", vouchertypeid);
        myRecord.addField("include_group", include_group);
        myRecord.addField("subpl_list", subpl_list);
        myRecord.addField("activeonly", activeonly);
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
