/*
 * Lists the pager's pages, which arrive as a DataTransaction in the "data" extra. The user can
 * jump to one page or close some before leaving. Every exit calls setResult with code 100 and an
 * Intent carrying "show_tab_position" and "closelist". Closing a non-closable page needs a yes in
 * a confirmation dialog. Whenever the item count reaches or leaves zero, the list and the no-data
 * label swap visibility.
 */
package in.melroro.codexerp2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.melroro.codexerp2.adapters.PageListAdapter;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyActivity;

import java.util.ArrayList;

public class PageListActivity extends MyActivity {
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView lvwResult;
    TextView lblnoData;
    private PageListAdapter pageListAdapter;

    /**
     * This stores each closed page's own position value (Page.position), not its row index here.
     * The caller can therefore match entries to its tabs even after earlier rows have shifted.
     * Each row is removed as soon as it is recorded, so it cannot be added twice.
     */
    ArrayList<Integer> closePositions = new ArrayList<>();

    @Override
    public void getDataResult(int transtag, DataTransaction dt, boolean success, String message) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();

        }

        setContentView(R.layout.pagelist_layout);

        pageListAdapter = new PageListAdapter();
        String data = getIntent().getStringExtra("data");
        DataTransaction dt = new DataTransaction();
        dt.setData(data);

        for (int i=1;i<dt.getRecordCount("data") ;i++) {
            PageListAdapter.Page page = new PageListAdapter.Page();
            page.title = dt.getData( "data", i, "title");
            page.position = (int)dt.getDataLong("data", i, "position");
            // Only the exact text "Y" after trimming makes a page closable. Values such as "y",
            // "N" or blank leave it non-closable.
            if (dt.getData( "data", i, "isclosable").toString().trim().equals("Y")) {
                page.isClosable = true;
            } else {
                page.isClosable = false;
            }
            pageListAdapter.pageList.add(page);
        }

        lblnoData = (TextView) findViewById(R.id.lblnoData);
        lvwResult = (RecyclerView) findViewById(R.id.lvwResult);
        lvwResult.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        lvwResult.setLayoutManager(mLayoutManager);
        lvwResult.setAdapter(pageListAdapter);
        pageListAdapter.notifyDataSetChanged();

        if (pageListAdapter.getItemCount() == 0) {
            lvwResult.setVisibility(View.GONE);
            lblnoData.setVisibility(View.VISIBLE);
        } else {
            lvwResult.setVisibility(View.VISIBLE);
            lblnoData.setVisibility(View.GONE);
        }


        pageListAdapter.setMyClickListener(new PageListAdapter.MyClickListener() {
           @Override
           public void onItemClick(int position) {
               Intent intent = new Intent();
               // Row indexes start at 0 but are sent plus one, which leaves 0 free to mean "no
               // page chosen", as onBackPressed sends. Tapping the first row sends 1.
               intent.putExtra("show_tab_position", position + 1);
               intent.putIntegerArrayListExtra("closelist", closePositions);
               setResult(100, intent);
               finish();
           }

             @Override
            public void onCloseClick(int position) {
                 PageListAdapter.Page pg =  pageListAdapter.pageList.get(position);
                 if (pg == null) {
                     return;
                 }
                 // Non-closable pages can still be closed, but only after YES. NO leaves the list
                 // and closePositions unchanged.
                 if (pg.isClosable == false) {
                     showYesNo("Closing page", "do you want to continue.", new MessageListener() {

                         @Override
                         public void YESClicked() {
                            closePage(pg, position);
                         }

                         @Override
                         public void NOClicked() {

                         }
                     });
                 } else {
                     closePage(pg, position);
                 }


           }

       });

    }

    /**
     * The row is removed by its list index, and the page's stored position is recorded first. The
     * visibility check is repeated because this removal may empty the list.
     */
    public void closePage(PageListAdapter.Page pg, int position) {
        closePositions.add(pg.position);
        pageListAdapter.pageList.remove(position);
        pageListAdapter.notifyDataSetChanged();

        if (pageListAdapter.getItemCount() == 0) {
            lvwResult.setVisibility(View.GONE);
            lblnoData.setVisibility(View.VISIBLE);
        } else {
            lvwResult.setVisibility(View.VISIBLE);
            lblnoData.setVisibility(View.GONE);
        }

    }

    /**
     * Back is also treated as a result: tab 0 plus every page closed so far, so closes made before
     * leaving still reach the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("show_tab_position", 0);
        intent.putIntegerArrayListExtra("closelist", closePositions);
        setResult(100, intent);
        finish();
    }


}
