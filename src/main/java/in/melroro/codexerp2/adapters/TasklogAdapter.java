/*
 * Shows the log records of a DataTransaction in an adapter-backed list, optionally limited to one
 * log type. Rows do not come from ArrayAdapter's own item list: getCount and getPosition read the
 * "log" table directly, applying the same type filter. getView turns the mapped record into title,
 * previous-value, remarks and author text. fillData sets data and filter together, setLogType
 * changes only the filter, and both ask attached views to redraw.
 */
package in.melroro.codexerp2.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class TasklogAdapter extends ArrayAdapter<Long> {
    static final String TAG = "TLAdapter";
    /**
     * Stays null until fillData; while null, getCount returns 0 and no rows are drawn.
     */
    DataTransaction dataList;
    /**
     * 0 means no filter; any other value keeps only records whose "type" parses to it.
     */
    int logType;
    //THE LAYOUT FILE USED BY THIS ADAPTER
    private final int layoutResource;
    private final LayoutInflater layoutInflater;

    /**
     * Replaces data and filter in one step and then redraws.
     */
    public void fillData(DataTransaction dataList, int logType) {
        this.dataList = dataList;
        this.logType = logType;
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the data but changes both the row count and the position mapping, hence the redraw.
     */
    public void setLogType(int logType) {
        this.logType = logType;
        this.notifyDataSetChanged();
    } // End

    public TasklogAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the index of the (position+1)-th record whose type matches logType, or -1. Example:
     * with types 2,2,4 and logType 2, position 1 maps to index 1; with logType 4, position 0 maps
     * to index 2.
     */
    public int getPosition(int position) {
        if (dataList == null) {
            return -1;
        } // End if

        if (logType == 0) {
            return position;
        }

        // Variable
        int count = 0;
        int result = -1;

        int type;
        for (int i = 0; i < dataList.getRecordCount("log"); i++) {
            // Get type
            try {
                type = Integer.valueOf(dataList.getData("log", i, "type").toString());
            } catch (Exception e) {
                // Unparseable types count as 0 and so never match a nonzero filter.
                type = 0;
            }

            if (type == logType) {
                count++;
            } // End IF

            // Position
            if (count == (position+1)) {
                result = i;
                break;
            } // End if
        } // Next i

        // Finished
        return result;
    } // End Get position

    /**
     * Overrides ArrayAdapter's count of its own items, using the same rule as getPosition, so
     * every position below the result maps to a record.
     */
    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }

        if (logType == 0) {
            return (int) dataList.getRecordCount("log");
        }

        // Varaibles
        int count = 0;
        int type;

        for (int i = 0; i < dataList.getRecordCount("log"); i++) {
            // get Type
            try {
                type = Integer.valueOf(this.dataList.getData("log", i, "type").toString());
            } catch (Exception e) {
                type = 0;
            } // End try

            // count
            if (type == logType) {
                count++;
            } // End if

         } // Next i

        return count;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "GetView");


        // Variables
        ViewHolder holder;
        int type = 0;
        String title = "";
        String prev = "";
        String remarks = "";
        String createdBy = "";

        // Create View
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder();
            holder.lblTitle = convertView.findViewById(R.id.lblTitle);
            holder.lblPrev = convertView.findViewById(R.id.lblPrev);
            holder.lblRemarks = convertView.findViewById(R.id.lblRemarks);
            holder.lblCreatedBy = convertView.findViewById(R.id.lblCreatedBy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        } // End IF

        // Show data
        int i = getPosition(position);
        // On any read or parse failure, type stays 0 and a valid index falls through to the
        // unhandled branch.
        try {
            type = Integer.valueOf(dataList.getData("log", i, "type").toString());
        } catch (Exception e) {
        } // End try

        if (i >= 0) {
            // create by
            createdBy = "By " + dataList.getData("log", i, "user").toString();
            createdBy += " On " + dataList.getData("log", i, "dot").toString();
            createdBy += " " + dataList.getData("log", i, "tot").toString();

            //Note
            if (type == 1) {
                title = dataList.getData("log", i, "note_title").toString();
                remarks = dataList.getData("log", i, "description").toString();
            //Assigned
            } else if (type == 2) {
                // Both texts always carry a prefix, so prev is never blank here and the
                // previous-assignee line always shows for type 2.
                title = "Assigned to " + dataList.getData("log", i, "assignname").toString();
                prev = "Previously assigned to " + dataList.getData("log", i, "prev_assignname").toString();
                remarks = dataList.getData("log", i, "remark").toString();
            // Status
            } else if (type == 3) {
                title = "Status changed to " + dataList.getData("log", i, "curr_status").toString();
                prev = "Previous status " + dataList.getData("log", i, "prev_status").toString();
                remarks = dataList.getData("log", i, "status_remark").toString();
            // Due date
            } else if (type == 4) {
                title = "Due date changed to " + dataList.getData("log", i, "duedate").toString();
                prev = "Previous due date " + dataList.getData("log", i, "previous_duedate").toString();
                remarks = dataList.getData("log", i, "remark").toString();
            // Others
            } else {
                // For example, type 5 shows "Log type not handled -5", with no author line.
                title = "Log type not handled -" + String.valueOf(type);
                createdBy = "";
            } // end if
        } // End if

        holder.lblTitle.setText(title);
        holder.lblPrev.setText(prev);
        holder.lblRemarks.setText(remarks);
        holder.lblCreatedBy.setText(createdBy);

        // Set in both directions because the view may be recycled from a row where these were
        // hidden.
        if (prev.trim().equals("")) {
            holder.lblPrev.setVisibility(View.GONE);
        } else {
            holder.lblPrev.setVisibility(View.VISIBLE);
        } // end if

        if (remarks.trim().equals("")) {
            holder.lblRemarks.setVisibility(View.GONE);
        } else {
            holder.lblRemarks.setVisibility(View.VISIBLE);
        } // end if

        //RETURN THE FINISHED VIEW
        return convertView;
    }

    /**
     * Reads "id" from the "task" table at the same position; any failure, including null data,
     * gives 0.
     */
    @Override
    public long getItemId(int position) {
        try {
            return Integer.parseInt(dataList.getData("task",position,"id"));
        } catch (Exception e) {
            return 0;
        } // End try
    }

    //OUR "HOLDER" CLASS WITHIN THE ADAPTER CLASS
    static class ViewHolder {
        /**
         * Label references cached per row view, so getView can refill a recycled row.
         */
        private TextView lblTitle;
        private TextView lblPrev;
        private TextView lblRemarks;
        private TextView lblCreatedBy;
        private View lblButton;
    }
}
