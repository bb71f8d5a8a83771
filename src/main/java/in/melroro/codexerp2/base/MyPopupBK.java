/*
 * An autocomplete text field whose suggestions come from a server. Each text change runs the
 * adapter's filter, which posts the subclass's request parameters to a fixed list endpoint on a
 * background thread, parses the JSON "list" table into id/title pairs and swaps them into the
 * shared myDataList that the adapter reads. setInitData must run before the field is used, because
 * it creates the adapter and installs the click, text and focus listeners. Picking an item, or
 * leaving the field with text equal to a listed title, sets selected_id and selected_text and
 * reports them to the listener; text that matches no listed title is erased when focus is lost.
 */
package in.melroro.codexerp2.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MyPopupBK extends AppCompatAutoCompleteTextView {
    private static final String TAG = "#MyAC";
    private MyAdapter myAdapter = null;
    /**
     * Id of the current choice; 0 means nothing is chosen. setInitData resets it to 0, and so does
     * losing focus with unmatched text while suggestions are loaded.
     */
    public long selected_id=0;
    public String selected_text="";
    private SelectionChanged selectionChanged=null;
    public String idFieldName="id";
    public String nameFieldName="name";
    public MyApplication app;

    /**
     * Shared suggestion store: the adapter takes its count, rows, ids and titles from it, and
     * publishResults replaces the whole reference with each filter result.
     */
    public List<myData> myDataList=new ArrayList<myData>();

    public MyPopupBK(Context context) {
        super(context);
        this.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The minimum number of characters to be entered before auto complete starts
        this.setThreshold(0);
    }
    public MyPopupBK(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The minimum number of characters to be entered before auto complete starts
        this.setThreshold(0);
    }

    public MyPopupBK(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The minimum number of characters to be entered before auto complete starts
        this.setThreshold(0);
    }
    /**
     * The listener is called directly from notifyChanges, item clicks and focus matches, so
     * register it before any of these can happen.
     */
    public void setOnSelectionChangedListener(SelectionChanged listener){
        this.selectionChanged=listener;
    }
    /**
     * Sets the choice without notifying the listener. Once setInitData has run, setText also fires
     * the text watcher, so a filter request for value starts.
     */
    public void setData(long id, String value){
        this.selected_id=id;
        this.setText(value);
        this.selected_text=value;
    }
    public void notifyChanges(){
        selectionChanged.onSelectionDataChanged(this.selected_id,this.selected_text );
    }
    /**
     * textViewResourceId must name a row layout containing a TextView with id txtData, because
     * getView looks that view up. The selection is reset here without a callback.
     */
    public void setInitData(MyApplication app,Context cotext, int textViewResourceId)
    {
        this.app=app;
        myAdapter=new MyAdapter(cotext,textViewResourceId);
        this.setAdapter(myAdapter);
        this.selected_id=0;
        this.selected_text="";
        Log.d("@@@","id reset setIniData");
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id and title come from myDataList through the adapter's overrides, not from
                // ArrayAdapter's own item storage.
                selected_id=myAdapter.getItemId(position);
                selected_text=myAdapter.getItem(position);
                selectionChanged.onSelectionDataChanged(selected_id,selected_text);
            }
        });

        this.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke filters; non-empty text leads to a network request in
                // performFiltering. Filter drops earlier requests that have not started yet, so
                // fast typing does not queue one request per key.
                myAdapter.getFilter().filter(s);
            }
        });

        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("****","FOCUS");
                // On focus loss the trimmed, upper-cased text is compared with each upper-cased
                // title, so " pune " matches a title "Pune" and selects its id.
                if(!hasFocus){
                    MyPopupBK mpop=(MyPopupBK) v;
                    String value=mpop.getText().toString().trim().toUpperCase();
                    ListAdapter l=mpop.getAdapter();
                    for(int i=0;i<l.getCount();i++){
                        String vv=l.getItem(i).toString().toUpperCase();
                        Log.d("****",vv+" -- "+value+" =="+value.compareTo(vv));
                        if(value.compareTo(vv)==0) {
                            // The callback fires only when the id actually changes, so leaving the
                            // field again on the same item does not repeat it.
                            if(selected_id!=l.getItemId(i)) {
                                selected_id = l.getItemId(i);
                                selected_text = l.getItem(i).toString();
                                selectionChanged.onSelectionDataChanged(selected_id, selected_text);
                            }
                            // Returning here keeps the matched text; only the no-match path below
                            // clears the field.
                            return;
                        }
                    }
                    // With no suggestions loaded, the previous id and text are kept and no
                    // callback fires, but the typed text is still erased below.
                    if(l.getCount()>0){
                        Log.d("@@@","id reset 372");
                        selected_id=0;
                        selected_text="";
                        if(selectionChanged!=null){
                            selectionChanged.onSelectionDataChanged(0,"");
                        }
                    }
                    mpop.setText("");

                }
            }
        });
    }

    /**
     * Subclasses supply the request parameters; performFiltering overwrites file and
     * connectionType on the returned object before sending it.
     */
    public abstract DataVehicleParameters getParameters();

    /**
     * All data comes from the outer myDataList rather than ArrayAdapter's own storage, so new rows
     * appear only after publishResults swaps that list and notifies.
     */
    private class MyAdapter extends ArrayAdapter<String> implements Filterable {
        MyFilter myFilter=null;
        private final LayoutInflater layoutInflater;
        private final int layoutResource;
        public MyAdapter(Context context, int resource) {
            super(context, resource);
            Log.d(TAG,"Constructor");
            this.layoutResource=resource;
            this.layoutInflater = LayoutInflater.from(context);

            myFilter=new MyFilter(this);
        }

        @Override
        public int getCount(){
            Log.d(TAG,"getCount");
            if(myDataList==null)return 0;
            return myDataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            Log.d(TAG,"getView");
            if(convertView==null){
                // Recycled row views are reused, and the layout is inflated only when none is
                // passed in.
                convertView = layoutInflater.inflate(layoutResource, parent, false);
            }
            if(myDataList.size()>position) {
                TextView text = (TextView) convertView.findViewById(R.id.txtData);
                if (position >=myDataList.size()) {
                    text.setText("");
                } else {
                    text.setText(myDataList.get(position).name);
                }
            }
            return convertView;
        }
        @Override
        public long getItemId(int index){
            Log.d(TAG,"getItemID");
            // An index outside the list yields id 0 instead of an exception; getItem likewise
            // returns "".
            try {
                return myDataList.get(index).id;
            }
            catch (Exception ex){
                return 0;
            }
        }
        @Override
        public String getItem(int index){
            Log.d(TAG,"getItem");
            try {
                return myDataList.get(index).name;
            }
            catch (Exception ex){
                return "";
            }
        }
        @Override
        public Filter getFilter() {
            Log.d(TAG,"geFilter");
            return myFilter;
        }
    }
    private class MyFilter extends Filter{
        MyAdapter myAdapter=null;
        /**
         * Outcome of the last downloadURL call: "" on success, otherwise a short reason or the
         * exception text.
         */
        public String lastError="";

        public MyFilter(MyAdapter myAdapter){
            this.myAdapter=myAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence searchString) {
            FilterResults filterResults=new FilterResults();
            if(searchString==null || searchString.length()==0){
                filterResults.values = myDataList;
                filterResults.count = myDataList.size();
                Log.d(TAG, "filterResult");
                return filterResults;
            }

            Log.d(TAG,"----------------");
            // Download data from server

            DataVehicleParameters param=getParameters();
            param.file="mobile/codexerp/list.php";
            param.connectionType="POST";
            String jsonstr=downloadURL(MyApplication.addBaseParameters(param));
            DataTransaction jData=new DataTransaction();
            // When the response is empty or cannot be parsed, values stays null; publishResults
            // then sets myDataList to null, and getCount reports 0 rows.
            if(jData.setData(jsonstr)==false){
                return filterResults;
            }
            long tt=0;
            try {
                tt = Long.parseLong(jData.getData("result",0,"tt"));
            }
            catch (Exception ex){
            }

            List<myData> li=new ArrayList<myData>();
            // Each record of the "list" table becomes one entry, using its numeric "id" and its
            // "title".
            for(int i=0;i<jData.getRecordCount("list");i++){
                myData r=new myData();
                r.id=Long.parseLong(jData.getData("list",i,"id"));
                r.name=jData.getData("list",i,"title");
                li.add(i,r);
            }
            filterResults.values = li;
            filterResults.count = li.size();
            Log.d(TAG, "filterResult");
            return filterResults;
        }

        public String downloadURL(DataVehicleParameters param)
        {
            String server_URL="";
            String result="";
            lastError="";
            Log.d(TAG, "downloadURL ");

            StringBuilder sb = new StringBuilder();
            try {
                if (null != param.url)
                    server_URL = param.url;
                else {
                    if (param.port != "")
                        server_URL = "http://" + param.server+":"+param.port;
                    else
                        server_URL = "http://" + param.server;
                    if (param.path != "")
                        server_URL = server_URL+ "/" + param.path + "/" + param.file;
                    else
                        server_URL = server_URL + "/" + param.file;
                }
                URL url = new URL(server_URL);
                Log.d(TAG, server_URL);
                HashMap<String, String> params2 = new HashMap<String, String>();
                // param.data is serialised to JSON and sent as the "data" form field; querystring
                // entries are added after it, so a querystring key "data" replaces it.
                if(param.data!=null){
                    String sss=param.data.getJSONString();
                    if(sss.trim()!=""){
                        params2.put("data",sss);
                    }
                }
                Log.d(TAG, "downloadURL2");

                // Add query string to post
                if(param.querystring!=null){
                    for (Map.Entry<String, String> entry : param.querystring.entrySet()) {
                        params2.put(entry.getKey(), entry.getValue());
                    }
                }else
                    Log.d(TAG, "querystring null");



                Log.d(TAG, "downloadURL3");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 15 seconds and throw, which the
                // IOException branch turns into "IO Error".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                if(param.connectionType.trim().toUpperCase().equals("POST"))
                    conn.setRequestMethod("POST");
                else
                    conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Log.d(TAG, "downloadURL4");
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-url-encoded from the merged parameters.
                String str=getPostDataString(params2);
                Log.d(TAG, "String:="+str);
                writer.write(str);

                writer.flush();
                writer.close();
                os.close();

                Log.d(TAG, "downloadURL5");
                Log.d(TAG,conn.getURL().toString());

                // Only HTTP 200 is read; any other status leaves result as "" with lastError "No
                // Response".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    int n;
                    // The body is read in 50-character chunks until read returns -1.
                    char [] c=new char[50];
                    while(true) {
                        n=br.read(c);
                        if(n<0) break;
                        if(n>0)
                        sb.append(String.copyValueOf(c,0,n));
                    }
                    br.close();
                    result = sb.toString();
                } else {
                    lastError="No Response";
                }
            } catch (MalformedURLException e) {
                lastError="Invalid URL";
                Log.d(TAG,"1-"+e.getMessage());
            } catch (IOException e) {
                lastError="IO Error";
                Log.d(TAG,"2-"+e.getMessage()+server_URL);
            } catch (Exception e) {
                lastError=e.toString();
                Log.d(TAG,"3-"+e.toString());
            }
            return result;
        }
        /**
         * Joins URL-encoded key=value pairs with "&", so {a: "x y", b: "1"} gives "a=x+y&b=1". The
         * pair order follows HashMap iteration and is not fixed.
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
        protected void publishResults(CharSequence searchString, FilterResults filterresults) {
            Log.d(TAG,"publishResult"+filterresults.count);
            try {
                myDataList = (List<myData>) filterresults.values;
                if (filterresults != null && filterresults.count > 0) {
                    myAdapter.notifyDataSetChanged();
                } else {
                    myAdapter.notifyDataSetInvalidated();
                }
            }
            catch(Exception ee){
                // If the cast or the notification throws, the current list is emptied.
                myDataList.clear();
            }
        }
    }
    /**
     * One suggestion: the server id and the title shown in the row.
     */
    private class myData{
        long id;
        String name;
    }
    /**
     * Receives the chosen id and title; id 0 with "" means the choice was cleared.
     */
    public interface SelectionChanged{
        public void onSelectionDataChanged(long id, String text);
    }
}
