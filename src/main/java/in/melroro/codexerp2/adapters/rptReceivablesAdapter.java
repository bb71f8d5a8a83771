/*
 * Lists receivable parties in a RecyclerView, showing a party name and amount for each record of
 * the "receivables" array in a DataTransaction. Data is loaded from raw JSON by setList or copied
 * from another DataTransaction by fillData. Each load redraws the list and sends the "receivables"
 * count to the listener. Binding stores the row's party id and name in its holder, so a tap can
 * pass them to the listener. The listener is static and shared by all instances of this adapter.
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

public class rptReceivablesAdapter  extends RecyclerView.Adapter<rptReceivablesAdapter.ViewHolder> {

    static final String TAG = "rptReceivablesAdapter";
   public DataTransaction dataList;


    public rptReceivablesAdapter(){
               this.dataList = null;
    }
    /**
     * Static so the static nested ViewHolder can call it. Setting it on any instance replaces it
     * for every instance.
     */
    private static MyClickListener myClickListener;

    public  void setMyClickListener(MyClickListener aClickListener){
        myClickListener = aClickListener;
    }

    /**
     * Returns an empty string when nothing is loaded, and setList ignores an empty string.
     */
    public  String getList(){
        if(dataList != null)
            return dataList.getJSONString();
        else
             return "";
     }

    /**
     * An empty string keeps the current data. Any other string replaces it with a fresh
     * DataTransaction, triggers a redraw, and reports the "receivables" count.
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
     * Reuses the existing DataTransaction if there is one and loads it with the argument's JSON
     * text, so the argument itself is not kept. A null argument changes nothing.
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
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rptreceivables_row, viewGroup,false);

       RecyclerView.ViewHolder vh = new ViewHolder(v);
        return (ViewHolder) vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // A recycled holder could still show another party, so both labels are cleared when no
        // data is loaded.
        if(dataList == null) {
            viewHolder.lblparty.setText("");
            viewHolder.lblrec_amt.setText("");

        }
        else{
            try {
                viewHolder.lblparty.setText(dataList.getData("receivables",i,"name").toString());
                viewHolder.lblrec_amt.setText(dataList.getData("receivables",i,"amount").toString());
                // The party id and name are kept on the holder because onClick only receives the
                // view. They are what a tap on this row reports.
                viewHolder.partyid = dataList.getDataLong("receivables",i,"partyid") ;
                viewHolder.partyname =  dataList.getData("receivables",i,"name").toString();

            }
            catch (Exception e){
                viewHolder.lblparty.setText("");
                viewHolder.lblrec_amt.setText("");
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

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView lblparty;
        private TextView lblrec_amt;
        /**
         * Set in onBindViewHolder. They stay 0 and null until the holder is bound.
         */
        long partyid;
        String partyname;

        public ViewHolder(View itemView) {
            super(itemView);

            lblparty    = (TextView) itemView.findViewById(R.id.lblparty);
            lblrec_amt = (TextView) itemView.findViewById(R.id.lblrec_amount);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           // Sends the party name and id stored by the most recent bind of this holder.
           if(myClickListener != null){
                myClickListener.onItemClick(partyname,partyid);
            }
        }
    }

    /**
     * Receives a tapped row's party name and id, and the "receivables" count after each load.
     */
    public interface MyClickListener {
        void onItemClick(String name, long  id);
        void onDataListChanged(long n);
    }



}
