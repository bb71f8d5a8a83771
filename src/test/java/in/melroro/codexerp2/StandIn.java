package in.melroro.codexerp2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import erpstub.ErpServer;
import in.melroro.codexerp2.base.MyApplication;

/** Test helpers: the server stand-in per test, waiting for replies, and the start screen's register and login. */
public abstract class StandIn {
    protected ErpServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpServer.start();
        server.actAsRegistry();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the latest of the app's own toasts (MyApplication.showWarning / showInformation). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.txtMessage)).getText().toString();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Registers with the product code and picks the first company instance; returns the start screen at its login panel. */
    public StartActivity register() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        type(start, R.id.txtproductcode, "DEMO-1234");
        click(start, R.id.cmdregister);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latestDialog().isShowing());
        ListView list = latestDialog().getListView();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** Logs in on the login panel; returns the intent that started the next activity, or null. */
    public Intent login(StartActivity start, long companyId, String user, String password) {
        ((in.melroro.codexerp2.popups.CompanyPopup) start.findViewById(R.id.txtcompany)).selected_id = companyId;
        type(start, R.id.txtusername, user);
        type(start, R.id.textPassword, password);
        click(start, R.id.cmdlogin);
        waitFor(() -> start.isFinishing() || !toastText().isEmpty() || replyFailed(start));
        return shadowOf(start).getNextStartedActivity();
    }

    /** Registers, logs in as admin to company 1 and starts the main screen as the login's intent names it. */
    public MainActivity loginToMain() {
        StartActivity start = register();
        Intent next = login(start, 1, "admin", "admin123");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The titles the menu grid shows now. */
    public static java.util.List<String> menuTitles(MainActivity main) {
        GridView grid = main.findViewById(R.id.lvwMenu);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    /** Taps the menu entries with these titles, one level after another (the menu is at pager position 0). */
    public static void tapMenu(MainActivity main, String... titles) {
        main.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (String title : titles) {
            GridView grid = main.findViewById(R.id.lvwMenu);
            int index = menuTitles(main).indexOf(title);
            assertTrue("no menu entry " + title, index >= 0);
            grid.performItemClick(grid.getChildAt(index), index, grid.getAdapter().getItemId(index));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean replyFailed(Activity activity) {
        String text = sheetText(activity);
        return !text.isEmpty() && !text.equals("Processing...");
    }

    /** The request sheet has its reply (or is gone), so a next request cannot overtake it. */
    public static boolean replied(Activity activity) {
        return !sheetText(activity).equals("Processing...");
    }

    /** What the request sheet (BottomMessage) shows now: "Processing...", the reply's message, or "". */
    public static String sheetText(Activity activity) {
        androidx.fragment.app.Fragment sheet = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("BottomMessage");
        View view = sheet == null ? null : sheet.getView();
        return view == null ? "" : ((TextView) view.findViewById(R.id.lblDetails)).getText().toString();
    }

    public static MyApplication app(Activity activity) {
        return (MyApplication) activity.getApplication();
    }
}
