/*
 * Builds the lookup request for a voucher-type popup. getParameters places the popup text, the
 * fixed type VOUCHERTYPE.LIST and the company and base-type filters in one record under the
 * parameter.list table, and returns it wrapped in a DataVehicleParameters. Each constructor resets
 * both filters to 0, so they must be assigned before getParameters is called to take effect.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class VouchertypePopup extends MyPopup {
    public  long companyid;
    public  long basetype;
    public VouchertypePopup(Context context) {
        super(context);
        companyid = 0;
        basetype = 0;
    }

    public VouchertypePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        companyid = 0;
        basetype = 0;
    }

    public VouchertypePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        companyid = 0;
        basetype = 0;
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters parameters = new DataVehicleParameters();

        DataTransaction data = new DataTransaction();

        Table parameterlist = new Table();
        Record parameter = new Record();

        parameter.clear();

        parameter.addField("text", this.getText().toString());
        parameter.addField("type", "VOUCHERTYPE.LIST");
        // Both ids go out as decimal strings, so a companyid of 12 becomes "12".
        parameter.addField("companyid",String.valueOf(companyid));
        parameter.addField("basetype",String.valueOf(basetype));


        parameterlist.addRecord(parameter);

        data.addTable("parameter.list",parameterlist);

        parameters.data = data;

        return parameters;
    }
}
