/*
 * A page that shows a details text and three buttons. Add opens a new instance of this same page
 * on top of the current tab, Back hands off to the activity's back handling, and Close calls the
 * base class close hook. The page builds its whole view in onCreateView, so it also fetches its
 * own initial data from the listener there.
 */
package in.melroro.codexerp2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.adapters.MainPageAdapter;

public class LoginFragment extends MyPage {
    TextView txtDetails;
    Button cmdAdd;
    Button cmdClose;
    Button cmdBack;
    @Override
    public void OnInitDataReceived(Bundle initData) {
    }

    @Override
    public void OnChildDataReceived(Bundle childData) {
    }

    @Override
    public Bundle setDataToParent() {
        return null;
    }

    @Override
    public void ReloadRequested(Bundle reloadData) {

    }

    @Override
    public void FilterRequested(Bundle filerData) {

    }

    @Override
    public View onMyCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    /**
     * The bundle, pager and adapter are set straight on the fields, not passed as fragment
     * arguments. A null bundle leaves initBundle null, so onCreateView later asks the listener for
     * data. A non-null bundle has its "title" logged.
     */
    public static LoginFragment NewInstance(Bundle bundle, ViewPager pager, MainPageAdapter pageAdapter) {
        if (bundle != null) {
            Log.d("newInstance", bundle.getString("title"));
        }
        LoginFragment it = new LoginFragment();
        it.initBundle = bundle;
        it.pager = pager;
        it.pageAdapter = pageAdapter;
        return it;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Initial data is pulled only when a listener is set and NewInstance was given no bundle.
        // It then goes to OnInitDataReceived.
        if (listener != null) {
            if (initBundle == null) {
                initBundle = listener.setInitData();
                OnInitDataReceived(initBundle);
            }
        }
        View myview = inflater.inflate(R.layout.fragment_layout, container, false);
        txtDetails = (TextView)myview.findViewById(R.id.txtDetails);
        cmdAdd = (Button)myview.findViewById(R.id.cmdAdd);
        // Each inflation starts again from the layout's label, so the label shows exactly one
        // trailing dot.
        cmdAdd.setText(cmdAdd.getText() + ".");

        cmdAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A page created with a null adapter has an Add button that does nothing.
                if (pageAdapter != null) {

                    Bundle data = new Bundle();
                    // For example, a details text of "Login" gives the child title "Login hai"
                    // and, below, the tab label "Login>".
                    data.putString("title", txtDetails.getText() + " hai");

                    LoginFragment newPage = LoginFragment.NewInstance(data, pager, pageAdapter);

                    // The adapter receives the pager's current index along with the fixed -1,
                    // false and false arguments.
                    pageAdapter.addPageOnTop(newPage, txtDetails.getText() + ">", pager.getCurrentItem(), -1, false, false);
                }
            }
        });

        cmdBack = (Button)myview.findViewById(R.id.cmdBack);
        cmdBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackButtonPressed();
            }
        });


        cmdClose = (Button)myview.findViewById(R.id.cmdClose);
        cmdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseButtonPressed();
            }
        });
        return myview;
    }

}
