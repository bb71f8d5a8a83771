/*
 * Lists sales order drafts from the "so_draft" table of a DataTransaction in a RecyclerView and
 * reports the row count to a listener whenever the data is replaced. Data comes in as a JSON
 * string through setList, or as another DataTransaction through fillData. getList returns the
 * current JSON, so the list can be saved and restored. Binding copies each row's party, date and
 * incharge values into its ViewHolder, and a tap hands those stored values to the listener without
 * reading the table again. The listener is a static field shared by every instance.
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

public class SODraftAdapter extends RecyclerView.Adapter<SODraftAdapter.ViewHolder> {

    private static MyClickListener myClickListener;
    static final String TAG="SODraftAdapter";
    /**
     * Null until setList or fillData runs; until then getItemCount reports 0.
     */
    public DataTransaction dataList;

    public interface MyClickListener {
        /**
         * Receives the tapped row's party id, date value, incharge id, incharge name and party
         * name, in that order.
         */
        void onItemClick(long partyid,long dot,long incharge,String incharge_name,String partyname);
        void onDataListChanged(long count);
    }

    public void setMyClickListener(MyClickListener myclickListener)
    {
        this.myClickListener=myclickListener;
    }

    /**
     * Returns an empty string when nothing has been loaded, which setList treats as no data, so a
     * round trip keeps the list empty.
     */
    public String getList()
    {
        if (this.dataList!=null)
        {
            return dataList.getJSONString();
        }
        return  "";
    }

    /**
     * An empty string is ignored and keeps the current list; otherwise a new DataTransaction
     * replaces the old one before the listener hears the new row count.
     */
    public void setList( String json)
    {
      if (json.equals("")) return;
      this.dataList=new DataTransaction();
      dataList.setData(json);
      notifyDataSetChanged();
      if (myClickListener!=null)
      {
          if (dataList!=null)
          {
              long cnt= dataList.getRecordCount("so_draft");
              myClickListener.onDataListChanged(cnt);
          }

      }

    }

    /**
     * Rebuilds dataList from jsonData's JSON string instead of keeping the passed object, reusing
     * the existing DataTransaction when there is one. A null argument changes nothing and does not
     * notify the listener.
     */
    public void fillData(DataTransaction jsonData)
    {
        Log.d(TAG,"fillData");
        if (jsonData==null) return;

        Log.d(TAG,jsonData.getJSONString());
        String tmp= jsonData.getJSONString();
        Log.d("DET JSON filldata tmp ",tmp);

        if (dataList==null) dataList=new DataTransaction();
        dataList.setData(tmp);

        Log.d("DET JSON filldata",dataList.getJSONString());

        notifyDataSetChanged();
        if (myClickListener!=null)
        {
            long cnt=0;
            if (dataList!=null)
            {
                cnt=dataList.getRecordCount("so_draft");
            }
            myClickListener.onDataListChanged(cnt);
        }
        Log.d("DET JSON filldata",dataList.getJSONString());
    }

    /**
     * Holds the row's values captured at bind time, so onClick reports whatever was last bound to
     * this view.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lblparty,lbldate,lblcount;
        long partyid=0;
        long dot=0;
        String party_name;
        long incharge;
        String incharge_name;



        public ViewHolder(View v) {
            super(v);
            lblparty = (TextView) v.findViewById(R.id.lblparty);
            lbldate=(TextView) v.findViewById(R.id.lbldate);
            lblcount=(TextView) v.findViewById(R.id.lblcount);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (myClickListener!=null)
            {
               myClickListener.onItemClick(partyid,dot,incharge,incharge_name,party_name);
            }
        }

    }

    public SODraftAdapter(){}


    @Override
    public SODraftAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {

        // create a new view
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sodraft_view_rowlayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(layoutView);
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(SODraftAdapter.ViewHolder holder, int position) {

       if (this.dataList==null)
       {
           holder.lbldate.setText("");
           holder.lblparty.setText("");
           holder.lblcount.setText("");
           holder.dot=0;
           holder.partyid=0;
           holder.incharge=0;
           holder.party_name="";
           holder.incharge_name="";
       }
       else {
           try {
               // The date label joins the incharge name and the formatted date; the party label
               // reads the "party" column, while the stored party_name comes from the "party_name"
               // column.
               holder.lbldate.setText(dataList.getData("so_draft", position, "incharge_name") + " " + dataList.getData("so_draft", position, "dot_formatted"));
               holder.lblparty.setText(dataList.getData("so_draft", position, "party"));
               holder.lblcount.setText("Items:" + " " + dataList.getData("so_draft", position, "pendingorder") + " ");
               holder.dot = dataList.getDataLong("so_draft", position, "dot");
               holder.partyid = dataList.getDataLong("so_draft", position, "partyid");
               holder.incharge = dataList.getDataLong("so_draft", position, "inchargeid");
               holder.party_name = dataList.getData("so_draft", position, "party_name");
               holder.incharge_name = dataList.getData("so_draft", position, "incharge_name");
           } catch (Exception e) {
               holder.lbldate.setText("");
               holder.lblparty.setText("");
               holder.lblcount.setText("");
               holder.dot = 0;
               holder.partyid = 0;
               holder.incharge = 0;
               holder.party_name = "";
               holder.party_name = "";
               holder.incharge_name = "";
           }
       }
    }

    @Override
    public int getItemCount() {
       Log.d(TAG,"getItemCount");
        if(dataList==null) return  0;
        // The long record count is narrowed to int for RecyclerView.
        int x= (int) dataList.getRecordCount("so_draft");
        Log.d(TAG,"getItemcount" + String.valueOf (x));
        return  x;
    }

    /**
     * Packs the row's date, party and incharge values under the same names the click callback
     * uses; with no data loaded the Bundle is empty.
     */
    public Bundle getItemDetails(int pos)
    {
        Bundle itemcur=new Bundle();

        if (dataList!=null)
        {
            itemcur.putLong( "dot",dataList.getDataLong("so_draft",pos,"dot"));
            itemcur.putLong( "partyid", dataList.getDataLong("so_draft",pos,"partyid"));
            itemcur.putLong( "incharge",  dataList.getDataLong("so_draft",pos,"inchargeid"));
            itemcur.putString("party_name",dataList.getData("so_draft",pos,"party_name"));
            itemcur.putString("incharge_name",dataList.getData("so_draft",pos,"incharge_name"));
        }
        return itemcur;
    }

}
