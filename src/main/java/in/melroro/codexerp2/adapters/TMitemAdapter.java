/*
 * Lists the records of the "td" table of a DataTransaction in a RecyclerView and edits one record
 * at a time in a dialog built by popupItem. The dialog's widgets are kept in fields that every
 * calculation method shares. Typing a quantity, rate, net rate, discount or addition runs a
 * matching handler that recomputes gross, taxable value and final amount. Most handlers end in
 * taxgroup_changed, which gets slab rates from the "tax" rows of defaultValues through
 * calculate_itemwisetax and get_tax_rate. Picking an item runs item_changed, a server lookup whose
 * reply passes through item_details_received to loadUnit and loadPrice. OK writes the record back
 * into dataList and notifies popupListener.
 */
package in.melroro.codexerp2.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicle;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;
import in.melroro.codexerp2.popups.ItemPopup;
import in.melroro.codexerp2.popups.accountPopup;

/**
 * Holds one dialog at a time: popupItem reassigns the widget fields on each call, so the
 * recalculation methods act on the views of the newest dialog. setActivity must run before any row
 * view is created, because ViewHolder reads myactivity while it is being constructed.
 */
public class TMitemAdapter extends RecyclerView.Adapter<TMitemAdapter.ViewHolder> {

    /**
     * Called with true when the dialog is cancelled, and with false after a record is removed,
     * opened for editing or saved. The handlers call it without a null check, so it must be set
     * before the user touches a row.
     */
    public PopupListener popupListener = null;
    /**
     * Row data. The "td" table is read by adapter position, so record i is shown in list row i.
     * setActivity, setdata, fill and the OK handler can create or refill it.
     */
    public DataTransaction dataList;
    public static String TAG = "TMitemAdapter";
    public MyApplication app;
    /**
     * lay_data is reassigned by every ViewHolder constructor, so it points at the row layout that
     * was built last.
     */
    LinearLayout lay_data, layaccount, lay_filter;
    public MainActivity myactivity;
    RecyclerView lvwResult;
    RelativeLayout lay_rpt;
    /**
     * Raw unit list of the item shown in the dialog, taken from the opened record or from an item
     * lookup. loadUnit parses it and OK saves it with the record.
     */
    String unitdetails;
    Spinner spinertax, spinunit;
    /**
     * Index of the "td" record that the dialog edits, or -1 for a new one. When an existing record
     * is saved, OK deletes the record at this index before inserting the edited row.
     */
    int position;
    /**
     * PricelistID is sent as the pricelistid parameter of the lookup URL that item_changed builds.
     */
    long taxgroupid, PricelistID;
    LinearLayout laycode, layitem, layrate, layratenet, laytax, layqty, laytaxablevalue, laynetamount;
    ProgressBar loading;
    Button cmdcancel, cmdOk;
    ItemPopup txtitem;
    accountPopup txtaccount;
    /**
     * Text fields of the open dialog. The amount fields hold plain decimal text, which the
     * calculation methods read with Double.parseDouble and write back with String.valueOf, for
     * example "90.0".
     */
    EditText txtcode, txtnarration,
            txtqty, txtrate, txttaxablevalue, txttaxamount, txtratenet, txtgross, txtdiscount, txtnetamount, txtfinalamount,
            txtdiscount_per, txtaddition_per, txtaddition;
    TextView lbldiscount, lbldiscount_per, lbladdition_per, lbladdition;
    /**
     * Tax state shared by the calculation methods. Each *_rate is -1 after clear_tax and stays -1
     * when get_tax_rate finds no slab, and the matching amount is then 0. OK copies whatever the
     * latest calculation left here into the saved record.
     */
    double sgst_rate, cgst_rate, gst_rate, service_tax_rate, cess_on_gst_rate, calamity_cess_rate, sgst, cgst, gst, service_tax, cess_on_gst, calamity_cess;
    Bundle parameter = new Bundle();
    /**
     * Collects the chosen item and account ids and names for the open dialog. popupItem clears it
     * each time it opens a dialog.
     */
    Bundle parameter_td = new Bundle();
    /**
     * Setup data for the dialog. Row 0 of its "vouchertype" table holds the flags read by
     * initcontrols and loadUnit, and its "tax" table holds the slab rows searched by the tax
     * methods. setDefaultValues and popupItem replace null with an empty DataTransaction.
     */
    DataTransaction defaultValues;
    MySpinnerAdapter unitAP;
    MyTaxGroupSpinnerAdapter taxgroupAP;
    /**
     * Unit ids that loadUnit uses to choose the selection of the unit spinner. current_unitid also
     * follows the spinner once loadUnit has attached its listener, and it is read only inside
     * loadUnit.
     */
    long stockunitid = 0, baseunitid = 0, current_unitid = 0;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Item id that the dialog currently shows. A picked item starts a lookup only when its id
     * differs from this value and is not 0.
     */
    long itemid = 0;
    /**
     * Insert position used by OK: -1 appends a new record, any other value puts the row back at
     * that index. Row taps and long presses set it to the bound position.
     */
    int currentIndex = -1;
    /**
     * Context of the open dialog, set by popupItem. get_tax_rate reads stateid, replaces 0 with
     * MyApplication.codex_stateid and keeps that value for later calls.
     */
    long vouchertypeid = 0, tmid = 0, stateid = 0;

    public void setPopupListener(PopupListener popupListener) {
        this.popupListener = popupListener;
    }

    /**
     * Callback for the screen that holds the list. mode is true only when the dialog is cancelled.
     */
    public interface PopupListener {
        void buttonClicked(boolean mode);
    }

    /**
     * Must run before the list creates row views, because ViewHolder takes the application from
     * myactivity during construction. It also gives the adapter an empty dataList when none has
     * been set, so the remove and save handlers have a list to work on.
     */
    public void setActivity(MainActivity activity) {
        this.myactivity = activity;
        this.app = (MyApplication) activity.getApplication();
        if (this.dataList == null) {
            this.dataList = new DataTransaction();
        }
    }

    /**
     * Row view. onBindViewHolder writes position and itemname, and the click handlers read them
     * when they fire, so a recycled holder always acts on the row it was last bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String itemname;
        int position;
        MyApplication app = (MyApplication) myactivity.getApplication();
        private TextView lblitem, lblqty, lbltax, lbldiscount, lblfinalamount;
        double totalamt = 0, totalqty = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            lblitem = (TextView) itemView.findViewById(R.id.lblitem);
            lblqty = (TextView) itemView.findViewById(R.id.lblqty);
            lbltax = (TextView) itemView.findViewById(R.id.lbltax);
            lbldiscount = (TextView) itemView.findViewById(R.id.lbldiscount);
            lblfinalamount = (TextView) itemView.findViewById(R.id.lblfinalamt);
            lay_data = (LinearLayout) itemView.findViewById(R.id.layData);

            // Another click listener is set a few lines below, and a view keeps only one click
            // listener. The holder's own onClick is therefore not the one that runs.
            itemView.setOnClickListener(this);

            // A long press asks for confirmation and then removes the bound record.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    currentIndex = position;

                    myactivity.showYesNo("Remove", "Do you want to remove " + itemname + " ?", new MyActivity.MessageListener() {
                        @Override
                        public void YESClicked() {
                            // Deletes by the position captured at bind time. notifyDataSetChanged
                            // then rebinds every visible row, so each holder picks up its shifted
                            // position: after removing row 1 of 3, the old row 2 is rebound as row
                            // 1.
                            dataList.deleteRecord("td", position);
                            app.showWarning("Item Removed");
                            notifyDataSetChanged();

                            // Reports false, as edits and saves do.
                            popupListener.buttonClicked(false);
                        }

                        @Override
                        public void NOClicked() {

                        }
                    });
                    return true;
                }
            });

            // A tap opens the edit dialog for the bound record.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    currentIndex = position;
                    // Reuses the defaults, ids and price list stored by the previous popupItem
                    // call. Before any such call the ids are 0, and popupItem swaps a null
                    // defaultValues for an empty DataTransaction.
                    popupItem(position, defaultValues, vouchertypeid, tmid, stateid, PricelistID);

                    Log.d(TAG, "position Onclick  " + String.valueOf(position));

                    popupListener.buttonClicked(false);
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Inflates with the parent so that the layout parameters resolve, but does not attach the
     * view, because RecyclerView adds it itself.
     */
    @Override
    public TMitemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.tm_item_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Builds the five row labels from the "td" record at position. For example, rate_net 118, qty
     * 2 and unit KG give "118 X 2 KG".
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // When there is no list, the labels are blanked and the holder's position is reset to 0.
        if (dataList == null) {

            holder.lblitem.setText("");
            holder.lblqty.setText("");
            holder.lbltax.setText("");
            holder.lbldiscount.setText("");
            holder.lblfinalamount.setText("");

            holder.position = 0;

            return;
        }

