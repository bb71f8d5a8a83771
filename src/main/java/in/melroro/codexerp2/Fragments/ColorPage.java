/*
 * Paints a page red, blue or green from an integer code it receives at start-up, and lets that
 * page open another ColorPage on top of itself through the shared ViewPager and MainPageAdapter. A
 * child gets its code from the listener's setInitData. Its getResultData callback stores the
 * returned Bundle in the parent's childclosed flag and childBundle field. The same colour choice
 * is reapplied when init data arrives, when child data is received and when view state is
 * restored.
 */
package in.melroro.codexerp2.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.R;
import in.melroro.codexerp2.adapters.MainPageAdapter;

public class ColorPage extends MyPage {

    /**
     * Colour code: 1 is red, 2 blue and 3 green; 0 or any other number leaves the background as
     * the layout sets it.
     */
    int clr;
    public static String TAG = "clr.";
    Button cmdRed, cmdBlue, cmdGreen;
    LinearLayout layOne;

    @Override
    public Bundle setDataToParent() {
        Log.d(TAG,"setDataToParent");
        // Returns null, so this page hands no data back to the page that opened it.
        return null;
    }

    @Override
    public void OnChildDataReceived(Bundle bundle) {
        if(clr==1){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }else if(clr==2){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }else if(clr==3){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    public void OnInitDataReceived(Bundle initbundle) {
        // getInt yields 0 when "clr" is missing, which matches none of the branches below.
        clr = initbundle.getInt("clr");
        Log.d(TAG,"color="+String.valueOf(clr));
        if(clr==1){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }else if(clr==2){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }else if(clr==3){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG,"onSaveInstanceState");
        // Only a fixed "test" string is written; clr is logged but not put into outState.
        outState.putString("test","hai i am demo user");
        Log.d(TAG,"onSaveInstanceState-clr="+String.valueOf(clr));

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // Reapplies the colour from the clr field this instance still holds, before the framework
        // restores view state.
        if(clr==1){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }else if(clr==2){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorBlue));
        }else if(clr==3){
            layOne.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        }
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.color_layout, container, false);

        layOne = rootView.findViewById(R.id.layOne);
        cmdRed = rootView.findViewById(R.id.cmdRed);

        cmdRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child shares this page's pager and adapter; its colour comes from the
                // listener's setInitData rather than being assigned to the child directly.
                ColorPage childpage = ColorPage.NewInstance(pager,pageAdapter);
                childpage.setDataListener(new Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",1);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                        Log.d(TAG,"color-result");
                        // Marks that a child has returned and keeps its result in fields inherited
                        // from MyPage.
                        childclosed = true;
                        childBundle = result;
                    }
                });


                // All three buttons pass the same "BLUE" title along with the current pager item
                // index.
                pageAdapter.addPageOnTop(childpage,"BLUE",pager.getCurrentItem(),-1,false,false);

            }
        });

        cmdBlue = rootView.findViewById(R.id.cmdblue);

        cmdBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPage childpage = ColorPage.NewInstance(pager,pageAdapter);
                childpage.setDataListener(new Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",2);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                        childclosed = true;
                        childBundle = result;
                    }
                });


                pageAdapter.addPageOnTop(childpage,"BLUE",pager.getCurrentItem(),-1,false,false);

            }
        });

        cmdGreen = rootView.findViewById(R.id.cmdGReen);

        cmdGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPage childpage = ColorPage.NewInstance(pager,pageAdapter);
                childpage.setDataListener(new Listener() {
                    @Override
                    public Bundle setInitData() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("clr",3);
                        return bundle;
                    }

                    @Override
                    public void getResultData(Bundle result) {
                        childclosed = true;
                        childBundle = result;
                    }
                });


                pageAdapter.addPageOnTop(childpage,"BLUE",pager.getCurrentItem(),-1,false,false);

            }
        });

        return rootView;
    }


    /**
     * Sets the pager and adapter that the button handlers use to push child pages.
     */
    public static ColorPage NewInstance(ViewPager pager, MainPageAdapter mainPageAdapter) {
        ColorPage fragment = new ColorPage();
        fragment.pager = pager;
        fragment.pageAdapter = mainPageAdapter;
        return fragment;
    }

    @Override
    public void ReloadRequested(Bundle reloadbundle) {

    }

    @Override
    public void FilterRequested(Bundle filterbundle) {

    }
}
