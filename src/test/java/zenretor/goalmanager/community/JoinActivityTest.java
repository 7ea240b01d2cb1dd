/*
 * Tests joining communities as a user logged in with no stored community. A random public join
 * stores community 1 and opens its home. A private join by name with a wrong password shows the
 * server's message and starts no screen. With the right password it stores community 2 and opens
 * the home. Completion is detected by waiting for the stored community to become non-null.
 */
package zenretor.goalmanager.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
import zenretor.goalmanager.utils.DataStoredManager;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JoinActivityTest extends AppTestCase {

    @Test
    public void joiningARandomPublicCommunityOpensItsHome() throws Exception {
        // No community is passed, so each test starts with the user outside every community.
        logIn("carla", "carla123", null);
        final JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        join.findViewById(R.id.joinCommunity).performClick();
        waitFor(() -> DataStoredManager.getCommunity(join) != null);

        assertEquals("1", DataStoredManager.getCommunity(join));
        assertEquals(HomeCommunityActivity.class.getName(), nextScreen(join));
    }

    private JoinActivity joinPrivate(String password) {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.nameCommunity)).setText("Liga Privada");
        ((EditText) join.findViewById(R.id.passCommunity)).setText(password);
        join.findViewById(R.id.joinPrivate).performClick();
        return join;
    }

    @Test
    public void joiningAPrivateCommunityNeedsItsPassword() throws Exception {
        logIn("carla", "carla123", null);
        final JoinActivity wrong = joinPrivate("nope");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        // A refused join starts no other screen.
        assertNull(nextScreen(wrong));

        final JoinActivity right = joinPrivate("secreta");
        waitFor(() -> DataStoredManager.getCommunity(right) != null);
        assertEquals("2", DataStoredManager.getCommunity(right));
        assertEquals(HomeCommunityActivity.class.getName(), nextScreen(right));
    }
}
