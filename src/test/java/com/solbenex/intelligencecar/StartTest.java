/*
 * Robolectric tests of the launch screen. Without a stored login, MainActivity finishes and
 * LoginActivity follows. After login, MainActivity stays open and shows the search form.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solbenex.intelligencecar.activity.LoginActivity;
import com.solbenex.intelligencecar.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withNoLoginTheLauncherOpensTheLoginScreen() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void withATokenTheLauncherShowsTheSearchForm() throws Exception {
        login("13800000001");
        MainActivity main = launch(MainActivity.class);
        // No further activity was started, so a stored token keeps the launcher from redirecting
        // to the login screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // The end-time field is already filled when the form first appears, before the user picks
        // anything.
        assertEquals("16:00", text(main, R.id.tvEndTime));
        assertNotNull(main.findViewById(R.id.btnSearch));
    }
}
