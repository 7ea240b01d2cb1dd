/*
 * Covers the screens reached from the market's my-players button, which put one of the logged-in
 * member's players, or a pack of them, on sale. myPlayersFromMarket opens the market, optionally
 * switches it to packs, and returns the intent the button starts. Each test builds the matching
 * activity from that intent. Results are checked through the toast and then by reading ana's
 * market and pack listings from the server.
 */
package zenretor.goalmanager.incommunity.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyPlayersActivityTest extends AppTestCase {

    /** Opens "my players" from the market, in the mode the market is showing. */
    private Intent myPlayersFromMarket(boolean packs) throws Exception {
        final MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        final ListView players = (ListView) market.findViewById(R.id.marketList);
        // The market is waited on until its list has an adapter, so the clicks below act on a
        // loaded screen.
        waitFor(() -> players.getAdapter() != null);
        if (packs) {
            // In packs mode the player icon switches the market to packs. The button then leads to
            // the pack screen, which the second test builds.
            market.findViewById(R.id.playerIcon).performClick();
        }
        market.findViewById(R.id.myPlayers).performClick();
        final Intent[] next = new Intent[1];
        // A lambda can only read effectively final locals, so the one-slot array carries the
        // started intent out of the polling condition. Polling also covers a start that happens
        // after the click returns.
        waitFor(() -> (next[0] = shadowOf(market).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void oneOfMyPlayersIsSoldAtAPrice() throws Exception {
        User ana = logIn("ana", "ana123", "1");
        MyPlayersActivity mine = Robolectric.buildActivity(MyPlayersActivity.class, myPlayersFromMarket(false)).setup().get();
        ListView players = (ListView) mine.findViewById(R.id.playerList);
        // A fresh member holds 11 players, none on sale yet.
        assertEquals(11, players.getAdapter().getCount());
        Player first = (Player) players.getAdapter().getItem(0);
        // The text passed here is the price for the sale, 2.500.000, which the server listing must
        // then show.
        confirmRow(players, 0, R.id.sell, "2.500.000");

        assertEquals(mine.getString(R.string.player_sold), waitForToast());
        assertEquals(MarketActivity.class.getName(), nextScreen(mine));
        // Her only sale is the first entry of the market listing, with the chosen player's name
        // and price.
        JSONObject sale = call(ana, ConnectionUtils.GET, "comunidad/market/1/-1", null).getJSONObject("data").getJSONArray("jugadores").getJSONObject(0);
        assertEquals(first.getName(), sale.getString("nombre"));
        assertEquals("2.500.000", sale.getString("precio"));
        MyPlayersActivity again = Robolectric.buildActivity(MyPlayersActivity.class, myPlayersFromMarket(false)).setup().get();
        ListView listed = (ListView) again.findViewById(R.id.playerList);
        // Reopened, the same first row is marked in_sell.
        assertEquals(again.getString(R.string.in_sell),
                ((TextView) listed.getAdapter().getView(0, null, listed).findViewById(R.id.textSell)).getText().toString());
    }

    @Test
    public void aPackOfMyPlayersNotOnSaleIsSoldAtTheirValue() throws Exception {
        User ana = logIn("ana", "ana123", "1");
        // Putting her first player on sale beforehand leaves 10 players in the pack screen, which
        // lists only players not already on sale.
        sell(ana, squad(ana).getJSONObject(0).getString("id"), "1.000.000");
        MyPlayersPackActivity pack = Robolectric.buildActivity(MyPlayersPackActivity.class, myPlayersFromMarket(true)).setup().get();
        ListView players = (ListView) pack.findViewById(R.id.playerList);
        assertEquals(10, players.getAdapter().getCount());

        // Clicking rows 0 and 1 selects those two players for the pack.
        players.performItemClick(null, 0, 0);
        players.performItemClick(null, 1, 0);
        Player first = (Player) players.getAdapter().getItem(0);
        Player second = (Player) players.getAdapter().getItem(1);
        // Values are dotted strings, and removing the dots gives plain numbers. For example,
        // "1.200.000" and "800.000" give 1200000 + 800000 = 2000000.
        int value = Integer.parseInt(first.getValor().replace(".", "")) + Integer.parseInt(second.getValor().replace(".", ""));
        pack.findViewById(R.id.sellPack).performClick();
        // %,d groups digits with the locale's separator. Where that separator is a comma, swapping
        // it for a dot turns 2,000,000 into 2.000.000, the text the dialog shows.
        assertEquals(String.format("%,d", value).replace(',', '.'),
                ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        // No price is typed: the pack goes on sale at the summed value, and the server lists it
        // with two players at exactly that price.
        confirmDialog(null);

        assertEquals(pack.getString(R.string.pack_sold), waitForToast());
        JSONObject sold = call(ana, ConnectionUtils.GET, "comunidad/marketpack/1/-1", null).getJSONObject("data").getJSONArray("packs").getJSONObject(0);
        assertEquals(2, sold.getJSONArray("jugadores").length());
        assertEquals(String.format("%,d", value).replace(',', '.'), sold.getString("precio"));
    }
}
