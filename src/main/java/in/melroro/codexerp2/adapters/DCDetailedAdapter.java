/*
 * Shows records from the "dc" array of a DataTransaction as rows, each displaying payment mode,
 * amount and collected date. Binding also packs the record's fields into a Bundle on the row's
 * holder, and a tap sends the record id and that Bundle to the shared static listener. Data
 * arrives through fill, from another DataTransaction, or through setList, from a JSON string,
 * which also reports the record count. getList returns the JSON form for saving.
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

public class DCDetailedAdapter extends RecyclerView.Adapter<DCDetailedAdapter.ViewHolder>{
    DataTransaction dataList;
    public static String TAG = "DCDetailedAdapter";
    /**
     * Static, so all instances share one listener, and the last setMyClickListener call wins.
     */
    private static MyclickListener myClickListener;


    public interface MyclickListener {

        public void onItemClick(long rowid,  Bundle data);
        public void onDataListChanged(long totalcount);

    }

    public void setMyClickListener(MyclickListener myClickListener) {
        DCDetailedAdapter.myClickListener = myClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"CreateHolder");
        View Myview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection_view_partyrow_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(Myview);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DCDetailedAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder() position: "  );

        // With no data the row is blanked, and a tap sends id 0 and a null Bundle.
        if (dataList == null){
            Log.d(TAG,"null datalist--");
            holder.lblamt.setText("");
            holder.lblpm.setText("");
            holder.lbldot.setText("");
            holder.dcid=0;
            holder.data=null;
            return;
        }
        // Any exception while reading the record blanks the row the same way as missing data,
        // instead of leaving values from a previous bind.
        try {
            Log.d(TAG,String.valueOf(dataList.getRecordCount("dc"))+ dataList.getJSONString());
            Log.d(TAG,"collected_date : "+dataList.getData("dc", position, "collected_date"));
            Log.d(TAG,"collecteddot : "+dataList.getData("dc", position, "collecteddot"));
            Log.d(TAG,"paymentmode_name : "+dataList.getData("dc", position, "paymentmode_name"));
            Log.d(TAG,"collectedamount : "+dataList.getData("dc", position, "collectedamount"));
            Log.d(TAG,"ttype : "+dataList.getData("dc", position, "ttype"));

            Log.d(TAG,"position"+String.valueOf(position));
            holder.lblpm.setText(dataList.getData("dc", position, "paymentmode_name"));
            holder.lblamt.setText(dataList.getData("dc", position, "collectedamount"));
            holder.lbldot.setText(dataList.getData("dc", position, "collected_date"));
            // The id comes from the record's "id" field, and the same value is also put into the
            // Bundle as "dcid".
            holder.dcid = dataList.getDataLong("dc", position, "id");
            // The holder gets a fresh Bundle on every bind (the branches above and below set it to
            // null), so no value carries over from the row shown before.
            holder.data = new Bundle();
            // Listeners read these keys by name, so renaming one here means changing every
            // onItemClick that reads it.
            holder.data.putLong("dcid", dataList.getDataLong("dc", position, "id"));
            holder.data.putLong("partyid", dataList.getDataLong("dc", position, "partyid"));
            // The amount is stored as a double, while the ids, dates, counts and type are stored
            // as longs.
            holder.data.putDouble("collectedamount", dataList.getDataDouble("dc", position, "collectedamount"));
            holder.data.putLong("pmid", dataList.getDataLong("dc", position, "paymentmodeid"));
            holder.data.putLong("chequedate", dataList.getDataLong("dc", position, "chequedate"));
            holder.data.putLong("update_count", dataList.getDataLong("dc", position, "update_count"));
            holder.data.putLong("collecteddot", dataList.getDataLong("dc", position, "collecteddot"));
            holder.data.putLong("ttype", dataList.getDataLong("dc", position, "ttype"));
            holder.data.putString("partyname", dataList.getData("dc", position, "party_name"));
            holder.data.putString("pmname", dataList.getData("dc", position, "paymentmode_name"));
            holder.data.putString("collected_date", dataList.getData("dc", position, "collected_date"));
            holder.data.putString("chequeno", dataList.getData("dc", position, "chequeno"));
            holder.data.putString("bankname", dataList.getData("dc", position, "bankname"));
            holder.data.putString("branchname", dataList.getData("dc", position, "branchname"));

        }catch (Exception e){
            Log.d(TAG,"catch--"+e);
            holder.lblamt.setText("");
            holder.lblpm.setText("");
            holder.lbldot.setText("");
            holder.dcid=0;
            holder.data=null;
        }

    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"getItemCount-dcd");
        if (dataList == null) return 0;
        // The number of "dc" records is cast to int for RecyclerView.
        int x = (int) dataList.getRecordCount("dc");
        Log.d(TAG,"getRecordCount "+String.valueOf(x));
        return x;
    }



    public void fill(DataTransaction filterData) {
        Log.d(TAG,"fillData adadsad");
        if (filterData == null) {
            return;
        }
        Log.d(TAG,"trn"+filterData.getJSONString());
        String json = filterData.getJSONString();
        Log.d(TAG,json);
        if (dataList == null)
            dataList = new DataTransaction();

        // Overwrites the contents of the existing list, then redraws all rows; the listener is not
        // told the new count.
        dataList.setData(json);
        Log.d(TAG,"DET JSON filldata"+dataList.getJSONString());
        notifyDataSetChanged(); //Forcedly Refresh Data

    }


    public void setList(String stringObject) {
        Log.d(TAG,"setList");
        // An empty string, as returned by getList when empty, leaves the list unchanged.
        if (stringObject.equals("")) return;
        dataList = new DataTransaction();
        dataList.setData(stringObject);
        notifyDataSetChanged();

        // Reports the new record count under "dc" to the shared listener, if one is set.
        if (myClickListener != null) {
            long total = 0;
            if (dataList != null) total = dataList.getRecordCount("dc");
            myClickListener.onDataListChanged(total);
        }
    }

    public String getList() {
        Log.d(TAG,"getList");
        if (dataList != null)
            return dataList.getJSONString();
        // Returns "" when nothing has been loaded.
        return "";
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lblamt; //detailed view
        private TextView lblpm;  // detailed view
        private TextView lbldot;  // detailed view

        long dcid;
        /**
         * This starting Bundle is replaced or cleared on every bind.
         */
        Bundle data = new Bundle();


         public ViewHolder(final View itemView) {
            super(itemView);
            Log.d(TAG, "itemView" );
            this.lblamt = (TextView) itemView.findViewById(R.id.lbldcamt);
            this.lblpm = (TextView) itemView.findViewById(R.id.lblpm);
            this.lbldot = (TextView) itemView.findViewById(R.id.lblcollected_dot);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick" );
            // A tap sends the id and Bundle from the last bind, and does nothing when no listener
            // is set.
            if (myClickListener != null) {
                myClickListener.onItemClick(dcid, data);
            }
        }



    }
}
