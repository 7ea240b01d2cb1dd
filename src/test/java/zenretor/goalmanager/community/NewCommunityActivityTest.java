/*
 * Tests the form that creates communities. Valid public and private ones are sent, the form
 * finishes and goes to PreHome, which then lists both. An empty name or differing passwords show a
 * toast and send nothing. fillIn sets every field, including the private switch and both
 * passwords, presses save and returns the form for the checks.
 */
package zenretor.goalmanager.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewCommunityActivityTest extends AppTestCase {

    private NewCommunityActivity fillIn(String name, boolean privada, String password, String repeat) {
        NewCommunityActivity form = Robolectric.buildActivity(NewCommunityActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.nameCommunity)).setText(name);
        ((Switch) form.findViewById(R.id.privateCommunity)).setChecked(privada);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((EditText) form.findViewById(R.id.repeatPassword)).setText(repeat);
        form.findViewById(R.id.saveButton).performClick();
        return form;
    }

    @Test
    public void createdPublicAndPrivateCommunitiesAreListedInPreHome() throws Exception {
        logIn("carla", "carla123", null);
        final NewCommunityActivity publicForm = fillIn("Liga Abierta", false, "", "");
        // The form finishing is the sign that the server accepted the community.
        waitFor(() -> publicForm.isFinishing());
        assertEquals(PreHomeActivity.class.getName(), nextScreen(publicForm));
        final NewCommunityActivity privateForm = fillIn("Liga Cerrada", true, "clave", "clave");
        // Checking the private switch reveals the password section.
        assertEquals(View.VISIBLE, privateForm.findViewById(R.id.password_hidden).getVisibility());
        waitFor(() -> privateForm.isFinishing());

        PreHomeActivity preHome = Robolectric.buildActivity(PreHomeActivity.class).setup().get();
        final ListView list = (ListView) preHome.findViewById(R.id.communityList);
        // Both new communities must be listed; the user had none before.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void anEmptyNameOrMismatchedPasswordsAreRefusedBeforeSending() throws Exception {
        User carla = logIn("carla", "carla123", null);

        NewCommunityActivity noName = fillIn("", false, "", "");
        // The toast is read right after the click, with no wait, because these checks happen
        // before any call.
        assertEquals(noName.getString(R.string.nameEmpty), ShadowToast.getTextOfLatestToast());
        NewCommunityActivity mismatch = fillIn("Liga Cerrada", true, "clave", "otra");
        assertEquals(mismatch.getString(R.string.mustMatchPassword), ShadowToast.getTextOfLatestToast());

        assertFalse(noName.isFinishing() || mismatch.isFinishing());
        // Asking the server directly shows, by its empty community list, that neither refused form
        // reached it.
        assertTrue(call(carla, ConnectionUtils.GET, "home/listcomunities", null).getJSONArray("data").length() == 0);
    }
}
