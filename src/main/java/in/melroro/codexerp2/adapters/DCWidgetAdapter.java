/*
 * Shows the records of table "dc" from a DataTransaction as rows of party name and collected
 * amount. Each ViewHolder keeps the party id, party name and company id from its last bind so that
 * a tap can pass them to the click listener. Data comes in through fill, which loads another
 * transaction's JSON into the adapter's own object, or through setList, which builds a new object
 * from a JSON string and also reports the record count. getList returns the current data as JSON.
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

public class DCWidgetAdapter extends RecyclerView.Adapter<DCWidgetAdapter.ViewHolder>
{

    public  static String TAG="DCWidgetAdapter";


    /**
     * Static, so one listener is shared by every instance of this adapter; the static ViewHolder
     * reads it directly when a row is tapped.
     */
    private static MyClickListener myClickListener;
    public interface MyClickListener
    {
        /**
         * Receives the values cached on the tapped holder by its last bind: 0, 0 and an empty name
         * when that bind had no data or failed.
         */
        public void onItemClick(long partyid,String partyname,long companyid);
        /**
         * Called only from setList, with the record count of table "dc".
         */
        public void onDataListChanged(long count);

    }

    public  void setMyClickListener(MyClickListener listener)
    {
        myClickListener=listener;
    }



    static class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView lblParty;
        private TextView lblamt;

        /**
         * Holders are reused for other positions, so every path through onBindViewHolder must set
         * these three fields, or a tap would report the previous row's party.
         */
        long partyid;
       long companyid;

       String partyname;
        public ViewHolder(View view)
        {
            super(view);
            Log.d(TAG, "itemView");
            lblParty=view.findViewById(R.id.lbldcparty);
            lblamt=view.findViewById(R.id.lblamt);
            // The whole row view takes the click, not just one label.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            Log.d(TAG,"onClick");
            if(myClickListener!=null)
            {
                myClickListener.onItemClick(partyid,partyname,companyid);
            }
        }
    }


    /**
     * Null until fill or setList runs; getItemCount reports 0 in that case.
     */
    DataTransaction dataList;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Log.d(TAG,"CreateHolder");
      View  view= LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_view_row_layout,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {

        Log.d(TAG,"onBindViewHolder() position: "+String.valueOf(position));
            if(dataList==null)
            {
                Log.d(TAG,"null datalist--");
                holder.lblParty.setText("");
                holder.lblamt.setText("");
                holder.partyid=0;
                holder.companyid=0;
                holder.partyname="";
                return;
            }
            // If any read below throws, the catch blanks the row and zeroes the cached ids, so the
            // row shows empty and a tap reports id 0.
            try
            {

                Log.d(TAG,String.valueOf(dataList.getRecordCount("dc")));

                Log.d(TAG,"collected_date : "+dataList.getData("dc",position,"collected_date"));
                Log.d(TAG,"partyname : "+dataList.getData("dc",position,"party_name"));
                Log.d(TAG,"paymentmode_name : "+dataList.getData("dc",position,"paymentmode_name"));

                Log.d(TAG,String.valueOf(position));

                holder.lblParty.setText(dataList.getData("dc",position,"party_name"));
                holder.lblamt.setText(dataList.getData("dc",position,"collected_amt"));
                holder.partyid=dataList.getDataLong("dc",position,"partyid");
                holder.companyid=dataList.getDataLong("dc",position,"companyid");
                holder.partyname=dataList.getData("dc",position,"party_name");
                Log.d(TAG,"Partyid--"+String.valueOf(holder.partyid));
            }
            catch(Exception ex)
            {
                Log.d(TAG,"catch");
                holder.lblParty.setText("");
                holder.lblamt.setText("");
                holder.partyid=0;
                holder.companyid=0;
                holder.partyname="";
            }


    }

    @Override
    public int getItemCount() {
        Log.d(TAG,"getItemCount-dc");

        if(dataList==null)
        {
            return 0;
        }
else
        {

            // The record count comes back as a long and is narrowed to int for RecyclerView.
            int rst= (int) dataList.getRecordCount("dc");
            Log.d(TAG,"getRecordCount "+String.valueOf(rst));
            return rst;
        }
    }

    public void fill(DataTransaction trn) {

        String s;
        Log.d(TAG, "fillData adadsad");

        // A null transaction leaves the current rows unchanged and sends no refresh.
        if(trn==null)
        {
            return ;
        }
        else
        {
            Log.d(TAG, "trn" + trn.getJSONString());

            s=trn.getJSONString();
            Log.d(TAG,s);

            // The adapter's own object is created on the first fill and reused afterwards. It is
            // loaded from trn's JSON text rather than holding trn itself; unlike setList, fill
            // does not call onDataListChanged.
            if(dataList==null)
            {
                dataList=new DataTransaction();
            }
            dataList.setData(s);
            Log.d(TAG,"DET JSON filldata"+dataList.getJSONString());
            notifyDataSetChanged();

        }



    }
    public  void setList(String dcList)
    {
        Log.d(TAG,"setList");

        // An empty string leaves the current rows as they are, and dcList must not be null because
        // equals is called on it.
        if(dcList.equals(""))
        {
            return;
        }
        else
        {
            // A new object replaces the old one, so nothing from earlier data survives.
            dataList=new DataTransaction();
            dataList.setData(dcList);

            notifyDataSetChanged();

            if(myClickListener!=null)
            {
                long count=0;

                if(dataList!=null)
                {
                    count = dataList.getRecordCount("dc");
                }

                myClickListener.onDataListChanged(count);
            }

        }
    }


    /**
     * Returns "" when no data has been set; passing that "" back to setList is ignored.
     */
    public  String getList()
    {
        Log.d(TAG,"getList");
        if(dataList!=null)
        {
            return dataList.getJSONString();
        }
        else
        {
            return "";
        }
    }
}
