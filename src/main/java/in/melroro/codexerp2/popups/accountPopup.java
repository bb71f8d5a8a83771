/*
 * Builds the lookup request for an account popup. getParameters gathers into one record the popup
 * text, the fixed type ACCOUNT.LIST, the account-type and usage filters, the signed-in employee
 * and company from MyApplication, and the voucher-type and cost-centre ids. It returns that record
 * under the parameter.list table in a DataVehicleParameters. All three constructors set the same
 * defaults, so a popup inflated from a layout or created in code starts with identical filters.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public  class accountPopup extends MyPopup {

    Long vouchertypeid;
    String account_type_in,usagetype;
    Boolean isCostcentre,isBank,isCashAccount,isFixedAsset;
    Long costcentre,taxgroupid;
    /**
     * These are boxed Booleans: if either is set to null, the if checks in getParameters unbox it
     * and throw a NullPointerException.
     */
    Boolean include_active_only,consider_permission;

    public accountPopup(Context context) {
        super(context);
        vouchertypeid = 0L;
        account_type_in = "";
        usagetype = "";
        isCostcentre = false;
        isBank = false;
        isCashAccount = false;
        isFixedAsset = false;
        costcentre  = 0L;
        taxgroupid = 0L;
        include_active_only = true;
        consider_permission = false;

    }

    public accountPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        vouchertypeid = 0L;
        account_type_in = "";
        usagetype = "";
        isCostcentre = false;
        isBank = false;
        isCashAccount = false;
        isFixedAsset = false;
        costcentre  = 0L;
        taxgroupid = 0L;
        include_active_only = true;
        consider_permission = false;

    }

    public accountPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vouchertypeid = 0L;
        account_type_in = "";
        usagetype = "";
        isCostcentre = false;
        isBank = false;
        isCashAccount = false;
        isFixedAsset = false;
        costcentre  = 0L;
        taxgroupid = 0L;
        include_active_only = true;
        consider_permission = false;

    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters parameters = new DataVehicleParameters();

        DataTransaction data = new DataTransaction();

        Table parameterlist = new Table();
        Record parameter = new Record();

        parameter.clear();

        parameter.addField("text", this.getText().toString());
        parameter.addField("type", "ACCOUNT.LIST");
        parameter.addField("account_type_in",account_type_in);
        parameter.addField("usagetype",usagetype);
        // User and company come from static application state, not from this popup, so they
        // reflect whoever is signed in when the request is built.
        parameter.addField("userid", String.valueOf(MyApplication.codex_empid));
        parameter.addField("companyid", String.valueOf(MyApplication.codex_companyid));
        parameter.addField("vouchertypeid", String.valueOf(vouchertypeid));
        parameter.addField("costcentre", String.valueOf(costcentre));
        // Both flags are sent as numeric codes rather than strings: true yields 89 and false
        // yields 78. With the constructor defaults, isactive is therefore 89 and
        // consider_permission is 78.
        if(include_active_only)
            parameter.addField("isactive", 89L);
        else
            parameter.addField("isactive", 78L);

        if(consider_permission)
            parameter.addField("consider_permission", 89L);
        else
            parameter.addField("consider_permission", 78L);

        parameterlist.addRecord(parameter);

        data.addTable("parameter.list",parameterlist);

        parameters.data = data;

        return parameters;
    }
}
