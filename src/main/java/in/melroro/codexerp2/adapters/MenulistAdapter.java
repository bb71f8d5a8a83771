/*
 * Shows one level of a menu tree held in the "menulist" table of a DataTransaction parsed from the
 * application's "initdata" string. setMenuOf picks the rows below a given Item and appends an Exit
 * entry at the top level. It also records that Item as currentButton and its parent as backButton,
 * and the list then redraws from itemLists. Rows live in itemLists rather than in ArrayAdapter's
 * own storage, which is why getCount and getView read that list. getDataAsBundle and
 * setDataFromBundle carry itemLists and both buttons across a saved state as Parcelable Item
 * objects.
 */
package in.melroro.codexerp2.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;

import java.util.ArrayList;

public class MenulistAdapter extends ArrayAdapter<Long>{
    static final String TAG="MuAdapter";
    private final LayoutInflater layoutInflater;
    private final int layoutResource;
    /**
     * Set by fillData; setMenuOf and getView do not read it.
     */
    DataTransaction dataList;
    MyApplication myApplication;
    public DataTransaction dataTransaction;

    /**
     * Entry that leads one level up; setMenuOf rewrites its tree to the parent prefix of the level
     * shown.
     */
    public Item backButton = new Item();
    /**
     * Copy of the Item whose children are shown, or all-empty fields at the top level.
     */
    public Item currentButton= new Item();

    public ArrayList<Item> itemLists = new ArrayList<Item>();

    /**
     * Position must be inside itemLists, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public Item getMenuItem(int pos)
    {
        return itemLists.get(pos);
    }

    public void fillData(DataTransaction transaction)
    {
        this.dataList =transaction;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemLists.size();
    }

    /**
     * Every row reports id 0, so callers identify a row by position, for example through
     * getMenuItem.
     */
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public MenulistAdapter(Context context, int layoutResource, MyApplication myApplication) {

        // No backing list is passed to ArrayAdapter; the overridden getCount and getView supply
        // rows from itemLists.
        super(context, layoutResource);
        this.layoutResource=layoutResource;
        layoutInflater= LayoutInflater.from(context);

        this.myApplication=myApplication;
        // The menu table is parsed once here, and this class does not set dataTransaction again,
        // so every later setMenuOf call filters this same data.
        String jsonstr=this.myApplication.getDataString("initdata");
        dataTransaction=new DataTransaction();
        dataTransaction.setData(jsonstr);
        backButton.name="Back";
        backButton.vouchertype="";
        backButton.voucherid=-200;
        backButton.tree="";
        backButton.menuid=0;
    }

    public Bundle getDataAsBundle()
    {
        Bundle data=new Bundle();
        data.putParcelableArrayList("itemLists",itemLists);
        data.putParcelable("backButton",backButton);
        data.putParcelable("currentButton",currentButton);
        return data;
    }

    public void setDataFromBundle(Bundle data)
    {
        // A null bundle leaves the current list and buttons unchanged.
        if (data==null) return;
        // Any exception is swallowed, so fields assigned before the failing read keep their new
        // values and the rest keep their old ones; no notifyDataSetChanged call is made here.
        try
        {
            itemLists=data.getParcelableArrayList("itemLists");
            backButton=data.getParcelable("backButton");
            currentButton=data.getParcelable("currentButton");
        }
        catch (Exception e){}

    }

