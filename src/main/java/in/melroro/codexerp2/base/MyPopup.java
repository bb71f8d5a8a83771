/*
 * An auto-complete text field whose dropdown rows come from a server. Each text change runs the
 * adapter's filter, which posts the subclass's parameters to a list endpoint off the UI thread and
 * then swaps the parsed DataTransaction into myDataList. The adapter reads rows by position from
 * the "list" table of myDataList, using its "id" and "title" fields. Picking a row copies its id,
 * title and position into the selected_* fields and reports them through SelectionChanged. A clear
 * icon, held in the left or right compound-drawable slot, shows only while the field is focused
 * and holds non-blank text. setInitData must run before typing, because it creates the adapter and
 * sets app, which the filter needs.
 */
package in.melroro.codexerp2.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import in.melroro.codexerp2.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The view registers itself as its own touch and focus listener, and overrides both setters so
 * that outside listeners are chained behind its own handling instead of replacing it.
 */
abstract public class MyPopup extends AppCompatAutoCompleteTextView implements View.OnTouchListener, View.OnFocusChangeListener {

    public MyApplication app;
    private static final String TAG = "#MyAC";
    private Drawable iconDrawable;
    /**
     * idx is the index into the array from getCompoundDrawables, which is ordered left, top,
     * right, bottom, so LEFT picks slot 0 and RIGHT picks slot 2.
     */
    public enum Location {
        LEFT(0), RIGHT(2);
        Location(int idx) { this.idx = idx; }
        final int idx;
    }
    private Listener listener;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    private MyAdapter myAdapter=null;
    /**
     * The values 0, -1 and "" together mean nothing is selected; the clear icon, a focus-loss
     * mismatch and setInitData all reset to them.
     */
    public long selected_id       =  0;
    public int selected_index  = -1;
    public String selected_text  = "";
    private SelectionChanged selectionChanged =  null;
    public String idFieldName = "id";
    public String nameFieldName = "title";
    /**
     * Replaced wholesale by publishResults whenever a filter pass returns values, so the adapter
     * always reads the latest server result.
     */
    public DataTransaction myDataList = new DataTransaction();
    private Location loc = Location.RIGHT;

    private class myData {
        long id;
        String name;
    }
    /**
     * Rows are never added to ArrayAdapter's own list; the count, items and ids are all read
     * straight from myDataList.
     */
    private class MyAdapter extends ArrayAdapter<String> implements  Filterable {
        MyFilter myFilter=null;
        private final int layoutResource;
        private final LayoutInflater layoutInflater;

