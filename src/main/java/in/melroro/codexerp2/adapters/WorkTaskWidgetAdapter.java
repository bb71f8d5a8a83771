/*
 * Shows one row per work record in a RecyclerView, and each row pairs the task record and the work
 * record found at the same index in a DataTransaction. Data arrives either as JSON text through
 * setList or as another DataTransaction through fillData. Both load dataList, request a rebind and
 * then report the work-record count to the listener. getItemCount sizes the list from that same
 * count, and onBindViewHolder fills the labels and stores the widget ids on the holder. The
 * holder's click handler later hands those stored ids to the listener as a parent click or an item
 * click, and getItemDetails returns the same ids as a Bundle.
 */
package in.melroro.codexerp2.adapters;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class WorkTaskWidgetAdapter extends RecyclerView.Adapter<WorkTaskWidgetAdapter.ViewHolder> {
    /** Each adapter's own listener, so its rows and list changes reach the page whose list it is. */
    private WorkTaskWidgetAdapter.MyClickListener myClickListener;
    /**
     * Null until setList or fillData first runs; every method below that reads it checks for null
     * first and then treats the list as empty.
     */
    public DataTransaction dataList;
    static final String TAG = "WorkWidgetAdapter";
    /**
     * onItemClick and onParentClick receive the ids stored on the clicked holder at its last bind,
     * which are zero when that bind fell back; onDataListChanged receives the work-record count
     * after each load.
     */
    public interface MyClickListener {
        void onItemClick(long widgetType, long widgetId);
        void onParentClick(long parent_widget_type, long parent_widget_id);
        void onDataListChanged(long count);
    }

    /**
     * One listener per adapter, so a later call replaces the earlier one; passing null stops click
     * and count reports, because every caller checks for null.
     */
    public void setMyClickListener(WorkTaskWidgetAdapter.MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Returns the loaded list as JSON text, or an empty string before any load, which is the same
     * kind of text setList accepts.
     */
    public String getList()
    {
        Log.d(TAG, "111111111");
        if (dataList!=null)
            return dataList.getJSONString();
        return "";
    }

    /**
     * Replaces dataList with a fresh instance built from jData. An empty string is ignored and
     * leaves the current list and listener untouched, and jData must be non-null because equals is
     * called on it.
     */
    public void setList(String jData)
    {
        Log.d(TAG, "222222222");
        if (!jData.equals(""))
        {
            dataList = new DataTransaction();
            dataList.setData(jData);
            // The rebind is requested before the count goes out, so the listener hears of the
            // change after the view has been told the data changed.
            notifyDataSetChanged();

            if (myClickListener!=null) {
                long count=0;
                if (dataList!=null)
                    count = dataList.getRecordCount("work");
                myClickListener.onDataListChanged(count);
            }
        }
    }

    /**
     * Loads from another DataTransaction by way of its JSON text, so the adapter keeps its own
     * instance rather than holding dbDataList. A null source returns before anything is notified.
     * An existing dataList is reused and reloaded through setData instead of being replaced.
     */
    public void fillData(DataTransaction dbDataList)
    {
        Log.d(TAG, "fillData");
        if (dbDataList==null)
            return;
        Log.d(TAG,  dbDataList.getJSONString());
        String tmp = dbDataList.getJSONString();
        Log.d("DET JSON filldata tmp ", tmp);
        if (dataList == null)
            dataList = new DataTransaction();
        dataList.setData(tmp);
        Log.d("DET JSON filldata", dataList.getJSONString());
        notifyDataSetChanged();
        if (myClickListener!=null) {
                long count=0;
                if (dataList!=null)
                    count = dataList.getRecordCount("work");

                myClickListener.onDataListChanged(count);
        }

        Log.d("DET JSON filldata", dataList.getJSONString());

    }


    @Override
    public WorkTaskWidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "3333333333");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_task_list_row_layout, parent, false);
        return new WorkTaskWidgetAdapter.ViewHolder(view);
    }

    /**
     * Fills a row from the task and work records at the same position. With no list it blanks
     * every label and zeroes the ids, so a recycled holder shows nothing stale and a tap reports
     * zeros.
     */
    @Override
    public void onBindViewHolder(WorkTaskWidgetAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "666666666");

        if (dataList == null)
        {
            holder.lblvoucherno.setText("");
            holder.lblstatus.setText("");
            holder.lbltitle.setText("");
            holder.lbltaskworkspace.setText("");
            holder.lblduedate.setText("");
            holder.lblduedays.setText("");

            holder.lblWork.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");
            holder.lblWorkDetails.setText("");
            holder.lblWorkAssignedto.setText("");
            holder.lblWorkparty.setText("");
            holder.widgetid  = 0;
            holder.widgettype = 0;
            holder.parent_widget_type = 0;
            holder.parent_widgetid  = 0;
            return;
        }

        Log.d(TAG, "777777777777");
        // Task status and due days decide the due-days label, while the work status read below
        // picks the colour of the status view.
        long statusid = dataList.getDataLong("task", position, "statusid");
        long duedays = dataList.getDataLong("task", position,  "duedays");

