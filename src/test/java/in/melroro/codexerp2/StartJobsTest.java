package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.melroro.codexerp2.base.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends StandIn {
    @Test
    public void registerThenLogIn() {
        StartActivity start = register();
        assertTrue(visible(start, R.id.layLogin));
        assertEquals("T100", MyApplication.codex_tenentid);
        Intent next = login(start, 1, "admin", "admin123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, MyApplication.codex_empid);
        assertEquals("Anil Admin", app(start).getDataString("codex_empname"));
    }
}