        public MyAdapter(@NonNull Context context, int layout) {
            super(context, layout);
            Log.d(TAG, "Constructor");
            this.layoutResource = layout;
            this.layoutInflater = LayoutInflater.from(context);
            this.myFilter = new MyFilter(this);
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount");
            if (myDataList==null) return 0;
            // The count is the number of records in the "list" table, so an empty or unparsed
            // result shows no rows.
            return (int)myDataList.getRecordCount("list");
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            Log.d(TAG, "getView");
            if (convertView == null)
                convertView = layoutInflater.inflate(layoutResource, parent, false);
            // Only positions inside the current list get text; otherwise the inflated or recycled
            // view is returned unchanged.
            if (myDataList.getRecordCount("list") > position) {
                TextView txtData = convertView.findViewById(R.id.txtData);
                if (position >= myDataList.getRecordCount("list")) {
                    txtData.setText("");
                } else {
                    txtData.setText(myDataList.getData("list", position, "title"));
                }
            }
            return convertView;
        }
        @Override
        public long getItemId(int position) {
            Log.d(TAG, "getItemID");
            try {
                // Any lookup failure yields 0, which is the same value used for "no selection".
                return myDataList.getDataInt("list", position, "id");
            } catch (Exception e) {
                return 0;
            }
        }
        @Nullable
        @Override
        public String getItem(int position) {
            Log.d(TAG, "getItem");
            try {
                return myDataList.getData("list", position, "title");
            } catch (Exception e) {
                return "";
            }
        }
        @NonNull
        @Override
        public Filter getFilter() {
            Log.d(TAG, "geFilter");
            return this.myFilter;
        }
    }
    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * network call below never blocks the UI.
     */
    private class MyFilter extends Filter {
        MyAdapter myAdapter=null;
        public String lastError="";
        public MyFilter(MyAdapter myAdapter) {
            this.myAdapter = myAdapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty constraint makes no request and returns the current list, so clearing the
            // text keeps the last rows.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = myDataList;
                filterResults.count = (int)myDataList.getRecordCount("list");
            } else {
                Log.d(TAG, "----------------");
                // getParameters is asked for fresh parameters on every non-empty change; the
                // endpoint file and the POST method are then forced, whatever the subclass set.
                DataVehicleParameters params = getParameters();
                params.file = "mobile/codexerp/list.php";
                params.connectionType = "POST";
                // The constraint itself is not passed here; the request carries only what
                // getParameters and app.addBaseParameters put into params.
                String result = downloadURL(app.addBaseParameters(params));
                DataTransaction transaction = new DataTransaction();
                // On a body that will not parse, the results keep null values and a count of 0, so
                // publishResults leaves myDataList as it was and invalidates the list.
                if (transaction.setData(result)==false) { return filterResults; }
                try {
                    Long.parseLong(transaction.getData("result", 0, "tt"));
                } catch (Exception e) {
                }
                filterResults.values = transaction;
                filterResults.count = (int)transaction.getRecordCount("list");
            }
            Log.d(TAG, "filterResult");
            return filterResults;
        }
        /**
         * Returns the response body, or "" on any failure with lastError set to "No Response",
         * "Invalid URL", "IO Error" or the exception text.
         */
        public String  downloadURL(DataVehicleParameters parameters) {
            lastError = "";
            Log.d(TAG, "downloadURL ");
            StringBuilder str = new StringBuilder();
            String url = "";
            try {
                if (parameters.url != null) {
                    url = parameters.url;
                } else {
                    if (parameters.port != "")
                        url = "http://" + parameters.server + ":" + parameters.port;
                    else
                        url = "http://" + parameters.server;
                    if (parameters.path != "")
                        url += "/" + parameters.path + "/" + parameters.file;
                    else
                        url += "/" + parameters.file;
                }

                URL objUrl = new URL(url);
                Log.d(TAG, url);
                HashMap<String, String> hashMapParams = new HashMap<>();
                // The data object is sent as JSON under the key "data"; querystring entries are
                // added afterwards, so a querystring key "data" would overwrite it.
                if (parameters.data != null) {
                    String sData = parameters.data.getJSONString();
                    if (sData.trim() != "")
                        hashMapParams.put("data", sData);
                }
                Log.d(TAG, "downloadURL2");
                if (parameters.querystring != null) {
                    for (Map.Entry<String, String> entry : parameters.querystring.entrySet()) {
                        hashMapParams.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    Log.d(TAG, "querystring null");
                }
                Log.d(TAG, "downloadURL3");
                HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
                // Connecting and reading may each take up to 15 seconds before an IOException ends
                // the pass with "".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                Log.d("abcd-40", parameters.connectionType);
                if (parameters.connectionType.trim().toUpperCase().equals("POST")) {
                    conn.setRequestMethod("POST");
                } else {
                    conn.setRequestMethod("GET");
                }
                conn.setDoInput(true);
                // The parameters are always written as a form-encoded request body, for GET as
                // well as POST.
                conn.setDoOutput(true);
                Log.d(TAG, "downloadURL4");
                OutputStream os = conn.getOutputStream();
                BufferedWriter br = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String s = getPostDataString(hashMapParams);
                Log.d(TAG,"String:=" + s);
                br.write(s);
                br.flush();
                br.close();
                os.close();
                Log.d(TAG, "downloadURL5");
                Log.d(TAG, conn.getURL().toString());
                // Only HTTP 200 counts as success; any other status returns "" without reading the
                // body.
                if (conn.getResponseCode() == 200) {
                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    BufferedReader in= new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    char[] buff= new char[50];
                    int count=0;
                    // The body is read in 50-char chunks until read returns -1 at the end of the
                    // stream.
                    while ((count = in.read(buff)) >= 0) {
                        if (count > 0) str.append(String.copyValueOf(buff, 0, count));
                    }
                    in.close();
                    return str.toString();
                }
                else {
                    lastError = "No Response";
                    return "";
                }
            } catch (MalformedURLException e) {
                lastError="Invalid URL";
                Log.d(TAG, "1-" + e.getMessage());
            } catch (IOException e) {
                lastError="IO Error";
                Log.d(TAG, "2-" + e.getMessage() + url);
            } catch (Exception e) {
                lastError=e.toString();
                Log.d(TAG, "3-" + e.toString());
            }
            return "";
        }
        /**
         * Joins the entries as key=value pairs separated by "&", both parts URL-encoded as UTF-8.
         * For example, {a: "x y"} gives "a=x+y", and an empty map gives "". The order follows
         * HashMap iteration, not insertion.
         */
        private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        @Override
        protected void publishResults(CharSequence constraint, @NonNull FilterResults filterResults) {
            Log.d(TAG, "publishResult" + filterResults.count);
            try {
                    // Non-null values replace the list. A positive count redraws the rows; a zero
                    // count invalidates them, which lets the dropdown close on an empty result.
                    if (filterResults.values != null) myDataList = (DataTransaction)filterResults.values;
                    if (filterResults != null && filterResults.count > 0) {
                        myAdapter.notifyDataSetChanged();
                    } else {
                        myAdapter.notifyDataSetInvalidated();
                    }
            } catch (Exception e) {
                // If the cast or the notification throws, the list is emptied rather than left
                // half-updated.
                myDataList.clear();
            }
        }
    }

