/*
 * Shows a task's change history as RecyclerView rows, one per record of the "log" table in a
 * DataTransaction, optionally narrowed to one log type. fillData supplies both the data and the
 * filter, and setLogType changes only the filter; both refresh the whole list. getItemCount and
 * getPosition apply the same type test, so adapter positions 0 to count-1 map onto matching record
 * indices. onBindViewHolder uses that index to build title, previous-value, remarks and author
 * text according to the record's type. Every position reports the item view type, so only log rows
 * are ever created.
 */
package in.melroro.codexerp2.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.popups.SMSNotetypePopup;

public class TaskDetailsNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = "NotesAdapter";
    /**
     * Source for counting, position mapping and binding; it stays null until fillData runs, and
     * while it is null the list reports zero rows.
     */
    DataTransaction dataList;
    /**
     * Filter value: 0 shows every log record; any other value keeps only records whose "type"
     * field parses to that number.
     */
    int logType;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer both inflate the add-note layout; only the item type uses the log
        // row layout.
        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasklog_list_row_layout, parent, false);
            return new ItemViewHolder(itemView);
        }
        else if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_note, parent, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_note, parent, false);
            return new FooterViewHolder(itemView);
        } //end if
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind here.
        if (holder instanceof HeaderViewHolder) {
        } // End if
        else if (holder instanceof FooterViewHolder) {

        } // End if
        else if (holder instanceof ItemViewHolder) {
            ItemViewHolder pHolder = (ItemViewHolder) holder;
            // local variables
            int type = 0;
            String title = "";
            String prev = "";
            String remarks = "";
            String createdBy = "";

            // Show data
            if (dataList == null) {
                pHolder.lblTitle.setText(title);
                pHolder.lblPrev.setText(prev);
                pHolder.lblRemarks.setText(remarks);
                pHolder.lblCreatedBy.setText(createdBy);
                return;
            } // End if

            // Translates the adapter position into a record index in "log", or -1 when no record
            // matches.
            int i = getPosition(position);
            // If reading or parsing the type fails, type stays 0, which for a valid index falls
            // through to the unhandled-type branch below.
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
                    // A blank assignee shows "UnAssigned", and a blank previous assignee leaves
                    // prev empty, which hides that line further down.
                    if (dataList.getData("log", i, "assignname").toString().trim().equals("")) {
                        title = "UnAssigned";
                    } else {
                        title = "Assigned to " + dataList.getData("log", i, "assignname").toString();
                    } // end if

                    if (dataList.getData("log", i, "prev_assignname").toString().trim().equals("")) {
                        prev = "";
                    } else {
                        prev = "Previously assigned to " + dataList.getData("log", i, "prev_assignname").toString();
                    } // end if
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
                    // Unknown types show their number, for example type 7 gives "Log type not
                    // handled -7", and the author line is dropped.
                    title = "Log type not handled -" + String.valueOf(type);
                    createdBy = "";
                } // end if

            } // End if

            pHolder.lblTitle.setText(title);
            pHolder.lblPrev.setText(prev);
            pHolder.lblRemarks.setText(remarks);
            pHolder.lblCreatedBy.setText(createdBy);

            // Visibility is set in both directions because holders are reused; a GONE left over
            // from an earlier row would otherwise hide this row's text.
            if (prev.trim().equals("")) {
                pHolder.lblPrev.setVisibility(View.GONE);
            } else {
                pHolder.lblPrev.setVisibility(View.VISIBLE);
            } // end if

            if (remarks.trim().equals("")) {
                pHolder.lblRemarks.setVisibility(View.GONE);
            } else {
                pHolder.lblRemarks.setVisibility(View.VISIBLE);
            } // end if

        } // End if


    } // End onBindViewHolder

    // Set data and filter
    public void fillData(DataTransaction dataList, int logType) {
        // dataList must not be null, because its JSON is logged before it is stored.
        Log.d(TAG,"threee..........");
        Log.d(TAG,"Transaction:" + dataList.getJSONString());
        this.dataList = dataList;
        this.logType = logType;
        Log.d(TAG,"threee111..........");
        // Makes RecyclerView query getItemCount again and rebind every row with the new data and
        // filter.
        this.notifyDataSetChanged();
        Log.d(TAG,"threee2222..........");
    }

    // Set Filter
    public void setLogType(int logType) {
        Log.d(TAG,"six..........");
        // Keeps the current data; a new filter changes both the count and the position mapping, so
        // the whole list is refreshed.
        this.logType = logType;
        this.notifyDataSetChanged();
    } // End

    /**
     * Walks the records in order, counting those whose type equals logType, and returns the index
     * of the (position+1)-th match. Example: with types 1,2,1,3, logType 1 and position 1, the
     * count reaches 2 at index 2, so 2 is returned; position 2 finds no third match and returns
     * -1.
     */
    public int getPosition(int position) {
        Log.d(TAG,"four..........");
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
                // Unparseable types count as 0, so under a nonzero filter they are never shown.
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
     * Counts with the same parse-and-compare rule as getPosition, so every position below this
     * count maps to a real record.
     */
    @Override
    public int getItemCount() {
        Log.d(TAG,"five..........");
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

    /**
     * Position 0 yields -1; other positions read "id" from the "task" table at position-1, and any
     * failure, including missing data, yields 0.
     */
    @Override
    public long getItemId(int position) {
        Log.d(TAG,"seven..........");
        if (position == 0) {
            return -1;
        } // End if

        try {
            return Integer.parseInt(dataList.getData("task",position-1,"id"));
        } catch (Exception e) {
            return 0;
        } // End try

    }

    /**
     * Every row reports TYPE_ITEM, so the header and footer branches of onCreateViewHolder are not
     * reached.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    // View Holder
    static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lblTitle;
        public TextView lblPrev;
        public TextView lblRemarks;
        public TextView lblCreatedBy;
        public View lblButton;

        /**
         * Caches the four row labels from the log row layout; the row registers itself for clicks,
         * but onClick does nothing.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            // Declare Variables
            lblTitle = itemView.findViewById(R.id.lblTitle);
            lblPrev = itemView.findViewById(R.id.lblPrev);
            lblRemarks = itemView.findViewById(R.id.lblRemarks);
            lblCreatedBy = itemView.findViewById(R.id.lblCreatedBy);

            // Events
            itemView.setOnClickListener(this);
        } // End

        @Override
        public void onClick(View view) {
        } // End On click
    }

    /**
     * Holds the note-type picker and the title and remarks inputs from the add-note layout;
     * onBindViewHolder binds nothing to them.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        SMSNotetypePopup txtNotetype;
        TextInputEditText txtTitle;
        TextInputEditText txtRemarks;

        public FooterViewHolder(View itemView) {
            super(itemView);
            txtNotetype = itemView.findViewById(R.id.txtNotetype);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtRemarks = itemView.findViewById(R.id.txtRemarks);
        } // End
    }

    /**
     * Holds the same three add-note inputs as the footer; no data is bound to them either.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        SMSNotetypePopup txtNotetype;
        TextInputEditText txtTitle;
        TextInputEditText txtRemarks;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // Declare Variables
            txtNotetype = itemView.findViewById(R.id.txtNotetype);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtRemarks = itemView.findViewById(R.id.txtRemarks);
        }
    }
} // End Class
