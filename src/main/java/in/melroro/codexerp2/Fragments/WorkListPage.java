/*
 * Shows work items fetched from the server for a filter held in the parameter Bundle, and opens
 * entry or task screens from them. The filter comes from init data or an empty Bundle. On a fresh
 * start it is set to the logged-in employee and status id 2. A filter page pushed on top through
 * the page adapter replaces it later. filterData turns the filter into a one-record request,
 * registers a one-shot result callback on the hosting MainActivity and starts the request. The
 * callback hands the reply to the adapter, whose list-changed callback switches between the list
 * and the no-data label; the adapter list and the filter go into saved state and come back from it
 * without a new fetch.
 */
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

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.WorkEntry2Activity;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.WorkTaskWidgetAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class WorkListPage extends MyPage {
    public static String TAG = "Work List.";

    private RecyclerView.LayoutManager mLayoutManager;
    WorkTaskWidgetAdapter workTaskWidgetAdapter;
    /**
     * Cast from getActivity in onCreate; every fetch runs through its result-adapter and
     * bottom-message methods, so the page must be hosted by MainActivity.
     */
    public MainActivity myActivity;

    public String dt = "";
    RecyclerView lvwResult = null;
    FloatingActionButton fabNewWork;
    TextView lblNoData;
    LinearLayout layData;
    /**
     * Current filter: doneby_id, work_status_id, date_from and date_to as longs, plus the two
     * names as strings. Null until init data arrives or onMyCreateView creates it, so filterData
     * must not run before one of those.
     */
    Bundle parameter;

    @Override
    public Bundle setDataToParent() {
        return null;
    }

    @Override
    public void OnInitDataReceived(Bundle data) {
        // A null init Bundle leaves the current filter in place, and onMyCreateView supplies an
        // empty one if none has arrived.
        if (data!=null) {
            Log.d(TAG, "PARAMETER-init");
            this.parameter = data;
        }
    }

    @Override
    public void OnChildDataReceived(Bundle data) {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter list is saved in its string form, the same form setList reads back in
        // onCreate and onViewStateRestored.
        outState.putString("data", workTaskWidgetAdapter.getList());
        outState.putBundle("parameter",parameter);
    }

    /**
     * With saved state, the list and filter come back without a server round trip. Without it, a
     * fresh fetch runs for the logged-in employee's pending work.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if(savedInstanceState!=null) {
            String list = savedInstanceState.getString("data");
            // A saved state without a list leaves whatever onCreate restored.
            if (list != null) {
                if (workTaskWidgetAdapter != null) {
                    workTaskWidgetAdapter.setList(list);
                }
            }
            // A missing parameter Bundle keeps the filter set by init data or by onMyCreateView.
            Bundle temp=savedInstanceState.getBundle("parameter");
            if(temp!=null){
                parameter=temp;
                Log.d(TAG, "PARAMETER-onViewStateRestored");
            }
        } else{
            // Status id sent on a fresh start; filterData(long, long) writes it and the employee
            // id into the filter before fetching.
            long status_id = 2;
            filterData(MyApplication.codex_empid, status_id);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myActivity = (MainActivity) getActivity();
        app = (MyApplication) myActivity.getApplication();

        // The adapter is made in onCreate rather than with the view, so the listeners and
        // RecyclerView set up in onMyCreateView find it already holding any restored list.
        workTaskWidgetAdapter = new WorkTaskWidgetAdapter();
        // The list is restored both here and in onViewStateRestored, and both read the same "data"
        // string.
        if(savedInstanceState!=null) {
            String list = savedInstanceState.getString("data");
            workTaskWidgetAdapter.setList(list);
        }

    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page without a filter starts with an empty one. A filter chosen or received before a
        // rebuilt view is kept.
        if (parameter == null) parameter = new Bundle();
        Log.d(TAG, "PARAMETER-onMyCreateView");
        View root = inflater.inflate(R.layout.worklistview_layout, container, false);
        Log.d(TAG, "Work View created");
        lblNoData = root.findViewById(R.id.lblnoData);
        lblNoData.setVisibility(View.GONE);
        layData = root.findViewById(R.id.layData);
        lvwResult = root.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);
        lvwResult.setAdapter(workTaskWidgetAdapter);
        fabNewWork = root.findViewById(R.id.fabNewWork);
        // The new-work button opens WorkEntry2Activity with every id zero and an empty party name.
        // These are the same extras onItemClick sends, apart from widgetid and widgettype.
        fabNewWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WorkEntry2Activity.class);
                // SINGLE_TOP makes Android reuse an instance already at the top of the task and
                // deliver this intent to it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("parentwidgetid", 0);
                intent.putExtra("parentwidgettype", 0);
                intent.putExtra("partyid", 0);
                intent.putExtra("partyname", "");
                intent.putExtra("widgetid", 0);
                intent.putExtra("widgettype", 0);
                startActivity(intent);
            }
        });
        workTaskWidgetAdapter.setMyClickListener(new WorkTaskWidgetAdapter.MyClickListener() {
            @Override
            public void onParentClick(long parentwidgetType, long parentwidgetID) {
                Log.d("DET-parentWidgetType-", String.valueOf(parentwidgetType));
                Log.d("DET-parentWidgetID-", String.valueOf(parentwidgetID));
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("widgetid", parentwidgetID);
                intent.putExtra("widgettype", parentwidgetType);
                startActivity(intent);
            }

            @Override
            public void onItemClick(long widgetType, long widgetID) {
                Intent intent = new Intent(getActivity(), WorkEntry2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("parentwidgetid", 0);
                intent.putExtra("parentwidgettype", 0);
                intent.putExtra("partyid", 0);
                intent.putExtra("partyname", "");
                intent.putExtra("widgetid", widgetID);
                intent.putExtra("widgettype", widgetType);
                startActivity(intent);
            }

            @Override
            public void onDataListChanged(long count) {
                if (count == 0) {
                    if (lvwResult != null) {
                        lvwResult.setVisibility(View.GONE);
                        lblNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lvwResult != null) {
                        lvwResult.setVisibility(View.VISIBLE);
                        lblNoData.setVisibility(View.GONE);
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void FilterRequested(Bundle values) {
        WorkFilterPage dialogFilter = WorkFilterPage.NewInstance(pager, pageAdapter);
        dialogFilter.setDataListener(new Listener() {
            @Override
            public Bundle setInitData() {
                // Copies the six filter keys. A key never set comes through as 0 for longs and
                // null for strings, since those are the Bundle getter defaults.
                Bundle result = new Bundle();
                Log.d(TAG, "setInitData.................");
                Log.d(TAG, "work_status_id:" + String.valueOf(parameter.getLong("work_status_id")));
                Log.d(TAG, "work_status:" + parameter.getString("work_status_name"));
                Log.d(TAG, "doneby_id:" + String.valueOf(parameter.getLong("doneby_id")));
                Log.d(TAG, "doneby_name:" + parameter.getString("doneby_name"));
                Log.d(TAG, "date_from:" + String.valueOf(parameter.getLong("date_from")));
                Log.d(TAG, "date_to:" + String.valueOf(parameter.getLong("date_to")));
                result.putLong("doneby_id", parameter.getLong("doneby_id"));
                result.putString("doneby_name", parameter.getString("doneby_name"));
                result.putLong("work_status_id", parameter.getLong("work_status_id"));
                result.putString("work_status_name", parameter.getString("work_status_name"));
                result.putLong("date_from", parameter.getLong("date_from"));
                result.putLong("date_to", parameter.getLong("date_to"));
                return result;

            }

            @Override
            public void getResultData(Bundle data) {
                // A null result, or iscancelled equal to 1, keeps the current filter and list
                // unchanged.
                if (data == null) {
                    return;
                }
                Log.d(TAG, "PARAMETER-iscancelled" + String.valueOf(data.getLong("iscancelled", 0)));
                Log.d(TAG, "PARAMETER-iscancelled" + String.valueOf(parameter.getLong("iscancelled", 0)));
                if (data.getLong("iscancelled", 0) == 1) {
                    return;
                }
                Log.d(TAG, "PARAMETER-getResultData");
                // Only these six keys survive. They are rebuilt in the same Bundle, which the state
                // saved while the filter page covered this page holds, so a rebuilt view keeps them.
                parameter.clear();
                parameter.putLong("doneby_id", data.getLong("doneby_id"));
                parameter.putString("doneby_name", data.getString("doneby_name"));
                parameter.putLong("work_status_id", data.getLong("work_status_id"));
                parameter.putString("work_status_name", data.getString("work_status_name"));
                parameter.putLong("date_from", data.getLong("date_from"));
                parameter.putLong("date_to", data.getLong("date_to"));
                Log.d(TAG, "getResultData.................");
                Log.d(TAG, "work_status_id:" + String.valueOf(parameter.getLong("work_status_id")));
                Log.d(TAG, "work_status:" + parameter.getString("work_status_name"));
                Log.d(TAG, "doneby_id:" + String.valueOf(parameter.getLong("doneby_id")));
                Log.d(TAG, "doneby_name:" + parameter.getString("doneby_name"));
                Log.d(TAG, "date_from:" + String.valueOf(parameter.getLong("date_from")));
                Log.d(TAG, "date_to:" + String.valueOf(parameter.getLong("date_to")));
                // Refetches at once with the new filter.
                filterData();
            }
        });
        // The filter page is added on top at the pager's current item.
        pageAdapter.addPageOnTop(dialogFilter, "Filter", pager.getCurrentItem(), -1, false, false);
    }

    @Override
    public void ReloadRequested(Bundle values) {
        // A reload before onCreate has made the adapter does nothing.
        if (workTaskWidgetAdapter != null) {
            filterData();
        }
    }

    /**
     * Writes the two ids into the filter, keeping any dates and names already there, then fetches.
     */
    public void filterData(long doneby_id, long work_status_id) {
        parameter.putLong("doneby_id", doneby_id);
        parameter.putLong("work_status_id", work_status_id);
        filterData();
    }

    /**
     * Sends the filter to the work-list script and fills the adapter from the reply. Missing keys
     * go out as defaults: 1 for work_status_id and doneby_id, 0 for both dates. For example, after
     * a fresh start with employee id 15, the record carries work_status_id "2", doneby_id "15",
     * date_from "0" and date_to "0".
     */
    public void filterData() {
        // This local dt shadows the dt field. It is the request body passed to startBottomMessage.
        DataTransaction dt = new DataTransaction();
        Table t = new Table();
        Record r = new Record();

        Log.d(TAG, "filterData.................");
        Log.d(TAG, "work_status_id:" + String.valueOf(parameter.getLong("work_status_id")));
        Log.d(TAG, "work_status:" + parameter.getString("work_status_name"));
        Log.d(TAG, "doneby_id:" + String.valueOf(parameter.getLong("doneby_id")));
        Log.d(TAG, "doneby_name:" + parameter.getString("doneby_name"));
        Log.d(TAG, "date_from:" + String.valueOf(parameter.getLong("date_from")));
        Log.d(TAG, "date_to:" + String.valueOf(parameter.getLong("date_to")));

        r.clear();
        r.addField("work_status_id", String.valueOf(parameter.getLong("work_status_id", 1)));
        r.addField("doneby_id", String.valueOf(parameter.getLong("doneby_id", 1)));
        r.addField("date_from", String.valueOf(parameter.getLong("date_from", 0)));
        r.addField("date_to", String.valueOf(parameter.getLong("date_to", 0)));


        t.addRecord(r);
        // The single record travels as table parameter.list inside the transaction.
        dt.addTable("parameter.list", t);
        DataVehicleParameters dp = new DataVehicleParameters();
        dp.addDataTransaction(dt);
        dp = MyApplication.addBaseParameters(dp);

        dp.file = "mobile/codexerp/worklist.php";
        // The callback is registered before the request starts so the reply finds it. It is unset
        // once that reply has been handled.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int reqcode, DataTransaction result, boolean has_error, String message) {
                myActivity.stopBottomMessage();
                if (!has_error) {
                    fill(result);
                } else {
                    // On error fill(null) returns at once, so the list from the last good reply
                    // stays on screen.
                    fill(null);
                }
                myActivity.UnsetResultAdapter();
            }
        });
        // Request code 100 comes back as reqcode in getDataResult, which does not read it.
        myActivity.startBottomMessage(100, dt, "Work filter", "mobile/codexerp/worklist.php", null, 0, 1);
    }

    public void fill(DataTransaction d) {
        if (d == null) {
            return;
        }
        Log.d(TAG, d.getJSONString());
        // A non-null reply is logged as JSON and then given whole to the adapter.
        workTaskWidgetAdapter.fillData(d);
    }

    /**
     * Factory used in place of a constructor with arguments; pager and pageAdapter are set
     * directly on the new instance.
     */
    public static WorkListPage NewInstance(ViewPager pager, MainPageAdapter pageAdapter) {
        WorkListPage dialog = new WorkListPage();
        dialog.pager = pager;
        dialog.pageAdapter = pageAdapter;
        return dialog;
    }
}
