/*
 * Checks the match-day history screen in two cases: after a lineup is saved through the API, and
 * for a user with no saved match days. In the first case the screen's spinner, player list and
 * points total are compared with the saved lineup. In the second, the test waits for the screen's
 * progress dialog to close and then expects nothing to be loaded.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoricoActivityTest extends AppTestCase {

    @Test
    public void theHistoryShowsTheSavedLineupAndItsPoints() throws Exception {
        User ana = logIn("ana", "ana123", "1");
        // Keeper Iker Salas (17 points) and defender Sergio Llamas (43) in a 4-4-2.
        JSONObject lineup = new JSONObject().put("tipoalineacion", 6).put("portero", 1).put("defensa1", 3);
        for (String key : new String[]{"defensa2", "defensa3", "defensa4", "centrocampista1", "centrocampista2",
                "centrocampista3", "centrocampista4", "delantero1", "delantero2"}) {
            // A value of -1 leaves a position empty; these nine empty positions are what the
            // points deduction in the total counts.
            lineup.put(key, -1);
        }
        call(ana, ConnectionUtils.POST, "usuarios/lineupuser/1", lineup);

        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        final ListView players = (ListView) history.findViewById(R.id.playerList);
        waitFor(() -> players.getAdapter() != null);

        assertEquals(history.getString(R.string.match_day) + " 10", ((Spinner) history.findViewById(R.id.matchDay)).getSelectedItem());
        // The list always has eleven rows, filled and empty positions alike; the last row is an
        // empty one, shown with the placeholder name.
        assertEquals(11, players.getAdapter().getCount());
        assertEquals("Iker Salas", ((Player) players.getAdapter().getItem(0)).getName());
        assertEquals(history.getString(R.string.emptyPosition), ((Player) players.getAdapter().getItem(10)).getName());
        // 17 + 43, less 4 for each of the nine empty positions.
        assertEquals(history.getString(R.string.total_points_global) + ": 24",
                ((TextView) history.findViewById(R.id.matchDayText)).getText().toString());
    }

    @Test
    public void aUserWithNoMatchDaysYetSeesAnEmptyHistory() throws Exception {
        logIn("ana", "ana123", "1");
        HistoricoActivity history = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        // With no data there is no list to wait on, so the test waits for the latest dialog to
        // stop showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(0, ((Spinner) history.findViewById(R.id.matchDay)).getCount());
        // No match days means the spinner has no entries and the list never gets an adapter.
        assertNull(((ListView) history.findViewById(R.id.playerList)).getAdapter());
    }
}
