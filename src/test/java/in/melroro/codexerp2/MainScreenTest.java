package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandIn {
    @Test
    public void menuShowsTheLoginsRowsAndMovesThroughSubmenus() {
        MainActivity main = loginToMain();
        assertEquals(Arrays.asList("Tasks", "Work", "Vouchers", "Collections", "SO Drafts", "Reports", "Settings", "Exit"), menuTitles(main));
        tapMenu(main, "Reports");
        assertEquals(Arrays.asList("Party Ledger", "Receivables", "Stock Ledger"), menuTitles(main));
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Tasks", menuTitles(main).get(0));
    }

    @Test
    public void settingsOpensAndExitCloses() {
        MainActivity main = loginToMain();
        tapMenu(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapMenu(main, "Exit");
        assertTrue(main.isFinishing());
    }
}
