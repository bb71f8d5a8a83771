/*
 * Shows a list of cases and tasks fetched from the server, filtered by the values held in the
 * parameter Bundle. The filter starts from defaults in onMyCreateView. FilterRequested can replace
 * it with the result of a filter page opened on top. filterData sends it as a one-record
 * "parameter.list" table to tasklist.php through the activity's bottom-message request, and fill
 * hands the response to the adapter. The adapter's list string and the filter are written to saved
 * state and read back in onCreate and onViewStateRestored, so a recreated page shows its earlier
 * rows without a new request.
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

import in.melroro.codexerp2.MainActivity;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.TaskActivity;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.ServiceWidgetAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

import java.text.SimpleDateFormat;

public class TaskListPage extends MyPage {
    public static String TAG = "Task List.";
    public MainActivity myActivity;
    public String dt = "";
    LinearLayout layData;
    /**
     * Null until onMyCreateView runs, which is why onDataListChanged checks it before toggling
     * visibility.
     */
    RecyclerView lvwResult = null;
    TextView lblNoData;
    /**
     * Current filter; filterData reads it without a null check, so it must be set before any
     * request, which onMyCreateView guarantees before onViewStateRestored can call filterData.
     */
    Bundle parameter;
    /**
     * Created in onCreate, so it exists before the view is built and before onSaveInstanceState
     * reads it unguarded.
     */
    ServiceWidgetAdapter serviceWidgetAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void OnInitDataReceived(Bundle bndRec) {
        if (bndRec != null) {
            Log.d(TAG, "PARAMETER-init");
            parameter = bndRec;
        }
    }

    @Override
    public Bundle setDataToParent() {
        // This page passes nothing back to its parent page.
        return null;
    }

    @Override
    public void OnChildDataReceived(Bundle bndRec) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The rows are saved as the adapter's list string, and the filter as the same Bundle
        // object this page keeps editing.
        bundle.putString("data", serviceWidgetAdapter.getList());
        bundle.putBundle("parameter", parameter);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With saved state, both rows and filter come back and no request is sent; only a
        // first-time view triggers a load.
        if (savedInstanceState != null) { //Load saved data
            String value = savedInstanceState.getString("data");
            if (value != null) {
                // Normally true, since onCreate builds the adapter before the view state is
                // restored.
                if (serviceWidgetAdapter != null)
                    serviceWidgetAdapter.setList(value);
            }

            Bundle bundle = savedInstanceState.getBundle("parameter");
            if (bundle != null) {
                parameter = bundle;
                Log.d(TAG, "PARAMETER-onViewStateRestored");
            }

        } else  // Load fresh data
        {
            // The four arguments are ignored by that overload; it just runs the request with the
            // current filter.
            filterData(0, 0, 0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // The cast throws ClassCastException if this page is hosted by any other activity; later
        // calls rely on myActivity for requests and navigation.
        myActivity = (MainActivity) getActivity();  // assign activity => Needed for bottom menu.
        app = (MyApplication) myActivity.getApplication();  // will be needed every-time


        serviceWidgetAdapter = new ServiceWidgetAdapter();
        // Restoring here as well means the adapter already holds rows when it is attached to the
        // list in onMyCreateView.
        if (savedInstanceState != null) {
            String value = savedInstanceState.getString("data");
            serviceWidgetAdapter.setList(value);

        }


    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Puts the default filter in place when the page has none yet. A filter chosen or received
        // before a rebuilt view is kept. Here assigned_id is -1, while filterData falls back to 0
        // when the key is missing.
        if (parameter == null) {
            parameter = new Bundle();
            Log.d(TAG, "PARAMETER-onMyCreateView");
            parameter.putLong("last_created", 1111111);
            parameter.putLong("sortby_id", 1);
            parameter.putString("sortby_name", "Due Date(Asc)");
            parameter.putLong("case_status_id", 0);
            parameter.putString("case_status_name", "Any");
            parameter.putString("case", "Y");
            parameter.putString("type", "case|task");
            parameter.putLong("task_status_id", 0);
            parameter.putString("task_status_name", "Any");
            parameter.putString("task", "Y");
            parameter.putLong("assigned_id", -1);
            parameter.putString("assigned_name", "Unassigned");
            parameter.putLong("party_id", 0);
            parameter.putString("party_name", "none");
            parameter.putLong("due_date_from", 0);
            parameter.putLong("due_date_to", 0);
            parameter.putLong("created_date_from", 0);
            parameter.putLong("created_date_to", 0);
            parameter.putLong("party_id", 0);
            parameter.putString("party_name", "none");
        }

        final View rootView = inflater.inflate(R.layout.tasklistview_layout,
                container, false);
        Log.d(TAG, "Task View created");
        lblNoData = (TextView) rootView.findViewById(R.id.lblnoData);
        // Hidden at first; onDataListChanged shows it only when the adapter reports zero items.
        lblNoData.setVisibility(View.GONE);

        layData = (LinearLayout) rootView.findViewById(R.id.layData);
        lvwResult = (RecyclerView) rootView.findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        lvwResult.setLayoutManager(mLayoutManager);

        // The adapter may already hold restored rows, which then show immediately.
        lvwResult.setAdapter(serviceWidgetAdapter);

        serviceWidgetAdapter.setMyClickListener(new ServiceWidgetAdapter.MyClickListener() {
            @Override
            public void onItemClick(long widgetType, long widgetId) {
                Log.d("DET-widgetID-", String.valueOf(widgetId));
                Log.d("DET-widgetType-", String.valueOf(widgetType));
                // Actions when Clicked.
                Intent intent = new Intent(myActivity, TaskActivity.class);
                // With SINGLE_TOP, if a TaskActivity is already at the top of the task it receives
                // this intent instead of a second copy being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Both values are passed as long extras under these keys.
                intent.putExtra("widgetid", widgetId);
                intent.putExtra("widgettype", widgetType);

                startActivity(intent);
            }

            @Override
            public void onDataListChanged(long itemcount) {
                // For example, a result with 0 rows hides the list and shows the no-data label; 3
                // rows shows the list and hides the label.
                if (itemcount == 0) {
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

        return rootView;
    }

    @Override
    public void FilterRequested(Bundle bundle) {
        // The filter page gets the same pager and adapter so it can be stacked over this page.
        TaskFilterPage taskFilterPage = TaskFilterPage.NewInstance(pager, pageAdapter);
        taskFilterPage.setDataListener(new MyPage.Listener() {
            @Override
            public Bundle setInitData() {
                // A fresh copy is handed over, so the filter page edits its own Bundle and
                // parameter changes only when getResultData accepts a result; iscancelled is not
                // copied.
                Bundle bundle = new Bundle();
                bundle.putLong("last_created", parameter.getLong("last_created", 0));
                bundle.putLong("sortby_id", parameter.getLong("sortby_id"));
                bundle.putString("sortby_name", parameter.getString("sortby_name"));
                bundle.putLong("case_status_id", parameter.getLong("case_status_id"));
                bundle.putString("case_status_name", parameter.getString("case_status_name"));
                bundle.putString("case", parameter.getString("case"));
                bundle.putString("type", parameter.getString("type"));
                bundle.putLong("task_status_id", parameter.getLong("task_status_id"));
                bundle.putString("task_status_name", parameter.getString("task_status_name"));
                bundle.putString("task", parameter.getString("task"));
                bundle.putLong("assigned_id", parameter.getLong("assigned_id"));
                bundle.putString("assigned_name", parameter.getString("assigned_name"));
                bundle.putLong("party_id", parameter.getLong("party_id"));
                bundle.putString("party_name", parameter.getString("party_name"));
                bundle.putLong("due_date_from", parameter.getLong("due_date_from"));
                bundle.putLong("due_date_to", parameter.getLong("due_date_to"));
                bundle.putLong("created_date_from", parameter.getLong("created_date_from"));
                bundle.putLong("created_date_to", parameter.getLong("created_date_to"));
                bundle.putLong("party_id", parameter.getLong("party_id"));
                bundle.putString("party_name", parameter.getString("party_name"));
                return bundle;
            }

            @Override
            public void getResultData(Bundle bundle) {
                // A null result, or one with iscancelled equal to 1, leaves the filter as it was
                // and sends no request.
                if (bundle == null) return;
                Log.d(TAG, "PARAMETER-iscancelled" + String.valueOf(bundle.getLong("iscancelled", 0)));
                Log.d(TAG, "PARAMETER-iscancelled" + String.valueOf(parameter.getLong("iscancelled", 0)));
                if (bundle.getLong("iscancelled", 0) == 1) return;
                Log.d(TAG, "PARAMETER-getResultData");
                // Rebuilds the filter from the result. A missing long becomes 0 and a missing
                // String becomes null, except last_created, which defaults to 0 explicitly. It is
                // rebuilt in the same Bundle: the state saved while the filter page covered this
                // page holds that Bundle, and onViewStateRestored takes the filter back from it.
                parameter.clear();
                parameter.putLong("last_created", bundle.getLong("last_created", 0));
                parameter.putLong("sortby_id", bundle.getLong("sortby_id"));
                parameter.putString("sortby_name", bundle.getString("sortby_name"));
                parameter.putLong("case_status_id", bundle.getLong("case_status_id"));
                parameter.putString("case_status_name", bundle.getString("case_status_name"));
                parameter.putString("case", bundle.getString("case"));
                parameter.putString("type", bundle.getString("type"));
                parameter.putLong("task_status_id", bundle.getLong("task_status_id"));
                parameter.putString("task_status_name", bundle.getString("task_status_name"));
                parameter.putString("task", bundle.getString("task"));
                parameter.putLong("assigned_id", bundle.getLong("assigned_id"));
                parameter.putString("assigned_name", bundle.getString("assigned_name"));
                parameter.putLong("party_id", bundle.getLong("party_id"));
                parameter.putString("party_name", bundle.getString("party_name"));
                parameter.putLong("due_date_from", bundle.getLong("due_date_from"));
                parameter.putLong("due_date_to", bundle.getLong("due_date_to"));
                parameter.putLong("created_date_from", bundle.getLong("created_date_from"));
                parameter.putLong("created_date_to", bundle.getLong("created_date_to"));
                parameter.putLong("party_id", bundle.getLong("party_id"));
                parameter.putString("party_name", bundle.getString("party_name"));
                // Runs the request again with the filter just rebuilt.
                filterData();
            }
        });
        // Opens the filter page, titled "Filter", above the pager's current position.
        pageAdapter.addPageOnTop(taskFilterPage, "Filter", pager.getCurrentItem(), -1, false, false);
    }

    @Override
    public void ReloadRequested(Bundle bundle) {
        // Reload keeps the current filter and only re-runs the request once the adapter exists.
        if (serviceWidgetAdapter != null) { //Load fresh data
            filterData(0, 0, 0, 0);
        }
    }

    /**
     * Kept for callers that pass type, id, last-created and search-mode values; none of them reach
     * the request.
     */
    public void filterData(long typeID, long ID, long lastCreate, int searchmode) {
        filterData();
    }

    /**
     * Only the ids and Y/N flags are sent; the display names and "type" stay local. With the
     * defaults from onMyCreateView the record carries sortby_id "1", case "Y", task "Y",
     * assigned_id "-1" and every date "0".
     */
    public void filterData() {
        DataTransaction dataTransaction = new DataTransaction();
        Table tabParameter = new Table();
        Record rowParameter = new Record();
        rowParameter.clear();
        rowParameter.addField("last_created", String.valueOf(parameter.getLong("last_created", 0)));
        // Fallbacks apply only to a missing key or a null String. After getResultData a missing
        // sortby_id was already stored as 0, so "0" is sent, not "1", while a null "case" or
        // "task" still becomes "N".
        rowParameter.addField("sortby_id", String.valueOf(parameter.getLong("sortby_id", 1)));
        rowParameter.addField("case_status_id", String.valueOf(parameter.getLong("case_status_id", 0)));
        rowParameter.addField("case", parameter.getString("case", "N"));
        rowParameter.addField("task_status_id", String.valueOf(parameter.getLong("task_status_id", 0)));
        rowParameter.addField("task", parameter.getString("task", "N"));
        rowParameter.addField("assigned_id", String.valueOf(parameter.getLong("assigned_id", 0)));
        rowParameter.addField("party_id", String.valueOf(parameter.getLong("party_id", 0)));
        rowParameter.addField("due_date_from", String.valueOf(parameter.getLong("due_date_from", 0)));
        rowParameter.addField("due_date_to", String.valueOf(parameter.getLong("due_date_to", 0)));
        rowParameter.addField("created_date_from", String.valueOf(parameter.getLong("created_date_from", 0)));
        rowParameter.addField("created_date_to", String.valueOf(parameter.getLong("created_date_to", 0)));
        tabParameter.addRecord(rowParameter);
        dataTransaction.addTable("parameter.list", tabParameter);
        DataVehicleParameters dataVehicleParameters = new DataVehicleParameters();
        dataVehicleParameters.addDataTransaction(dataTransaction);
        // Add the base parameters and set path and file name.
        MyApplication.addBaseParameters(dataVehicleParameters).file = "mobile/codexerp/tasklist.php";
        // The result adapter is registered before the request starts so the response has a
        // handler; it unsets itself after one response, so each request needs a new registration.
        myActivity.SetResultAdapter(new MyActivity.ResultAdapter() {
            @Override
            public void getDataResult(int ResultType, DataTransaction dataResult, boolean HasProblem, String Error) {
                myActivity.stopBottomMessage();
                if (!HasProblem) {
                    fill(dataResult);
                } else {
                    // On a failed request the adapter gets null instead of a result.
                    fill(null);
                }
                myActivity.UnsetResultAdapter();
            }
        });
        myActivity.startBottomMessage(100, dataTransaction, "Task filter", "mobile/codexerp/tasklist.php", null, 0, 1);
    }

    /**
     * Parses a raw result string into a DataTransaction and fills the list with it, without going
     * through the result adapter used by filterData.
     */
    public void tasklistResponse(String Result) {
        DataTransaction dataResult = new DataTransaction();
        dataResult.setData(Result);
        // Fill the items.
        fill(dataResult);
    }

    public void fill(DataTransaction dataResult) {
        // The adapter's onDataListChanged callback then switches between the list and the no-data
        // label.
        serviceWidgetAdapter.fillData(dataResult);
    }

    /**
     * The pager and page adapter are set directly on the new page; FilterRequested needs both to
     * open the filter page.
     */
    public static TaskListPage NewInstance(ViewPager viewPager, MainPageAdapter mainPageAdapter) {
        TaskListPage fragment = new TaskListPage();
        fragment.pager = viewPager;
        fragment.pageAdapter = mainPageAdapter;
        return fragment;
    }

}
