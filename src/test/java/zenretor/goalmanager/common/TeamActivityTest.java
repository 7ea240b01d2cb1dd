/*
 * Walks from the league's club list to one club's players and then to a player's screen. Along the
 * way it checks the counts and first entries the server returns: four clubs and fourteen players
 * in the second club. Each screen's started intent is taken from its shadow and used to build the
 * next activity, so the extras each screen passes are what the next one reads.
 */
package zenretor.goalmanager.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.Team;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeamActivityTest extends AppTestCase {

    @Test
    public void theLeaguesClubsOpenTheirPlayersAndAPlayerHisScreen() throws Exception {
        logIn("ana", "ana123", "1");
        TeamActivity teams = Robolectric.buildActivity(TeamActivity.class).setup().get();
        final ListView clubs = (ListView) teams.findViewById(R.id.teamList);
        waitFor(() -> clubs.getAdapter() != null);
        assertEquals(4, clubs.getAdapter().getCount());
        assertEquals("Atlético Ribera", ((Team) clubs.getAdapter().getItem(0)).getNombre());

        // Taps the second club; the intent it starts feeds DetailTeamActivity below.
        clubs.performItemClick(clubs.getChildAt(1), 1, 0);
        Intent detail = shadowOf(teams).getNextStartedActivity();
        DetailTeamActivity club = Robolectric.buildActivity(DetailTeamActivity.class, detail).setup().get();
        final ListView players = (ListView) club.findViewById(R.id.playerList);
        waitFor(() -> players.getAdapter() != null);
        assertEquals(14, players.getAdapter().getCount());
        assertEquals("Unai Bravo", ((Player) players.getAdapter().getItem(0)).getName());

        players.performItemClick(players.getChildAt(0), 0, 0);
        Intent player = shadowOf(club).getNextStartedActivity();
        assertEquals(SinglePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player screen must receive the tapped player's id under "idPlayer".
        assertEquals("15", player.getStringExtra("idPlayer"));
    }
}
