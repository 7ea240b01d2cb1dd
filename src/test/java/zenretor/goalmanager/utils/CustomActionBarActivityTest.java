/*
 * Checks the shared action bar's guard and logout. A screen with no stored user finishes and sends
 * to LoginActivity, and the logout menu item clears the stored user and does the same.
 */
package zenretor.goalmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.community.PreHomeActivity;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
import zenretor.goalmanager.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomActionBarActivityTest extends AppTestCase {

    @Test
    public void logoutForgetsTheUserAndGoesToLogin() throws Exception {
        logIn("ana", "ana123", null);
        PreHomeActivity preHome = Robolectric.buildActivity(PreHomeActivity.class).setup().get();

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(preHome).clickMenuItem(R.id.logout));

        assertTrue(preHome.isFinishing());
        assertNull(DataStoredManager.getUser(preHome));
        assertEquals(LoginActivity.class.getName(), nextScreen(preHome));
    }

    @Test
    public void aScreenWithNoStoredUserGoesToLogin() {
        // No one is logged in, so the activity already finishes during setup.
        HomeCommunityActivity home = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();

        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
    }
}
