/*
 * Shows the community home layout and builds an options menu that routes to seven community
 * screens. onCreateOptionsMenu inflates the home_community items and then defers to the base
 * class. onOptionsItemSelected maps each chosen item id to an activity class and starts it, and
 * hands any unknown id back to the base class.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.common.CalendarActivity;
import zenretor.goalmanager.common.TeamActivity;
import zenretor.goalmanager.incommunity.market.MarketActivity;
import zenretor.goalmanager.utils.CustomActionBarActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Home of the stored community: hosts the news feed, and its menu opens the community's screens
 * beside the logout item.
 */
public class HomeCommunityActivity extends CustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_community);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_community, menu);
        // Returning the base class result keeps its menu handling, which runs after these items
        // are inflated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case that breaks assigns this, so startActivity below never sees it unset. The
        // default case returns instead, which lets the base class handle any other id, including
        // its own items.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.lineupMenu:
                screen = LineupActivity.class;
                break;
            case R.id.marketMenu:
                screen = MarketActivity.class;
                break;
            case R.id.rankingMenu:
                screen = RankingActivity.class;
                break;
            case R.id.chatMenu:
                screen = ChatListActivity.class;
                break;
            case R.id.financesMenu:
                screen = FinancesActivity.class;
                break;
            case R.id.calendarMenu:
                screen = CalendarActivity.class;
                break;
            case R.id.teamsMenu:
                screen = TeamActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
