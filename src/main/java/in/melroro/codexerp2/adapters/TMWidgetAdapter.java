/*
 * Shows the records of the "tm" table held in a DataTransaction as rows of a RecyclerView, one
 * inflated row layout per record, and reports taps back through a listener. Data arrives either as
 * a DataTransaction through fillData or as a JSON string through setList, and both end in
 * notifyDataSetChanged. After that, getItemCount sizes the list from the "tm" record count and
 * onBindViewHolder copies each record's text columns into the row labels and its ids into the
 * holder. A tapped row passes those stored ids to the listener, so a click reports whatever the
 * holder was last bound to. getList returns the current data as JSON, which setList can load
 * again.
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

public class TMWidgetAdapter extends RecyclerView.Adapter<TMWidgetAdapter.ViewHolder> {
    static final String TAG = "TMWidgetAdapter";
    /**
     * Static, so one listener is shared by every TMWidgetAdapter instance and all of their
     * holders; calling setTMmyclicklistener on any adapter replaces it for all of them. Null means
     * taps and data changes go unreported.
     */
    private static MyClickListener TMmyclicklistener;
    /**
     * Holds the "tm" records; null until fillData or setList supplies data, and while null
     * getItemCount reports no rows.
     */
    public DataTransaction dataList;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Values of the record last bound to this holder, kept so onClick can report them without
         * reading the views; RecyclerView reuses holders, so each bind overwrites them.
         */
        long tmid = 0;
        long basetype = 0;
        long vouchertypeid=0;
        String invno = "";
        String vouchertypename = "";

        private TextView lblinvoiceno;
        private TextView lbldate;
        private TextView lblParty;
        private TextView lblIncharge;
        private TextView lblPartydetails;
        private TextView lblTotalAmount;
        private TextView lblPayemnt;
        private TextView lblVouchertype;

        /**
         * Looks up the eight labels once per inflated row and makes the whole row clickable, with
         * this holder as its click handler.
         */
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            Log.d(TAG,"itemView");

            tmid = 0;
            basetype = 0;
            vouchertypeid=0;


            lblinvoiceno = itemView.findViewById(R.id.lblInvoveno);
            lbldate = itemView.findViewById(R.id.lblDate);
            lblParty = itemView.findViewById(R.id.lblParty);
            lblTotalAmount = itemView.findViewById(R.id.lblTotalAmount);
            lblPartydetails = itemView.findViewById(R.id.lblPartydetails);
            lblIncharge = itemView.findViewById(R.id.lblIncharge);
            lblVouchertype = itemView.findViewById(R.id.lblVouchertype);
            lblPayemnt = itemView.findViewById(R.id.lblPayemnt);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            // Reports the values stored by the most recent onBindViewHolder for this holder, not
            // the text currently shown in the labels.
            if( TMmyclicklistener != null ){
                TMmyclicklistener.onItemClick(tmid , basetype,vouchertypeid,invno,vouchertypename);
            }
        }

    }

    /**
     * Host callback: onItemClick receives the tapped row's ids and names, and onDataListChanged
     * receives the new "tm" record count; in this adapter only setList calls onDataListChanged.
     */
    public interface MyClickListener {
        void onItemClick(long TMitemid, long basetype,long vouchertypeid,String invno,String vouchertypename);

        void onDataListChanged(long recordcount);
    }

    public void setTMmyclicklistener(MyClickListener MyclickListener) {
        this.TMmyclicklistener = MyclickListener;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public TMWidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"CreateHolder");
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still lets the row's layout params be resolved.
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tm_view_rowlayout, parent, false);
        TMWidgetAdapter.ViewHolder viewHolder = new TMWidgetAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TMWidgetAdapter.ViewHolder holder, int position) {
        Log.d(TAG,"onBindViewHolder");
        // With no data every label is blanked and the ids zeroed, so a recycled holder shows
        // nothing from its previous row.
        if (dataList == null) {
            Log.d(TAG, "null datalist--");
            holder.lblinvoiceno.setText("");
            holder.lbldate.setText("");
            holder.lblParty.setText("");
            holder.lblTotalAmount.setText("");
            holder.lblPartydetails.setText("");
            holder.lblPayemnt.setText("");
            holder.lblIncharge.setText("");
            holder.lblVouchertype.setText("");

            holder.tmid = 0;
            holder.basetype = 0;
            holder.vouchertypeid=0;
            holder.invno = "";

        } else {
            try {
                Log.d(TAG, "invoiceno : " + dataList.getData("tm", position,
                        "invoiceno"));
                Log.d(TAG, "partyname : " + dataList.getData("tm", position,
                        "partyname"));
                Log.d(TAG, "partydetails : " + dataList.getData("tm", position,
                        "partydetails"));

                Log.d(TAG, "tmdate : " + dataList.getData("tm", position,
                        "tmdate"));

                Log.d(TAG, "vouchertypeid : " + dataList.getData("tm", position,
                        "vouchertypeid"));

                Log.d(TAG, "invoiceno : " + dataList.getData("tm", position,
                        "invoiceno"));

                // Each label is read by column name from the "tm" record whose index equals the
                // adapter position, with no filtering or reordering.
                holder.lblinvoiceno.setText(dataList.getData("tm", position,
                        "invoiceno"));
                holder.lbldate.setText(dataList.getData("tm", position,
                        "tmdate"));
                holder.lblParty.setText(dataList.getData("tm", position,
                        "partyname"));

                holder.lblTotalAmount.setText(dataList.getData("tm", position,
                        "totalamount"));
                holder.lblPartydetails.setText(dataList.getData("tm", position,
                        "partydetails"));
                holder.lblPayemnt.setText(dataList.getData("tm", position,
                        "paymentinfo"));
                holder.lblIncharge.setText(dataList.getData("tm", position,
                        "incharge"));
                holder.lblVouchertype.setText(dataList.getData("tm", position,
                        "vouchertypename"));

                // getDataLong supplies the numeric keys that the click handler forwards; invoiceno
                // and vouchertypename are kept as text.
                holder.tmid = dataList.getDataLong("tm", position, "tmid");
                holder.basetype = dataList.getDataLong("tm", position, "basetype");
                holder.vouchertypeid=dataList.getDataLong("tm", position, "vouchertypeid");
                holder.invno = dataList.getData("tm", position, "invoiceno");
                holder.vouchertypename = dataList.getData("tm", position, "vouchertypename");
            } catch (Exception e) {
                Log.d(TAG,"catch");
                holder.lblinvoiceno.setText("");
                holder.lbldate.setText("");
                holder.lblParty.setText("");
                holder.lblTotalAmount.setText("");
                holder.lblPartydetails.setText("");
                holder.lblPayemnt.setText("");
                holder.lblIncharge.setText("");
                holder.lblVouchertype.setText("");

                holder.tmid = 0;
                holder.basetype = 0;
                holder.vouchertypeid=0;
                holder.invno = "";
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"getItemCount111");
        if (dataList == null) return 0;
        // The long record count is narrowed to int; RecyclerView asks for it on each layout pass,
        // so the row count follows the data currently held.
        int dcCount = (int) dataList.getRecordCount("tm");
        Log.d(TAG, "getRecordCount " + String.valueOf(dcCount));
        return dcCount;
    }
    /**
     * Loads Trn through its JSON text into the adapter's own DataTransaction, creating one on
     * first use, so the adapter keeps its own object rather than the Trn reference. A null Trn
     * returns without touching the data or refreshing.
     */
    public void fillData(DataTransaction Trn) {

        Log.d(TAG,"fillData");

        if (Trn == null) return;
        Log.d(TAG,"trn"+Trn.getJSONString());

        String json = Trn.getJSONString();
        Log.d(TAG, json);
        if (dataList == null) dataList = new DataTransaction();
        dataList.setData(json);
        Log.d(TAG, "DET JSON filldata" + dataList.getJSONString());
        // Unlike setList, no onDataListChanged callback is made here.
        this.notifyDataSetChanged();
    }

    /**
     * Returns an empty string when nothing has been loaded, the same value setList ignores, so
     * saving and restoring an empty adapter leaves it empty.
     */
    public String getList() {
        Log.d(TAG,"getList");
        String res = "";
        if (dataList != null) {
            res = dataList.getJSONString();
        }
        return res;
    }

    public void setList(String itemList) {
        Log.d(TAG,"setList");
        // An empty string is ignored and keeps the current data with no callback; a null itemList
        // throws NullPointerException from equals.
        if (!itemList.equals("")) {
            // Always builds a fresh DataTransaction, discarding any previous one, whereas fillData
            // reuses the existing instance.
            dataList = new DataTransaction();
            dataList.setData(itemList);
            this.notifyDataSetChanged();
            // The listener hears the new "tm" count, for example 3 after loading three records, so
            // the host can react to an empty or filled list.
            if (TMmyclicklistener != null) {
                long itemCount = 0;
                if (dataList != null) {
                    itemCount = dataList.getRecordCount("tm");
                }
                TMmyclicklistener.onDataListChanged(itemCount);
            }
        }
    }
}
