package in.melroro.codexerp2.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.melroro.codexerp2.Fragments.BottomMessage;
import in.melroro.codexerp2.R;

import java.util.List;

/**
 * Base of the app's activities: applies the stored theme, runs requests through a BottomMessage
 * sheet and offers the common dialogs.
 */
public class MyActivity extends AppCompatActivity {

    BottomMessage bottomMessage;
    ResultAdapter resultAdapter;

    public interface MessageListener {
        void YESClicked();
        void NOClicked();
    }

    public interface SingleSelectionListener {
        void Selected(long id, String title);
    }

    public abstract static class ResultAdapter {
        public abstract void getDataResult(int reqcode, DataTransaction data, boolean isError, String message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long theme = ((MyApplication) getApplication()).getThemeID();
        setTheme(theme == 1 ? R.style.AppThemeR : theme == 2 ? R.style.AppThemeG : R.style.AppThemeB);
        super.onCreate(savedInstanceState);
    }

    public void getDataResult(int reqcode, DataTransaction data, boolean isError, String message) {
    }

    public void SetResultAdapter(ResultAdapter adapter) {
        resultAdapter = adapter;
    }

    public void UnsetResultAdapter() {
        resultAdapter = null;
    }

    public void startBottomMessage(int reqcode, DataTransaction data, String title, String file, QueryString qs, int updatecount, int returndata) {
        Bundle bundle = new Bundle();
        bundle.putString("file", file);
        bundle.putString("data", data.getJSONString());
        bundle.putInt("updatecount", updatecount);
        bundle.putInt("returndata", returndata);
        showBottomMessage(reqcode, title, "POST", bundle, qs);
    }

    public void startBottomMessage_GET(int reqcode, String title, String file, QueryString qs) {
        Bundle bundle = new Bundle();
        bundle.putString("file", file);
        showBottomMessage(reqcode, title, "GET", bundle, qs);
    }

    public void startBottomMessageFullUrl(int reqcode, DataTransaction data, String title, String url, QueryString qs) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("data", data.getJSONString());
        showBottomMessage(reqcode, title, "POST", bundle, qs);
    }

    void showBottomMessage(int reqcode, String title, String type, Bundle bundle, QueryString qs) {
        stopBottomMessage();
        bundle.putInt("reqcode", reqcode);
        bundle.putString("title", title);
        bundle.putString("type", type);
        bottomMessage = BottomMessage.newInstance(bundle, this, (MyApplication) getApplication(), qs);
        bottomMessage.setResultListener(new BottomMessage.ResultListener() {
            @Override
            public void getResult(int reqcode, DataTransaction transaction, boolean isError, String errMessage) {
                if (resultAdapter != null) resultAdapter.getDataResult(reqcode, transaction, isError, errMessage);
                else getDataResult(reqcode, transaction, isError, errMessage);
            }
        });
        bottomMessage.show(getSupportFragmentManager(), "BottomMessage");
    }

    public void stopBottomMessage() {
        if (bottomMessage != null) {
            bottomMessage.dismissAllowingStateLoss();
            bottomMessage = null;
        }
    }

    public void showYesNo(String title, String message, final MessageListener listener) {
        new AlertDialog.Builder(this, R.style.myalertbox).setTitle(title).setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.YESClicked();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.NOClicked();
                    }
                }).show();
    }

    public void showOK(String title, String message) {
        new AlertDialog.Builder(this, R.style.myalertbox).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public void showSingleSelectList(String title, final List<MyApplication.Pair> items, long selectedId, final SingleSelectionListener listener) {
        String[] titles = new String[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            titles[i] = items.get(i).value;
            if (items.get(i).id == selectedId) checked = i;
        }
        new AlertDialog.Builder(this, R.style.myalertbox).setTitle(title)
                .setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.Selected(items.get(which).id, items.get(which).value);
                    }
                }).show();
    }
}