    /**
     * A call with (0, "", -1) means the selection was cleared.
     */
    public interface SelectionChanged {
        void onSelectionDataChanged(long sel_id, String sel_text, int sel_pos);
    }

    public interface Listener {
        void didClearText();
    }

    /**
     * Called on the filter's worker thread for each non-empty text change; the returned object
     * then has its file and connectionType overwritten.
     */
    abstract public DataVehicleParameters getParameters();

    public MyPopup(Context context) {
        super(context);
        // TYPE_NULL keeps the soft keyboard from opening for this field. AutoCompleteTextView
        // raises any threshold below 1 to 1.
        setInputType(InputType.TYPE_NULL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setThreshold(0);
        // init has to run after the super constructor, because it registers listeners and reads
        // padding and compound drawables.
        init();
    }
    public MyPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_NULL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setThreshold(0);
        init();
    }
    public MyPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInputType(InputType.TYPE_NULL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setThreshold(0);
        init();
    }
    public void setOnSelectionChangedListener(SelectionChanged changed) {
        this.selectionChanged = changed;
    }

    // Checks whether passed ID and Text is a valid combination in the loaded list
    public boolean IsValid(long id, String text) {
        // A pair is valid only if some row has this id and a title equal to text, ignoring case
        // and outer spaces. For example, id 5 with " abc " matches a row whose title is "ABC". The
        // loop keeps going past a title mismatch in case the same id appears again.
        if (myDataList ==null) return false;
        String sel = text;
        String tmpText;
        long tmpID = 0;
        Log.d("xxx", "sel" + sel);
        Log.d("xxx", "sel id" + String.valueOf(id));
        for (int i = 0; i < myDataList.getRecordCount("list"); i++) {
            tmpID = myDataList.getDataInt("list", i, "id");
            if (tmpID == id) {
                Log.d("xxx", "tmpID " + String.valueOf(tmpID));
                tmpText = myDataList.getData("list", i, "title").trim().toUpperCase();
                sel = sel.trim().toUpperCase();
                if (tmpText.equals(sel)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * The icon is reloaded from the newly chosen slot, or the system fallback is used if that slot
     * is empty.
     */
    public void setIconLocation(Location location) {
        this.loc = location;
        initIcon();
    }
    /**
     * The listener is only stored, since the view itself stays registered through super in init;
     * onTouch forwards touches outside the icon to it.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }
    /**
     * The icon is shown only while focused with non-blank text, matching the rule the text watcher
     * in init applies.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            if (getText().toString().trim().equals("")==false) {
                setClearIconVisible(true);
            }
            else {
                setClearIconVisible(false);
            }
        }
        else {
            setClearIconVisible(false);
        }
        // Outside listeners run after the icon update, including the one installed by setInitData.
        if (focusChangeListener != null) focusChangeListener.onFocusChange(view, hasFocus);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Hit-testing happens only while the icon is actually in its slot. On the right, the hit
        // area runs from width minus paddingRight minus the icon width up to the width. For
        // example, width 400, padding 16 and icon 48 give x from 336 to 400.
        if (getDisplayedDrawable() != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int left = (loc == Location.LEFT) ? 0 : (getWidth() - getPaddingRight() - iconDrawable.getIntrinsicWidth());
            int right = (loc == Location.LEFT) ? (getPaddingLeft() + iconDrawable.getIntrinsicWidth()) : getWidth();
            boolean tappedX = x >= left && x <= right && y >= 0 && y <= (getBottom() - getTop());
            if (tappedX) {
                // Every event inside the icon area is consumed, so the chained listener never sees
                // it, but the clearing happens only on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selected_index = -1;
                    selected_id = 0;
                    selected_text = "";
                    // setText("") fires the text watchers, which hide the icon and run the filter
                    // with an empty constraint.
                    setText("");
                    if (selectionChanged != null) selectionChanged.onSelectionDataChanged(0, "", -1);
                    if (listener != null) { listener.didClearText(); }
                }
                return true;
            }
        }
        if (touchListener != null) { return touchListener.onTouch(view, event); } else { return false; }
    }
    /**
     * Drawables set from outside are re-read, so one placed in the loc slot becomes the clear
     * icon. setClearIconVisible calls super to avoid this re-read.
     */
    @Override public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        initIcon();
    }
    /**
     * Registering through super bypasses the overridden setters, which only store outside
     * listeners.
     */
    private void init() {
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFocused()) {
                    if (getText().toString().trim().equals("") == false) {
                        setClearIconVisible(true);
                    } else {
                        setClearIconVisible(false);
                    }
                } else {
                    setClearIconVisible(false);
                }
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        initIcon();
        // The icon starts hidden, even though initIcon just read it from the slot.
        setClearIconVisible(false); }
    /**
     * Takes the drawable from the loc slot, falling back to a system icon when it is empty, and
     * gives it its intrinsic bounds. It then raises the minimum height so the icon fits: padding 8
     * plus 8 around a 32px icon gives at least 48.
     */
    private void initIcon() {
        iconDrawable = null;
        if (loc != null)
            iconDrawable = getCompoundDrawables()[loc.idx];
        if (iconDrawable == null)
            iconDrawable = getResources().getDrawable(android.R.drawable.presence_offline);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        int min = getPaddingTop() + iconDrawable.getIntrinsicHeight() + getPaddingBottom();
        if (getSuggestedMinimumHeight() < min) { setMinimumHeight(min); }
    }
    /**
     * Whether the icon is visible comes from the slot being non-null, not from a flag.
     */
    private Drawable getDisplayedDrawable() {
        return (loc != null) ? getCompoundDrawables()[loc.idx] : null;
    }
    /**
     * The drawables are changed only when visibility actually flips, and the other three slots are
     * passed through unchanged.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable[] cd = getCompoundDrawables();
        Drawable displayed = getDisplayedDrawable();
        boolean wasVisible = (displayed != null);
        if (visible != wasVisible) {
            Drawable x = visible ? iconDrawable : null;
            super.setCompoundDrawables((loc==Location.LEFT)?x:cd[0], cd[1], (loc==Location.RIGHT)?x:cd[2], cd[3]);
        }
    }

    /** The pick is kept with the text, so a page whose view is rebuilt keeps what was chosen. */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The parent state is nested under "view" so onRestoreInstanceState can unwrap it with the
        // same key; selected_index is not saved.
        state.putParcelable("view", super.onSaveInstanceState());
        state.putLong("selected_id", selected_id);
        state.putString("selected_text", selected_text);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState.
        Bundle saved = (Bundle) state;
        super.onRestoreInstanceState(saved.getParcelable("view"));
        selected_id = saved.getLong("selected_id");
        selected_text = saved.getString("selected_text");
    }

    /**
     * setText fires the text watchers, so the filter runs with sel_text. selected_index is left as
     * it was, and no SelectionChanged call is made.
     */
    public void setData(long sel_id, String sel_text) {
        selected_id  = sel_id;
        setText(sel_text);
        selected_text = sel_text;
    }

    /**
     * Re-reports the current selection, and is called without a null check, so a SelectionChanged
     * listener must be set first.
     */
    public void notifyChanges() {
        selectionChanged.onSelectionDataChanged(selected_id, selected_text, selected_index);
    }

    /**
     * layoutId must contain a TextView with id txtData, because getView fills it. The selection is
     * reset to the empty state.
     */
    public void setInitData(MyApplication App, Context context, int layoutId) {
        app = App;
        myAdapter = new MyAdapter(context, layoutId);
        setAdapter(myAdapter);
        selected_id = 0L;
        selected_text = "";
        selected_index = -1;
        Log.d("@@@", "id reset setIniData");
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Some item of dropdown is selected. Get it and assign to selected_xxx fields
                selected_index = position;
                // The id and text are read from myDataList at the clicked position through the
                // adapter.
                selected_id = myAdapter.getItemId(position);
                selected_text = myAdapter.getItem(position);
                if (selectionChanged != null) {
                    selectionChanged.onSelectionDataChanged(selected_id, selected_text, selected_index);
                }
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including setText calls from code, starts a filter pass.
                myAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // If any other text value is selected directly by user and clicks elsewhere,
        // it will be reset. Visible text and background data will be empty.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            // This listener goes through the overridden setter, so it is stored in
            // focusChangeListener and runs after the icon logic. Any later
            // setOnFocusChangeListener call replaces it.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("****", "FOCUS");
                if (hasFocus == false) {
                    MyPopup ac = (MyPopup)v;
                    String sel  = ac.getText().toString().trim().toUpperCase();
                    // When focus leaves, text that does not match the title of selected_id clears
                    // everything. For example, selecting 7 "Pune" and then editing the text to
                    // "Pun" resets the selection and reports (0, "", -1).
                    if (ac.IsValid(selected_id, sel) == false) {
                        selected_index = -1;
                        selected_id = 0;
                        selected_text = "";
                        if (selectionChanged != null)
                            selectionChanged.onSelectionDataChanged(0, "", -1);
                        // Clearing the text runs the filter with an empty constraint, which keeps
                        // the current list without a request.
                        ac.setText("");
                    }
                }
            }
        });
    }
}
