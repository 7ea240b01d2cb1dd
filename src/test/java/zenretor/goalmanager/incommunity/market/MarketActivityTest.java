/*
 * Tests the market screen as ana after bruno, in the setup, puts one player on sale and two other
 * players in a pack. The tests cover the players and packs lists and the screens they open,
 * bidding and raising on a player, and bidding on a pack both from its players screen and from its
 * row. Every test goes through openMarket, which waits for the wallet text and the player list. A
 * bid is confirmed through a dialog and announced by a toast. After a bid the market starts itself
 * again, which the tests check with nextScreen.
 */
package zenretor.goalmanager.incommunity.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MarketActivityTest extends AppTestCase {

    /**
     * Set in the setup so tests can query ana's bids through the API.
     */
    User ana;
    /**
     * Id of bruno's player on sale on its own, which the player rows are expected to open.
     */
    String onSale;

    /** bruno puts one player on sale and two more in a pack; ana then uses the market. */
    @Before
    public void brunoSells() throws Exception {
        User bruno = logIn("bruno", "bruno123", "1");
        onSale = squad(bruno).getJSONObject(0).getString("id");
        sell(bruno, onSale, "3.000.000");
        // squad is fetched again for each id; the second and third players go into a pack for
        // 5.000.000.
        sellPack(bruno, "5.000.000", squad(bruno).getJSONObject(1).getString("id"), squad(bruno).getJSONObject(2).getString("id"));
        ana = logIn("ana", "ana123", "1");
    }

    private MarketActivity openMarket() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        final TextView wallet = (TextView) market.findViewById(R.id.futureWallet);
        final ListView players = (ListView) market.findViewById(R.id.marketList);
        // Both the wallet and the list load separately, so the screen is ready only when both are
        // filled.
        waitFor(() -> wallet.getText().length() > 0 && players.getAdapter() != null);
        return market;
    }

    private String openedPlayer(MarketActivity market) {
        ListView players = (ListView) market.findViewById(R.id.marketList);
        // Taps the first row; the screen must start SinglePlayerActivity, with the player's id in
        // the idPlayer extra.
        players.performItemClick(players.getChildAt(0), 0, 0);
        Intent player = shadowOf(market).getNextStartedActivity();
        assertEquals(SinglePlayerActivity.class.getName(), player.getComponent().getClassName());
        return player.getStringExtra("idPlayer");
    }

    @Test
    public void theMarketShowsBalancesPlayersAndPacksAndOpensThem() throws Exception {
        MarketActivity market = openMarket();
        assertEquals("20.000.000", ((TextView) market.findViewById(R.id.curretWallet)).getText().toString());
        // The packed players are not listed as single rows, so only the player on sale appears.
        assertEquals(1, ((ListView) market.findViewById(R.id.marketList)).getAdapter().getCount());
        assertEquals(onSale, openedPlayer(market));

        // The player icon switches the screen from the player list to the pack list.
        market.findViewById(R.id.playerIcon).performClick();
        ListView packs = (ListView) market.findViewById(R.id.marketPackList);
        assertEquals(1, packs.getAdapter().getCount());
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        Intent pack = shadowOf(market).getNextStartedActivity();
        PlayersPackActivity packPlayers = Robolectric.buildActivity(PlayersPackActivity.class, pack).setup().get();
        assertEquals(2, ((ListView) packPlayers.findViewById(R.id.playerList)).getAdapter().getCount());
    }

    @Test
    public void theMarketStillOpensItsOwnPlayersAfterMyPlayers() throws Exception {
        final MarketActivity market = openMarket();
        market.findViewById(R.id.myPlayers).performClick();
        // The test then checks that the market still opens its own player after returning from
        // MyPlayers.
        waitFor(() -> MyPlayersActivity.class.getName().equals(nextScreen(market)));

        assertEquals(onSale, openedPlayer(market));
        market.findViewById(R.id.playerIcon).performClick();
        // Two taps switch to the pack list and back, so the player list must still show its one
        // row.
        market.findViewById(R.id.playerIcon).performClick();
        assertEquals(1, ((ListView) market.findViewById(R.id.marketList)).getAdapter().getCount());
        assertEquals(onSale, openedPlayer(market));
    }

    @Test
    public void aBidIsCheckedThenMadeAndRaised() throws Exception {
        MarketActivity market = openMarket();
        ListView players = (ListView) market.findViewById(R.id.marketList);
        // An empty amount is refused as "Cantidad no válida".
        confirmRow(players, 0, R.id.sell, "");
        assertEquals("Cantidad no válida", waitForToast());
        // 25.000.000 is more than ana's 20.000.000, so it is refused for lack of money.
        confirmRow(players, 0, R.id.sell, "25.000.000");
        assertEquals("No tienes suficiente dinero", waitForToast());
        confirmRow(players, 0, R.id.sell, "3.000.000");
        assertEquals(market.getString(R.string.bid_made), waitForToast());
        // An accepted bid starts the market again, so the next screen is the market itself.
        assertEquals(MarketActivity.class.getName(), nextScreen(market));

        MarketActivity reopened = openMarket();
        // The future balance subtracts the pending bid: 20.000.000 − 3.000.000 = 17.000.000.
        assertEquals("17.000.000", ((TextView) reopened.findViewById(R.id.futureWallet)).getText().toString());
        players = (ListView) reopened.findViewById(R.id.marketList);
        // Once ana has a bid on the player, the row's button text changes to the rise_bid label.
        assertEquals(reopened.getString(R.string.rise_bid),
                ((TextView) players.getAdapter().getView(0, null, players).findViewById(R.id.sellText)).getText().toString());
        confirmRow(players, 0, R.id.sell, "3.500.000");
        assertEquals(reopened.getString(R.string.bid_made), waitForToast());
        // Raising replaces the amount on ana's first active bid instead of adding a second one.
        JSONObject bid = call(ana, ConnectionUtils.GET, "usuarios/viewbids/1", null).getJSONObject("data").getJSONArray("pujas_activas").getJSONObject(0);
        assertEquals("3.500.000", bid.getString("cantidad_apostada"));
    }

    /** Opens the first pack's players screen and bids there with the screen's own button. */
    private void bidFromPackPlayers(MarketActivity market, String amount) throws Exception {
        market.findViewById(R.id.playerIcon).performClick();
        ListView packs = (ListView) market.findViewById(R.id.marketPackList);
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        PlayersPackActivity packPlayers = Robolectric.buildActivity(PlayersPackActivity.class, shadowOf(market).getNextStartedActivity()).setup().get();
        // The screen's own bid button, beside the list whose rows hide theirs.
        ViewGroup screen = (ViewGroup) packPlayers.findViewById(R.id.playerList).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.sell) {
                screen.getChildAt(i).performClick();
            }
        }
        confirmDialog(amount);
        assertEquals(market.getString(R.string.bid_made), waitForToast());
        // After a bid, the pack players screen also starts the market again.
        assertEquals(MarketActivity.class.getName(), nextScreen(packPlayers));
    }

    private String packBid() throws Exception {
        // Reads the amount of ana's first active pack bid.
        return call(ana, ConnectionUtils.GET, "usuarios/viewbids/1", null).getJSONObject("data").getJSONArray("pujas_activas_pack").getJSONObject(0).getString("cantidad_apostada");
    }

    @Test
    public void aPackIsBidOnAndRaisedFromItsPlayersScreenAndFromItsRow() throws Exception {
        MarketActivity market = openMarket();
        bidFromPackPlayers(market, "5.000.000");
        // The second bid goes through a freshly opened market; the first market still shows its
        // pack list from the first call, so its row is used next.
        bidFromPackPlayers(openMarket(), "5.500.000");
        assertEquals("5.500.000", packBid());

        confirmRow((ListView) market.findViewById(R.id.marketPackList), 0, R.id.sell, "6.000.000");
        assertEquals(market.getString(R.string.bid_made), waitForToast());
        // Each raise replaces the pack bid, so the amount follows the latest one: 6.000.000.
        assertEquals("6.000.000", packBid());
    }
}
