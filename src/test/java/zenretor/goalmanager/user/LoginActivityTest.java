/*
 * Drives the login screen by typing a username and password and pressing the button, then checks
 * both outcomes. A right password stores the user and moves to PreHomeActivity. A wrong one shows
 * the server's message and leaves the screen open with nothing stored.
 */
package zenretor.goalmanager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.community.PreHomeActivity;
import zenretor.goalmanager.utils.DataStoredManager;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity logInWith(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void logInStoresTheUserAndOpensPreHome() throws Exception {
        final LoginActivity login = logInWith("ana", "ana123");
        // The login finishes the activity only once the server answers, so the test waits on
        // isFinishing.
        waitFor(() -> login.isFinishing());

        assertEquals(PreHomeActivity.class.getName(), nextScreen(login));
        assertEquals("ana", DataStoredManager.getUser(login).getUsername());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginActivity login = logInWith("ana", "wrong");
        // The wait ends at the first toast, which must carry the server's error text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // This test logs no one in beforehand, so null shows that the failed login stored nothing.
        assertNull(DataStoredManager.getUser(login));
    }
}
