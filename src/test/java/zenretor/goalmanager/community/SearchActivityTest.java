/*
 * Tests searching for communities by name and joining a result. search fills the form and presses
 * search, then waits for the results screen's intent and builds ListFoundActivity from it. The
 * results are checked with no further wait, so they must come with that intent. A public match is
 * joined with a tap. A private one asks for its password in a dialog before community 2 is stored.
 */
package zenretor.goalmanager.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
import zenretor.goalmanager.model.Community;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchActivityTest extends AppTestCase {

    /** Searches as the form does and opens the results screen it starts. */
    private ListFoundActivity search(String name, boolean privada) throws Exception {
        final SearchActivity form = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.nameCommunity)).setText(name);
        ((Switch) form.findViewById(R.id.privateCommunity)).setChecked(privada);
        form.findViewById(R.id.searchCommunity).performClick();
        // A one-slot array lets the lambda keep the intent it saw, since a lambda cannot assign a
        // local variable.
        final Intent[] results = new Intent[1];
        waitFor(() -> (results[0] = shadowOf(form).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ListFoundActivity.class, results[0]).setup().get();
    }

    @Test
    public void aSearchByPartOfANameListsTheMatchesAndJoinsAPublicOne() throws Exception {
        logIn("carla", "carla123", null);
        // Lowercase "amig" finds a single community, so the search matches part of a name
        // regardless of case.
        final ListFoundActivity found = search("amig", false);
        ListView list = (ListView) found.findViewById(R.id.communityList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Liga Amigos", ((Community) list.getAdapter().getItem(0)).getName());

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> DataStoredManager.getCommunity(found) != null);
        assertEquals(HomeCommunityActivity.class.getName(), nextScreen(found));
    }

    @Test
    public void aPrivateResultIsJoinedAfterItsPassword() throws Exception {
        logIn("carla", "carla123", null);
        // With the private switch on, "liga" finds only one community.
        final ListFoundActivity found = search("liga", true);
        ListView list = (ListView) found.findViewById(R.id.communityList);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a private result opens a dialog whose view is the password field.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("secreta");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> DataStoredManager.getCommunity(found) != null);
        assertEquals("2", DataStoredManager.getCommunity(found));
    }
}
