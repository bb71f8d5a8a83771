/*
 * Builds the request for an item lookup. getParameters sends the current text, the list type
 * ITEM.LIST, several id filters and Y/N switches as one record of the parameter.list table,
 * returned in DataVehicleParameters. The onlyAccounts and includeAccounts switches decide how the
 * typed text is cleaned into itemname and what the accounts flag says. All filters are public
 * fields that default to 0 or "N" and are set by the caller beforehand.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class ItemPopup extends MyPopup {

    /*--------------------------------------------------------------------------------------------------------*
     * Filters
     *--------------------------------------------------------------------------------------------------------*/
    public long vouchertypeid = 0;
    /**
     * This field is sent under the key partyid, not item_partyid.
     */
    public long item_partyid = 0;
    public long locationid = 0;
    public long orderid = 0;
    public long activeonly = 0;
    /**
     * The string switches hold "Y" or "N". Only onlyAccounts and includeAccounts change how the
     * request is built; withbatchonly and includeSubitems are passed through unchanged.
     */
    public String withbatchonly = "N";
    public String includeAccounts = "N";
    public String includeSubitems = "N";
    public String onlyAccounts = "N";

    /*--------------------------------------------------------------------------------------------------------*
     * Class Constructors
     *--------------------------------------------------------------------------------------------------------*/
    public ItemPopup(Context context) {
        super(context);
    }
    public ItemPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ItemPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters myParameters = new DataVehicleParameters();
        DataTransaction myData = new DataTransaction();

        Table myTable = new Table();
        Record myRecord = new Record();

        myRecord.clear();
        // The raw, untrimmed text always goes out as text. itemname below may carry a trimmed or
        // shortened copy of it.
        myRecord.addField("text", this.getText().toString());
        myRecord.addField("type", "ITEM.LIST");
        myRecord.addField("vouchertypeid", String.valueOf(vouchertypeid));
        myRecord.addField("partyid", String.valueOf(item_partyid));
        myRecord.addField("locationid", String.valueOf(locationid));
        myRecord.addField("orderid", String.valueOf(orderid));
        myRecord.addField("withbatchonly", String.valueOf(withbatchonly));
        // In accounts-only mode the text is trimmed and its first two characters are dropped,
        // whatever they are (a shorter text is sent empty). For example, " A:cash " is sent as "cash".
        if (onlyAccounts == "Y") {
            myRecord.addField("itemname", this.getText().toString().trim().substring(Math.min(2, this.getText().toString().trim().length())));
            myRecord.addField("accounts", "Y");
        } else {
            // In this branch accounts is "Y" whether or not the text has the prefix; the prefix
            // only decides whether it is stripped.
            if (includeAccounts == "Y") {
                // an "A:" prefix marks an account search; strip it from the name
                if (this.getText().toString().trim().toUpperCase().startsWith("A:")) {
                    // The prefix test upper-cases the text, so "a:" also matches. For example, "
                    // a:bank" is trimmed to "a:bank" and sent as "bank".
                    myRecord.addField("itemname", this.getText().toString().trim().substring(2));
                    myRecord.addField("accounts", "Y");
                } else {
                    // Without the prefix the text is sent as typed, not trimmed.
                    myRecord.addField("itemname", this.getText().toString());
                    myRecord.addField("accounts", "Y");
                }
            } else {
                myRecord.addField("itemname", this.getText().toString());
                myRecord.addField("accounts", "N");
            }
        }
        myRecord.addField("subitems", String.valueOf(includeSubitems));
        myRecord.addField("activeonly", String.valueOf(activeonly));
        myTable.addRecord(myRecord);
        myData.addTable("parameter.list", myTable);

        myParameters.data=myData;
        return myParameters;
    }
}
