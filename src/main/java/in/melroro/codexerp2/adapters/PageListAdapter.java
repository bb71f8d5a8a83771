/*
 * Lists open pages in a RecyclerView as rows with a title and a close button. Rows are drawn from
 * the public pageList, so callers that change it must notify the adapter themselves. Taps on the
 * title or the close button go through the ViewHolder to one click listener, reported by adapter
 * position. That listener is kept in a static field, so it is shared by every instance of this
 * adapter and the last one set wins.
 */
package in.melroro.codexerp2.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;

import java.util.ArrayList;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.ViewHolder> {

    private static MyClickListener myClickListener;
    static final String TAG = "PL.AD";

    public ArrayList<Page> pageList = new ArrayList<Page>();

    /**
     * This adapter reads only title; position and isClosable are not used here.
     */
    public static class Page
    {
        public String title;
        public Integer position;
        public boolean isClosable;
    }

    public interface MyClickListener {
        void onItemClick(int position);

        void onCloseClick(int position);
    }

    public void setMyClickListener(MyClickListener myclickListener)
    {
        this.myClickListener=myclickListener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lblTitle;
        private ImageButton cmdClose;

        public ViewHolder(View v) {
            super(v);
            lblTitle = (TextView) v.findViewById(R.id.lblTitle);
            cmdClose=(ImageButton) v.findViewById(R.id.cmdClose);
            cmdClose.setOnClickListener(this);
            lblTitle.setOnClickListener(this);
        }

        /**
         * Picks the callback by the id of the tapped view. getAdapterPosition returns
         * RecyclerView.NO_POSITION (-1) while a row is being removed or the data awaits a layout,
         * so listeners may receive -1.
         */
        @Override
        public void onClick(View view) {
            if (myClickListener!=null)
            {
                if (view.getId()==R.id.lblTitle)
                {
                    myClickListener.onItemClick(getAdapterPosition());
                }
                else if (view.getId()==R.id.cmdClose)
                {
                    myClickListener.onCloseClick(getAdapterPosition());
                }
            }
        }
    }

    public PageListAdapter(){}

    // Create new views (invoked by the layout manager)
    @Override
    public PageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_list_row_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(layoutView);
        return viewHolder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        try {

            // A null page, or any failure reading pageList, shows an empty title; the close button
            // is left as it is.
            PageListAdapter.Page page = pageList.get(position);

            if (page ==null) {holder.lblTitle.setText(""); }
            else  { holder.lblTitle.setText(page.title);  }

        }
        catch (Exception e) {holder.lblTitle.setText(""); }
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return pageList.size();
    }



}
