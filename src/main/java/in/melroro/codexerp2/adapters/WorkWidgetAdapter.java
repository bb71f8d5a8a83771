/*
 * Shows one row per work record in a RecyclerView backed by a DataTransaction, loaded either from
 * JSON text through setList or from another DataTransaction through fillData. Each load requests a
 * rebind and reports the work-record count to the listener, and getItemCount uses that same count.
 * onBindViewHolder fills the row's labels and status dot and stores the row's widget type and id
 * on its holder. The holder's click handler later passes those ids to the listener. The listener
 * field is static, so every instance of this adapter shares it.
 */
package in.melroro.codexerp2.adapters;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class WorkWidgetAdapter extends RecyclerView.Adapter<WorkWidgetAdapter.ViewHolder> {
    /**
     * Static, so calling setMyClickListener on any instance replaces the listener for all of them,
     * and the static ViewHolder can reach it without an adapter reference.
     */
    private static WorkWidgetAdapter.MyClickListener myClickListener;

    /**
     * Null until the first load; each reader checks for null and treats the list as empty.
     */
    public DataTransaction dataList;
    static final String TAG = "WorkWidgetAdapter";
    /**
     * Carries only item clicks and count reports, because rows here keep no parent ids.
     */
    public interface MyClickListener {
        void onItemClick(long widgetType, long widgetId);
        void onDataListChanged(long count);
    }

    public void setMyClickListener(WorkWidgetAdapter.MyClickListener myClickListener) {
        WorkWidgetAdapter.myClickListener = myClickListener;
    }

    /**
     * Returns the JSON text of the loaded list, or an empty string before any load.
     */
    public String getList()
    {
        Log.d(TAG, "22222222222222");
        if (dataList!=null)
            return dataList.getJSONString();
        return "";
    }

    /**
     * Builds a new dataList from jData and notifies the view and listener. An empty string changes
     * nothing, and jData must be non-null because equals is called on it.
     */
    public void setList(String jData)
    {
        Log.d(TAG, "3333333333");
        if (!jData.equals(""))
        {
            dataList = new DataTransaction();
            dataList.setData(jData);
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
     * Copies the source through its JSON text into the adapter's own instance and reuses dataList
     * once it exists; a null source returns before anything is notified.
     */
    public void fillData(DataTransaction dbDataList)
    {
        Log.d(TAG, "44444444444");
        Log.d(TAG, "fillData");
        if (dbDataList==null)
            return;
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
            Log.d(TAG, "Count : ........ "+count);
            myClickListener.onDataListChanged(count);
        }
    }


    @Override
    public WorkWidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "5555555555");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_list_row_layout, parent, false);
        return new WorkWidgetAdapter.ViewHolder(view);
    }

    /**
     * With no list, blanks the labels and zeroes the ids, so a recycled holder neither shows nor
     * reports an earlier row.
     */
    @Override
    public void onBindViewHolder(WorkWidgetAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "666666666");

        if (dataList == null)
        {
            holder.lblWork.setText("");
            holder.lblWorkDetails.setText("");
            holder.lblWorkAssignedto.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");
            holder.lblWorkparty.setText("");
            holder.widgetid  = 0;
            holder.widgettype = 0;

            return;
        }
        Log.d(TAG, "777777777777");
        // Status comes from the work record's status field. A value of 1 gives a green dot, 2
        // gives orange and higher values red, while zero or less gives gray and clears the work
        // label.
        long workStatus = dataList.getDataLong("work", position, "status");

        holder.lblWork.setText(dataList.getData("work", position, "statusname"));
        holder.lblWorkDetails.setText(dataList.getData("work", position, "worktype"));
        holder.lblWorkAssignedto.setText( dataList.getData("work", position, "assignedto"));
        holder.lblWorkDate.setText( dataList.getData("work", position, "datebetween"));
        holder.lblWorkTimeDuration.setText(dataList.getData("work", position, "timeduration") );
        holder.lblWorkparty.setText( dataList.getData("work", position, "partyname"));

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
        // The try block sets the text labels again, hides the party label when its trimmed text is
        // empty and shows it otherwise, and stores the ids a tap will report. Any exception blanks
        // the labels and zeroes the ids.
        try {
            holder.lblWork.setText(dataList.getData("work", position, "statusname"));
            holder.lblWorkDetails.setText(dataList.getData("work", position, "worktype"));
            holder.lblWorkAssignedto.setText( dataList.getData("work", position, "assignedto"));
            holder.lblWorkDate.setText( dataList.getData("work", position, "datebetween"));
            holder.lblWorkTimeDuration.setText(dataList.getData("work", position, "timeduration") );

            if(dataList.getData("work", position, "partyname").trim().equals("")) {
                holder.lblWorkparty.setVisibility(View.GONE);
            }
            else
            {
                holder.lblWorkparty.setVisibility(View.VISIBLE);
                holder.lblWorkparty.setText(dataList.getData("work", position, "partyname"));
            }

            // These two ids are what onClick sends for this row.
            holder.widgettype = dataList.getDataLong("work", position, "widgettype");
            holder.widgetid = dataList.getDataLong("work", position, "widgetid");
        }
        catch(Exception exception)
        {
            Log.d(TAG, "Exception" + exception.toString());
            holder.lblWork.setText("");
            holder.lblWorkDetails.setText("");
            holder.lblWorkAssignedto.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");
            holder.lblWorkparty.setText("");

            holder.widgetid = 0;
            holder.widgettype = 0;
        }
    }
    /**
     * The row count is the number of work records, cast to int.
     */
    @Override
    public int getItemCount() {
        Log.d(TAG, "88888888888");
        if (dataList == null)
            return 0;
        int count = (int) dataList.getRecordCount("work");
        Log.d(TAG, "getItemcount"+String.valueOf(count));
        Log.d(TAG, dataList.getJSONString());
        return count;
    }

    /**
     * Returns the row's widget type and id; before any load the Bundle is empty.
     */
    public Bundle getItemDetails(int position)
    {
        Log.d(TAG, "99999999999");
        Bundle bundle = new Bundle();
        if (dataList!=null) {
            bundle.putLong("widgettype", dataList.getDataLong("work", position,  "widgettype"));
            bundle.putLong("widgetid",  dataList.getDataLong("work",position,  "widgetid"));
        }
        return bundle;
    }


    /**
     * Static nested class; its click handler reaches the adapter's static listener rather than one
     * tied to an instance.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lblWork, lblWorkDate, lblWorkTimeDuration, lblWorkDetails, lblWorkAssignedto,lblWorkparty;
        private View lblWorkStatusButton;

        long widgetid;  //widget data record id
        long widgettype; //widgettype of layout

        public ViewHolder(View widget) {
            super(widget);
            // The ids stay zero until the first bind fills them in.
            widgetid=0;
            widgettype=0;

            lblWork = (TextView) widget.findViewById(R.id.lblWork);
            lblWorkDetails = (TextView) widget.findViewById(R.id.lblWorkDetails);
            lblWorkAssignedto = (TextView) widget.findViewById(R.id.lblWorkAssignedto);
            lblWorkDate = (TextView) widget.findViewById(R.id.lblWorkDate);
            lblWorkTimeDuration =(TextView) widget.findViewById(R.id.lblWorkTimeDuration);
            lblWorkparty =(TextView) widget.findViewById(R.id.lblWorkparty);
            lblWorkStatusButton = widget.findViewById(R.id.lblWorkStatusButton);

            // The whole row is one tap target and always reports an item click.
            widget.setOnClickListener(this);
        }

        /**
         * Taps made while no listener is set are dropped.
         */
        @Override
        public void onClick(View v) {
            Log.d(TAG, "111111111111");
            if (myClickListener != null) {
                myClickListener.onItemClick(widgettype, widgetid);
            }
        }
    }

}
