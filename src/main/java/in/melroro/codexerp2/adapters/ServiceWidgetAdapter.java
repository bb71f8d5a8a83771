/*
 * Shows task records from a DataTransaction in a RecyclerView. The "task" table sets how many rows
 * there are, and a "work" table read at the same position fills an optional work line in each row.
 * setList and fillData load data, refresh the list and report the "task" count to the listener.
 * Binding works out a due-day label and colour from the status id and due days, fills the text
 * fields while hiding empty optional ones, and stores the widget type and id on the holder. A tap
 * passes those two values to the listener. getItemDetails returns the same pair for a position.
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

public class ServiceWidgetAdapter extends RecyclerView.Adapter<ServiceWidgetAdapter.ViewHolder> {
    /**
     * Tag used by most log calls in this adapter.
     */
    static final String TAG = "Filter";
    public DataTransaction dataList;

    /** Each adapter's own listener, so its rows and list changes reach the page whose list it is. */
    private MyClickListener myClickListener;
    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Keeps the row's views plus the widget type and id captured at the last bind, which a tap
     * reports.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lbltitle;
        private TextView lblvoucherno;
        private TextView lblstatus;
        private TextView lbldescription;
        private TextView lblparty;
        private TextView lblassignedto;
        private TextView lblduedate;
        private TextView lblduedays;
        private TextView lblWork;
        private TextView lblWorkDate;
        private TextView lblWorkTimeDuration;
        private View lblButton;
        private LinearLayout layWork;

        /**
         * Both values are 0 until a successful bind and are reset to 0 whenever a bind blanks the
         * row.
         */
        long widgetid=0;
        long widgettype=0;

        public ViewHolder(View itemView) {
            super(itemView);
            lblButton = itemView.findViewById(R.id.lblButton);
            lblvoucherno = (TextView) itemView.findViewById(R.id.lblvoucherno);
            lblstatus = (TextView) itemView.findViewById(R.id.lblstatus);
            lbltitle = (TextView) itemView.findViewById(R.id.lbltitle);
            lbldescription = (TextView) itemView.findViewById(R.id.lbldescription);
            lblparty = (TextView) itemView.findViewById(R.id.lblparty);
            lblassignedto = (TextView) itemView.findViewById(R.id.lblassignedto);
            // The due date goes into the view with id lblstartdate, and the due-day text into the
            // view with id lbltime.
            lblduedate  = (TextView) itemView.findViewById(R.id.lblstartdate);
            lblduedays  = (TextView) itemView.findViewById(R.id.lbltime);
            lblWork=(TextView) itemView.findViewById(R.id.lblWork);
            lblWorkDate=(TextView) itemView.findViewById(R.id.lblWorkDate);
            lblWorkTimeDuration=(TextView) itemView.findViewById(R.id.lblWorkTimeDuration);
            layWork=(LinearLayout) itemView.findViewById(R.id.layWork);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                // Only the adapter position is logged. The ids sent to the listener come from the
                // last bind, not from this position.
                Log.d("DET-AP-",String.valueOf(getAdapterPosition()));
                myClickListener.onItemClick(widgettype,widgetid);
            }
        }
    }

    /**
     * onItemClick takes the widget type first and the widget id second. onDataListChanged gets the
     * "task" record count after each load.
     */
    public interface MyClickListener {
        void onItemClick(long widgettype, long widgetid);
        void onDataListChanged(long noofrec);

    }

    /**
     * Returns an empty string when nothing has been loaded yet.
     */
    public String getList()
    {
        String json = "";
        if (this.dataList !=null)
        {
            json=this.dataList.getJSONString();
        }
        Log.d("DEL ", "getList:=" + json);
        return json;
    }

    /**
     * An empty string is ignored: the current data stays and no callback fires. A null argument
     * throws from equals. Every other call replaces dataList with a new DataTransaction.
     */
    public void setList(String json)
    {
        Log.d(TAG,"data set");
        if (!(json.equals("")))
        {
            Log.d(TAG,"data set-1" + json);

            this.dataList=new DataTransaction();
            Log.d("DET JSON setList",this.dataList.getJSONString());
            this.dataList.setData(json);
            Log.d(TAG,"data set-2" + this.dataList.getJSONString());
            this.notifyDataSetChanged();

            if (myClickListener!=null)
            {
                long reccount = 0;
                if (this.dataList!=null)
                {
                    reccount = this.dataList.getRecordCount("task");
                }
                myClickListener.onDataListChanged(reccount);
            }
        }

    }

    /**
     * Copies dt by turning it into JSON and loading that text into dataList, which is created on
     * first use. A null dt returns with no refresh and no callback.
     */
    public void fillData(DataTransaction dt) {
        Log.d(TAG,"fillData");
        if (dt==null) {return;}

        String tmp=dt.getJSONString();

        Log.d("DET JSON filldata tmp ",tmp);

        if (this.dataList==null)
        {
            this.dataList=new DataTransaction();

        }
        this.dataList.setData(tmp);


        Log.d("DET JSON filldata",this.dataList.getJSONString());

        this.notifyDataSetChanged();

        if (myClickListener!=null)
        {
            long reccount = 0;
            if (this.dataList!=null)
            {
                reccount = this.dataList.getRecordCount("task");
            }
            myClickListener.onDataListChanged(reccount);
        }

        return;
    }

    @Override
    public ServiceWidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ServiceWidgetAdapter.ViewHolder holder, final int position) {
        // With no data, the text and ids are cleared. The button colour and the visibility of
        // layWork, the voucher, description and party views keep whatever the holder last showed.
        if(dataList==null){
            holder.lblvoucherno.setText("");
            holder.lblstatus.setText("");
            holder.lbltitle.setText("");
            holder.lbldescription.setText("");
            holder.lblparty.setText("");
            holder.lblassignedto.setText("");
            holder.lblduedate.setText("");
            holder.lblduedays.setText("");

            holder.widgetid=0;
            holder.widgettype=0;

            holder.lblWork.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");
            return;
        }
        // These reads and the work lines come before the try below, so an exception here is not
        // handled by its blanking fallback.
        long statusid=this.dataList.getDataLong("task",position,"statusid");
        long duedays=this.dataList.getDataLong("task",position,"duedays");

        // Work fields are read at the task's position. Visibility below depends only on whether
        // "work" has any records at all, not on whether one exists at this position.
        holder.lblWork.setText(this.dataList.getData("work",position,"statusname"));
        holder.lblWorkDate.setText(this.dataList.getData("work",position,"datebetween"));
        holder.lblWorkTimeDuration.setText(this.dataList.getData("work",position,"timeduration"));
        if (this.dataList.getRecordCount("work")>0){
            holder.layWork.setVisibility(View.VISIBLE);
        }else {
            holder.layWork.setVisibility(View.GONE);
        }

        // Due-day text and colour are only shown for status ids in [1000, 2000)
        if ((statusid<2000)&&(statusid>=1000)){
            if (duedays==0) {
                holder.lblduedays.setText("Today");
            }else if (duedays==1) {
                holder.lblduedays.setText("Tomorrow");
            }else if (duedays>1) {
                holder.lblduedays.setText(duedays+" Days.");
            }else{
                holder.lblduedays.setText((duedays*-1)+"+ Days.");
            }

            // Colour bands by duedays: below -10 (e.g. -15) dark green, -10 to 0 (e.g. -3) green,
            // 1 to 10 (e.g. 7) orange, and above 10 (e.g. 12) red.
            if (duedays<-10) {
                holder.lblButton.setBackground(ContextCompat.getDrawable(holder.lblButton.getContext(),R.drawable.solid_round_green_dark));
            } else if (duedays <= 0) {
                holder.lblButton.setBackground(ContextCompat.getDrawable(holder.lblButton.getContext(),R.drawable.solid_round_green));
            } else if (duedays <= 10) {
                holder.lblButton.setBackground(ContextCompat.getDrawable(holder.lblButton.getContext(),R.drawable.solid_round_orange));
            } else {
                holder.lblButton.setBackground(ContextCompat.getDrawable(holder.lblButton.getContext(),R.drawable.solid_round_red));
            }

        }else {
            // Status ids outside the range, such as 999 or 2000, get a gray button and no due-day
            // text.
            holder.lblButton.setBackground(ContextCompat.getDrawable(holder.lblButton.getContext(),R.drawable.solid_round_gray));
            holder.lblduedays.setText("");
        }

        try {

            // The voucher, description and party views are hidden when their value is blank after
            // trimming, and shown again when a later bind has a value, so recycled rows do not
            // stay hidden.
            if (this.dataList.getData("task", position, "invoice").trim().equals("")) {
                holder.lblvoucherno.setVisibility(View.GONE);
            } else {
                holder.lblvoucherno.setVisibility(View.VISIBLE);
                holder.lblvoucherno.setText(this.dataList.getData("task", position, "invoice"));
            }
            holder.lblstatus.setText(this.dataList.getData("task", position, "STATUS"));
            holder.lbltitle.setText(this.dataList.getData("task", position, "title"));
            if (this.dataList.getData("task", position, "description").trim().equals("")) {
                holder.lbldescription.setVisibility(View.GONE);
            } else {
                holder.lbldescription.setVisibility(View.VISIBLE);
                holder.lbldescription.setText(this.dataList.getData("task", position, "description"));
            }
            if (this.dataList.getData("task", position, "party").trim().equals("")) {
                holder.lblparty.setVisibility(View.GONE);
            } else {
                holder.lblparty.setVisibility(View.VISIBLE);
                holder.lblparty.setText("Party : " + this.dataList.getData("task", position, "party"));
            }
            // A nonzero numeric value gets the "Assigned To " prefix. Otherwise the stored text is
            // shown as it is.
            if (this.dataList.getDataInt("task", position, "assignedto") != 0) {
                holder.lblassignedto.setText("Assigned To " + this.dataList.getData("task", position, "assignedto"));
            } else {
                holder.lblassignedto.setText(this.dataList.getData("task", position, "assignedto"));
            }
            holder.lblduedate.setText(this.dataList.getData("task", position, "duedate"));

            holder.widgetid = (this.dataList.getDataLong("task", position, "widgetid"));
            holder.widgettype = (this.dataList.getDataLong("task", position, "widgettype"));

        }catch (Exception e){
            holder.lblvoucherno.setText("");
            holder.lblstatus.setText("");
            holder.lbltitle.setText("");
            holder.lbldescription.setText("");
            holder.lblparty.setText("");
            holder.lblassignedto.setText("");
            holder.lblduedate.setText("");
            holder.lblduedays.setText("");

            holder.lblWork.setText("");
            holder.lblWorkDate.setText("");
            holder.lblWorkTimeDuration.setText("");

            holder.widgetid=0;
            holder.widgettype=0;
        }

    }

    @Override
    public int getItemCount() {
        if (dataList == null)
        {
            return 0;
        }else{
            // Only the "task" table decides the row count; "work" records beyond it are never
            // shown.
            int count=(int)dataList.getRecordCount("task");
            Log.d(TAG,"getItemcount" + String.valueOf(count));
            Log.d(TAG,dataList.getJSONString());

            return count;
        }
    }

    /**
     * Reads the pair straight from dataList at this position, using the same keys onClick sends.
     * Returns an empty Bundle when no data is loaded.
     */
    public Bundle getItemDetails(int position){
        Bundle dtl=new Bundle();
        if (dataList != null) {
            dtl.putLong("widgettype", dataList.getDataLong("task", position, "widgettype"));
            dtl.putLong("widgetid", dataList.getDataLong("task", position, "widgetid"));
        }
        return dtl;
    }

}
