package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.common.CalendarActivity;
import zenretor.goalmanager.common.TeamActivity;
import zenretor.goalmanager.incommunity.market.MarketActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeCommunityActivityTest extends AppTestCase {

    @Test
    public void theMenuOpensTheCommunitysScreens() throws Exception {
        logIn("ana", "ana123", "1");
        HomeCommunityActivity home = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        int[] items = {R.id.lineupMenu, R.id.marketMenu, R.id.rankingMenu, R.id.chatMenu, R.id.financesMenu, R.id.calendarMenu, R.id.teamsMenu};
        Class<?>[] screens = {LineupActivity.class, MarketActivity.class, RankingActivity.class, ChatListActivity.class,
                FinancesActivity.class, CalendarActivity.class, TeamActivity.class};

        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextScreen(home));
        }
    }
}
