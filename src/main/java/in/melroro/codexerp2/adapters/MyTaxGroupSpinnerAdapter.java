/*
 * Feeds a spinner from a DataTransaction table whose name is given to setData along with the data,
 * showing each row's "groupname" and exposing its "id". Count, items and ids are read from that
 * table rather than from ArrayAdapter's own list. Lookups work both ways: getPosition finds a
 * position from a name, and getTaxgroupName finds a name from an id.
 */
package in.melroro.codexerp2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.melroro.codexerp2.base.DataTransaction;

public class MyTaxGroupSpinnerAdapter extends ArrayAdapter<String> {

    DataTransaction trns=new DataTransaction();
    String tblName="",item="";
    public MyTaxGroupSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Table name and data are replaced together; every later read uses both.
     */
    public void setData(DataTransaction trns,String tbl)
    {
        this.trns=trns;
        this.tblName=tbl;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTextColor(Color.BLACK);
        return view;
    }

    @Override
    public int getCount() {

        if (trns==null) return 0;

        return (int) trns.getRecordCount(this.tblName);
    }

    @Override
    public String getItem(int i) {

        if (trns==null) return "";

        return trns.getData(this.tblName,i,"groupname");

    }

    public long getid(int i)
    {

        if (trns==null) return 0;

        return trns.getDataLong(this.tblName,i,"id");
    }

    /**
     * With no matching trimmed name the loop ends at the record count, so four rows and no match
     * returns 4.
     */
    @Override
    public int getPosition(String str) {

        int pos=0;
        for (;pos<trns.getRecordCount(this.tblName);pos++)
        {
            if (trns.getData(this.tblName,pos,"groupname").toString().trim().equals(str))
            {
                break;
            }
        }
        Log.d( "taxgroup position",  " taxgroup position :" + str + "  " +pos);
        return pos;
    }

    /**
     * Compares the id column, read as an int, with the long argument and returns the first
     * matching name, or an empty string when none matches.
     */
    public String getTaxgroupName(long id)
    {
        int i=0;
        for (;i<trns.getRecordCount(this.tblName);i++)
        {
            if (trns.getDataInt(this.tblName,i,"id")==id)
            {
                return trns.getData(this.tblName,i,"groupname").toString();
            }
        }
        return "";

    }

}
