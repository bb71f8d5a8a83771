/*
 * Checks under Robolectric that a newly built start screen shows its register panel and keeps the
 * login and welcome panels gone.
 */
package in.melroro.codexerp2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void firstStartShowsTheRegisterPanel() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layregister).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layLogin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.laywelcome).getVisibility());
    }
}
