/*
 * Shows a grid menu page in a ViewPager, with a MenulistAdapter holding the menu records and the
 * level being shown. Tapping an entry either descends into its submenu or asks the listener to
 * open the entry's voucher screen. Each change of the shown level, including showBackMenu's move
 * to the adapter's backButton, is followed by menuChanged. The adapter's data is saved in instance
 * state under "menulistAdapter", and on restore its current button is shown again.
 */
package in.melroro.codexerp2.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.adapters.MenulistAdapter;
import in.melroro.codexerp2.base.MyApplication;

public class MenuPage extends MyPage {
    public static String TAG="MenuPage.";
    /**
     * Host callbacks: menuChanged after the shown level changes, and showActivity when a leaf
     * entry is tapped.
     */
    public abstract static class MenuChangeListener{
        public abstract void menuChanged();
        public abstract void showActivity(String vouchertype, long voucherid, String name);
    }
    public MenulistAdapter menulistAdapter;
    GridView lvwmenu;
    /**
     * Optional; every call site checks it for null.
     */
    MenuChangeListener menuChangeListener=null;
    public MenuPage(){

    }
    public void setMenuChangeListener(MenuChangeListener listener){
        menuChangeListener=listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG,"MenuPage created");
        app=(MyApplication)getActivity().getApplication();
        // Created in onCreate, so the adapter and its current level outlive recreation of the
        // view.
        menulistAdapter=new MenulistAdapter(getActivity(),R.layout.menu_list_row_layout,app);
    }


    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View rootView = inflater.inflate(R.layout.menu_layout, container, false);
        Activity activity=getActivity();
        // Without an activity the bare inflated layout is returned with no adapter or listeners.
        if(activity==null) return  rootView;
        lvwmenu=(GridView) rootView.findViewById(R.id.lvwMenu);
        lvwmenu.setAdapter(menulistAdapter);
        // Each new view starts at the menu of no item; onViewStateRestored, which runs later,
        // re-applies a saved current button.
        menulistAdapter.setMenuOf(null);
        if(menuChangeListener!=null){
            menuChangeListener.menuChanged();
        }
        lvwmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MenulistAdapter.Item button=menulistAdapter.getMenuItem(i);
                long menuid=button.menuid;
                String tree=button.tree;
                boolean submenu=false;
                // an item opens a submenu if some entry of the same menu sits directly below its tree
                if(menulistAdapter.dataTransaction!=null) {
                    for (int n = 0; n < menulistAdapter.dataTransaction.getRecordCount("menulist"); n++) {
                        String itree = menulistAdapter.dataTransaction.getData("menulist", n, "id");
                        long iid = menulistAdapter.dataTransaction.getDataLong("menulist", n, "menuid");
                        // A child is an entry of the same menuid whose id extends the tree by
                        // exactly two characters. For example, tree "01" matches "0103" (4 = 2 +
                        // 2) but not "010305", which is a grandchild.
                        if (menuid == iid && itree.startsWith(tree) && (itree.length() == (tree.length() + 2))) {
                            submenu = true;
                            break;
                        }
                    }
                }
                Log.d(TAG,"submenu "+String.valueOf(submenu)+button.tree+" "+button.vouchertype);
                if(submenu) {
                    // Descends into the tapped entry's submenu and tells the host the level
                    // changed.
                    menulistAdapter.setMenuOf(button);
                    if (menuChangeListener != null) {
                        menuChangeListener.menuChanged();
                    }
                }else{
                    if (menuChangeListener != null) {
                        // A leaf hands its voucher type, voucher id and name to the host to open.
                        menuChangeListener.showActivity(button.vouchertype,button.voucherid,button.name);
                    }
                }
            }
        });
        return rootView;
    }
    public void showBackMenu(){
        if(menulistAdapter!=null){
            // Moves up through the adapter's backButton, then notifies the host like any other
            // level change.
            menulistAdapter.setMenuOf(menulistAdapter.backButton);
            if (menuChangeListener != null) {
                menuChangeListener.menuChanged();
            }
        }
    }
    @Override
    public void FilterRequested(Bundle bundle) {

    }
    @Override
    public void OnInitDataReceived(Bundle data){

    }
    @Override
    public void OnChildDataReceived(Bundle data){

    }

    @Override
    public Bundle setDataToParent() {
        // This page passes no data back to its parent.
        Bundle bundle=null;

        return bundle;
    }

    @Override
    public void ReloadRequested(Bundle bundle) {

    }
    public static MenuPage NewInstance(ViewPager pager, MainPageAdapter pageAdapter){
        MenuPage pg=new MenuPage();
        pg.pager=pager;
        pg.pageAdapter=pageAdapter;

        return pg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter exists here because onCreate built it before any state is saved.
        outState.putBundle("menulistAdapter",menulistAdapter.getDataAsBundle());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG,"onViewStateRestored");
        if(savedInstanceState!=null){
            // May be null if nothing was stored under this key; it is passed to the adapter as is.
            Bundle bundle=savedInstanceState.getBundle("menulistAdapter");
            if(menulistAdapter!=null){
                Log.d(TAG,"onViewStateRestored-saving bundle");
                menulistAdapter.setDataFromBundle(bundle);
            }
        }
        // Shows the saved current level again after the view was reset to the top in
        // onMyCreateView.
        if(menulistAdapter.currentButton!=null) {
            Log.d(TAG,"onViewStateRestored-curretn button not null");
            if (menulistAdapter != null) {
                Log.d(TAG,"onViewStateRestored-adapter not null>>"+menulistAdapter.currentButton.tree);
                menulistAdapter.setMenuOf(menulistAdapter.currentButton);
                if (menuChangeListener != null) {
                    Log.d(TAG,"onViewStateRestored-menuChangeListener not null"+menulistAdapter.currentButton.tree);
                    menuChangeListener.menuChanged();

                }
            }
        }
    }
}
