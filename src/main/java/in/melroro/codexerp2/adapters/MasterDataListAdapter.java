/*
 * Lists the "title" field of each record in table "list" of a DataTransaction, and passes the
 * adapter position of a tapped title to a click listener. setData swaps in new data and refreshes
 * every row.
 */
package in.melroro.codexerp2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;

public class MasterDataListAdapter extends RecyclerView.Adapter<MasterDataListAdapter.ViewHolder>
{

   static final String TAG="MD.AD";
    public DataTransaction data=null;

    /**
     * Static, so one listener is shared by every instance of this adapter.
     */
    private static MyClickListener myClickListener;

    public  void setData(DataTransaction Data)
    {
       data=Data;
       notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.master_data_list_row_layout,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MasterDataListAdapter.ViewHolder holder, int position) {
        try
        {
            // If reading the title throws, the row shows empty text instead.
            holder.lblTitle.setText(data.getData("list",position,"title"));
        }
        catch(Exception ex)
        {   holder.lblTitle.setText("");
        }
    }

    @Override
    public int getItemCount()
    {
        if(data==null)
        {
            return 0;
        }
        else
        {
            // A null data object gives 0 rows; otherwise the long record count is narrowed to int.
            return (int)data.getRecordCount("list");
        }
    }

    public interface MyClickListener
    {
        public void onItemClick(int position);
    }

    public  void setMyClickListener(MyClickListener clickListener)
    {
        myClickListener=clickListener;
    }



    static class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener
    {
        private  TextView lblTitle;

        private ImageButton cmdClose;
        public ViewHolder(View view)
        {
            super(view);
            lblTitle=view.findViewById(R.id.lblTitle);
            // Only the title text is clickable, not the whole row.
            lblTitle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(myClickListener!=null)
            {   myClickListener.onItemClick(getAdapterPosition());

            }
        }
    }

}
