/*
 * Shows "so_draft" records from a DataTransaction in a RecyclerView, drawing each record as either
 * a header row or a data row. Data comes in through setList (a JSON string) or fillData (another
 * DataTransaction). Each load refreshes the list and reports the "so_draft" record count to the
 * registered MyClickListener. Binding copies each record's ids and fields into the holder's
 * Bundle, and a row tap hands that Bundle and the draft id to the same listener. getList returns
 * the current data as JSON text. The count is reported only if a listener is already set when the
 * data loads.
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

public class SODraft_detailedAdapter extends RecyclerView.Adapter<SODraft_detailedAdapter.ViewHolder> {
    /**
     * Only getItemCount logs under this tag; the other methods log under literal tags.
     */
    final static String TAG="SODraft_detailedAdapter";

    /**
     * Stays null until the first setList or fillData. While it is null the list has no rows, and
     * any bind blanks the row.
     */
    public DataTransaction dataList;

    /** Each adapter's own listener, so a tap reaches the page whose list it is. */
    private MyClickListener myClickListener;

    /**
     * Replaces any earlier listener. Passing null stops both tap and record-count callbacks.
     */
    public void setMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Keeps the row's views plus the id and Bundle captured at the last bind, so a tap needs no
     * lookup back into dataList.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout layHeader,layData;
        private TextView lblitem;
        private TextView lblqtyorder;
        private TextView lblqtysold;
        private TextView lblqtybal;
        private TextView lblincharge;
        private TextView lblParty;
        private TextView lblDot;
        public View status;
        /**
         * A successful bind reuses this same Bundle and overwrites its twelve keys. A listener
         * that keeps the Bundle it was handed will therefore see it change when this holder is
         * bound to another row.
         */
        Bundle draft=new Bundle();
        long draftid=0;
        /**
         * Records whether the last bind drew a header row; it is cleared on a blanked bind.
         */
        boolean isheader=false;
        public ViewHolder(View itemView) {
            super(itemView);

            layHeader= (LinearLayout) itemView.findViewById(R.id.layHeader);
            layData= (LinearLayout) itemView.findViewById(R.id.layData);

            lblitem = (TextView) itemView.findViewById(R.id.lblitem);
            lblqtyorder = (TextView) itemView.findViewById(R.id.lblqtyorder);
            lblqtysold = (TextView) itemView.findViewById(R.id.lblqtysold);
            lblqtybal = (TextView) itemView.findViewById(R.id.lblbalaceqty);
            lblincharge = (TextView) itemView.findViewById(R.id.lblincharge);
            lblParty = (TextView) itemView.findViewById(R.id.lblParty);
            lblDot = (TextView) itemView.findViewById(R.id.lblDot);
            // The status indicator is a plain View whose colour comes only from its background
            // drawable.
            status = itemView.findViewById(R.id.lblstatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the values stored at the last bind; after a blanked bind these are 0 and
            // an empty Bundle.
            if (myClickListener != null) {
                myClickListener.onItemClick(draftid, draft);
            }
        }
    }

    /**
     * onItemClick gets the draft id and the row's Bundle. onDataListChanged gets the "so_draft"
     * record count after each load.
     */
    public interface MyClickListener {
        void onItemClick(long positionId,Bundle draft);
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
        return json;
    }

    /**
     * An empty string is ignored: the current data stays and no callback fires. A null argument
     * throws from equals. Every other call builds a new DataTransaction instead of reusing the old
     * one.
     */
    public void setList(String json)
    {

        if (!(json.equals("")))
        {
            this.dataList=new DataTransaction();
            this.dataList.setData(json);
            this.notifyDataSetChanged();

            if (myClickListener!=null)
            {
                long reccount = 0;
                if (this.dataList!=null)
                {
                    reccount = this.dataList.getRecordCount("so_draft");
                }
                myClickListener.onDataListChanged(reccount);
            }
        }

    }

    /**
     * Copies dt by turning it into JSON and loading that text into dataList, which is created on
     * first use. A null dt returns at once with no refresh and no callback.
     */
    public void fillData(DataTransaction dt) {
        Log.d("SODraft_detailedAdapter","fillData");
        if (dt==null) {return;}

        Log.d("SODraft_detailedAdapter",dt.getJSONString());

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
                reccount = this.dataList.getRecordCount("so_draft");
            }
            myClickListener.onDataListChanged(reccount);
        }

        Log.d("DET JSON filldata",this.dataList.getJSONString());

        return;
    }

    @Override
    public SODraft_detailedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sodraft_view_detailed_rowlayout, parent, false);
        ViewHolder viewHolder = new SODraft_detailedAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SODraft_detailedAdapter.ViewHolder holder, int position) {
        // With no data, the row shows blank text and a red dot, and its id and Bundle are reset so
        // a tap reports 0 and an empty Bundle.
        if(dataList==null){
            holder.lblitem.setText("");
            holder.lblqtyorder.setText("");
            holder.lblqtysold.setText("");
            holder.lblqtybal.setText("");
            holder.lblincharge.setText("");
            holder.lblDot.setText("");
            holder.lblParty.setText("");
            holder.status.setBackground(ContextCompat.getDrawable(holder.status.getContext(),R.drawable.solid_round_red));
            holder.draftid=0;
            holder.draft=new Bundle();
            holder.isheader=false;

            return;
        }

        try {
            // Header rows show only the header layout, data rows only the data layout
            String isheader=this.dataList.getData("so_draft",position,"isheader").toUpperCase().trim();
            if (isheader.equals("Y")){
                holder.isheader=true;
                holder.layHeader.setVisibility(LinearLayout.VISIBLE);
                holder.layData.setVisibility(LinearLayout.GONE);
            }else{
                holder.isheader=false;
                holder.layHeader.setVisibility(LinearLayout.GONE);
                holder.layData.setVisibility(LinearLayout.VISIBLE);
            }

            holder.lblitem.setText(this.dataList.getData("so_draft",position,"item"));
            holder.lblqtyorder.setText("Ordered Qty :"+this.dataList.getData("so_draft",position,"orderqty"));
            holder.lblincharge.setText("By : "+this.dataList.getData("so_draft",position,"incharge_name"));
            holder.lblDot.setText(this.dataList.getData("so_draft",position,"dot"));
            holder.lblParty.setText(this.dataList.getData("so_draft",position,"party_name"));
            holder.lblqtysold.setText("Sold Qty :"+this.dataList.getData("so_draft",position,"soldqty"));

            // Only status 1 gives red. Any other value, such as 0 or 2, gives green.
            if (this.dataList.getDataLong("so_draft",position,"status")==1)
            {
                holder.status.setBackground(ContextCompat.getDrawable(holder.status.getContext(),R.drawable.solid_round_red));
            }else{
                holder.status.setBackground(ContextCompat.getDrawable(holder.status.getContext(),R.drawable.solid_round_green));
            }

            // The balance is shown as the raw value with no label, unlike the ordered and sold
            // quantities.
            holder.lblqtybal.setText(this.dataList.getData("so_draft",position,"balqty"));

            // The draft id is stored twice: in the field that onClick sends, and under "draftid"
            // in the Bundle.
            holder.draftid=this.dataList.getDataLong("so_draft",position,"id");
            holder.draft.putLong("draftid",this.dataList.getDataLong("so_draft",position,"id"));
            holder.draft.putLong("orderdot",this.dataList.getDataLong("so_draft",position,"orderdot"));
            holder.draft.putLong("partyid",this.dataList.getDataLong("so_draft",position,"partyid"));
            holder.draft.putLong("itemid",this.dataList.getDataLong("so_draft",position,"itemid"));
            holder.draft.putString("itemname",this.dataList.getData("so_draft",position,"item"));
            holder.draft.putLong("unitid",this.dataList.getDataLong("so_draft",position,"unitid"));
            holder.draft.putString("unitname",this.dataList.getData("so_draft",position,"unit"));
            holder.draft.putString("qty",this.dataList.getData("so_draft",position,"totalqty"));
            holder.draft.putLong("inchargeid",this.dataList.getDataLong("so_draft",position,"inchargeid"));
            holder.draft.putLong("status",this.dataList.getDataLong("so_draft",position,"status"));
            holder.draft.putLong("companyid",this.dataList.getDataLong("so_draft",position,"companyid"));
            holder.draft.putLong("update_count",this.dataList.getDataLong("so_draft",position,"update_count"));

        } catch (Exception e) {
            holder.lblitem.setText("");
            holder.lblqtyorder.setText("");
            holder.lblqtysold.setText("");
            holder.lblqtybal.setText("");
            holder.lblincharge.setText("");
            holder.lblDot.setText("");
            holder.lblParty.setText("");
            holder.status.setBackground(ContextCompat.getDrawable(holder.status.getContext(),R.drawable.solid_round_red));
            holder.draftid=0;
            holder.draft=new Bundle();
            holder.isheader=false;

            return;

        }


    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"getItemCount");
        if (dataList == null)
        {
            return 0;
        }else{
            // The long record count is cast to int for RecyclerView.
            int count=(int)dataList.getRecordCount("so_draft");
            Log.d(TAG,"getItemcount" + String.valueOf(count));

            return count;
        }
    }

    /**
     * Reads the id straight from dataList at this position, not from a holder. Returns an empty
     * Bundle when no data is loaded.
     */
    public Bundle getItemDetails(int position) {

        Bundle dtl=new Bundle();
        if (dataList != null)
        {
            dtl.putLong("draftid", dataList.getDataLong("so_draft", position, "id"));
        }

        return dtl;


    }



}
