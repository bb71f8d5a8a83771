/*
 * Lists stock rows in a RecyclerView from the "item" array of a DataTransaction, showing group,
 * item, quantity with unit, and value. Data is loaded from JSON by setList or copied from another
 * DataTransaction by fillData. Each load redraws the list and then sends the "item" count to the
 * listener. A blank value is shown as a single space, not as a lone rupee sign. Row taps go to a
 * static listener, shared by all instances, with no row data.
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

public class rptStockLedgerAdapter  extends RecyclerView.Adapter<rptStockLedgerAdapter.ViewHolder> {

    static final String TAG = "rptGroupledgerAdapter";
   public DataTransaction dataList;


    public rptStockLedgerAdapter(){
               this.dataList = null;
    }
    /**
     * Static so the static nested ViewHolder can call it. Setting it on one instance replaces it
     * for all instances.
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
     * Null or empty input keeps the current data. Otherwise a fresh DataTransaction replaces it,
     * the view redraws, and the listener gets the "item" count.
     */
    public  void setList(String json){
        if(json == null) return;
        if(json.equals(""))
            return;
       dataList = new DataTransaction();
        dataList.setData(json);
        notifyDataSetChanged();
        if(myClickListener != null) {
            if (dataList != null) {
            long n = dataList.getRecordCount("item");
            myClickListener.onDataListChanged(n);
            }
        }
    }


    /**
     * Reuses the existing DataTransaction if any and loads it with the argument's JSON text, so
     * the argument is not stored. A null argument changes nothing.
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
                n = dataList.getRecordCount("item");
            myClickListener.onDataListChanged(n);
        }
        Log.d(TAG , dataList.getJSONString());
    }




    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG , "CreateHolder");
        // create a new view
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rptstock_ledger_row, viewGroup,false);

       RecyclerView.ViewHolder vh = new ViewHolder(v);
        return (ViewHolder) vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // A recycled holder may still show an earlier item, so all four labels are cleared when no
        // data is loaded.
        if(dataList == null) {
            viewHolder.lblgroup.setText("");
            viewHolder.lblitem.setText("");
            viewHolder.lblqty.setText("");
            viewHolder.lblvalue.setText("");

        }
        else{
            try {
                 // A value that is empty after trimming shows as a single space, so the row gets
                 // no bare rupee sign. For example, a blank value shows nothing, while 1200 shows
                 // the rupee sign followed by 1200.
                 if(dataList.getData("item",i,"value").trim().equals(""))
                    viewHolder.lblvalue.setText(" ");
                else
                    viewHolder.lblvalue.setText("\u20B9 " + dataList.getData("item",i,"value"));
                // Quantity and unit are joined with two spaces, for example 5  kg.
                viewHolder.lblqty.setText(dataList.getData("item",i,"qty") + "  " +dataList.getData("item",i,"unit"));
                viewHolder.lblitem.setText(dataList.getData("item",i,"item"));
                viewHolder.lblgroup.setText(dataList.getData("item",i,"group"));

            }
            catch (Exception e){
                viewHolder.lblvalue.setText("");
                viewHolder.lblqty.setText("");
                viewHolder.lblitem.setText("");
                viewHolder.lblgroup.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.d(TAG , "getItemCount");
        if(dataList == null) return 0;
        // The long "item" count is cast to int.
        int n =  (int) dataList.getRecordCount("item");
        Log.d(TAG , "getItemcount" + String.valueOf(n));
        return n;
    }

    /**
     * Caches the four labels of one stock row. A tap on the row calls the shared listener without
     * any row data.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView lblgroup;
        private TextView lblqty;
        private TextView lblvalue;
        private TextView lblitem;


        public ViewHolder(View itemView) {
            super(itemView);

            lblitem    = (TextView) itemView.findViewById(R.id.lblitem);
            lblgroup = (TextView) itemView.findViewById(R.id.lblgroup);
            lblqty  = (TextView) itemView.findViewById(R.id.lblqty);
            lblvalue      =(TextView) itemView.findViewById(R.id.lblvalue);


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
     * Receives row taps and the "item" count after each setList or fillData load.
     */
    public interface MyClickListener {
        void onItemClick();
        void onDataListChanged(long n);
    }



}
