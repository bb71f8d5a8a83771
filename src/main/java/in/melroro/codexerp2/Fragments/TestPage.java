/*
 * A test page with three buttons, each of which pushes a new ColorPage above the current pager
 * page. Each ColorPage gets a listener whose setInitData returns a bundle with "clr" set to 1, 2
 * or 3, depending on the button. Its result callback ignores what comes back. The page builds its
 * view in onCreateView itself rather than in onMyCreateView. At the end of that method, if no init
 * bundle was given, it asks its own listener for init data.
 */
package in.melroro.codexerp2.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;

public class TestPage extends MyPage {


   public static String TAG = "test.";

    Button  cmdRed,cmdBlue,cmdGreen;

    /**
     * Logs the bundle's "title" when a bundle is given, then keeps the bundle, pager and adapter
     * in the inherited fields.
     */
    public static TestPage NewInstance(Bundle initdata, ViewPager pager, MainPageAdapter pageAdapter) {
        if(initdata != null){
            Log.d("newInstance",initdata.getString("title"));
        }
        TestPage f = new TestPage();
        f.initBundle = initdata;
        f.pager = pager;
        f.pageAdapter = pageAdapter;
        return f;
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

    @Override
    public void OnInitDataReceived(Bundle bundle){
    }


    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

    }
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);


    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.test_layout, container, false);
        cmdRed = (Button)rootView.findViewById(R.id.cmdRed);

        // Red button: the new page goes on top of pager.getCurrentItem(), and its listener
        // supplies clr 1.
        cmdRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPage fr1 = ColorPage.NewInstance(pager,pageAdapter );
                fr1.setDataListener(new MyPage.Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",1);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                    }
                });
                pageAdapter.addPageOnTop(fr1,"BLUE",pager.getCurrentItem(),-1,false,false);
            }
        });

        cmdBlue=(Button)rootView.findViewById(R.id.cmdblue);

        // Same as the red button, but the listener supplies clr 2.
        cmdBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPage fr1 = ColorPage.NewInstance(pager,pageAdapter );
                fr1.setDataListener(new MyPage.Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",2);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                    }
                });
                pageAdapter.addPageOnTop(fr1,"BLUE",pager.getCurrentItem(),-1,false,false);
            }
        });
        cmdGreen=(Button)rootView.findViewById(R.id.cmdGReen);

        // Same again, with clr 3.
        cmdGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPage fr1 = ColorPage.NewInstance(pager,pageAdapter );
                fr1.setDataListener(new MyPage.Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",3);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                    }
                });
                pageAdapter.addPageOnTop(fr1,"BLUE",pager.getCurrentItem(),-1,false,false);
            }
        });



        // Runs only when a listener is set and no bundle came through NewInstance. The listener's
        // bundle is then kept in initBundle, so a later view creation does not ask again unless
        // the listener returned null.
        if(listener != null){
                if(initBundle == null) {
                    initBundle = listener.setInitData();
                    OnInitDataReceived(initBundle);
                }
        }

        return rootView;

    }


    /**
     * Returns null; this page's layout comes from onCreateView instead.
     */
    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
