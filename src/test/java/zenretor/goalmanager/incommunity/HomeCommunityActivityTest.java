/*
 * Checks the community home screen: that each menu item starts its own screen, that the news feed
 * pages through events, and that confirming the leave dialog finishes the screen and opens the
 * pre-home screen. The feed test first creates ten events as another user and then opens the
 * screen as ana. Feed pages hold ten items each, newest first.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.common.CalendarActivity;
import zenretor.goalmanager.common.TeamActivity;
import zenretor.goalmanager.incommunity.market.MarketActivity;

import zenretor.goalmanager.community.PreHomeActivity;
import zenretor.goalmanager.model.News;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeCommunityActivityTest extends AppTestCase {

    @Test
    public void theMenuOpensTheCommunitysScreens() throws Exception {
        logIn("ana", "ana123", "1");
        HomeCommunityActivity home = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        // The two arrays are paired by index, so each menu id must sit at the same position as the
        // screen it opens.
        int[] items = {R.id.lineupMenu, R.id.marketMenu, R.id.rankingMenu, R.id.chatMenu, R.id.financesMenu, R.id.calendarMenu, R.id.teamsMenu};
        Class<?>[] screens = {LineupActivity.class, MarketActivity.class, RankingActivity.class, ChatListActivity.class,
                FinancesActivity.class, CalendarActivity.class, TeamActivity.class};

        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // nextScreen gives the class name of the next activity the home screen started, so
            // each click is checked on its own.
            assertEquals(screens[i].getName(), nextScreen(home));
        }
    }

    @Test
    public void theNewsFeedPagesThroughTheCommunitysEvents() throws Exception {
        // Two seeded joins, then ten more events: twelve items, two pages of ten.
        User david = logIn("david", "david123", null);
        for (int i = 0; i < 5; i++) {
            // Each joinpublic and leavecomunity pair adds two events, so the loop adds ten.
            call(david, ConnectionUtils.GET, "comunidad/joinpublic/1", null);
            call(david, ConnectionUtils.GET, "comunidad/leavecomunity/1/4", null);
        }
        // ana is logged in with community "1", while david was logged in with none.
        logIn("ana", "ana123", "1");
        HomeCommunityActivity home = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        final ListView news = (ListView) home.findViewById(R.id.lastNews);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 10);
        // Newest first, so the top item is david's last leave.
        assertEquals("david ha abandonado la comunidad", ((News) news.getAdapter().getItem(0)).getDescription());

        home.findViewById(R.id.nextPage).performClick();
        waitFor(() -> news.getAdapter().getCount() == 2);
        // The second page holds the two seeded joins; bruno's is first, being the newer of the
        // two.
        assertEquals("bruno se ha unido a la comunidad", ((News) news.getAdapter().getItem(0)).getDescription());
        // Pressing next on the last page and then previous must land on the ten-item first page.
        // If next moved past the last page, previous would show the two-item page and the wait
        // would never end.
        home.findViewById(R.id.nextPage).performClick();
        home.findViewById(R.id.previousPage).performClick();
        waitFor(() -> news.getAdapter().getCount() == 10);
    }

    @Test
    public void leavingAfterConfirmingGoesBackToPreHome() throws Exception {
        User ana = logIn("ana", "ana123", "1");
        final HomeCommunityActivity home = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        home.findViewById(R.id.leaveButton).performClick();
        // Only the dialog's positive button leaves the community; pressing the leave button alone
        // just shows the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.isFinishing());

        assertEquals(PreHomeActivity.class.getName(), nextScreen(home));
        // After leaving, ana's community list returns exactly one entry.
        assertEquals(1, call(ana, ConnectionUtils.GET, "home/listcomunities", null).getJSONArray("data").length());
    }
}
