/*
 * Shows receivable bills in a RecyclerView, one row per record of the "receivables" array in a
 * DataTransaction. Each row shows the party, invoice number, bill and due dates, bill amount,
 * pending amount, incharge and voucher type name. Data is loaded from JSON by setList or copied
 * from another DataTransaction by fillData. Each load redraws the list and reports the
 * "receivables" count to the listener. Row taps call a static listener with no row data, and that
 * listener is shared by all instances of this adapter.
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

public class rptReceivablesDetailedAdapter  extends RecyclerView.Adapter<rptReceivablesDetailedAdapter.ViewHolder> {

    static final String TAG = "rptrevesdetaied_ad";
   public DataTransaction dataList;


    public rptReceivablesDetailedAdapter(){
               this.dataList = null;
    }
    /**
     * Static so the static nested ViewHolder can reach it. The last one set, on any instance,
     * serves every instance.
     */
    private static MyClickListener myClickListener;

    public  void setMyClickListener(MyClickListener aClickListener){
        myClickListener = aClickListener;
    }

    /**
     * Returns an empty string when nothing is loaded, which setList ignores.
     */
    public  String getList(){
        if(dataList != null)
            return dataList.getJSONString();
        else
             return "";
     }

    /**
     * An empty string keeps the current data. Otherwise a fresh DataTransaction replaces it, the
     * view redraws, and the listener gets the "receivables" count.
     */
    public  void setList(String json){
        if(json.equals(""))
            return;
       dataList = new DataTransaction();
        dataList.setData(json);
        notifyDataSetChanged();
        if(myClickListener != null) {
            if (dataList != null) {
            long n = dataList.getRecordCount("receivables");
            myClickListener.onDataListChanged(n);
            }
        }
    }


    /**
     * Reuses the existing DataTransaction when present and loads it with the argument's JSON text,
     * so the argument is not stored. A null argument changes nothing.
     */
    public  void fillData(DataTransaction aDataTran){
        Log.d(TAG,"fillData....");
        if(aDataTran == null) return;
        Log.d(TAG,aDataTran.getJSONString());
        String js = aDataTran.getJSONString();
        Log.d(TAG,js);
        if(dataList == null){
            dataList = new DataTransaction();
        }
        dataList.setData(js);
        Log.d(TAG , dataList.getJSONString());
        notifyDataSetChanged();
        if(myClickListener != null) {
             long n = 0;
            if (dataList != null)
                n = dataList.getRecordCount("receivables");
            myClickListener.onDataListChanged(n);
        }
        Log.d(TAG , dataList.getJSONString());
    }




    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG , "CreateHolder");
        // create a new view
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rptreceivables_detailed_row, viewGroup,false);

       RecyclerView.ViewHolder vh = new ViewHolder(v);
        return (ViewHolder) vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // All seven labels are cleared so a recycled holder shows nothing from an earlier row.
        if(dataList == null) {
            viewHolder.lblamt.setText("");
            viewHolder.lblbillamt.setText("");
            viewHolder.lbldate.setText("");
            viewHolder.lblinvno.setText("");
            viewHolder.lblparty.setText("");
            viewHolder.lblincharge.setText("");
            viewHolder.lblvouchertype.setText("");
        }
        else{
            // Starts empty and is built inside the try, joining the record's dt and duedate behind
            // fixed captions, for example Date:<dt>   |   Duedate: <duedate>.
            String dt ="";
            try {
                dt  ="Date:"+dataList.getData("receivables",i,"dt") +
                          "   |   Duedate: " + dataList.getData("receivables",i,"duedate");


                // Each field is shown as text with a fixed caption or the rupee sign in front.
                // Nothing is parsed, so amounts appear exactly as stored.
                viewHolder.lblparty.setText("Party: " + dataList.getData("receivables",i,"partyname"));
                viewHolder.lblinvno.setText("Inv No.: " + dataList.getData("receivables",i,"voucherno"));
                viewHolder.lbldate.setText(dt);
                viewHolder.lblbillamt.setText("\u20B9 " + dataList.getData("receivables",i,"billamount") );

                viewHolder.lblamt.setText("\u20B9 " + dataList.getData("receivables",i,"pending_amount") );
                viewHolder.lblincharge.setText(dataList.getData("receivables",i,"incharge") );
                // The record's name field is what fills the voucher type label.
                viewHolder.lblvouchertype.setText(dataList.getData("receivables",i,"name"));

            }
            catch (Exception e){
                viewHolder.lblamt.setText("");
                viewHolder.lblbillamt.setText("");
                viewHolder.lbldate.setText("");
                viewHolder.lblinvno.setText("");
                viewHolder.lblparty.setText("");
                viewHolder.lblincharge.setText("");
                viewHolder.lblvouchertype.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG , "getItemCount");
        if(dataList == null) return 0;
        // The long "receivables" count is cast to int.
        int n =  (int) dataList.getRecordCount("receivables");
        Log.d(TAG , "getItemcount" + String.valueOf(n));
        return n;
    }

    /**
     * Caches the seven labels of one bill row. A tap on the row calls the shared listener, which
     * receives no data about the row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView lblparty;
        private TextView lblinvno;
        private TextView lbldate;
        private TextView lblamt;
        private TextView lblbillamt;
        private TextView lblincharge;
        private TextView lblvouchertype;

        public ViewHolder(View itemView) {
            super(itemView);

            lblparty    = (TextView) itemView.findViewById(R.id.lblparty);

            // Note the layout ids: the invoice label uses lblinv_no, and the pending amount label
            // uses lblamount.
            lblinvno = (TextView) itemView.findViewById(R.id.lblinv_no);
            lblbillamt  = (TextView) itemView.findViewById(R.id.lblbillamt);
            lbldate      =(TextView) itemView.findViewById(R.id.lbldate);
            lblamt     = (TextView) itemView.findViewById(R.id.lblamount);
            lblincharge = (TextView)itemView.findViewById(R.id.lblincharge);
            lblvouchertype = (TextView)itemView.findViewById(R.id.lblvouchertype);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           // Does nothing when no listener has been set.
           if(myClickListener != null){
                myClickListener.onItemClick();
            }
        }
    }

    /**
     * Receives row taps and the "receivables" count after each setList or fillData load.
     */
    public interface MyClickListener {
        void onItemClick();
        void onDataListChanged(long n);
    }



}
