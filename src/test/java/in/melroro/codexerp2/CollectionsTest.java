package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import in.melroro.codexerp2.base.MyPopup;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends StandIn {

    @Test
    public void collectionsByPartyWithFilter() {
        MainActivity main = openCollections();
        View page = page(main);
        assertEquals("Bharat Stores 1700|Chandra Agencies 750", rows(page, R.id.lvwResult, R.id.lbldcparty, R.id.lblamt));
        assertEquals("2450.0", text(page, R.id.lblfinalamt));

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        assertTrue(page.findViewById(R.id.layFilter).getVisibility() == View.VISIBLE);
        pick(page, R.id.txtParty, "Chandra");
        page.findViewById(R.id.cmdFilter).performClick();
        waitFor(() -> count(page, R.id.lvwResult) == 1);
        assertEquals("Chandra Agencies 750", rows(page, R.id.lvwResult, R.id.lbldcparty, R.id.lblamt));
        assertEquals("750.0", text(page, R.id.lblfinalamt));
    }

    MainActivity openCollections() {
        MainActivity main = loginToMain();
        tapMenu(main, "Collections");
        shadowOf(main).clickMenuItem(R.id.menu_reload);
        waitFor(() -> count(page(main), R.id.lvwResult) > 0);
        return main;
    }

    static View page(MainActivity main) {
        return main.pageAdapter.getItem(main.pager.getCurrentItem()).getView();
    }

    static int count(View page, int list) {
        RecyclerView rv = page.findViewById(list);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The rows a list shows, each as its labels' texts joined by spaces, rows joined by "|". */
    static String rows(View page, int list, int... labels) {
        RecyclerView rv = page.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (i > 0) s.append("|");
            for (int j = 0; j < labels.length; j++) s.append(j > 0 ? " " : "").append(text(rv.getChildAt(i), labels[j]));
        }
        return s.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a lookup and taps its first suggestion. */
    static void pick(View root, int id, String text) {
        MyPopup popup = root.findViewById(id);
        popup.requestFocus();
        popup.setText(text);
        waitFor(() -> popup.getAdapter().getCount() > 0);
        popup.setText(popup.getAdapter().getItem(0).toString());
        popup.getOnItemClickListener().onItemClick(null, null, 0, popup.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
