/*
 * Lists the entries of a "log" table from a DataTransaction as RecyclerView rows, optionally
 * limited to one log type. fillData and setLogType store the data and the type filter and refresh
 * the list. getItemCount counts the matching records, and getPosition maps each visible row index
 * back to its record index. onBindViewHolder uses that index to build a title, a previous-value
 * line, a remark and an author line according to the entry's type. With logType 0 every record is
 * shown in stored order; otherwise both methods rescan the whole log on each call.
 */
package in.melroro.codexerp2.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class TaskDetailsLogAdapter  extends RecyclerView.Adapter<TaskDetailsLogAdapter.ViewHolder> {
    static final String TAG = "TLAdapter";
    /**
     * Held by reference, not copied, so changes the caller makes to the same DataTransaction
     * appear after the next refresh.
     */
    DataTransaction dataList;
    /**
     * Type filter: 0 shows all log records, and any other value shows only records whose type
     * equals it.
     */
    int logType;

    // Provide a reference to the views for each data item
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lblTitle;
        public TextView lblPrev;
        public TextView lblRemarks;
        public TextView lblCreatedBy;
        public View lblButton;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
            lblPrev = (TextView) itemView.findViewById(R.id.lblPrev);
            lblRemarks= (TextView) itemView.findViewById(R.id.lblRemarks);
            lblCreatedBy= (TextView) itemView.findViewById(R.id.lblCreatedBy);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public TaskDetailsLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"one..........");
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tasklog_list_row_layout, parent, false);
        TaskDetailsLogAdapter.ViewHolder viewHolder = new TaskDetailsLogAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TaskDetailsLogAdapter.ViewHolder holder, int i) {
        Log.d(TAG,"two..........");
        Log.d(TAG, "Transaction:onBindViewHolder "  + dataList.getJSONString());
        if (dataList == null) {
            holder.lblTitle.setText("");
            holder.lblPrev.setText("");
            holder.lblRemarks.setText("");
            holder.lblCreatedBy.setText("");
        }
        else {
            String lblTitle="";
            String lblCreatedBY="";
            String lblPrev="";
            String lblRemark="";

            String username="";
            String date="";
            String time="";
            // Maps the visible row to its record under the current filter; -1 means no matching
            // record and leaves all four texts empty.
            int pos = getPosition(i);
            int logtyp=0;
            // A missing or non-numeric type leaves logtyp at 0, which falls through to the
            // unhandled-type branch.
            try {
                logtyp = Integer.valueOf(dataList.getData("log", pos,"type").toString()).intValue();
            } catch (Exception e) {
            }
            if (pos >= 0) {
                username = "By " + dataList.getData("log",pos,"user").toString();
                date = "On " + dataList.getData("log",pos,"dot").toString();
                time=dataList.getData("log",pos,"tot").toString();
                // Author line, built as "By " + user + " On " + dot + " " + tot; it is cleared
                // again for unhandled types.
                lblCreatedBY = username + " " + date + " " + time;
                // log types: 1 notes, 2 assigned to, 3 status changed, 4 due date changed
                if(logtyp==1){
                    lblTitle=dataList.getData("log",pos,"note_title").toString();
                    lblRemark=dataList.getData("log",pos,"description").toString();
                }else if(logtyp==2){
                    // A blank assignname reads as "UnAssigned", and a blank prev_assignname leaves
                    // the previous-assignee line empty so that line is hidden below.
                    if(dataList.getData("log",pos,"assignname").toString().trim().equals(""))
                        lblTitle = "UnAssigned";
                    else
                        lblTitle = "Assigned to " + dataList.getData("log",pos,"assignname").toString();
                    if(dataList.getData("log",pos,"prev_assignname").toString().trim().equals(""))
                        lblPrev = "";
                    else
                        lblPrev = "Previously assigned to " + dataList.getData("log",pos,"prev_assignname").toString();

                    lblRemark=dataList.getData("log",pos,"remark").toString();
                }else if(logtyp==3){
                    lblTitle = "Status changed to " + dataList.getData("log",pos,"curr_status").toString();
                    lblPrev = "Previous status " + dataList.getData("log",pos,"prev_status").toString();
                    lblRemark=dataList.getData("log",pos,"status_remark").toString();
                }else if(logtyp==4){
                    lblTitle = "Due date changed to " + dataList.getData("log",pos,"duedate").toString();
                    lblPrev = "Previous due date " + dataList.getData("log",pos,"previous_duedate").toString();
                    lblRemark=dataList.getData("log",pos,"remark").toString();
                }
                else {
                    // Unknown types show their number, for example "Log type not handled -5", with
                    // no author line.
                    lblTitle = "Log type not handled -" + String.valueOf(logtyp);
                    lblCreatedBY = "";
                }
            }

            holder.lblTitle.setText(lblTitle);
            holder.lblPrev.setText(lblPrev);
            holder.lblRemarks.setText(lblRemark);
            holder.lblCreatedBy.setText(lblCreatedBY);

            // Empty previous or remark lines are set to GONE so they take no space. They are set
            // VISIBLE again otherwise because holders are reused and may still be GONE from
            // another row.
            if(lblPrev.trim().equals(""))
                holder.lblPrev.setVisibility(View.GONE);
            else
                holder.lblPrev.setVisibility(View.VISIBLE);

            if(lblRemark.trim().equals(""))
                holder.lblRemarks.setVisibility(View.GONE);
            else
                holder.lblRemarks.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps Trn by reference together with the filter and redraws; Trn must not be null, since its
     * JSON is logged before it is stored.
     */
    public void fillData( DataTransaction Trn, int logType )  {
        Log.d(TAG,"threee..........");
        Log.d(TAG, "Transaction:" + Trn.getJSONString());
        dataList = Trn;
        this.logType = logType;
        Log.d(TAG,"threee111..........");
        notifyDataSetChanged();
        Log.d(TAG,"threee2222..........");
    }

    /**
     * Changing the filter alone changes both the row count and the row-to-record mapping, so the
     * whole list is redrawn.
     */
    public void setLogType( int typ ){
        Log.d(TAG,"six..........");
       this.logType = typ;
       notifyDataSetChanged();
    }

    /**
     * Returns the record index of the (index+1)-th record whose type equals logType. For example,
     * with types 1, 3, 1 and logType 1, index 1 counts matches at records 0 and 2 and returns 2.
     * Returns -1 when there is no data or too few records match.
     */
    public int getPosition( int index ){
        Log.d(TAG,"four..........");
        if (dataList == null) return -1;
        int logtyp=0;
        int cntact = 0;
        // Without a filter the row index is the record index.
        if( logType == 0 ) return index;
        for(int i=0; i<dataList.getRecordCount("log"); i++){
            logtyp=0;
            try {
                logtyp = Integer.valueOf(dataList.getData("log", i,"type").toString()).intValue();
            } catch (Exception e) {
            }
            if( logtyp == logType ) cntact++;
            if( cntact == index + 1) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"five..........");
        if (dataList == null) return 0;
        // Without a filter every log record is a row; with one, records are counted by the same
        // type test getPosition uses, so row counts and mappings agree.
        if( logType == 0 ) return (int) dataList.getRecordCount("log");
        int dcCount = 0;
        int logtyp;
        for(int i=0; i<dataList.getRecordCount("log"); i++){
            logtyp=0;
            try {
                logtyp = Integer.valueOf(dataList.getData("log", i,"type").toString()).intValue();
            } catch (Exception e) {
            }
            if( logtyp == logType ) dcCount++;
        }
        return dcCount;
    }


    @Override
    public long getItemId(int position) {
        Log.d(TAG,"seven..........");
        int id=0;
        try {
            String id_str = dataList.getData("task", position,"id");
            id = Integer.parseInt(id_str);
        } catch (Exception ex) {
            id = 0;
        }
        return id;
    }


}
