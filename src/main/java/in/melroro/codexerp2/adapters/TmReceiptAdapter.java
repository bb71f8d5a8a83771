/*
 * Shows the receipt detail rows stored under the "rec_details" table of a DataTransaction in a
 * RecyclerView, one tm_rec_details_row view per record. Data arrives either as a JSON string
 * through setList or as another DataTransaction through fillData. Either way dataList is reloaded,
 * the list is redrawn and the new record count goes to the MyClickListener if one is set. getList
 * returns the current data as a JSON string, the form setList accepts. Each ViewHolder remembers
 * the position it was last bound to and passes that position on with taps and long presses.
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
import in.melroro.codexerp2.base.MyDate;

public class TmReceiptAdapter extends RecyclerView.Adapter<TmReceiptAdapter.ViewHolder> {
    final static String TAG="TM ReceiptAdapter";
    /**
     * Null until setList or fillData loads something; while it is null getItemCount gives 0 and
     * bound rows are blanked.
     */
    public DataTransaction dataList;

    /** Each adapter's own listener, so a long press reaches the voucher whose receipt it is. */
    private  MyClickListener myClickListener;

    public void setMyClickListener(MyClickListener _myClickListener)
    {
        myClickListener=_myClickListener;
    }

    /**
     * Returns an empty string while nothing is loaded, and setList ignores an empty string, so the
     * result can be passed back to setList either way.
     */
    public String getList()
    {
        if (dataList!=null)
            return dataList.getJSONString();
        else
            return "";
    }

    public void setList(String list)
    {
        // A null or empty string leaves the current data untouched and the listener is not called;
        // any other string replaces dataList with a fresh DataTransaction built from it.
        if (list == null )
            return;
        if (list.equals("") == false) {
            dataList = new DataTransaction();
            dataList.setData(list);
            notifyDataSetChanged();
            if ( myClickListener != null)  {
                if (dataList != null) {
                    // The count reported is the number of rec_details records, the same value
                    // getItemCount returns.
                    long count = dataList.getRecordCount("rec_details");
                    myClickListener.onDataListChanged(count);
                }
            }

            return;
        }
    }
    /**
     * Loads the argument into dataList through its JSON form, so dataList stays a separate object
     * from the argument. An existing dataList is reused rather than replaced. A null argument is
     * ignored, but unlike setList there is no check for empty content.
     */
    public void fillData(DataTransaction list)
    {
        Log.d(TAG,"fillData");
        if (list==null)
            return;
        {
            Log.d(TAG,list.getJSONString());
        }
        String tmp =list.getJSONString();
        Log.d("DET JSON filldata tmp ",tmp);
        if (dataList==null)
            dataList = new DataTransaction();

        dataList.setData(tmp);
        Log.d("DET JSON filldata",dataList.getJSONString());
        notifyDataSetChanged();
        if (myClickListener!=null)
        {
            // Zero would only be kept if dataList were null, which cannot happen after the
            // assignment above.
            long count =0;
            if (dataList!=null)
                count = dataList.getRecordCount("rec_details");
            myClickListener.onDataListChanged(count);
        }
        Log.d("DET JSON filldata",dataList.getJSONString());
    }

    @Override
    public TmReceiptAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_rec_details_row, parent, false);
        TmReceiptAdapter.ViewHolder vh = new TmReceiptAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(TmReceiptAdapter.ViewHolder holder, int position) {
        // Blanks every text when no data is loaded, so a recycled view never keeps text from an
        // earlier bind.
        if ( dataList == null) {
            holder.lbldetails.setText("");
            holder.lblpaymentmode.setText("");
            holder.lblamount.setText("");
            return;
        }
        try {
            String details="";
            // paymentmodeid picks the detail text. A value of 1 shows only the narration. A value
            // of 2 shows the cheque number, the cheque date as dd/MMM/yy and the narration. Any
            // other value shows the chequeno field labelled as a transaction number, followed by
            // the narration.
            if (dataList.getDataLong("rec_details",position,"paymentmodeid")==1) {
               details = dataList.getData("rec_details",position,"narration");
            } else if (dataList.getDataLong("rec_details",position,"paymentmodeid")==2) {
                details= "Chequeno :" + dataList.getData("rec_details",position,"chequeno") + " | Date: " + MyDate.toFormatedString(dataList.getDataLong("rec_details",position,"chequedate"),"dd/MMM/yy")
                        + " | " + dataList.getData("rec_details",position,"narration");
            } else {
                details= "Transaction no :" + dataList.getData("rec_details",position,"chequeno") + " | " + dataList.getData("rec_details",position,"narration");
            }
            holder.lbldetails.setText(details);
            holder.lblpaymentmode.setText(dataList.getData("rec_details",position,"pmname"));
            // The amount is shown as stored, prefixed with the rupee sign.
            holder.lblamount.setText("\u20B9 " + dataList.getData("rec_details",position,"amount"));
            // The position is stored only after every field is set. If any read above throws, the
            // catch blanks the row and the holder keeps its earlier position (0 for a new holder),
            // which later clicks report.
            holder.position = position;
        } catch (Exception e)
        {
            holder.lbldetails.setText("");
            holder.lblpaymentmode.setText("");
            holder.lblamount.setText("");
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"getItemCount");
        if ( dataList == null) {
            return 0;
        }
        // The long record count is narrowed to int, the type RecyclerView expects.
        int count = (int)dataList.getRecordCount("rec_details");
        Log.d(TAG, "getItemcount" + String.valueOf(count));
        return count;
    }

    public Bundle getItemDetails(int position)
    {
        Bundle bundle=new Bundle();
        return bundle;
    }

    /**
     * onItemClick and onItemLongClick receive the bound row position; onDataListChanged receives
     * the rec_details record count after each successful load.
     */
    public interface MyClickListener {
         void onItemClick(int position);
         void onItemLongClick(int position);
         void onDataListChanged(long count);
    }

    /**
     * Forwards clicks to the adapter's listener, passing the position stored at the last
     * successful bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView lblpaymentmode;
        private TextView lbldetails;
        private TextView lblamount;

        /**
         * Set by onBindViewHolder; it is the value both click handlers report.
         */
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            lblpaymentmode = (TextView) itemView.findViewById(R.id.lblpaymentmode);
            lbldetails = (TextView) itemView.findViewById(R.id.lbldetails);
            lblamount = (TextView) itemView.findViewById(R.id.lblamount);
            // The whole row is the click target, with this holder handling both the tap and the
            // long press.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                myClickListener.onItemClick(position);
            }



        }

        @Override
        public boolean onLongClick(View v) {
            if (myClickListener != null) {
                myClickListener.onItemLongClick(position);
            }
            // The long press is consumed, so no click follows it.
            return true;
        }


    }
}
