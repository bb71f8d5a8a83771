package in.melroro.codexerp2.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.WorkWidgetAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;

/**
 * Lists the work entries of one task and opens WorkEntry2Activity either to add an entry or to
 * edit a tapped one.
 */
public class TaskSubPage_Work extends MyPage {

    public static String TAG = "#Work";

    DataTransaction data = null;
    long taskid = 0;
    long workspaceid = 0;
    long widgettype=0;
    long partyid=0;
    String partyname;

    RecyclerView lvwResult =null;
    private RecyclerView.LayoutManager mLayoutManager;

    TextView lblNoData;
    LinearLayout layData;
    FloatingActionButton fabNewWork;
    Bundle parameter;
    public TaskActivity myActivity;
    WorkWidgetAdapter workWidgetAdapter;


    /**
     * A null bundle is ignored. An empty "data" string keeps the current transaction, which
     * onCreate always sets, so the list is still refilled from it.
     */
    public void OnInitDataReceived(Bundle initdata) {
        Log.d(TAG, "OnInitDataReceived......... work 1");
        if (initdata == null) return;
        Log.d(TAG, "OnInitDataReceived......... work 2");
        String sdata = initdata.getString("data");
        if (!sdata.equals("")) {
            data = new DataTransaction();
            data.setData(sdata);
        }
        if (data == null) return;
        Log.d(TAG, "OnInitDataReceived......... 3");
        Log.d(TAG, "Transaction:" + data.getJSONString());
        fill(data);
    }

    @Override
    public void OnChildDataReceived(Bundle bundle) {

    }

    @Override
    public void FilterRequested(Bundle bundle) {

    }

    @Override
    public void ReloadRequested(Bundle bundle) {

    }

    @Override
    public Bundle setDataToParent() {
        return null;
    }


    /**
     * The list is saved as the adapter's string form, along with the parameter bundle, so both
     * survive recreation.
     */
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("data", workWidgetAdapter.getList());
        outState.putBundle("parameter",parameter);
    }

    /**
     * The list is restored only when saved text exists and the RecyclerView has been built;
     * otherwise only the adapter is ensured.
     */
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState != null){
            String listvalue = savedInstanceState.getString("data");
            if(workWidgetAdapter == null){
                workWidgetAdapter = new WorkWidgetAdapter();
            }
            if(listvalue != null && lvwResult!=null) {
                workWidgetAdapter.setList(listvalue);
                lvwResult.setAdapter(workWidgetAdapter);
            }
            Bundle savedPAram = savedInstanceState.getBundle("parameter");
            if(savedPAram != null){
                parameter = savedPAram;
                Log.d(TAG,"PARAMETER-onViewStateRestored");
            }
        }
    }

    /**
     * The adapter is made here, before the view, so onMyCreateView can attach its click listener
     * to it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new DataTransaction();
        myActivity = (TaskActivity) getActivity();
        app = (MyApplication)myActivity.getApplication();
        workWidgetAdapter = new WorkWidgetAdapter();
        Log.d("onCreate","onCreate..............");
        if(savedInstanceState != null){
            workWidgetAdapter.setList(savedInstanceState.getString("data"));
        }
    }

    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.worklistview_layout, container, false);
        Log.d(TAG, "Work View created");
        lblNoData = (TextView) rootView.findViewById(R.id.lblnoData);
        // Hidden until onDataListChanged reports an empty list.
        lblNoData.setVisibility(View.GONE);
        layData=(LinearLayout)rootView.findViewById(R.id.layData);
        lvwResult = (RecyclerView) rootView.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);
        fabNewWork=(FloatingActionButton)rootView.findViewById(R.id.fabNewWork);

        // A new entry gets widget id and type 0, while an item click passes the tapped entry's ids
        // instead.
        fabNewWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Named by class name: WorkEntry2Activity comes into the build with the work screens.
                Intent intent = new Intent().setClassName(getActivity(), "in.melroro.codexerp2.WorkEntry2Activity");
                // If WorkEntry2Activity is already on top, it is reused instead of stacking a
                // second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The parent and party fields hold whatever setData last parsed, and stay 0 or
                // null before then.
                intent.putExtra("parentwidgetid",taskid);
                intent.putExtra("parentwidgettype", widgettype);
                intent.putExtra("partyid",partyid);
                intent.putExtra("partyname",partyname);
                intent.putExtra("widgetid", 0);
                intent.putExtra("widgettype", 0);
                Log.d(TAG,"Start Acitivity TASKID FILL:" + String.valueOf(taskid));
                Log.d(TAG,"parentwidgettype:" + String.valueOf(widgettype));
                startActivity(intent);
            }
        });


        workWidgetAdapter.setMyClickListener(new WorkWidgetAdapter.MyClickListener() {
            @Override
            public void onItemClick(long widgetType,long widgetID) {
                Log.d("111DET-widgetID-",String.valueOf(widgetID));
                Log.d("DET-widgetType-",String.valueOf(widgetType));

                Intent intent = new Intent().setClassName(getActivity(), "in.melroro.codexerp2.WorkEntry2Activity");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("parentwidgetid",taskid);
                intent.putExtra("parentwidgettype", widgettype);
                intent.putExtra("partyid",partyid);
                intent.putExtra("partyname",partyname);

                intent.putExtra("widgetid", widgetID);
                intent.putExtra("widgettype", widgetType);
                Log.d(TAG,"Start Acitivity TASKID FILL:" + String.valueOf(taskid));

                startActivity(intent);
            }

            @Override
            public void onDataListChanged(long size) {
                if(size == 0){
                    if(lvwResult!=null) {
                        lvwResult.setVisibility(View.GONE);
                        lblNoData.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(lvwResult!=null){
                        lvwResult.setVisibility(View.VISIBLE);
                        lblNoData.setVisibility(View.GONE);
                    }
                }

            }
        });
        return rootView;

    }

    public static TaskSubPage_Work NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        TaskSubPage_Work f = new TaskSubPage_Work();
        f.pager = pager;
        f.pageAdapter = pageAdapter;
        return f;
    }

    /**
     * Reads row 0 of "details" in this order: widgetid, widgettype, sms_partyid, sms_partyname,
     * workspaceid. Any failure is swallowed, so fields before the failing one take new values and
     * the rest keep their old ones.
     */
    public void setData(DataTransaction _data) {
        this.data = new DataTransaction();
        this.data = _data;
        try {
            taskid = Long.valueOf(data.getData("details", 0, "widgetid").toString());
            widgettype = Long.valueOf(data.getData("details",0,"widgettype").toString());
            partyid = Long.valueOf(data.getData("details",0,"sms_partyid").toString());
            partyname = data.getData("details",0,"sms_partyname").toString();
            workspaceid = Long.valueOf(data.getData("details",0,"workspaceid").toString());

            Log.d(TAG,"Fill data TASKID FILL:" + String.valueOf(taskid));

        } catch (Exception e) {

        }

    }


    /**
     * Needs the view to exist, because lvwResult is used directly. The adapter is created on
     * demand if onCreate has not run.
     */
    public void fill(DataTransaction _data) {

        Log.d(TAG, "setData......... 3.1");
        if(workWidgetAdapter == null){
            workWidgetAdapter = new WorkWidgetAdapter();
        }
        workWidgetAdapter.fillData(_data);
        lvwResult.setAdapter(workWidgetAdapter);
        Log.d(TAG, "setData......... 3.2");
    }
}
