/*
 * An abstract base for pages hosted in a ViewPager. Each page gets a UID built from the clock and
 * random UUIDs when it is constructed. Through a Listener, a page pulls its starting Bundle from
 * its host and pushes a result Bundle back. onCreateView first builds the view through the
 * subclass's onMyCreateView, then fetches any missing initial data, then delivers childBundle if
 * childclosed is set. Back presses are forwarded to the host activity.
 */
package in.melroro.codexerp2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.adapters.MainPageAdapter;
import in.melroro.codexerp2.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public abstract class MyPage extends Fragment {

    /**
     * The constructor resets initBundle to null. That null is what makes onCreateView ask the
     * listener, unless a creator assigns a bundle first. childBundle stays an empty, non-null
     * Bundle.
     */
    protected Bundle initBundle = new Bundle();
    protected Bundle childBundle = new Bundle();
    protected Listener listener = null;
    public MyApplication app;
    public boolean showAspopup = false;
    /**
     * This flag is cleared in onCreate and at the end of every onCreateView. While it is true, the
     * next onCreateView passes childBundle to OnChildDataReceived once.
     */
    protected boolean childclosed;
    public String UID;
    public static String TAG= "MyPage";
    protected ViewPager pager = null;
    protected MainPageAdapter pageAdapter;

    public MyPage() {
        initBundle = null;
        pager = null;

        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyhhmmss");
        String s = format.format(new Date()) + UUID.randomUUID().toString();
        // The UID is a fixed prefix followed by characters from s and from freshly generated
        // UUIDs. The date pattern yields 14 characters, so every index used on s (0 to 13) falls
        // inside the timestamp part.
        this.UID = "MP:#$%:" + s.charAt(7) + ":" + s.charAt(12)  + UUID.randomUUID().toString().charAt(0) + UUID.randomUUID().toString().charAt(3) +  s.charAt(0) + ":" + s.charAt(13)  + UUID.randomUUID().toString().charAt(1) + s.charAt(2)+ UUID.randomUUID().toString().charAt(3) + ":" + s.charAt(11) + s.charAt(8) + s.charAt(3)  + UUID.randomUUID().toString().charAt(0) + ":" + UUID.randomUUID().toString().charAt(2) + UUID.randomUUID().toString().charAt(1) + s.charAt(13)  + s.charAt(1) + ":" + s.charAt(10)  + UUID.randomUUID().toString().charAt(1) + s.charAt(9) + s.charAt(6);
    }
    /**
     * The subclass's setDataToParent runs even when no listener is set. Its result only goes
     * anywhere if a listener exists.
     */
    public void setListenerResult() {
        Log.d( MyPage.TAG, "setListenerResult");
        Bundle result = setDataToParent();
        if (listener != null) {
            listener.getResultData(result);
        }
    }

    public void setDataListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        Log.d(MyPage.TAG, "onDestroy");
        super.onDestroy();

    }


    public abstract void OnInitDataReceived(Bundle initData);
    public abstract void OnChildDataReceived(Bundle childData);
    public abstract Bundle setDataToParent();
    public abstract void ReloadRequested(Bundle reloadData);
    public abstract void FilterRequested(Bundle reloadData);

    public double round(double value, int precision, String roundingcode)
    {

        return 0;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.d(MyPage.TAG, "color created" + savedInstanceState.toString());
        } else {
            Log.d(MyPage.TAG, "color created.");
        }
        childclosed = false;
    }

    public abstract View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The subclass view is built before initial data is fetched. As a result, onMyCreateView
        // can still see a null initBundle.
        View myview = onMyCreateView(inflater,container, savedInstanceState);

        Log.d("bundle", String.valueOf(initBundle));
        Log.d("listener",String.valueOf(listener));
        if (listener != null) {
            if (initBundle == null) {
                initBundle = listener.setInitData();
                OnInitDataReceived(initBundle);
            }
        }

        Log.d(MyPage.TAG, "child-closed " + String.valueOf(childclosed));
        if (childclosed) {
            OnChildDataReceived(childBundle);
        }
        childclosed=false;
        return myview;
    }

    public void BackButtonPressed() {
        Log.d(MyPage.TAG, "BACK PRESSED FROM PAGE");
        // getActivity() is null once the fragment is detached, so this call needs the page to be
        // attached.
        getActivity().onBackPressed();
    }

    public void CloseButtonPressed() {
    }
    /**
     * Implemented by the page's host. setInitData is called lazily during view creation.
     * getResultData receives whatever setListenerResult sends.
     */
    public static abstract class Listener {
        abstract public void getResultData(Bundle data);
        abstract public Bundle setInitData();
    }

}
