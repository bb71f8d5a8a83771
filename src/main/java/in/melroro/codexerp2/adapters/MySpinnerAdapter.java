/*
 * Feeds a spinner from the "unitlist" table of a DataTransaction. Count, names and ids are read
 * straight from that table rather than from ArrayAdapter's own list, and setData swaps the table
 * and redraws. The closed spinner reuses the drop-down row view, with black text.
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

public class MySpinnerAdapter extends ArrayAdapter<String> {


    DataTransaction trns=new DataTransaction();

    String item="";

    public MySpinnerAdapter(Context context, int resource) {
        super(context, resource);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(DataTransaction trns)
    {
        this.trns=trns;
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

        return (int) trns.getRecordCount("unitlist");
    }

    @Override
    public String getItem(int i) {

        if (trns==null) return "";

        return trns.getData("unitlist",i,"name");

    }

    /**
     * Returns the unit id stored at the same position as the name shown, or 0 when no data is set.
     */
    public long getid(int i)
    {
        if (trns==null) return 0;
        return trns.getDataLong("unitlist",i,"id");
    }

    /**
     * Compares the trimmed stored name with str exactly. With no match the loop ends at the record
     * count, so three rows and no match returns 3.
     */
    @Override
    public int getPosition(String str) {
        int pos=0;
        for (;pos<trns.getRecordCount("unitlist");pos++)
        {

            if (trns.getData("unitlist",pos,"name").toString().trim().equals(str))
            {
                break;
            }
        }
        Log.d( "unit position",  " unit position :" + str + "  " +pos);
        return pos;
    }
}
