/*
 * Sells ten of ana's players to bruno through the API and checks that the finances screen lists
 * the money movements newest first, ten to a page. Each sale takes four steps in a fixed order:
 * list the player, bid on it, look up the bid's id, and accept that bid.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.News;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FinancesActivityTest extends AppTestCase {

    @Test
    public void theMoneyHistoryRecordsSalesAndPagesThroughThem() throws Exception {
        User bruno = logIn("bruno", "bruno123", "1");
        User ana = logIn("ana", "ana123", "1");
        // ana sells ten of her players to bruno: with her starting money, eleven movements.
        JSONArray squad = squad(ana);
        for (int i = 0; i < 10; i++) {
            String player = squad.getJSONObject(i).getString("id");
            sell(ana, player, "1.000");
            bid(bruno, player, "1.000");
            // Only bruno has bid on this player, so the first entry of the bid list is the one to
            // accept.
            String bid = call(ana, ConnectionUtils.GET, "usuarios/viewbidsplayer/1/" + player, null).getJSONArray("data").getJSONObject(0).getString("id");
            call(ana, ConnectionUtils.GET, "comunidad/aceptbid/" + bid, null);
        }

        FinancesActivity finances = Robolectric.buildActivity(FinancesActivity.class).setup().get();
        final ListView history = (ListView) finances.findViewById(R.id.lastNews);
        // Eleven movements at ten per page: the first page holds the ten sales and the second
        // holds only the starting balance.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 10);
        String lastSold = squad.getJSONObject(9).getString("nombre");
        // The newest movement comes first, so the top row is the sale of the tenth player.
        assertEquals("Venta de " + lastSold + ": +1.000", ((News) history.getAdapter().getItem(0)).getDescription());

        finances.findViewById(R.id.nextPage).performClick();
        waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("Saldo inicial: +20.000.000", ((News) history.getAdapter().getItem(0)).getDescription());
    }
}
