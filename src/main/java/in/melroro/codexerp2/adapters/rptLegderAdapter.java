/*
 * Shows ledger report rows in a RecyclerView from a DataTransaction holding a "result" array and a
 * "footer" record. Data arrives either as raw JSON through setList or as another DataTransaction
 * through fillData. Both paths redraw the list and then report the "result" row count to the
 * listener. Each bound row shows its voucher number, its net amount (db minus cr) marked Db. or
 * Cr. and colored, and a running balance rebuilt from the footer's opening amount. The click
 * listener is static, so every instance of this adapter shares whichever listener was set last.
 */
package in.melroro.codexerp2.adapters;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class rptLegderAdapter   extends RecyclerView.Adapter<rptLegderAdapter.ViewHolder>{

    static final String TAG = "rptledgerAdapter";
   /**
    * Stays null until setList or fillData loads data; while null, getItemCount reports zero rows.
    */
   public DataTransaction dataList;
   // running balance up to the bound row, from footer.opening_amount
   public Double closing = 0.0;

    public rptLegderAdapter(){
               this.dataList = null;
    }
    /**
     * Static so that the static nested ViewHolder, which holds no reference to the adapter, can
     * reach it. Setting it on one adapter instance replaces it for all instances.
     */
    private static MyClickListener myClickListener;



    public  void setMyClickListener(in.melroro.codexerp2.adapters.rptLegderAdapter.MyClickListener aClickListener){
        myClickListener = aClickListener;
    }

    /**
     * Returns an empty string when nothing is loaded. setList ignores an empty string, so passing
     * this result back to an empty adapter leaves it empty.
     */
    public  String getList(){
        if(dataList != null)
            return dataList.getJSONString();
        else
            return "";
    }

    /**
     * Null or empty input is ignored and the current data is kept. Otherwise a fresh
     * DataTransaction replaces the old one, the view is told to redraw, and the listener receives
     * the new "result" count.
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
                long n = dataList.getRecordCount("result");
                myClickListener.onDataListChanged(n);
            }
        }
    }


    /**
     * Unlike setList, this reuses the existing DataTransaction when there is one and loads it with
     * the JSON text of the argument, so the caller's object is never stored. A null argument
     * changes nothing.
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
                n = dataList.getRecordCount("result");
            myClickListener.onDataListChanged(n);
        }
        Log.d(TAG , dataList.getJSONString());
    }




    @Override
    public  rptLegderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.d(TAG , "CreateHolder");
        // create a new view
        View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rptledger_rowlayout, viewGroup,false);

       RecyclerView.ViewHolder vh = new ViewHolder(v);

        return (ViewHolder) vh;

    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The holder may be recycled from another row, so every label is cleared rather than left
        // showing old text.
        if(dataList == null) {
            viewHolder.lblvoucherno.setText("");
            viewHolder.lblamt.setText("");
            viewHolder.lblclosing.setText("");
            viewHolder.lbldetails.setText("");
            viewHolder.lblnarration.setText("");
        }
        else{
            try {
                Log.d(TAG,"closing...."+closing);
                // A missing or non-numeric db or cr throws here and lands in the catch, which
                // blanks the whole row.
                Double db = Double.valueOf(dataList.getData("result",i,"db").toString());
                Double cr = Double.valueOf( dataList.getData("result",i,"cr").toString());

                // The balance is rebuilt on every bind from the footer's opening amount plus db
                // minus cr of rows 0 to i-1, so the result does not depend on the order in which
                // rows are bound. Example: opening 100, row 0 with db 50 and cr 0, row 1 with db 0
                // and cr 80; binding row 1 gives 100 + 50 + (0 - 80) = 70.
                closing = Double.valueOf(dataList.getData("footer", 0, "opening_amount"));
                for (int j = 0; j < i; j++) closing += Double.valueOf(dataList.getData("result", j, "db")) - Double.valueOf(dataList.getData("result", j, "cr"));
                closing = closing + db - cr;
                // A negative balance is shown as its absolute value followed by Cr.; zero or
                // positive is shown followed by Db. For example, -30.0 becomes 30.0 Cr. and 70.0
                // becomes 70.0 Db.
                String cl_s ="";
                if(closing<0){
                    cl_s = String.valueOf(closing*-1) + " Cr.";
                }
                else{
                    cl_s = closing + " Db.";
                }
                // This is the movement of this row alone, prefixed with the rupee sign. For
                // example, db 0 and cr 80 gives 80.0 Cr.
                String s = "";
                if(db-cr<0){
                    s  = "\u20B9 " + String.valueOf((db-cr) * -1) + " Cr.";
                }
                else{
                    s =  "\u20B9 " + String.valueOf((db-cr)) + " Db.";
                }

                viewHolder.lblvoucherno.setText(dataList.getData("result",i,"voucherno"));



                // Credit rows (net below zero) are red; all others, zero included, are green. Both
                // branches set a color, so a recycled holder never keeps the previous row's color.
                if(db-cr<0){
                    viewHolder.lblamt.setText(s);
                    viewHolder.lblamt.setTextColor(Color.RED);
                }
                else{
                    viewHolder.lblamt.setText(s);
                    viewHolder.lblamt.setTextColor(Color.GREEN);
                }

                viewHolder.lblclosing.setText(cl_s);
                String details =dataList.getData("result", i, "dt").toString()+  "   |  "+ dataList.getData("result", i, "vouchertypename").toString();
                viewHolder.lbldetails.setText(details);
                viewHolder.lblnarration.setText(dataList.getData("result",i,"narration"));
            }
            catch (Exception e){
                viewHolder.lblvoucherno.setText("");
                viewHolder.lblamt.setText("");
                viewHolder.lblclosing.setText("");
                viewHolder.lbldetails.setText("");
                viewHolder.lblnarration.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // The long "result" count is cast to int.
        Log.d(TAG , "getItemCount");
        if(dataList == null) return 0;
        int n =  (int) dataList.getRecordCount("result");
        Log.d(TAG , "getItemcount" + String.valueOf(n));
        return n;
    }

    /**
     * Caches the five labels of one row layout. A tap anywhere on the row calls the shared
     * listener, which receives no position or row data.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView lblvoucherno;
        private TextView lblamt;
        private TextView lblclosing;
        private TextView lbldetails;
        private TextView lblnarration;

        public ViewHolder(View itemView) {
            super(itemView);

            lblvoucherno    = (TextView) itemView.findViewById(R.id.lblvoucherno);
            lblamt = (TextView) itemView.findViewById(R.id.lblamt);
            lblclosing    = (TextView) itemView.findViewById(R.id.lblclosing);
            lbldetails      =(TextView) itemView.findViewById(R.id.lblDetails);
            lblnarration     = (TextView) itemView.findViewById(R.id.lblnarration);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           if(myClickListener != null){
                myClickListener.onItemClick();
            }
        }
    }

    /**
     * Receives row taps and, after each setList or fillData load, the number of "result" rows.
     */
    public interface MyClickListener {
        void onItemClick();
        void onDataListChanged(long n);
    }



}
