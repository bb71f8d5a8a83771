package in.melroro.codexerp2.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MasterDataListAdapter;

/**
 * Picks one entry of a master list (extra "type", e.g. EMP.LIST or SMSPARTY.LIST) from list.php,
 * filtered by the typed text; a tap returns its "id" and "title".
 */
public class MasterDataListActivity extends MyActivity {

    MasterDataListAdapter adapter;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_data_list_layout);
        type = getIntent().getStringExtra("type");
        adapter = new MasterDataListAdapter();
        RecyclerView list = (RecyclerView) findViewById(R.id.lvwResult);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setMyClickListener(new MasterDataListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position < 0) return;
                Intent intent = new Intent();
                intent.putExtra("id", adapter.data.getDataLong("list", position, "id"));
                intent.putExtra("title", adapter.data.getData("list", position, "title"));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        EditText txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                load(s.toString());
            }
        });
        load("");
    }

    void load(String text) {
        Record record = new Record();
        record.addField("text", text);
        record.addField("type", type);
        Table table = new Table();
        table.addRecord(record);
        DataTransaction send = new DataTransaction();
        send.addTable("parameter.list", table);
        DataVehicleParameters params = new DataVehicleParameters();
        params.data = send;
        params.file = "mobile/codexerp/list.php";
        params.connectionType = "POST";
        DataVehicle vehicle = new DataVehicle();
        vehicle.setResultListerner(new DataVehicle.ResultListerner() {
            @Override
            public void datavehicle_result(String name, final String result, String error) {
                if (!error.equals("")) return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        DataTransaction data = new DataTransaction();
                        if (data.setData(result)) adapter.setData(data);
                    }
                });
            }
        });
        vehicle.execute(MyApplication.addBaseParameters(params));
    }
}
