/*
 * Keeps a DataTransaction row list that can be replaced from another DataTransaction or from a
 * JSON string, and returns that list as a JSON string for saving. setList also reports the number
 * of records under "dc" to a click listener. onCreateViewHolder returns null, and getItemCount
 * returns 0.
 */
package in.melroro.codexerp2.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.base.DataTransaction;

public class DCAddAdapter extends RecyclerView.Adapter<DCAddAdapter.Viewholder>{


    DataTransaction dataList;

    public static String TAG = "DCAddAdapter";
    /**
     * Static, so every instance of this adapter shares one listener, and a setter call on any
     * instance replaces it for all of them.
     */
    private static MyClickListener myClickListener;
    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }


    public static interface MyClickListener {
        public void onItemClick(long rowid, String name, long position);

        public void onDataListChanged(long totalcount);
    }

    public void setMyclickListerer(MyClickListener myClickListener) {
        DCAddAdapter.myClickListener = myClickListener;
    }

    static class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Viewholder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Copies the data through its JSON string into the existing list, or into a new one if there
     * is none. Unlike setList, it does not notify the listener.
     */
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

        dataList.setData(json);
        Log.d(TAG,"DET JSON filldata"+dataList.getJSONString());
        notifyDataSetChanged(); //Forcedly Refresh Data

    }


    public void setList(String stringObject) {
        Log.d(TAG,"setList");
        // An empty string leaves the current list as it is.
        if (stringObject.equals("")) return;
        dataList = new DataTransaction();
        dataList.setData(stringObject);
        notifyDataSetChanged();

        if (myClickListener != null) {
            long total = 0;
            // The listener receives the number of records under "dc".
            if (dataList != null) total = dataList.getRecordCount("dc");
            myClickListener.onDataListChanged(total);
        }
    }

    /**
     * Returns "" when there is no data, and setList ignores "", so saving and restoring an empty
     * adapter changes nothing.
     */
    public String getList() {
        Log.d(TAG,"getList");
        if (dataList != null)
            return dataList.getJSONString();
        return "";
    }



}
