/*
 * Tests the screen listing the logged-in user's communities. A member of two sees both, and
 * tapping the first stores its id and opens the community home. A user with none sees the no-data
 * view while the list is hidden.
 */
package zenretor.goalmanager.community;

import static org.junit.Assert.assertEquals;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
import zenretor.goalmanager.model.Community;
import zenretor.goalmanager.utils.DataStoredManager;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreHomeActivityTest extends AppTestCase {

    @Test
    public void listsMyCommunitiesAndEntersOne() throws Exception {
        logIn("ana", "ana123", null);
        PreHomeActivity preHome = Robolectric.buildActivity(PreHomeActivity.class).setup().get();
        final ListView list = (ListView) preHome.findViewById(R.id.communityList);
        // Waits for both entries, because the list fills only after the server's answer is
        // handled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        assertEquals("Liga Amigos", ((Community) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(HomeCommunityActivity.class.getName(), nextScreen(preHome));
        assertEquals("1", DataStoredManager.getCommunity(preHome));
    }

    @Test
    public void aUserWithNoCommunitiesSeesTheNoDataText() throws Exception {
        logIn("carla", "carla123", null);
        PreHomeActivity preHome = Robolectric.buildActivity(PreHomeActivity.class).setup().get();
        final View noData = preHome.findViewById(R.id.noData);
        final View list = preHome.findViewById(R.id.communityList);
        // The wait ends on the no-data view; the list is then checked as GONE.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, list.getVisibility());
    }
}
