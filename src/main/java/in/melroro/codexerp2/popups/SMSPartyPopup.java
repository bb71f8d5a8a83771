/*
 * Builds the request for an SMS party lookup. getParameters sends the current text, the list type
 * SMSPARTY.LIST and the companyid, accountid, vouchertypeid and activeonly filters as one record
 * of the parameter.list table. That record is returned inside DataVehicleParameters. The filters
 * are public fields that the caller sets before the parameters are built.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class SMSPartyPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long partytype = 0;
    public long companyid = 0;
    public long accountid = 0;
    public long vouchertypeid = 0;
    /**
     * Unlike the other filters, this one defaults to 1, so unless the caller changes it the
     * request carries activeonly "1".
     */
    public long activeonly = 1;

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public SMSPartyPopup(Context context) {
        super(context);
    }
    public SMSPartyPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SMSPartyPopup(Context context, AttributeSet attrs, int defStyle) {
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
        myRecord.addField("type", "SMSPARTY.LIST");
        // The ids and activeonly are sent as decimal strings; for example, a companyid of 7
        // becomes "7".
        myRecord.addField("companyid", String.valueOf(companyid));
        myRecord.addField("accountid", String.valueOf(accountid));
        myRecord.addField("vouchertypeid", String.valueOf(vouchertypeid));
        myRecord.addField("activeonly", String.valueOf(activeonly));
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
