/*
 * Binds the "tm" records of a DataTransaction to RecyclerView rows using the same row layout as
 * TMWidgetAdapter, and reports taps and data changes through its own listener type. Data comes in
 * through fillData or setList; both refresh the list with notifyDataSetChanged and then pass the
 * new "tm" record count to onDataListChanged. onBindViewHolder fills each row's labels and stores
 * its tmid and basetype in the holder, which onClick hands to onItemClick. getItemDetails offers
 * the same two ids for a position packed in a Bundle, and getList exports the data as JSON for
 * setList to load again.
 */
package in.melroro.codexerp2.adapters;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class TMWidgetAdapter_notinuse extends RecyclerView.Adapter<TMWidgetAdapter_notinuse.ViewHolder> {
    static final String TAG = "TMWidgetAdapter_no";
    /**
     * Static, so every instance of this adapter shares it; the listener set last receives events
     * from all of them.
     */
    private static MyClickListener myClickListener;
    /**
     * Null until data is loaded; while null, getItemCount reports 0 rows and getItemDetails
     * returns an empty Bundle.
     */
    public DataTransaction dataList;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Ids of the record last bound to this holder, overwritten each time the holder is reused
         * for another position.
         */
        long tmid = 0;
        long basetype = 0;
        private TextView lblInvoveno;
        private TextView lblDate;
        private TextView lblParty;

        private TextView lblIncharge;
        private TextView lblPartydetails;
        private TextView lblTotalAmount;
        private TextView lblPayemnt;
        private TextView lblVouchertype;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            lblInvoveno = itemView.findViewById(R.id.lblInvoveno);
            lblDate = itemView.findViewById(R.id.lblDate);
            lblParty = itemView.findViewById(R.id.lblParty);
            lblIncharge = itemView.findViewById(R.id.lblIncharge);
            lblPartydetails = itemView.findViewById(R.id.lblPartydetails);
            lblTotalAmount = itemView.findViewById(R.id.lblTotalAmount);
            lblPayemnt = itemView.findViewById(R.id.lblPayemnt);
            lblVouchertype = itemView.findViewById(R.id.lblVouchertype);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "111111111111");
            // Only tmid and basetype are reported; the row's other fields exist only in its
            // labels.
            if (myClickListener != null) {
                myClickListener.onItemClick(tmid, basetype);
            }
        }

    }

    /**
     * onItemClick gets the tapped row's tmid and basetype; onDataListChanged gets the "tm" record
     * count after fillData or setList.
     */
    public interface MyClickListener {
        void onItemClick(long noid, long basetype);

        void onDataListChanged(long itemCount);
    }

    public void setMyClickListener(MyClickListener MyclickListener) {
        this.myClickListener = MyclickListener;
    }

    /**
     * An empty string means no data, which setList treats as nothing to load.
     */
    public String getList() {
        Log.d(TAG, "111111111");
        String res = "";
        if (dataList != null) {
            res = dataList.getJSONString();
        }
        return res;
    }

    public void setList(String itemList) {
        Log.d(TAG, "222222222");
        // Empty input keeps the current data and fires no callback; null input throws
        // NullPointerException from equals.
        if (!itemList.equals("")) {
            // A new DataTransaction replaces any previous one before the JSON is loaded.
            dataList = new DataTransaction();
            dataList.setData(itemList);
            this.notifyDataSetChanged();
            if (myClickListener != null) {
                long itemCount = 0;
                if (dataList != null) {
                    itemCount = dataList.getRecordCount("tm");
                }
                myClickListener.onDataListChanged(itemCount);
            }
        }
    }

    /**
     * Loads Trn's JSON into the adapter's own DataTransaction, creating it on first use, then
     * refreshes the rows and tells the listener the count. A null Trn returns before any refresh
     * or callback.
     */
    public void fillData(DataTransaction Trn) {
        Log.d(TAG, "fillData");
        if (Trn == null) return;
        Log.d(TAG, Trn.getJSONString());
        String json = Trn.getJSONString();
        Log.d("DET JSON filldata tmp ", json);
        if (dataList == null) dataList = new DataTransaction();
        dataList.setData(json);
        Log.d("DET JSON filldata", dataList.getJSONString());
        this.notifyDataSetChanged();

        // The listener is called after the data is stored, so a host that calls getItemCount
        // inside the callback sees the new count.
        if (myClickListener != null) {
            long itemCount = 0;
            if (dataList != null) {
                itemCount = dataList.getRecordCount("tm");
            }
            myClickListener.onDataListChanged(itemCount);
        }
        Log.d("DET JSON filldata", dataList.getJSONString());
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public TMWidgetAdapter_notinuse.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "3333333333");
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tm_view_rowlayout, parent, false);

        TMWidgetAdapter_notinuse.ViewHolder viewHolder = new TMWidgetAdapter_notinuse.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TMWidgetAdapter_notinuse.ViewHolder holder, int position) {
        Log.d(TAG, "666666666");

        // Blanks all labels and zeroes both ids so a reused holder keeps nothing from a previous
        // row.
        if (dataList == null) {
            holder.lblInvoveno.setText("");
            holder.lblDate.setText("");
            holder.lblParty.setText("");
            holder.lblIncharge.setText("");
            holder.lblPartydetails.setText("");
            holder.lblTotalAmount.setText("");
            holder.lblPayemnt.setText("");
            holder.lblVouchertype.setText("");

            holder.tmid = 0;
            holder.basetype = 0;


        } else {
            try {
                Log.d(TAG, "invoiceno : " + dataList.getData("tm", position,
                        "invoiceno"));
                Log.d(TAG, "partyname : " + dataList.getData("tm", position,
                        "partyname"));
                Log.d(TAG, "partydetails : " + dataList.getData("tm", position,
                        "partydetails"));
                holder.lblInvoveno.setText(dataList.getData("tm", position,
                        "invoiceno"));
                holder.lblDate.setText(dataList.getData("tm", position,
                        "tmdate"));
                holder.lblParty.setText(dataList.getData("tm", position,
                        "partyname"));
                holder.lblIncharge.setText(dataList.getData("tm", position,
                        "incharge"));
                holder.lblPartydetails.setText(dataList.getData("tm", position,
                        "partydetails"));
                holder.lblTotalAmount.setText(dataList.getData("tm", position,
                        "totalamount"));
                // Here the payment text comes from the "payment" column.
                holder.lblPayemnt.setText(dataList.getData("tm", position,
                        "payment"));
                holder.lblVouchertype.setText(dataList.getData("tm", position,
                        "vouchertypename"));

                holder.tmid = dataList.getDataLong("tm", position, "tmid");
                holder.basetype = dataList.getDataLong("tm", position, "basetype");

            } catch (Exception e) {
                holder.lblInvoveno.setText("");
                holder.lblDate.setText("");
                holder.lblParty.setText("");
                holder.lblIncharge.setText("");
                holder.lblPartydetails.setText("");
                holder.lblTotalAmount.setText("");
                holder.lblPayemnt.setText("");
                holder.lblVouchertype.setText("");

                holder.tmid = 0;
                holder.basetype = 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount");
        if (dataList == null) return 0;
        // The long record count is cast to int for RecyclerView.
        int dcCount = (int) dataList.getRecordCount("tm");
        Log.d(TAG, "getItemcount" + String.valueOf(dcCount));
        return dcCount;
    }

    /**
     * Packs the tmid and basetype of the record at this position into a Bundle under the same key
     * names, or returns an empty Bundle with no data. Unlike onBindViewHolder there is no try
     * here, so an exception from getDataLong reaches the caller.
     */
    public Bundle getItemDetails(int position) {
        Log.d(TAG, "555555555555");
        Bundle args = new Bundle();
        if (dataList != null) {
            args.putLong("tmid", dataList.getDataLong("tm", position, "tmid"));
            args.putLong("basetype", dataList.getDataLong("tm", position, "basetype"));
        }
        return args;
    }


}
