/*
 * Builds the request for a tag lookup. getParameters sends the current text, the caller-set
 * tagType and the list type TAG.LIST as one record of the parameter.list table in a
 * DataTransaction, returned inside DataVehicleParameters. tagType is a public field that the
 * caller sets before the parameters are built.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class TagPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public String tagType = "";

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public TagPopup(Context context) {
        super(context);
    }
    public TagPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TagPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The text and tagType are read when this runs, and a fresh record is built on every call.
     */
    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        myRecord.addField("text", this.getText().toString());
        // tagType goes out unchanged under the lower-case key tagtype, ahead of the list type.
        myRecord.addField("tagtype", tagType);
        myRecord.addField("type", "TAG.LIST");
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