//        ***** WORK DATA SETTING

        long workStatus = dataList.getDataLong("work", position, "statusid");
        Log.d(TAG, "statusid : "+String.valueOf(workStatus));
        Log.d(TAG, "position : "+String.valueOf(position));

        // Only task statuses from 1000 to 1999 show due days. Any other status clears the label,
        // which a recycled holder may still show for an earlier row.
        if (statusid<1000 || statusid>=2000)
        {
            holder.lblduedays.setText("");
        }
        else
        {
            // Example: duedays 0 gives Today, 1 gives Tomorrow and 5 gives 5 Days., while an
            // overdue -3 is flipped to give 3+ Days.
            if (duedays==0)
                holder.lblduedays.setText("Today");
            else if (duedays==1)
                holder.lblduedays.setText("Tomorrow");
            else if (duedays>1)
                holder.lblduedays.setText(duedays+" Days.");
            else
                holder.lblduedays.setText((duedays*-1)+"+ Days.");
        }

        // Work status 1 paints the status view green, 2 paints it orange and any higher value red;
        // zero or a negative value paints it gray and clears the work label.
        if (workStatus> 0) {
            if (workStatus == 1)
                holder.lblWorkStatusButton.setBackground(ContextCompat.getDrawable(holder.lblWorkStatusButton.getContext(), R.drawable.solid_round_green));
            else if (workStatus== 2)
                holder.lblWorkStatusButton.setBackground(ContextCompat.getDrawable(holder.lblWorkStatusButton.getContext(), R.drawable.solid_round_orange));
            else
                holder.lblWorkStatusButton.setBackground(ContextCompat.getDrawable(holder.lblWorkStatusButton.getContext(), R.drawable.solid_round_red));
        }
        else {
            holder.lblWorkStatusButton.setBackground(ContextCompat.getDrawable(holder.lblWorkStatusButton.getContext(), R.drawable.solid_round_gray));
            holder.lblWork.setText("");
        }

        // Any exception while reading fields jumps to the catch block, which blanks the labels and
        // zeroes the ids for this row.
        try {
            // A blank invoice hides the voucher label; otherwise the label is shown again, which a
            // recycled holder needs after an earlier row hid it.
            if(dataList.getData("task", position, "invoice").trim().equals("")) {
                holder.lblvoucherno.setVisibility(View.GONE);
            }
            else
            {
                holder.lblvoucherno.setVisibility(View.VISIBLE);
                holder.lblvoucherno.setText(dataList.getData("task", position, "invoice"));
            }
            holder.lblstatus.setText(dataList.getData("task", position, "STATUS"));
            holder.lbltitle.setText(dataList.getData("task", position, "title"));


            // Workspace follows the same hide-when-blank rule as the invoice.
            if(dataList.getData("task", position, "workspace").trim().equals("")) {
                holder.lbltaskworkspace.setVisibility(View.GONE);
            }
            else
            {
                holder.lbltaskworkspace.setVisibility(View.VISIBLE);
                holder.lbltaskworkspace.setText(dataList.getData("task", position, "workspace"));
            }
            holder.lblduedate.setText(dataList.getData("task", position, "duedate"));

            Log.d(TAG, "statusname : " +dataList.getData("work", position, "statusname"));
            Log.d(TAG, "worktype : " +dataList.getData("work", position, "worktype"));
            Log.d(TAG, "assignedto : " +dataList.getData("work", position, "assignedto"));

            holder.lblWork.setText(dataList.getData("work", position, "statusname"));
            holder.lblWorkDate.setText( dataList.getData("work", position,  "datebetween"));
            holder.lblWorkTimeDuration.setText(dataList.getData("work", position, "timeduration") );
            holder.lblWorkDetails.setText( dataList.getData("work", position, "worktype"));
            holder.lblWorkAssignedto.setText( dataList.getData("work", position, "assignedto"));
            holder.lblWorkparty.setText(dataList.getData("work", position, "partyname"));

            // The ids stored here are what onClick passes to the listener when this row is tapped.
            holder.widgettype = dataList.getDataLong("work", position, "widgettype");
            holder.widgetid = dataList.getDataLong("work", position, "widgetid");
            holder.parent_widget_type = dataList.getDataLong("work", position, "parent_widget_type");
            holder.parent_widgetid = dataList.getDataLong("work", position, "parent_widgetid");
        }
        catch(Exception exception)
        {
            holder.lblvoucherno.setText("");
            holder.lblstatus.setText("");
            holder.lbltitle.setText("");
            holder.lbltaskworkspace.setText("");
            holder.lblduedate.setText("");
            holder.lblduedays.setText("");

            holder.lblWork.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");

            holder.widgetid = 0;
            holder.widgettype = 0;
            holder.parent_widget_type = 0;
            holder.parent_widgetid = 0;

        }
    }
    /**
     * The row count is the number of work records, narrowed to int; task records at positions
     * beyond that count are never bound.
     */
    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount");
        if (dataList == null)
            return 0;
        int count = (int) dataList.getRecordCount("work");
        Log.d(TAG, "getItemcount"+String.valueOf(count));
        return count;
    }

    /**
     * Returns the row's four widget ids under the same names the holder uses; before any load the
     * Bundle is empty.
     */
    public Bundle getItemDetails(int position)
    {
        Log.d(TAG, "555555555555");
        Bundle bundle = new Bundle();
        if (dataList!=null) {
            bundle.putLong("widgettype", dataList.getDataLong("work", position,  "widgettype"));
            bundle.putLong("widgetid",  dataList.getDataLong("work",position,  "widgetid"));
            bundle.putLong("parent_widget_type", dataList.getDataLong("work", position,  "parent_widget_type"));
            bundle.putLong("parent_widgetid", dataList.getDataLong("work", position,  "parent_widgetid"));
        }
        return bundle;
    }


    /**
     * Inner class, so it reaches the listener of its own adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Two tap areas: layParent raises a parent click, while layWorkOuter and the rest of the
         * row raise an item click.
         */
        private LinearLayout layWorkOuter;
        private LinearLayout layParent;

        private TextView lblvoucherno;
        private TextView lblstatus;
        private TextView lbltitle;
        private TextView lbltaskworkspace;
        private TextView lblduedate;
        private TextView lblduedays;
        private TextView lblWork;
        private TextView lblWorkDate;
        private TextView lblWorkTimeDuration;
        private View lblWorkStatusButton;
        private TextView lblWorkDetails;
        private TextView lblWorkAssignedto;
        private TextView lblWorkparty;


        long widgetid;  //widget data record id
        long widgettype; //widgettype of layout
        /**
         * The parent record's widget type and id, copied in at bind and sent when layParent is
         * tapped.
         */
        long parent_widget_type;
        long parent_widgetid;

        public ViewHolder(View widget) {
            super(widget);

            layWorkOuter = (LinearLayout)widget.findViewById(R.id.layWorkOuter);
            layParent = (LinearLayout) widget.findViewById(R.id.layParent);
            layWorkOuter.setOnClickListener(this);
            layParent.setOnClickListener(this);

            lblvoucherno = (TextView) widget.findViewById(R.id.lblvoucherno);
            lblstatus =(TextView) widget.findViewById(R.id.lblstatus);
            lbltitle =(TextView) widget.findViewById(R.id.lbltitle);
            lbltaskworkspace =(TextView) widget.findViewById(R.id.lbltaskworkspace);
            // The due date and due days labels are bound to the layout ids lblstartdate and
            // lbltime.
            lblduedate =(TextView) widget.findViewById(R.id.lblstartdate);
            lblduedays =(TextView) widget.findViewById(R.id.lbltime);

            lblWork = (TextView) widget.findViewById(R.id.lblWork);
            lblWorkDate = (TextView) widget.findViewById(R.id.lblWorkDate);
            lblWorkTimeDuration =(TextView) widget.findViewById(R.id.lblWorkTimeDuration);
            lblWorkStatusButton = widget.findViewById(R.id.lblWorkStatusButton);
            lblWorkDetails = (TextView) widget.findViewById(R.id.lblWorkDetails);
            lblWorkAssignedto = (TextView) widget.findViewById(R.id.lblWorkAssignedto);
            lblWorkparty = (TextView) widget.findViewById(R.id.lblWorkparty);

            // The row root also listens, so taps outside both layouts still reach onClick as item
            // clicks.
            widget.setOnClickListener(this);
        }

        /**
         * Reads the adapter's listener at tap time, so a listener set after binding still gets the
         * click; taps made while none is set are dropped.
         */
        @Override
        public void onClick(View v) {
            Log.d(TAG, "111111111111");
                if (myClickListener != null) {
                    if (v.getId()==R.id.layParent)
                        myClickListener.onParentClick(parent_widget_type, parent_widgetid);
                    else
                        myClickListener.onItemClick(widgettype, widgetid);
                }
        }

    }

}
