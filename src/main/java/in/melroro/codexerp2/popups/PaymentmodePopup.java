/*
 * Builds the request for a payment mode lookup and remembers the type of the chosen mode.
 * getParameters sends the current text, the list type PAYMENTMODE.LIST and the companyid and
 * vouchertypeid filters as one record of the parameter.list table. When a value is set through
 * setData, the override first calls the inherited method. It then scans the list table of the
 * inherited myDataList for records whose id equals the given id and copies each match's type into
 * the public type field.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class PaymentmodePopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long companyid = 0;
    public long vouchertypeid = 0;
    /**
     * This field is not sent with the request. setData fills it, and it keeps its previous value
     * when no record matches.
     */
    public long type = 0;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public PaymentmodePopup(Context context) {
        super(context);
    }
    public PaymentmodePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PaymentmodePopup(Context context, AttributeSet attrs, int defStyle) {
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
        myRecord.addField("type", "PAYMENTMODE.LIST");
        myRecord.addField("companyid", String.valueOf(companyid));
        myRecord.addField("vouchertypeid", String.valueOf(vouchertypeid));
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }

    @Override
    public void setData(long myDataID, String myDataValue) {
        super.setData(myDataID, myDataValue);
        // The loop does not stop at the first match, so if several records share the id, the last
        // one's type is kept.
        for(int i=0;i<myDataList.getRecordCount("list");i++){
            // The id is read as an int and widened to long for the comparison with myDataID.
            int tmpID = myDataList.getDataInt("list", i, "id");
            if (tmpID == myDataID) {
                Log.d("xxx","tmpID "+String.valueOf(tmpID));
                type = myDataList.getDataLong("list", i, "type");
            }
        }
    }
}
