package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.melroro.codexerp2.base.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends StandIn {

    /**
     * Taps a button of the latest AlertDialog, such as DialogInterface.BUTTON_POSITIVE, then idles
     * the main looper so the button's handler has run before the next assertion. A confirmation
     * dialog must have just been opened, or an older dialog is answered.
     */
    static void answer(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerThenLogIn() {
        StartActivity start = register();
        assertTrue(visible(start, R.id.layLogin));
        // Registration puts the tenant id in a static field of MyApplication, so it is read here
        // without an activity.
        assertEquals("T100", MyApplication.codex_tenentid);
        Intent next = login(start, 1, "admin", "admin123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login sets the static employee id; the wrong-password test expects 0 after
        // a refused login.
        assertEquals(1, MyApplication.codex_empid);
        assertEquals("Anil Admin", app(start).getDataString("codex_empname"));
    }

    @Test
    public void registrationRefusesAnEmptyOrUnknownProductCode() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no code typed the refusal is a local toast, so no wait is needed; the unknown code
        // goes to the server, and its refusal shows on the request sheet.
        click(start, R.id.cmdregister);
        assertEquals("Please Enter The Productcode", toastText());
        type(start, R.id.txtproductcode, "NO-SUCH-CODE");
        click(start, R.id.cmdregister);
        waitFor(() -> sheetText(start).equals("Invalid Product Code."));
        // After a refusal the register button is enabled again, the tenant id stays empty and the
        // register panel stays up, so the user can retry.
        assertTrue(start.findViewById(R.id.cmdregister).isEnabled());
        assertEquals("", MyApplication.codex_tenentid);
        assertTrue(visible(start, R.id.layregister));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmployeeWithoutTheApp() {
        StartActivity start = register();
        // login returns null when nothing was started; its waitFor stops on the sheet's reply
        // through replyFailed, so the sheet already holds the refusal.
        assertNull(login(start, 1, "admin", "wrong"));
        assertEquals("Invalid User Name Or Password.", sheetText(start));
        assertEquals(0, MyApplication.codex_empid);
        // This refusal comes as a toast, not on the sheet, and the start screen stays open; the
        // expected text has a double space that must match exactly.
        assertNull(login(start, 1, "guest", "guest123"));
        assertEquals("No Permission  To Use This App", toastText());
        assertFalse(start.isFinishing());
        // A new start screen after refused logins still opens at the login panel, not the welcome
        // panel.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(visible(again, R.id.layLogin) && !visible(again, R.id.laywelcome));
    }

    @Test
    public void comingBackChecksThePinAndAWrongPinOffersANewLogin() {
        // Setting a PIN follows a real login, so the test registers and logs in first and ignores
        // the started main screen.
        login(register(), 1, "admin", "admin123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.layPinTitle);
        type(settings, R.id.txtPin, "1234");
        // Entries 1234 and 123 differ, so nothing is stored and the PIN stays empty.
        type(settings, R.id.txtPin2, "123");
        click(settings, R.id.cmdSetPin);
        assertEquals("", app(settings).getDataString("PIN"));
        type(settings, R.id.txtPin2, "1234");
        click(settings, R.id.cmdSetPin);
        assertEquals("1234", app(settings).getDataString("PIN"));

        StartActivity back = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(visible(back, R.id.laywelcome) && visible(back, R.id.layPIN));
        assertEquals("Anil Admin", ((TextView) back.findViewById(R.id.lblUser)).getText().toString());
        assertEquals("MT", ((TextView) back.findViewById(R.id.lblCompany)).getText().toString());
        assertEquals("You are connected to Codex Main Office", ((TextView) back.findViewById(R.id.lblServer)).getText().toString());
        int[] boxes = {R.id.txtPin1, R.id.txtPin2, R.id.txtPin3, R.id.txtPin4};
        // Typing 1 in each box gives 1111, not the stored 1234, so no activity starts and a dialog
        // offers a new login, whose positive button opens the login panel.
        for (int id : boxes) type(back, id, "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(back).getNextStartedActivity());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(visible(back, R.id.layLogin));

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Boxes get 1, 2, 3, 4 in turn, matching the stored PIN, and the main screen starts
        // without any button tap.
        for (int i = 0; i < 4; i++) type(again, boxes[i], String.valueOf(i + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedPinLetsGoOpenTheMenu() {
        login(register(), 1, "admin", "admin123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The PIN is written straight into storage, so tapping the PIN title finds one set and
        // asks to remove it.
        app(settings).setDataString("PIN", "1234");
        click(settings, R.id.layPinTitle);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", app(settings).getDataString("PIN"));
        StartActivity back = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Without a PIN the welcome panel hides the PIN boxes and cmdGo opens the main screen
        // directly.
        assertFalse(visible(back, R.id.layPIN));
        click(back, R.id.cmdGo);
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectClearsTheRegistration() {
        login(register(), 1, "admin", "admin123");
        StartActivity back = Robolectric.buildActivity(StartActivity.class).setup().get();
        // After confirming, the current screen shows registration and the stored tenant id is
        // empty, so even a newly built start screen opens at registration.
        click(back, R.id.cmddisconnet);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(visible(back, R.id.layregister));
        assertEquals("", app(back).getDataString("codex_tenentid"));
        assertTrue(visible(Robolectric.buildActivity(StartActivity.class).setup().get(), R.id.layregister));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        login(register(), 1, "admin", "admin123");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        click(settings, R.id.layChangePwdTitle);
        // A wrong old password is refused on the sheet; the same form is then retried with the
        // right one.
        type(settings, R.id.txtOldPWD, "nope");
        type(settings, R.id.txtNewPWD1, "secret9");
        type(settings, R.id.txtNewPWD2, "secret9");
        click(settings, R.id.cmdChangePwd);
        waitFor(() -> sheetText(settings).equals("Old Password Is Wrong."));
        type(settings, R.id.txtOldPWD, "admin123");
        click(settings, R.id.cmdChangePwd);
        waitFor(() -> sheetText(settings).equals("Password Changed."));
        controller.pause().stop().restart().start().resume(); // to the background and back: not sent again
        // The real sleep gives any request resent on resume time to be answered on a background
        // thread before the idle; the sheet must still show the first reply.
        SystemClock.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Password Changed.", sheetText(settings));
        assertFalse(visible(settings, R.id.layChangePwd));

        // Logout confirms through a dialog; the next start screen opens at login, where the old
        // password now fails and the new one succeeds.
        click(settings, R.id.lblLogout);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0); // Back cannot reach the signed-in screens
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(visible(start, R.id.layLogin));
        assertNull(login(start, 1, "admin", "admin123"));
        assertEquals(MainActivity.class.getName(), login(start, 1, "admin", "secret9").getComponent().getClassName());
    }

    @Test
    public void chosenThemeIsApplied() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An x label marks the chosen theme button, which before any choice is cmdThemeB.
        assertEquals("x", ((Button) settings.findViewById(R.id.cmdThemeB)).getText().toString());
        click(settings, R.id.cmdThemeR);
        // Choosing cmdThemeR stores theme id 1; a new settings screen marks that button and
        // resolves colorPrimary to colorPrimaryR, so the stored theme is applied when an activity
        // is created.
        assertEquals(1, app(settings).getThemeID());
        SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("x", ((Button) shown.findViewById(R.id.cmdThemeR)).getText().toString());
        TypedValue primary = new TypedValue();
        shown.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(shown, R.color.colorPrimaryR), primary.data);
    }
}