    public void setMenuOf(Item curItem)
    {
        long menuid=0;
        String tree="";
        // A null item means the top level: menuid 0 and an empty tree prefix.
        if (curItem==null)
        {
            menuid=0;
            tree="";
        }
        else {
            menuid = curItem.menuid;
            tree= curItem.tree;
        }
        if (tree==null) tree="";
        itemLists.clear();
        int treelen=tree.length();
        // The record count is read again on every pass of the loop.
        for (int i=0;i<dataTransaction.getRecordCount("menulist");i++)
        {
            // A row is kept at the top level when menuid is 0 and its id has two characters,
            // whatever its menuid column holds; below that it needs the same menuid, the current
            // tree as prefix and exactly two more characters. Example: tree "01" with menuid 5
            // keeps id "0103" from a row with menuid 5, but not "010301" nor "0203".
            String id=dataTransaction.getData("menulist",i,"id").trim();
            Log.d(TAG,id);
            // top level ids are two characters; each submenu level adds two more
            if ((menuid==0 && id.length()==2) ||
                    (menuid==dataTransaction.getDataLong("menulist",i,"menuid") && id.startsWith(tree) && id.length()==treelen+2 ))
            {
                Log.d(TAG,id);
                Item item =new Item();

                item.name=dataTransaction.getData("menulist",i,"name").trim();
                item.vouchertype=dataTransaction.getData("menulist",i,"vouchertype").trim();
                item.voucherid=dataTransaction.getDataLong("menulist",i,"voucherid");
                // The row's id becomes the child's tree, so passing this Item back into setMenuOf
                // lists its own children.
                item.tree=dataTransaction.getData("menulist",i,"id").trim();
                item.menuid=dataTransaction.getDataLong("menulist",i,"menuid");

                itemLists.add(item);
            }
        }

        // The Exit entry is only added when the shown level has an empty or blank tree, and it
        // always comes last.
        if (tree.trim().equals(""))
        {
            Item item =new Item();

            item.name="Exit";
            item.vouchertype="EXIT";
            item.voucherid=-200;
            item.tree="xxxxxxxxxx";
            item.menuid=menuid;

            itemLists.add(item);
        }

        if (curItem!=null)
        {
            // Fields are copied one by one into the existing currentButton instead of keeping a
            // reference to curItem.
            currentButton.name=curItem.name;
            currentButton.vouchertype=curItem.vouchertype;
            currentButton.voucherid=curItem.voucherid;
            currentButton.tree=curItem.tree;
            currentButton.menuid=curItem.menuid;
        }
        else {
            currentButton.name="";
            currentButton.vouchertype="";
            currentButton.voucherid=0;
            currentButton.tree="";
            currentButton.menuid=0;
        }

        backButton.name="Back";
        backButton.vouchertype="";
        backButton.voucherid=-200;
        // Back points to the tree two characters shorter: "0103" gives "01", while "01" or ""
        // gives an empty tree, the top level. Its menuid stays the menuid of the level shown.
        if (tree.length()>2) backButton.tree=tree.substring(0,tree.length()-2); else  backButton.tree="";
        backButton.menuid=menuid;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated only when no recycled one is offered; the title TextView is cached in
        // the view's tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder();
            holder.lblTitle= convertView.findViewById(R.id.lblTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure reading the row, such as a position outside itemLists, shows an empty title
        // instead of throwing.
        try {

            MenulistAdapter.Item item = itemLists.get(position);

            if (item !=null)
            {
                holder.lblTitle.setText(item.name);
            }
            else {
                holder.lblTitle.setText("");
            }

        }
        catch (Exception e)
        {
            holder.lblTitle.setText("");
        }
        return convertView;
    }

    /**
     * Parcelable menu entry. The Parcel constructor reads fields in exactly the order
     * writeToParcel writes them (name, vouchertype, voucherid, tree, menuid), so both must change
     * together.
     */
    public static class Item implements Parcelable
    {


        public String name;
        public String vouchertype;
        public long voucherid;
        public String tree;
        public long menuid;

        /**
         * Starts with empty strings and zeros, so no field is null.
         */
        public Item()
        {
            name="";
            vouchertype="";
            voucherid=0;
            tree="";
            menuid=0;
        }

        protected Item(Parcel in) {
            name = in.readString();
            vouchertype = in.readString();
            voucherid = in.readLong();
            tree = in.readString();
            menuid = in.readLong();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(vouchertype);
            dest.writeLong(voucherid);
            dest.writeString(tree);
            dest.writeLong(menuid);
        }
    }

    static class ViewHolder {

        private TextView lblTitle;
    }

}