        try {

            // Item name and account name are joined by a space, so a record that has only an
            // account starts with a space. The same text becomes the name shown in the remove
            // prompt.
            String tmp_ItemName = dataList.getData("td", position, "itemname") + ' ' + dataList.getData("td", position, "accountname");

            holder.lblitem.setText(tmp_ItemName);

            String tmpQty = dataList.getData("td", position, "rate_net") + " X " + dataList.getData("td", position, "qty") + " " + dataList.getData("td", position, "qty_unitname");
            holder.lblqty.setText(tmpQty);

            // Shows the tax group name and the stored totaltax, which OK copies from the tax
            // amount field.
            String tmpaTax = dataList.getData("td", position, "taxgroupname") + " : " + dataList.getData("td", position, "totaltax");
            holder.lbltax.setText(tmpaTax);
            // Discount and addition are each shown as a percentage and an amount, for example
            // "discount 5 : 10  Addition 0 : 0".
            String tmpDis = "discount " + dataList.getData("td", position, "dis_per") + " : " + dataList.getData("td", position, "dis_amt");
            String tmpAdd = "Addition " + dataList.getData("td", position, "add_per") + " : " + dataList.getData("td", position, "add_amt");
            String tmpDiscount = tmpDis + "  " + tmpAdd;
            holder.lbldiscount.setText(tmpDiscount);

            // final_amt is shown exactly as stored, without formatting.
            holder.lblfinalamount.setText(dataList.getData("td", position, "final_amt"));

            holder.position = position;
            holder.itemname = tmp_ItemName;

        } catch (Exception ex) {
            // An exception while reading the record blanks four of the labels and resets the
            // holder's position to 0.
            holder.lblitem.setText("");
            holder.lblqty.setText("");
            holder.lbltax.setText("");
            holder.lbldiscount.setText("");
            holder.position = 0;
        }
    }

    /**
     * The record count of "td" is a long and is cast to int for RecyclerView.
     */
    @Override
    public int getItemCount() {
        return dataList == null ? 0 : (int) dataList.getRecordCount("td");
    }

    /**
     * Stores the caller's object itself, so later changes made through that reference show up
     * here. A null argument becomes an empty DataTransaction.
     */
    public void setDefaultValues(DataTransaction DefaultValues) {
        if (DefaultValues != null) {
            this.defaultValues = new DataTransaction();
            this.defaultValues = DefaultValues;
        } else {
            this.defaultValues = new DataTransaction();
        }
    }

    /**
     * A null or empty string leaves the current list untouched. Any other string replaces dataList
     * with a new object parsed from the JSON and redraws the list.
     */
    public void setdata(String jsonstring) {
        if (jsonstring == null) return;

        if (!jsonstring.equals("")) {
            this.dataList = new DataTransaction();
            this.dataList.setData(jsonstring);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Serialises the rows to JSON, or returns "" when there is no list.
     */
    public String getdata() {

        if (this.dataList != null)
            return this.dataList.getJSONString();

        return "";
    }

    /**
     * Returns the adapter's own DataTransaction rather than a copy, so changes made by the caller
     * alter the list. When no list exists, a new empty object is returned.
     */
    public DataTransaction getdata_td() {
        DataTransaction tmp = new DataTransaction();
        if (dataList != null)
            tmp = dataList;

        Log.d(TAG, "data " + tmp.getJSONString());

        return tmp;
    }

    /**
     * Loads the content of DataList, by way of its JSON string, into this adapter's own
     * DataTransaction, creating that object if needed, and then redraws. A null DataList is
     * ignored.
     */
    public void fill(DataTransaction DataList, MainActivity activity) {
        if (DataList == null) return;

        String jsondata = DataList.getJSONString();

        if (this.dataList == null) {
            this.dataList = new DataTransaction();
        }
        this.dataList.setData(jsondata);
        this.notifyDataSetChanged();
    }

    /**
     * Opens the add or edit dialog for one "td" row. Pass -100 for a new row, which is appended.
     * The ids passed in are kept in fields and reused by the tax and price lookups.
     */
    public void popupItem(final int position_val, DataTransaction DefaultValues, long VoucherTypeid, long TMid, long StateId, long pricelist_id) {

        // The stateid stored here is what get_tax_rate compares with MyApplication.codex_stateid.
        // PricelistID goes out with each item lookup.
        vouchertypeid = VoucherTypeid;
        tmid = TMid;
        stateid = StateId;
        PricelistID = pricelist_id;

        position = position_val;
        // Follows the same rule as setDefaultValues: the object is kept and null becomes empty.
        // This has to happen before initcontrols and loadTaxGroup, which both read it.
        if (DefaultValues != null) {
            this.defaultValues = new DataTransaction();
            this.defaultValues = DefaultValues;
        } else {
            this.defaultValues = new DataTransaction();
        }
        boolean new_item = false;

        // -100 marks a new row, appended at the end
        if (position == -100) {
            // currentIndex -1 makes OK append the record. itemid 0 means the first non-zero item
            // picked starts a lookup.
            position = currentIndex = -1;
            new_item = true;
            itemid = 0;
        }

        final MyApplication app = (MyApplication) myactivity.getApplication();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myactivity);
        // The dialog cannot be dismissed by the back key or by an outside touch, so it closes only
        // through Cancel or OK, and each of these reports to popupListener.
        dialogBuilder.setCancelable(false);
        LayoutInflater layoutInflater = LayoutInflater.from(myactivity);
        // Each call builds a fresh view tree, and the fields below are pointed at it, replacing
        // the previous dialog's widgets.
        View view = layoutInflater.inflate(R.layout.tm_item_popup_layout, null);

        txtcode = (EditText) view.findViewById(R.id.txtcode);

        txtitem = (ItemPopup) view.findViewById(R.id.txtitem);
        txtaccount = (accountPopup) view.findViewById(R.id.txtaccount);

        txtnarration = (EditText) view.findViewById(R.id.txtnarration);
        txtqty = (EditText) view.findViewById(R.id.txtqty);
        // Each dialog gets a new unit adapter, which stays empty until loadUnit fills it.
        unitAP = new MySpinnerAdapter(myactivity, R.layout.support_simple_spinner_dropdown_item);
        spinunit = (Spinner) view.findViewById(R.id.spinerunit);
        txtrate = (EditText) view.findViewById(R.id.txtrate);
        txttaxablevalue = (EditText) view.findViewById(R.id.txttaxablevalue);
        taxgroupAP = new MyTaxGroupSpinnerAdapter(myactivity, R.layout.support_simple_spinner_dropdown_item);
        spinertax = (Spinner) view.findViewById(R.id.spinertax);
        txttaxamount = (EditText) view.findViewById(R.id.txttaxamount);
        txtratenet = (EditText) view.findViewById(R.id.txtratenet);
        txtgross = (EditText) view.findViewById(R.id.txtgross);

        txtdiscount_per = (EditText) view.findViewById(R.id.txtdiscount_per);
        txtdiscount = (EditText) view.findViewById(R.id.txtdiscount);
        txtaddition = (EditText) view.findViewById(R.id.txtaddition);
        txtaddition_per = (EditText) view.findViewById(R.id.txtaddition_per);
        txtnetamount = (EditText) view.findViewById(R.id.txtnetamount);

        txtfinalamount = (EditText) view.findViewById(R.id.txtfinalamount);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        cmdcancel = (Button) view.findViewById(R.id.cmdCancel);
        cmdOk = (Button) view.findViewById(R.id.cmdOK);

        lbldiscount = (TextView) view.findViewById(R.id.lbldiscount);

        lbldiscount_per = (TextView) view.findViewById(R.id.lbldiscount_per);
        lbladdition = (TextView) view.findViewById(R.id.lbladdition);
        lbladdition_per = (TextView) view.findViewById(R.id.lbladdition_per);

        laycode = (LinearLayout) view.findViewById(R.id.laycode);
        layitem = (LinearLayout) view.findViewById(R.id.layitem);
        layaccount = (LinearLayout) view.findViewById(R.id.layaccount);
        layrate = (LinearLayout) view.findViewById(R.id.layrate);
        laytax = (LinearLayout) view.findViewById(R.id.laytax);
        laytaxablevalue = (LinearLayout) view.findViewById(R.id.laytaxablevalue);
        layratenet = (LinearLayout) view.findViewById(R.id.layratenet);
        laynetamount = (LinearLayout) view.findViewById(R.id.laynetamount);
        layqty = (LinearLayout) view.findViewById(R.id.layqty);

        // Derived fields: only the calculation methods write to them.
        txttaxablevalue.setEnabled(false);
        txtnetamount.setEnabled(false);
        txttaxamount.setEnabled(false);
        txtfinalamount.setEnabled(false);
        txtgross.setEnabled(false);

        // initcontrols sets visibility from the voucher flags, and loadTaxGroup then fills the tax
        // spinner. Both read the defaultValues set above.
        initcontrols();
        loadTaxGroup();

        LayoutInflater inflater = LayoutInflater.from(myactivity);

        inflater.inflate(R.layout.tm_item_layout, null);

        // Replaces the listener that loadTaxGroup has just attached. Any selection the spinner
        // reports, including one made through setSelection below or in item_details_received,
        // recomputes the amounts through taxgroup_changed. An empty selection does nothing here.
        spinertax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                taxgroup_changed();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Drops the values left by the previous dialog.
        parameter_td.clear();

        // setInitData resets selected_id, so it runs before an existing row's ids are loaded.
        txtitem.setInitData(app, myactivity.getBaseContext(), R.layout.popup_view);
        txtaccount.setInitData(app, myactivity.getBaseContext(), R.layout.popup_view);

        // An existing record is being edited, so its stored values are copied into the fields. The
        // amount watchers are attached further down, so these setText calls do not start a
        // recalculation.
        if (!new_item) {

            parameter_td.putLong("itemid", dataList.getDataLong("td", position, "itemid"));
            itemid = dataList.getDataLong("td", position, "itemid");
            parameter_td.putString("itemname", dataList.getData("td", position, "itemname").toString());
            parameter_td.putString("hsncode", dataList.getData("td", position, "hsncode").toString());

            // An empty account name means the record has no account, so the account picker is
            // reset to id 0 and blank text.
            if (dataList.getData("td", position, "accountname").equals(""))
            {
                parameter_td.putString("accountname", "");
                parameter_td.putLong("accountid",0);
                txtaccount.selected_id = 0;
                txtaccount.setText("");
            }
            else
            {
                parameter_td.putString("accountname", dataList.getData("td", position, "accountname"));
                parameter_td.putLong("accountid",dataList.getDataLong("td", position, "accountid"));
                txtaccount.selected_id = dataList.getDataLong("td", position, "accountid");
                txtaccount.setText(dataList.getData("td", position, "accountname").toString());
            }

            parameter_td.putString("qty_unitname", dataList.getData("td", position, "qty_unitname").toString());
            parameter_td.putLong("taxgroupid", dataList.getDataLong("td", position, "taxgroupid"));
            parameter_td.putLong("taxgroupname", dataList.getDataLong("td", position, "taxgroupname"));

            txtitem.setText(dataList.getData("td", position, "itemname").toString().trim());
            txtitem.selected_id = dataList.getDataLong("td", position, "itemid");

            txtcode.setText(dataList.getData("td", position, "itemcode").toString().trim());
            txtnarration.setText(dataList.getData("td", position, "narration").toString());
            txtqty.setText(dataList.getData("td", position, "qty").toString());
            txtrate.setText(dataList.getData("td", position, "rate").toString());
            txttaxablevalue.setText(dataList.getData("td", position, "taxablevalue").toString());
            // The tax group is restored by name through the position lookup of the spinner
            // adapter.
            String taxgroupname = dataList.getData("td", position, "taxgroupname").toString();
            if (taxgroupname != "") {
                spinertax.setSelection(taxgroupAP.getPosition(taxgroupname));
            }
            txttaxamount.setText(dataList.getData("td", position, "taxamount").toString());
            txtratenet.setText(dataList.getData("td", position, "rate_net").toString());
            txtgross.setText(dataList.getData("td", position, "gross_amount").toString());

            txtdiscount_per.setText(dataList.getData("td", position, "dis_per").toString());
            txtdiscount.setText(dataList.getData("td", position, "dis_amt").toString());
            txtaddition_per.setText(dataList.getData("td", position, "add_per").toString());
            txtaddition.setText(dataList.getData("td", position, "add_amt").toString());
            txtnetamount.setText(dataList.getData("td", position, "net_amount").toString());

            txtfinalamount.setText(dataList.getData("td", position, "final_amt").toString());

            // Restoring the record's unit list and unit ids lets loadUnit select the saved unit
            // without a server lookup. A new record gets its units only when an item lookup
            // returns.
            unitdetails = dataList.getData("td", position, "unitdetails").toString();

            baseunitid = dataList.getDataLong("td", position, "baseunit");

            stockunitid = dataList.getDataLong("td", position, "defaultstockunitid");
            current_unitid = dataList.getDataLong("td", position, "qty_unit");
            loadUnit();
        }

        // Tapping the item picker shows the keyboard and records the current pick.
        txtitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) myactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtitem, InputMethodManager.SHOW_IMPLICIT);

                parameter_td.putLong("itemid", txtitem.selected_id);
                parameter_td.putString("itemname", txtitem.selected_text);
                parameter_td.putString("code", "code");
                parameter_td.putString("hsn", "hsn");

                // Looks up the item only when a different, non-zero item is picked. itemid is set
                // when the popup opens, to the row's item or 0 for a new row.
                if (itemid != txtitem.selected_id && txtitem.selected_id != 0) {
                    itemid = txtitem.selected_id;
                    item_changed(txtitem.selected_id);
                }
            }
        });

        // Runs when the item picker reports a new selection. It hides the keyboard, records the
        // pick and looks the item up under the same rule as the tap handler.
        txtitem.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int selection_mode) {

                InputMethodManager imm = (InputMethodManager) myactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtitem.getWindowToken(), 0);

                parameter_td.putLong("itemid", txtitem.selected_id);
                parameter_td.putString("itemname", txtitem.selected_text);
                parameter_td.putString("code", "code");
                parameter_td.putString("hsn", "hsn");

                if (itemid != txtitem.selected_id && txtitem.selected_id != 0) {
                    itemid = txtitem.selected_id;
                    item_changed(txtitem.selected_id);
                }
            }
        });

        // Account picks are only recorded. Unlike item picks, they start no lookup and change no
        // amounts.
        txtaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) myactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txtaccount, InputMethodManager.SHOW_IMPLICIT);

                parameter_td.putLong("accountid", txtaccount.selected_id);
                parameter_td.putString("accountname", txtaccount.selected_text);
            }
        });

        txtaccount.setOnSelectionChangedListener(new MyPopup.SelectionChanged() {
            @Override
            public void onSelectionDataChanged(long id, String text, int selection_mode) {

                InputMethodManager imm = (InputMethodManager) myactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtaccount.getWindowToken(), 0);

                parameter_td.putLong("accountid", txtaccount.selected_id);
                parameter_td.putString("accountname", txtaccount.selected_text);

            }
        });

        // Clearing the item text also clears its id, so a blank picker carries no stale selection.
        txtitem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtitem.getText().toString().equals(""))
                    txtitem.selected_id = 0;
            }

        });

        // Each amount watcher acts only while its own field has focus. Text set by the
        // recalculation methods on other fields therefore does not start another round of
        // recalculation. Text that is not a number yet, such as a lone point, changes nothing.
        txtqty.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtqty.hasFocus()) {
                    try {
                        // qty_changed rebuilds gross, net and taxable value from rate and
                        // quantity, then recomputes the tax.
                        qty_changed();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // A typed rate goes through the same recomputation as a typed quantity.
        txtrate.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtrate.hasFocus()) {
                    try {
                        rate_changed();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A typed net rate is turned back into the rate before tax, and the totals are rebuilt
        // from it.
        txtratenet.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtratenet.hasFocus()) {
                    try {
                        rate_net_changed();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A typed addition amount sets the addition percentage, and the totals are then rebuilt.
        txtaddition.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtaddition.hasFocus()) {
                    try {
                        add_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A typed addition percentage sets the addition amount, and the totals are then rebuilt.
        txtaddition_per.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtaddition_per.hasFocus()) {
                    try {
                        add_per_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A typed discount amount sets the discount percentage, and the totals are then rebuilt.
        txtdiscount.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtdiscount.hasFocus()) {
                    try {
                        dis_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A typed discount percentage sets the discount amount, and the totals are then rebuilt.
        txtdiscount_per.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (txtdiscount_per.hasFocus()) {
                    try {
                        dis_per_edited();
                    } catch (NumberFormatException ex) {
                        // a partial number, such as a lone point, waits for the next keystroke
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The dialog is created and shown only after all the listeners above are attached.
        dialogBuilder.setView(view);
        final AlertDialog popupItem = dialogBuilder.create();
        popupItem.show();

        // Makes the dialog full width, with its height fitted to the content.
        popupItem.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Pressing Done in the code field looks the item up by its code alone, passing id 0.
        // Returning false leaves the keyboard's default handling of Done in place.
        txtcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    item_changed(0L);
                }
                return false;
            }
        });

        // Cancel leaves dataList unchanged, and it is the only path that reports true.
        cmdcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupItem.cancel();
                popupListener.buttonClicked(true);
            }
        });


        // Copied into a final local because the anonymous OK handler below can capture only
        // effectively final variables.
        final boolean finalNew_item = new_item;
        cmdOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a list when neither setActivity nor setdata has provided one.
                if (dataList == null)
                    dataList = new DataTransaction();

                Table tlbtd = new Table();
                Record rowtd = new Record();

                rowtd.clear();
                tlbtd.clear();

                // A record needs at least an item name or an account name. Without either, a
                // warning is shown and the dialog stays open.
                if (txtitem.getText().toString().equals("") && txtaccount.getText().toString().equals("")) {
                    app.showWarning("Item/Account Not Selected");
                    return;
                }

                // hsncode is stored empty, whatever the record held before.
                rowtd.addField("itemcode", txtcode.getText().toString().trim());
                rowtd.addField("hsncode", "");

                // The item id is taken from the picker only when the item text is not empty. A
                // blank picker stores id "0" and an empty name; the account fields follow the same
                // rule.
                if (!txtitem.getText().toString().equals("")) {
                    rowtd.addField("itemid", String.valueOf(txtitem.selected_id));
                    rowtd.addField("itemname", txtitem.getText().toString());

                } else {
                    rowtd.addField("itemid", "0");
                    rowtd.addField("itemname", "");
                }

                if (!txtaccount.getText().toString().equals("")) {
                    rowtd.addField("accountid", String.valueOf(txtaccount.selected_id));
                    rowtd.addField("accountname", txtaccount.getText().toString());

                } else {
                    rowtd.addField("accountid", "0");
                    rowtd.addField("accountname", "");
                }

                // The unit list and unit ids are saved with the record, so reopening it can
                // rebuild the unit spinner without a lookup.
                rowtd.addField("unitdetails", unitdetails);

                rowtd.addField("baseunit", baseunitid);

                rowtd.addField("defaultstockunitid", stockunitid);

                rowtd.addField("narration", txtnarration.getText().toString().trim());
                rowtd.addField("qty", txtqty.getText().toString().trim());
                // The unit id and unit name come from the current position of the spinner through
                // unitAP.
                rowtd.addField("qty_unit", String.valueOf(unitAP.getid(spinunit.getSelectedItemPosition())));
                rowtd.addField("qty_unitname", unitAP.getItem(spinunit.getSelectedItemPosition()));
                rowtd.addField("rate", txtrate.getText().toString().trim());
                rowtd.addField("taxablevalue", txttaxablevalue.getText().toString().trim());
                // Position 0 of the tax spinner is the blank entry that loadTaxGroup adds.
                rowtd.addField("taxgroupid", String.valueOf(taxgroupAP.getid(spinertax.getSelectedItemPosition())));
                rowtd.addField("taxgroupname", taxgroupAP.getItem(spinertax.getSelectedItemPosition()));
                // totaltax, which the list row shows, and taxamount are both taken from the tax
                // amount field.
                rowtd.addField("totaltax", String.valueOf(txttaxamount.getText().toString()));
                rowtd.addField("taxamount", txttaxamount.getText().toString().trim());
                rowtd.addField("rate_net", txtratenet.getText().toString().trim());
                rowtd.addField("gross_amount", txtgross.getText().toString().trim());
                rowtd.addField("dis_per", txtdiscount_per.getText().toString().trim());
                rowtd.addField("dis_amt", txtdiscount.getText().toString().trim());
                rowtd.addField("net_amount", txtnetamount.getText().toString().trim());
                rowtd.addField("final_amt", txtfinalamount.getText().toString().trim());
                // The component amounts and rates are the shared fields left by the last tax
                // calculation, written with String.valueOf. A type with no slab is therefore saved
                // with rate "-1.0" and amount "0.0".
                rowtd.addField("gst", String.valueOf(gst));
                rowtd.addField("gst_rate", String.valueOf(gst_rate));
                rowtd.addField("sgst", String.valueOf(sgst));
                rowtd.addField("sgst_rate", String.valueOf(sgst_rate));
                rowtd.addField("cgst", String.valueOf(cgst));
                rowtd.addField("cgst_rate", String.valueOf(cgst_rate));
                rowtd.addField("cess_on_gst", String.valueOf(cess_on_gst));
                rowtd.addField("cess_on_gst_rate", String.valueOf(cess_on_gst_rate));
                rowtd.addField("calamity_cess", String.valueOf(calamity_cess));
                rowtd.addField("calamity_cess_rate", String.valueOf(calamity_cess_rate));
                rowtd.addField("dis_per", txtdiscount_per.getText().toString());
                rowtd.addField("dis_amt", txtdiscount.getText().toString());
                rowtd.addField("add_per", txtaddition_per.getText().toString());
                rowtd.addField("add_amt", txtaddition.getText().toString());

                // A new record is appended when currentIndex is -1 and inserted at currentIndex
                // otherwise.
                if (finalNew_item) {

                    if (currentIndex == -1) {

                        dataList.addRecord("td", rowtd);

                    } else {
                        dataList.insertRecord("td", currentIndex, rowtd);
                    }
                } else {

                    // For an edited record, the old record at position is removed and the new one
                    // is inserted at currentIndex. The row tap set currentIndex to the same index,
                    // so the record keeps its place: editing row 2 of 4 deletes record 2 and
                    // inserts the new one at 2.
                    dataList.deleteRecord("td", position);
                    dataList.insertRecord("td", currentIndex, rowtd);
                }

                // Rebuilds dataList from its own JSON before the list is redrawn.
                setdata(dataList.getJSONString());
                notifyDataSetChanged();

                // Closes the dialog and reports false, as the row handlers do.
                popupItem.cancel();

                popupListener.buttonClicked(false);
            }
        });
    }

    /**
     * Shows or hides dialog sections using row 0 of the "vouchertype" table in defaultValues. The
     * item, account, rate and net rate flags are numbers compared with 1; the rest are strings,
     * trimmed and compared with "Y". Hiding a field does not clear it: the calculations still read
     * its text, and an empty field counts as 0.
     */
    public void initcontrols() {
        if (defaultValues.getDataLong("vouchertype", 0, "tm_selectonitem") == 1)
            layitem.setVisibility(View.VISIBLE);
        else
            layitem.setVisibility(View.GONE);

        if (defaultValues.getDataLong("vouchertype", 0, "tm_selectionaccount") == 1)
            layaccount.setVisibility(View.VISIBLE);
        else
            layaccount.setVisibility(View.GONE);

        if (defaultValues.getDataLong("vouchertype", 0, "showrate") == 1)
            layrate.setVisibility(View.VISIBLE);
        else
            layrate.setVisibility(View.GONE);

        if (defaultValues.getDataLong("vouchertype", 0, "showratenet") == 1)
            layratenet.setVisibility(View.VISIBLE);
        else
            layratenet.setVisibility(View.GONE);

        if (defaultValues.getData("vouchertype", 0, "showitemcode").trim().equals("Y"))
            laycode.setVisibility(View.VISIBLE);
        else
            laycode.setVisibility(View.GONE);

        // The discount and addition fields start hidden. Each "Y" flag below shows its own pair,
        // and any one of the four also shows the net amount row.
        lbldiscount.setVisibility(View.GONE);
        lbldiscount_per.setVisibility(View.GONE);
        txtdiscount_per.setVisibility(View.GONE);
        txtdiscount.setVisibility(View.GONE);
        lbladdition.setVisibility(View.GONE);
        lbladdition_per.setVisibility(View.GONE);
        txtaddition_per.setVisibility(View.GONE);
        txtaddition.setVisibility(View.GONE);
        laynetamount.setVisibility(View.GONE);

        if (defaultValues.getData("vouchertype", 0, "show_item_dis_amt_bef_tax").trim().equals("Y")) {
            lbldiscount.setVisibility(View.VISIBLE);
            txtdiscount.setVisibility(View.VISIBLE);
            laynetamount.setVisibility(View.VISIBLE);
        }
        if (defaultValues.getData("vouchertype", 0, "show_item_dis_per_bef_tax").trim().equals("Y")) {
            lbldiscount_per.setVisibility(View.VISIBLE);
            txtdiscount_per.setVisibility(View.VISIBLE);
            laynetamount.setVisibility(View.VISIBLE);
        }
        if (defaultValues.getData("vouchertype", 0, "show_item_add_amt_bef_tax").trim().equals("Y")) {
            lbladdition.setVisibility(View.VISIBLE);
            txtaddition.setVisibility(View.VISIBLE);
            laynetamount.setVisibility(View.VISIBLE);
        }
        if (defaultValues.getData("vouchertype", 0, "show_item_add_per_bef_tax").trim().equals("Y")) {
            lbladdition_per.setVisibility(View.VISIBLE);
            txtaddition_per.setVisibility(View.VISIBLE);
            laynetamount.setVisibility(View.VISIBLE);
        }

        if (defaultValues.getData("vouchertype", 0, "showtax").trim().equals("Y"))
            laytax.setVisibility(View.VISIBLE);
        else
            laytax.setVisibility(View.GONE);

        if (defaultValues.getData("vouchertype", 0, "showtaxablevalue").trim().equals("Y"))
            laytaxablevalue.setVisibility(View.VISIBLE);
        else
            laytaxablevalue.setVisibility(View.GONE);

        // This flag hides only the unit spinner, whereas showqty below hides the whole quantity
        // row.
        if (defaultValues.getData("vouchertype", 0, "showunit").trim().equals("Y"))
            spinunit.setVisibility(View.VISIBLE);
        else
            spinunit.setVisibility(View.GONE);

        if (defaultValues.getData("vouchertype", 0, "showqty").trim().equals("Y"))
            layqty.setVisibility(View.VISIBLE);
        else
            layqty.setVisibility(View.GONE);
    }

    /**
     * Recomputes from rate times quantity. With rate 50, qty 2, discount 10 and addition 0, gross
     * is 100 and net and taxable value are 90. The final amount written here adds the previous tax
     * amount; taxgroup_changed then works out the new tax and final amount.
     */
    public void qty_changed() {

        double rate = 0.00, qty = 0.00, discount = 0.00, addition = 0.00, tax_amount = 0.00;
        double gross_amount = 0.00, netamount = 0.00, taxablevalue = 0.00, total = 0.00;

        // An empty field counts as 0. Text that is not a number throws NumberFormatException,
        // which the text watchers catch.
        if (!txtrate.getText().toString().trim().equals("")) {
            rate = Double.parseDouble(txtrate.getText().toString());
        }
        if (!txtqty.getText().toString().trim().equals("")) {
            qty = Double.parseDouble(txtqty.getText().toString());
        }
        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        if (!txttaxamount.getText().toString().trim().equals("")) {
            tax_amount = Double.parseDouble(txttaxamount.getText().toString());
        }

        gross_amount = rate * qty;
        txtgross.setText(String.valueOf(gross_amount));

        netamount = gross_amount - discount + addition;
        txtnetamount.setText(String.valueOf(netamount));

        taxablevalue = netamount;
        txttaxablevalue.setText(String.valueOf(taxablevalue));

        total = netamount;
        total = total + tax_amount;
        txtfinalamount.setText(String.valueOf(total));

        taxgroup_changed();
    }

    /**
     * Performs the same computation as qty_changed. It runs when the rate is typed or when
     * loadPrice sets it.
     */
    public void rate_changed() {

        double rate = 0.00, qty = 0.00, discount = 0.00, addition = 0.00, tax_amount = 0.00;
        double gross_amount = 0.00, netamount = 0.00, taxablevalue = 0.00, total = 0.00;

        if (!txtrate.getText().toString().trim().equals("")) {
            rate = Double.parseDouble(txtrate.getText().toString());
        }
        if (!txtqty.getText().toString().trim().equals("")) {
            qty = Double.parseDouble(txtqty.getText().toString());
        }
        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        if (!txttaxamount.getText().toString().trim().equals("")) {
            tax_amount = Double.parseDouble(txttaxamount.getText().toString());
        }

        gross_amount = rate * qty;
        txtgross.setText(String.valueOf(gross_amount));

        netamount = gross_amount - discount + addition;
        txtnetamount.setText(String.valueOf(netamount));

        taxablevalue = netamount;
        txttaxablevalue.setText(String.valueOf(taxablevalue));

        total = netamount;
        total = total + tax_amount;
        txtfinalamount.setText(String.valueOf(total));

        taxgroup_changed();
    }

    /**
     * Takes the gross amount from its field, subtracts the discount without adding the addition,
     * and then calls taxgroup_changed, which recomputes net and taxable value from rate and
     * quantity.
     */
    public void grossamount_changed() {
        double gross_amount = 0.00, discount = 0.00, netamount = 0.00, taxablevalue = 0.00;

        if (!txtgross.getText().toString().trim().equals("")) {
            gross_amount = Double.parseDouble(txtgross.getText().toString());
        }
        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        netamount = gross_amount - discount;
        txtnetamount.setText(String.valueOf(netamount));

        taxablevalue = netamount;
        txttaxablevalue.setText(String.valueOf(taxablevalue));

        taxgroup_changed();
    }

    /**
     * Works the rate before tax back out of a typed tax-inclusive rate and rebuilds the totals
     * from it. Unlike the other handlers it does not call taxgroup_changed, so the final amount
     * uses the tax amount already in its field.
     */
    public void rate_net_changed() {
        double qty = 0.00, discount = 0.00, addition = 0.00;
        double rate = 0.00, tmp_rate = 0.00, tmp_ratenet = 0.00;

        if (!txtratenet.getText().toString().trim().equals("")) {
            tmp_ratenet = Double.parseDouble(txtratenet.getText().toString());
        }

        if (!txtrate.getText().toString().trim().equals("")) {
            tmp_rate = Double.parseDouble(txtrate.getText().toString());
        }

        Log.d(TAG, "tmp_ratenet " + String.valueOf(tmp_ratenet));

        // When the net rate is 0 or empty, rate stays 0 and the rate field becomes "0.0".
        if (tmp_ratenet != 0.00) {

            // This call also overwrites the shared tax fields with amounts computed on a base of
            // 100.
            tmp_rate = calculate_rate_from_netrate(tmp_ratenet);

            Log.d(TAG, "tmp_rate " + String.valueOf(tmp_rate));

            if (!txtqty.getText().toString().trim().equals("")) {
                qty = Double.parseDouble(txtqty.getText().toString());
            }

            // Taking the addition off and putting the discount back makes net after discount and
            // addition equal the pre-tax rate times quantity. With pre-tax rate 100, qty 2 and
            // discount 10, (200 + 10) / 2 gives 105, gross 210 and net 200.
            rate = tmp_rate * qty;

            if (!txtaddition.getText().toString().trim().equals("")) {
                addition = Double.parseDouble(txtaddition.getText().toString());

                rate = rate - addition;
            }

            if (!txtdiscount.getText().toString().trim().equals("")) {
                discount = Double.parseDouble(txtdiscount.getText().toString());

                rate = rate + discount;
            }

            // A zero quantity gives rate 0 instead of an infinite or NaN rate.
            if (qty != 0.00)
                rate = rate / qty;
            else
                rate = 0.00;
        }

        // The rate watcher reacts only when the rate field has focus, so writing the field here
        // does not start rate_changed while the user is typing in the net rate field.
        txtrate.setText(String.valueOf(rate));

        double gross_amount = 0.00;
        if (!txtrate.getText().toString().trim().equals("")) {
            gross_amount = Double.parseDouble(txtrate.getText().toString());
        }
        if (!txtqty.getText().toString().trim().equals("")) {
            qty = Double.parseDouble(txtqty.getText().toString());
        }
        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        double netamount = 0.00, taxablevalue = 0.00, total = 0.00, tax_amount = 0.00;

        if (!txttaxamount.getText().toString().trim().equals("")) {
            tax_amount = Double.parseDouble(txttaxamount.getText().toString());
        }

        // Gross is the new rate times quantity, and net and taxable value follow as in
        // qty_changed.
        gross_amount = gross_amount * qty;
        txtgross.setText(String.valueOf(gross_amount));

        netamount = gross_amount - discount;
        netamount = netamount + addition;
        txtnetamount.setText(String.valueOf(netamount));

        taxablevalue = netamount;
        txttaxablevalue.setText(String.valueOf(taxablevalue));

        total = netamount;
        total = total + tax_amount;
        txtfinalamount.setText(String.valueOf(total));
    }

    /**
     * Starts an asynchronous item lookup. The id and the typed code are both sent. An item_id of 0,
     * as passed from the code field, leaves the match to the code.
     */
    public void item_changed(Long item_id) {

        DataTransaction param = new DataTransaction();
        Table t;
        Record r;
        t = new Table();
        r = new Record();

        Log.d(TAG, "itemdetails.......id....PricelistID  " + item_id + " " +String.valueOf( PricelistID));
        r.clear();
        // The query carries the item id, the text of the code field, the price list and the
        // company. item_details_received reads the reply.
        String url = "getdata/itemmaster.php?c1=11&c2=11";
        url = url + "&itemid=" + item_id;
        url = url + "&itemcode=" + txtcode.getText();
        url = url + "&pricelistid=" + String.valueOf(PricelistID);
        url = url + "&companyid=" +String.valueOf(MyApplication.codex_companyid);
        url = url + "&get_details1=Y";

        // The request parameters carry an empty DataTransaction plus the application's base
        // parameters, while the item query travels in the URL.
        DataVehicleParameters p1 = new DataVehicleParameters();
        p1.addDataTransaction(param);
        p1 = MyApplication.addBaseParameters(p1);
        p1.file = MyApplication.Geturl(url);
        Log.d(TAG, "url....  " + p1.file);
        DataVehicle vehicle = new DataVehicle();
        // The result is handed to runOnUiThread before any view is touched, so the views change on
        // the UI thread whichever thread delivers the callback.
        vehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(String file, String result, String error) {

                myactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is hidden on success and on error. An error text is
                        // shown as a warning, and the fields stay as they were.
                        loading.setVisibility(View.GONE);

                        if (error.equals("")) {
                            item_details_received(result);
                        } else
                            app.showWarning(error);
                    }
                });
            }
        });

        Log.d(TAG, "parameters.......1....  " + p1.toString());
        vehicle.execute(p1);
        Log.d(TAG, "parameters.......2....  " + p1.toString());
        // The progress bar is shown once the request has been started.
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the discount percentage from the typed amount divided by gross. A discount of 10 on a
     * gross of 200 gives 5, and a zero or empty gross writes "0".
     */
    public void dis_edited() {

        double discount = 0, discount_total = 0;

        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        if (!txtgross.getText().toString().trim().equals("")) {
            discount_total = Double.parseDouble(txtgross.getText().toString());
        }

        if (discount_total == 0)
            txtdiscount_per.setText("0");
        else
            txtdiscount_per.setText(String.valueOf(discount / discount_total * 100));

        discount_addition_changed();
    }

    /**
     * Sets the discount amount as the typed percentage of gross: 5 on 200 gives 10. An empty gross
     * gives 0.
     */
    public void dis_per_edited() {
        double discount_per = 0, discount_total = 0;

        if (!txtdiscount_per.getText().toString().trim().equals("")) {
            discount_per = Double.parseDouble(txtdiscount_per.getText().toString());
        }

        if (!txtgross.getText().toString().trim().equals("")) {
            discount_total = Double.parseDouble(txtgross.getText().toString());
        }

        txtdiscount.setText(String.valueOf(discount_per / 100 * discount_total));

        discount_addition_changed();
    }

    /**
     * Sets the addition amount as the typed percentage of gross alone: 10 on a gross of 200 gives
     * 20.
     */
    public void add_per_edited() {
        double addition_per = 0, addition_total = 0;
        if (!txtaddition_per.getText().toString().trim().equals("")) {
            addition_per = Double.parseDouble(txtaddition_per.getText().toString());
        }

        if (!txtgross.getText().toString().trim().equals("")) {
            addition_total = Double.parseDouble(txtgross.getText().toString());
        }

        txtaddition.setText(String.valueOf(addition_per / 100 * addition_total));

        discount_addition_changed();
    }

    /**
     * Sets the addition percentage from the typed amount divided by gross minus discount. An
     * addition of 19 with gross 200 and discount 10 gives 19 / 190 × 100 = 10, and a zero base
     * writes "0".
     */
    public void add_edited() {

        double addition = 0, addition_total = 0, gross_amount = 0, discount = 0;
        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        if (!txtgross.getText().toString().trim().equals("")) {
            gross_amount = Double.parseDouble(txtgross.getText().toString());
        }

        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        addition_total = gross_amount - discount;

        if (addition_total == 0)
            txtaddition_per.setText("0");
        else
            txtaddition_per.setText(String.valueOf(addition / addition_total * 100));

        discount_addition_changed();
    }

    /**
     * The four discount and addition handlers all finish here. Net and taxable value become gross
     * − discount + addition, for example 200 − 10 + 0 = 190, and taxgroup_changed then recomputes
     * the tax and the final amount.
     */
    public void discount_addition_changed() {

        double gross_amount = 0.00, addition = 0.00, netamount = 0.00, taxablevalue = 0.00, discount = 0.00;

        if (!txtgross.getText().toString().trim().equals("")) {
            gross_amount = Double.parseDouble(txtgross.getText().toString());
        }
        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }

        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        netamount = gross_amount - discount;
        netamount = netamount + addition;
        txtnetamount.setText(String.valueOf(netamount));

        taxablevalue = netamount;
        txttaxablevalue.setText(String.valueOf(taxablevalue));

        taxgroup_changed();

    }

    /**
     * Fills the dialog from row 0 of "itemdetails" in the lookup reply, then sets the units and
     * the price.
     */
    public void item_details_received(String jsonstring) {

        Log.d(TAG, "item_details_received..............." + jsonstring);

        DataTransaction d = new DataTransaction();

        // A reply that does not parse clears the code field and leaves everything else unchanged.
        if (!d.setData(jsonstring)) {
            app.showWarning("JSON Parse Error.");
            txtcode.setText("");
            return;
        }

        Log.d(TAG, "item_details_received..............." + d.toString());

        // The picker shows the name returned for the item, and the returned id replaces the
        // picker's selection, so an item found by code becomes the selected item.
        txtitem.setText(d.getData("itemdetails", 0, "name"));

        txtitem.selected_id = d.getDataLong("itemdetails", 0, "id");
        txtcode.setText(d.getData("itemdetails", 0, "code"));

        unitdetails = d.getData("itemdetails", 0, "unitdetails");
        // The unit ids come from the lookup result; the fetched item has no stored unit yet.
        baseunitid = d.getDataLong("itemdetails", 0, "unitid");

        stockunitid = d.getDataLong("itemdetails", 0, "defaultstockunitid");
        // current_unitid 0 makes loadUnit choose the stock unit or the base unit.
        current_unitid = 0;

        long taxgroup_id = d.getDataLong("itemdetails", 0, "item_taxgroupid");

        Log.d("item_taxgroupid### ",String.valueOf(taxgroup_id));

        // An item tax group of 0 keeps the spinner's current group. Otherwise the group is
        // selected by name, and the spinner listener then recomputes the amounts.
        if (taxgroup_id != 0) {
            String taxgroupname = taxgroupAP.getTaxgroupName(taxgroup_id);

            Log.d("item_taxgroupid ", "taxgroupname : " + taxgroupname);

            if (taxgroupname != "") {
                spinertax.setSelection(taxgroupAP.getPosition(taxgroupname));
            }
        }

        // An empty quantity defaults to 1. The quantity watcher reacts only if that field has
        // focus.
        if (txtqty.getText().toString().equals("")) {
            txtqty.setText("1");
        }
        // loadUnit has to run first, because loadPrice reads the unit from the spinner that
        // loadUnit fills and selects.
        loadUnit();

        loadPrice(d);
    }

    public void loadUnit() {

        DataTransaction param = new DataTransaction();
        Table t;
        Record r;
        t = new Table();
        r = new Record();
        int default_item_stock_unit = 0;
        // A "Y" flag prefers the stock unit when the record has no matching unit of its own;
        // otherwise the base unit is preferred.
        if (defaultValues.getData("vouchertype", 0, "default_item_stock_unit").toString().equals("Y"))
            default_item_stock_unit = 1;

        String unit = "", unit_list = "", first_unit = "", stock_unit = "", base_unit = "";
        int qty_unit_match = 0, stock_unit_match = 0, base_unit_match = 0;

        if (unitAP != null)
            unitAP.getid(spinunit.getSelectedItemPosition());

        // unitdetails holds "name###id###qty" entries separated by "@#@"
        if (!unitdetails.trim().equalsIgnoreCase("")) {
            String[] arr1 = unitdetails.split("@#@");

            for (int i = 0; i < arr1.length; i++) {
                String[] arr2 = arr1[i].split("###");
                // Parsing stops at the first entry that does not have exactly three parts, and
                // later entries are left out.
                if (arr2.length != 3) break;

                if (unit_list.trim() == "")
                    unit_list = arr2[0];
                else
                    unit_list = unit_list + "," + arr2[0];

                if (first_unit.trim() == "")
                    first_unit = arr2[0].trim();

                // A non-numeric id throws NumberFormatException, which this method does not catch.
                int tmp_unitid = Integer.parseInt(arr2[1]);

                if (current_unitid != 0) {
                    if (current_unitid == tmp_unitid) {
                        qty_unit_match = 1;

                        unit = arr2[0].trim();
                    }
                }

                // The base and stock matches are checked for every entry, so when two entries
                // share an id the later name wins.
                if (baseunitid == tmp_unitid) {
                    base_unit_match = 1;

                    base_unit = arr2[0].trim();
                }

                if (stockunitid == tmp_unitid) {
                    stock_unit_match = 1;

                    stock_unit = arr2[0].trim();
                }

                // Each entry becomes a unitlist record holding its name, id and qty as text.
                r.clear();
                r.addField("name", arr2[0]);
                r.addField("id", arr2[1]);
                r.addField("qty", arr2[2]);
                t.addRecord(r);
            }

            param.addTable("unitlist", t);
        }

        // The unit is chosen in this order: the unit stored on the record, then the stock unit if
        // the flag is "Y", then the base unit if it is not; with no match the name is empty. With
        // current 0, flag "Y" and stock unit 5, the example above selects "Box".
        if (qty_unit_match == 1)
            unit = unit;
        else if (default_item_stock_unit == 1 && stock_unit_match != 0)
            unit = stock_unit;
        else if (default_item_stock_unit == 0 && base_unit_match != 0)
            unit = base_unit;
        else
            unit = "";

        // When unitdetails is empty no unitlist table is added, so the adapter receives a
        // DataTransaction without one.
        unitAP.setData(param);
        spinunit.setAdapter(unitAP);

        // Keeps current_unitid in step with the user's choice, ready for the next loadUnit call.
        spinunit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                current_unitid = id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                app.showWarning("Please Select Unit");
            }
        });

        spinunit.setSelection(unitAP.getPosition(unit));

    }

    /**
     * Fills the unit spinner from a "unit" table in param and selects the name in its first record
     * when that name is not empty. Its selection listener leaves current_unitid unchanged.
     */
    public void loadUnitold(DataTransaction param) {

        Log.d(TAG, "Postion" + String.valueOf(position));
        Log.d(TAG, "data" + param.getData("unit", 0, "unitname"));
        String unit = param.getData("unit", 0, "name").toString().trim();
        unitAP.setData(param);
        spinunit.setAdapter(unitAP);

        spinunit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                app.showWarning("Please Select Unit");
            }
        });

        if (unit != "") {
            spinunit.setSelection(unitAP.getPosition(unit));
        }
    }

    /**
     * Fills the tax spinner with a blank first entry followed by each distinct group name from the
     * "tax" rows of defaultValues, in order of first appearance and with the id of that first row.
     * Rows for GST 18, GST 18 and GST 5 give "", "GST 18", "GST 5".
     */
    public void loadTaxGroup() {

        DataTransaction param = new DataTransaction();
        Table t;
        Record r;
        t = new Table();
        r = new Record();

        r.clear();
        t.clear();

        r.addField("groupname", "");
        t.addRecord(r);
        param.addTable("tax", t);

        // collect each tax group name once, after the blank entry
        int temp = 0;
        for (int i = 0; i <= this.defaultValues.getRecordCount("tax"); i++) {

            r.clear();
            String strgroupname = this.defaultValues.getData("tax", i, "groupname");

            boolean strmatch = false;

            // Compares against the entries collected so far, including the blank first one, so a
            // row with an empty group name adds nothing.
            for (int j = 0; j < param.getRecordCount("tax"); j++) {
                if (strgroupname.equals(param.getData("tax", j, "groupname")))
                {
                    strmatch = true;
                    break;
                }
            }

            if (!strmatch) {
                temp = temp + 1;

                r.addField("groupname", strgroupname);
                r.addField("id", this.defaultValues.getData("tax", i, "id"));

                // temp counts the groups added so far, so each new group goes right after the
                // previous one, behind the blank entry.
                param.insertRecord("tax", temp, r);
            }
        }

        taxgroupAP.setData(param, "tax");
        spinertax.setAdapter(taxgroupAP);

        // popupItem replaces this listener straight after this method returns.
        spinertax.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                taxgroup_changed();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                app.showWarning("Please Select TaxGroup");
            }
        });
    }

    /**
     * Finds the slab rate for one tax type and tax master id among the "tax" rows of
     * tax_transaction; -1 means no slab was found. When qty is above 0, the first slab in search
     * order with amount_from < qty ≤ amount_to wins. Otherwise netamount is compared with the slab
     * bounds raised by the slab's own rate. Slabs 0–1000 at 5 and 1000–100000 at 12 with qty 1200
     * give 12.
     */
    public double get_tax_rate(long tax_master_id, String taxtype, DataTransaction tax_transaction, double qty, double netamount) {

        // rate starts at -1, the same no-slab value that clear_tax uses. diff holds the largest
        // raised upper bound kept so far.
        double rate = -1, diff = 0;
        long i = 0, tax_cnt = 0;
        double amount_range_min = 0, amount_range_max = 0, netamount_range_min = 0, netamount_range_max = 0;

        Log.d("calculate_itemwisetax", "...................one......");
        Log.d("calculate_itemwisetax", "tax_master_id" + String.valueOf(tax_master_id));
        Log.d("calculate_itemwisetax", "taxtype" + taxtype);

        Log.d("calculate_itemwisetax", "tax_transaction" + tax_transaction.toString());
        Log.d("calculate_itemwisetax", "taxable_amount" + String.valueOf(qty));

        tax_cnt = tax_transaction.getRecordCount("tax");

        // A stateid of 0 is replaced by the company state, and the field keeps that value for
        // later calls.
        if(stateid==0L)
        {
            stateid=MyApplication.codex_stateid;
        }

        Log.d("calculate_itemwisetax", "stateid : " + String.valueOf(stateid));
        Log.d("calculate_itemwisetax", "MyApplication.codex_stateid : " + String.valueOf(MyApplication.codex_stateid));

        // For the company's own state, rows with stateid -3 are searched first and then rows for
        // stateid itself. For any other state, rows for stateid come first and then rows with
        // stateid -1. rate and diff carry over from the first pass to the second.
        if (stateid == MyApplication.codex_stateid) {
            for (i = 0; i < tax_cnt; i++)
                if (tax_transaction.getData("tax", (int)i, "tax_type").toString().trim().toUpperCase().equals(taxtype.toUpperCase()))
                    if (tax_transaction.getDataLong("tax", (int)i, "id") == tax_master_id)
                        if (tax_transaction.getDataLong("tax", (int)i, "stateid") == -3) {

                            amount_range_min = tax_transaction.getDataDouble("tax", (int)i, "amount_from");
                            amount_range_max = tax_transaction.getDataDouble("tax", (int)i, "amount_to");

                            // The bounds are raised by the slab's rate so that a tax-inclusive
                            // netamount can be compared with them: 1000 at rate 5 becomes 1050.
                            netamount_range_min = amount_range_min * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;
                            netamount_range_max = amount_range_max * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;

                            if (qty > 0) {
                                // The rate is read from defaultValues at the same index. Every
                                // caller here passes defaultValues as tax_transaction, so both
                                // refer to the same rows.
                                if (amount_range_min < qty && qty <= amount_range_max)
                                    return defaultValues.getDataDouble("tax", (int)i, "rate");

                            } else {
                                if (netamount_range_min < netamount && netamount <= netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");

                                    return rate;
                                } else if (netamount <= netamount_range_min && diff < netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");
                                    diff = netamount_range_max;
                                }
                            }
                        }

            for (i = 0; i < tax_cnt; i++)
                if (tax_transaction.getData("tax", (int)i, "tax_type").toString().trim().toUpperCase().equals(taxtype.toUpperCase()))
                    if (tax_transaction.getDataLong("tax", (int)i, "id") == tax_master_id)
                        if (tax_transaction.getDataLong("tax", (int)i, "stateid") == stateid) {

                            amount_range_min = tax_transaction.getDataDouble("tax", (int)i, "amount_from");
                            amount_range_max = tax_transaction.getDataDouble("tax", (int)i, "amount_to");

                            netamount_range_min = amount_range_min * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;
                            netamount_range_max = amount_range_max * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;

                            Log.d("calculate_itemwisetax", "amount_range_min" + String.valueOf(amount_range_min));
                            Log.d("calculate_itemwisetax", "amount_range_max" + String.valueOf(amount_range_max));

                            Log.d("calculate_itemwisetax", "netamount_range_min" + String.valueOf(netamount_range_min));
                            Log.d("calculate_itemwisetax", "netamount_range_max" + String.valueOf(netamount_range_max));

                            if (qty > 0) {
                                if (amount_range_min < qty && qty <= amount_range_max)
                                    return defaultValues.getDataDouble("tax", (int)i, "rate");

                            } else {
                                if (netamount_range_min < netamount && netamount <= netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");

                                    return rate;
                                } else if (netamount <= netamount_range_min && diff < netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");
                                    diff = netamount_range_max;
                                }
                            }
                        }

        } else if (stateid != MyApplication.codex_stateid) {
            for (i = 0; i < tax_cnt; i++)
                if (tax_transaction.getData("tax", (int)i, "tax_type").toString().trim().toUpperCase().equals(taxtype.toUpperCase()))
                    if (tax_transaction.getDataLong("tax", (int)i, "id") == tax_master_id)
                        if (tax_transaction.getDataLong("tax", (int)i, "stateid") == stateid) {

                            amount_range_min = tax_transaction.getDataDouble("tax", (int)i, "amount_from");
                            amount_range_max = tax_transaction.getDataDouble("tax", (int)i, "amount_to");

                            netamount_range_min = amount_range_min * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;
                            netamount_range_max = amount_range_max * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;

                            if (qty > 0) {
                                if (amount_range_min < qty && qty <= amount_range_max)
                                    return defaultValues.getDataDouble("tax", (int)i, "rate");

                            } else {
                                if (netamount_range_min < netamount && netamount <= netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");

                                    return rate;
                                } else if (netamount <= netamount_range_min && diff < netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");
                                    diff = netamount_range_max;
                                }
                            }
                        }

            for (i = 0; i < tax_cnt; i++)
                if (tax_transaction.getData("tax", (int)i, "tax_type").toString().trim().toUpperCase().equals(taxtype.toUpperCase()))
                    if (tax_transaction.getDataLong("tax", (int)i, "id") == tax_master_id)
                        if (tax_transaction.getDataLong("tax", (int)i, "stateid") == -1) {

                            amount_range_min = tax_transaction.getDataDouble("tax", (int)i, "amount_from");
                            amount_range_max = tax_transaction.getDataDouble("tax", (int)i, "amount_to");

                            netamount_range_min = amount_range_min * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;
                            netamount_range_max = amount_range_max * (100 + tax_transaction.getDataDouble("tax", (int)i, "rate")) / 100;

                            if (qty > 0) {
                                // This pass uses bounds that include the lower end and exclude the
                                // upper end, amount_from ≤ qty < amount_to.
                                if (amount_range_min <= qty && qty < amount_range_max)
                                    return defaultValues.getDataDouble("tax", (int)i, "rate");

                            } else {
                                if (netamount_range_min <= netamount && netamount < netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");

                                    return rate;
                                } else if (netamount < netamount_range_min && diff < netamount_range_max) {
                                    rate = defaultValues.getDataDouble("tax", (int)i, "rate");
                                    diff = netamount_range_max;
                                }
                            }
                        }
        }

        Log.d("calculate_itemwisetax", "last_rate : " + String.valueOf(rate));
        // Reached when no slab contains the amount; returns -1 or the rate kept from a slab above
        // netamount.
        return rate;
    }

    /**
     * Turns a tax-inclusive rate into the rate before tax, using the selected tax group's mode "I"
     * rows. Example with only GST at 18: netamt_for_100 is 118, so net_rate 59 gives 50. The
     * discount and addition are put back by the caller, rate_net_changed.
     */
    public double calculate_rate_from_netrate(double net_rate) {

        // tax amounts are worked out on a base amount of 100
        double rate = 0, perc_value = 0, percamount = 100, netamt_for_100 = 0;

        String taxgroupname = "";

        // Group name of the spinner's current entry. The blank first entry matches only rows with
        // an empty group name.
        taxgroupname = (String) spinertax.getSelectedItem();

        Log.d(TAG, "taxgroupname " + taxgroupname);

        // Rates not found below stay -1 and add nothing to the total.
        clear_tax();

        // Only rows of the selected group with mode "I" count. Each recognised tax type sets its
        // own rate, and a later row of the same type replaces an earlier result.
        for (int i = 0; i < defaultValues.getRecordCount("tax"); i++) {

            Log.d(TAG, "taxgroupname 123 " + taxgroupname);

            if (defaultValues.getData("tax", i, "groupname").toString().trim().equals(taxgroupname.trim())) {
                if (!(defaultValues.getData("tax", i, "mode").toString().trim().equals("I")))
                    continue;

                // perc_value is 0, so get_tax_rate picks each slab by comparing net_rate with the
                // raised bounds.
                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CALAMITY CESS"))
                    calamity_cess_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("GST"))
                    gst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("SGST"))
                    sgst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CGST"))
                    cgst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CESS ON GST"))
                    cess_on_gst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("SERVICE TAX"))
                    service_tax_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, net_rate);
            }
        }

        if (service_tax_rate == -1)
            service_tax = 0;
        else
            service_tax = service_tax_rate * percamount / 100;

        // Service tax compounds: the other taxes are charged on 100 plus service tax. With service
        // tax 10 and GST 18, GST is 110 × 18 / 100 = 19.8 and netamt_for_100 is 129.8, so a
        // net_rate of 129.8 gives 100.
        percamount = service_tax + percamount;

        if (gst_rate == -1)
            gst = 0;
        else
            gst = percamount * gst_rate / 100;

        if (sgst_rate == -1)
            sgst = 0;
        else
            sgst = percamount * sgst_rate / 100;

        if (cgst_rate == -1)
            cgst = 0;
        else
            cgst = percamount * cgst_rate / 100;

        if (cess_on_gst_rate == -1)
            cess_on_gst = 0;
        else
            cess_on_gst = percamount * cess_on_gst_rate / 100;

        if (calamity_cess_rate == -1)
            calamity_cess = 0;
        else
            calamity_cess = percamount * calamity_cess_rate / 100;

        netamt_for_100 = service_tax + 100 + gst + sgst + cgst + cess_on_gst + calamity_cess;

        Log.d(TAG, "service_tax " + String.valueOf(service_tax));
        Log.d(TAG, "gst " + String.valueOf(gst));
        Log.d(TAG, "sgst " + String.valueOf(sgst));
        Log.d(TAG, "cgst " + String.valueOf(cgst));
        Log.d(TAG, "cess_on_gst " + String.valueOf(cess_on_gst));
        Log.d(TAG, "calamity_cess " + String.valueOf(calamity_cess));

        Log.d(TAG, "netrate " + String.valueOf(net_rate));
        Log.d(TAG, "netamt_for_100 " + String.valueOf(netamt_for_100));

        rate = net_rate / netamt_for_100 * 100;

        return rate;
    }

    /**
     * Works out the line tax from the selected group's mode "I" rows, then writes the tax amount
     * and the net rate. The tax is charged on the net amount field, which taxgroup_changed has
     * just set equal to the taxable value.
     */
    public void calculate_itemwisetax() {

        double rate = 0, perc_value = 0, percamount = 0, qty = 0;

        String taxgroupname = (String) spinertax.getSelectedItem();

        Log.d(TAG, "taxgroupname " + taxgroupname);

        double rate_net = 0.00, net_amount = 0.00;

        if (!txtqty.getText().toString().trim().equals("")) {
            qty = Double.parseDouble(txtqty.getText().toString());
        }

        if (!txttaxablevalue.getText().toString().trim().equals("")) {
            rate_net = Double.parseDouble(txttaxablevalue.getText().toString());
        }

        // From here on qty is at least 1, so neither the per-unit value nor the tax per unit at
        // the end divides by zero. A taxable value of 190 with qty 2 gives a unit value of 95.
        if (qty <= 0) qty = 1;
        // Each slab is chosen by the taxable value of one unit, compared with its bounds before tax.
        perc_value = rate_net / qty;

        clear_tax();

        // As in calculate_rate_from_netrate, a later row of the same tax type replaces an earlier
        // rate.
        for (int i = 0; i < defaultValues.getRecordCount("tax"); i++) {

            if ((defaultValues.getData("tax", i, "groupname").toString().trim().equals(taxgroupname.trim())) &&
                    (defaultValues.getData("tax", i, "mode").toString().trim().equals("I"))) {

                Log.d(TAG, "tax_type " + defaultValues.getData("tax", i, "tax_type").toString());

                // A unit's taxable value of 0 or less picks the slab by percamount, which is 0.
                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("GST"))
                    gst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("SGST"))
                    sgst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CGST"))
                    cgst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CESS ON GST"))
                    cess_on_gst_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("CALAMITY CESS"))
                    calamity_cess_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);

                if (defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase().equals("SERVICE TAX"))
                    service_tax_rate = get_tax_rate(defaultValues.getDataLong("tax", i, "id"), defaultValues.getData("tax", i, "tax_type").toString().trim().toUpperCase(), defaultValues, perc_value, percamount);
            }
        }

        if (!txtnetamount.getText().toString().trim().equals("")) {
            net_amount = Double.parseDouble(txtnetamount.getText().toString());
        }

        // When stateid is -6 or -8 the base is set to 0, so every tax amount is 0, whatever rates
        // were found.
        if (stateid == -6 || stateid == -8) {
            net_amount = 0;
        }

        if (service_tax_rate == -1)
            service_tax = 0;
        else
            service_tax = net_amount * service_tax_rate / 100;

        // Service tax compounds as in calculate_rate_from_netrate: the other taxes are charged on
        // net plus service tax.
        net_amount = net_amount + service_tax;

        if (gst_rate == -1)
            gst = 0;
        else
            gst = net_amount * gst_rate / 100;

        if (sgst_rate == -1)
            sgst = 0;
        else
            sgst = net_amount * sgst_rate / 100;

        if (cgst_rate == -1)
            cgst = 0;
        else
            cgst = net_amount * cgst_rate / 100;

        if (cess_on_gst_rate == -1)
            cess_on_gst = 0;
        else
            cess_on_gst = net_amount * cess_on_gst_rate / 100;

        if (calamity_cess_rate == -1)
            calamity_cess = 0;
        else
            calamity_cess = net_amount * calamity_cess_rate / 100;

        // A net amount of 190 with only GST at 18 gives a tax amount of 34.2.
        double tax_amount = service_tax + gst + sgst + cgst + cess_on_gst + calamity_cess;

        txttaxamount.setText(String.valueOf(tax_amount));

        if (!txtrate.getText().toString().trim().equals("")) {
            rate = Double.parseDouble(txtrate.getText().toString());
        }

        // The net rate is the rate plus the tax per unit: rate 100, tax 34.2 and qty 2 give 117.1.
        rate_net = rate + tax_amount / qty;

        txtratenet.setText(String.valueOf(rate_net));
    }

    /**
     * Resets the shared tax state before a new calculation. Amounts go to 0 and rates to -1, the
     * no-slab value that get_tax_rate returns, so tax types the group lacks add nothing.
     */
    public void clear_tax() {
        service_tax = 0;
        service_tax_rate = -1;

        gst = 0;
        gst_rate = -1;

        sgst = 0;
        sgst_rate = -1;

        cgst = 0;
        cgst_rate = -1;

        cess_on_gst = 0;
        cess_on_gst_rate = -1;

        calamity_cess = 0;
        calamity_cess_rate = -1;
    }

    /**
     * Recomputes everything after a change: taxable value from rate × qty − discount + addition,
     * then the tax through calculate_itemwisetax, then the final amount and the net rate. Rate
     * 100, qty 2, discount 10 and GST 18 give taxable 190, tax 34.2, final 224.2 and net rate
     * 117.1. The gross field is not rewritten here.
     */
    public void taxgroup_changed() {

        double gross_amount = 0.00, rate_net = 0.00, net_amount = 0.00, rate = 0, qty = 0, tax_amount = 0.00, tot_amount = 0.00;

        if (!txtqty.getText().toString().trim().equals(""))
            qty = Double.parseDouble(txtqty.getText().toString());

        if (!txtgross.getText().toString().trim().equals(""))
        {
            net_amount = Double.parseDouble(txtgross.getText().toString()) + 0;
        } else if (!txtdiscount.getText().toString().trim().equals("")) {
            net_amount = 0 - Double.parseDouble(txtdiscount.getText().toString());
        } else
            net_amount = 0;

        txtnetamount.setText(String.valueOf(net_amount));

        if (!txtqty.getText().toString().trim().equals(""))
            qty = Double.parseDouble(txtqty.getText().toString());

        // Total (without Tax)
        if (!txtqty.getText().toString().trim().equals("")) {
            qty = Double.parseDouble(txtqty.getText().toString());
        }

        rate = 0;
        if (!txtrate.getText().toString().trim().equals("")) {
            rate = Double.parseDouble(txtrate.getText().toString());
        }

        gross_amount = rate * qty;

        double discount = 0, addition = 0, taxableamount = 0;

        if (!txtdiscount.getText().toString().trim().equals("")) {
            discount = Double.parseDouble(txtdiscount.getText().toString());
        }
        if (!txtaddition.getText().toString().trim().equals("")) {
            addition = Double.parseDouble(txtaddition.getText().toString());
        }

        // This figure overwrites the net amount written above, and calculate_itemwisetax reads it
        // back as its tax base.
        taxableamount = gross_amount - discount + addition;
        txtnetamount.setText(String.valueOf(taxableamount));
        txttaxablevalue.setText(String.valueOf(taxableamount));

        calculate_itemwisetax();

        if (!txtnetamount.getText().toString().trim().equals(""))
            tot_amount = Double.parseDouble(txtnetamount.getText().toString());

        if (!txttaxamount.getText().toString().trim().equals(""))
            tax_amount = Double.parseDouble(txttaxamount.getText().toString());

        // The final amount is the net amount plus the tax amount that calculate_itemwisetax has
        // just written.
        tot_amount = tot_amount + tax_amount;

        txtfinalamount.setText(String.valueOf(tot_amount));

        tax_amount = 0.00;
        if (!txttaxamount.getText().toString().trim().equals(""))
            tax_amount = Double.parseDouble(txttaxamount.getText().toString());

        rate = 0.00;
        if (!txtrate.getText().toString().trim().equals(""))
            rate = Double.parseDouble(txtrate.getText().toString());

        // As in calculate_itemwisetax, an empty or non-positive qty counts as 1 here.
        if (qty <= 0) qty = 1;
        rate_net = rate + tax_amount / qty;

        txtratenet.setText(String.valueOf(rate_net));
    }

    /**
     * Sets the rate from the "pricelist_details" rows of the lookup reply and recalculates. A row
     * counts only if it matches the picked item and has batchid 0.
     */
    public void loadPrice(DataTransaction param) {

        Log.d("PL", "transaction " + param.getJSONString());

        long item_id = txtitem.selected_id;
        // Reads the unit from the spinner, so loadUnit must already have run.
        long tmpunitid = unitAP.getid(spinunit.getSelectedItemPosition());

        long tmpbaseunitid = param.getDataLong("itemdetails", 0, "unitid");

        Log.d("PL", "tmpunitid " + String.valueOf(tmpunitid));
        Log.d("PL", "tmpbaseunitid " + String.valueOf(tmpbaseunitid));

        double tmpRate = 0.00, tmpRateNet = 0.00;

        int uOK_Index = -1, tmpUOkIndex = -1, tmpUOkIndex_1 = -1, tmpUOkIndex_2 = -1;

        // find the price row for the item in the selected unit, else in the base unit
        for (int i = 0; i < param.getRecordCount("pricelist_details"); i++) {

            // Each index ends up at the last matching row, because later matches overwrite earlier
            // ones.
            if (param.getDataLong("pricelist_details", i, "itemid") == item_id)
            if (param.getDataLong("pricelist_details", i, "batchid") == 0)
            if (param.getDataLong("pricelist_details", i, "unitid") == tmpunitid)
             uOK_Index = i;

            if (param.getDataLong("pricelist_details", i, "itemid") == item_id)
            if (param.getDataLong("pricelist_details", i, "batchid") == 0)
            if (param.getDataLong("pricelist_details", i, "unitid") == tmpunitid)

                tmpUOkIndex = i;

            if (param.getDataLong("pricelist_details", i, "itemid") == item_id)
            if (param.getDataLong("pricelist_details", i, "batchid") == 0)
            if (param.getDataLong("pricelist_details", i, "unitid") == tmpbaseunitid)

                tmpUOkIndex_1 = i;

            if (param.getDataLong("pricelist_details", i, "itemid") == item_id)
            if (param.getDataLong("pricelist_details", i, "batchid") == 0)
            if (param.getDataLong("pricelist_details", i, "unitid") == tmpbaseunitid)

                tmpUOkIndex_2 = i;

        }

        // A match on the selected unit wins. The base-unit match is used only when no row has the
        // selected unit.
        if (uOK_Index < 0) {
            if (tmpUOkIndex >= 0)
                uOK_Index = tmpUOkIndex;
            else if (tmpUOkIndex_1 >= 0)
                uOK_Index = tmpUOkIndex_1;
            else if (tmpUOkIndex_2 >= 0)
                uOK_Index = tmpUOkIndex_2;
        }

        Log.d("LoadPrice", "tmpunitid " + String.valueOf(tmpunitid));

        if (uOK_Index >= 0 ) {

            tmpRate = param.getDataDouble("pricelist_details", uOK_Index, "rate");
            tmpRateNet = param.getDataDouble("pricelist_details", uOK_Index, "rate_net");
            double prate_min=param.getDataDouble("pricelist_details", uOK_Index, "rate_min");
            double prate_net_min=param.getDataDouble("pricelist_details", uOK_Index, "ratenet_min");
            long tmpUnitid = param.getDataLong("pricelist_details", uOK_Index, "unitid");
            double unitqty = param.getDataDouble("pricelist_details", uOK_Index, "unitqty");
            String ttype = param.getData("pricelist_details", uOK_Index, "ttype");

        }

        Log.d(TAG, "tmpRate  *: " + tmpRate);
        Log.d(TAG, "tmpRateNet  *: " + tmpRateNet);

        // A positive rate is written to the rate field and run through rate_changed; otherwise a
        // positive net rate goes through rate_net_changed, and with neither the fields keep their
        // values. The handlers are called directly because the watchers react only to focused
        // fields.
        if (tmpRate > 0)
        {
            txtrate.setText(String.valueOf(tmpRate));

            rate_changed();
        } else if (tmpRateNet > 0)
        {
            txtratenet.setText(String.valueOf(tmpRateNet));

            rate_net_changed();
        }

    }
}
