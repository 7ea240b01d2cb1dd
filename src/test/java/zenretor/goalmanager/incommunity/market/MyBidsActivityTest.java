/*
 * Drives the screens where a seller manages what she has put on the market, working through the
 * server that the shared test case's helpers reach. Before each test, ana puts one player on sale
 * alone and two more in a pack. Bruno also makes an offer for a fourth player of hers, so her
 * sales screen starts with two player rows and one pack. The tests cancel her sale and her pack,
 * reject and accept bids on the single sale through ManageBidsActivity, and accept a bid on the
 * pack through PlayersPackBidsActivity. Each then checks toasts, balances and squad sizes read
 * straight from the server.
 */
package zenretor.goalmanager.incommunity.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MyBidsActivityTest extends AppTestCase {

    /**
     * david is logged in only by the test that needs a second bidder, while ana and bruno are set
     * up before every test.
     */
    User ana, bruno, david;
    /**
     * onSale is ana's first squad player, on sale alone for 2.000.000. offered is her fourth
     * player, who is not on sale but gets bruno's 1.500.000 offer, so he shows in her sales as an
     * offer row.
     */
    String onSale, offered;

    /** ana sells a player and a pack; bruno offers for another of her players. */
    @Before
    public void anaSells() throws Exception {
        bruno = logIn("bruno", "bruno123", "1");
        ana = logIn("ana", "ana123", "1");
        onSale = squad(ana).getJSONObject(0).getString("id");
        offered = squad(ana).getJSONObject(3).getString("id");
        sell(ana, onSale, "2.000.000");
        // Her second and third players form one pack asking 4.000.000. The pack test below bids on
        // the second player's id to reach this pack.
        sellPack(ana, "4.000.000", squad(ana).getJSONObject(1).getString("id"), squad(ana).getJSONObject(2).getString("id"));
        call(bruno, ConnectionUtils.POST, "comunidad/makeoffer/1/1", new JSONObject().put("idplayer", offered).put("cantidad", "1.500.000"));
    }

    /** Opens my sales once its three loads are done: the last one started, the packs, shows the last dialog. */
    private MyBidsActivity openMySales(int rows) throws Exception {
        MyBidsActivity sales = Robolectric.buildActivity(MyBidsActivity.class).setup().get();
        // Reading the latest dialog right after setup() relies on the packs load opening its
        // dialog after the other loads. Waiting on an earlier dialog could return before the packs
        // arrive.
        final Dialog packsLoading = ShadowDialog.getLatestDialog();
        waitFor(() -> !packsLoading.isShowing());
        // Checking the row count here makes a badly loaded screen stop the test at once. rows
        // counts the player sales and offers still listed.
        assertEquals(rows, ((ListView) sales.findViewById(R.id.playerList)).getAdapter().getCount());
        return sales;
    }

    @Test
    public void mySalesListPlayersOnSaleWithOffersAndPacksAndCancelThem() throws Exception {
        MyBidsActivity sales = openMySales(2);
        ListView players = (ListView) sales.findViewById(R.id.playerList);
        // The two rows can come in either order, so the offer row is found by its flag and the
        // sale row is the other one, 1 - offerRow.
        int offerRow = ((Player) players.getAdapter().getItem(0)).isEs_oferta() ? 0 : 1;
        View offer = players.getAdapter().getView(offerRow, null, players);
        // An offer row reads seeOffers in place of a price and hides its quit button, so from this
        // list only the sale can be cancelled.
        assertEquals(sales.getString(R.string.seeOffers), ((TextView) offer.findViewById(R.id.playerValue)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.quit).getVisibility());

        confirmRow(players, 1 - offerRow, R.id.quit, null);
        assertEquals(sales.getString(R.string.sell_cancel), waitForToast());
        // Cancelling posts a toast and restarts MyBidsActivity. Reopened, the screen lists just
        // the offer row, hence openMySales(1).
        assertEquals(MyBidsActivity.class.getName(), nextScreen(sales));

        MyBidsActivity again = openMySales(1);
        // The player icon switches the screen to its pack list, where the row's sell button
        // deletes the pack.
        again.findViewById(R.id.playerIcon).performClick();
        confirmRow((ListView) again.findViewById(R.id.packList), 0, R.id.sell, null);
        assertEquals(again.getString(R.string.packDeleted), waitForToast());
        // With the sale and the pack gone, both of ana's server listings are empty; the offer
        // never made a market entry.
        assertEquals(0, call(ana, ConnectionUtils.GET, "comunidad/market/1/-1", null).getJSONObject("data").getJSONArray("jugadores").length());
        assertEquals(0, call(ana, ConnectionUtils.GET, "comunidad/marketpack/1/-1", null).getJSONObject("data").getJSONArray("packs").length());
    }

    private String balance(User user) throws Exception {
        // current_balance comes back as a dotted string such as "22.000.000", so the tests compare
        // text, not numbers.
        return call(user, ConnectionUtils.GET, "usuarios/getbalance/1", null).getJSONObject("data").getString("current_balance");
    }

    @Test
    public void aBidReceivedOnMyPlayerIsRejectedAndAnotherAccepted() throws Exception {
        david = logIn("david", "david123", null);
        // david joins public community 1 before bidding, so ana's player gets bids from two
        // members.
        call(david, ConnectionUtils.GET, "comunidad/joinpublic/1", null);
        // david's 2.100.000 is the higher bid, so rejecting it and then accepting bruno's
        // 2.000.000 shows that a lower bid can still be taken.
        bid(david, onSale, "2.100.000");
        bid(bruno, onSale, "2.000.000");
        // ana logs in again after david, just as she logged in last in the setup, so that the
        // screens opened next work for her.
        ana = logIn("ana", "ana123", "1");
        MyBidsActivity sales = openMySales(2);
        ListView players = (ListView) sales.findViewById(R.id.playerList);
        // Here the wanted row is the sale, not the offer, so the choice is the reverse of the
        // first test's.
        int saleRow = ((Player) players.getAdapter().getItem(0)).isEs_oferta() ? 1 : 0;
        players.performItemClick(null, saleRow, 0);
        // Clicking a sale row only records the intent. The test builds ManageBidsActivity from it,
        // and reuses it below to reopen the screen.
        Intent bidsOnPlayer = shadowOf(sales).getNextStartedActivity();

        ManageBidsActivity manage = Robolectric.buildActivity(ManageBidsActivity.class, bidsOnPlayer).setup().get();
        final ListView bids = (ListView) manage.findViewById(R.id.bidList);
        waitFor(() -> bids.getAdapter() != null && bids.getAdapter().getCount() == 2);
        // Bid rows may come in either order, and the username text ending in david marks his row.
        int davidsRow = ((TextView) bids.getAdapter().getView(0, null, bids).findViewById(R.id.username)).getText().toString().endsWith("david") ? 0 : 1;
        confirmRow(bids, davidsRow, R.id.rejectBid, null);
        assertEquals(manage.getString(R.string.bidRejected), waitForToast());

        ManageBidsActivity again = Robolectric.buildActivity(ManageBidsActivity.class, bidsOnPlayer).setup().get();
        final ListView left = (ListView) again.findViewById(R.id.bidList);
        // Waiting for exactly one row shows that the rejected bid is gone from the server, not
        // only from the old screen.
        waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
        confirmRow(left, 0, R.id.acceptBid, null);
        assertEquals(again.getString(R.string.bidAccepted), waitForToast());

        // From a start of 20.000.000 each, the accepted 2.000.000 gives ana 22.000.000 and leaves
        // bruno 18.000.000. The player moves too, so squads of 11 become 12 for bruno and 10 for
        // ana.
        assertEquals("22.000.000", balance(ana));
        assertEquals("18.000.000", balance(bruno));
        assertEquals(12, squad(bruno).length());
        assertEquals(10, squad(ana).length());
    }

    @Test
    public void aBidReceivedOnMyPackIsAcceptedFromItsPlayersScreen() throws Exception {
        // A bid on the id of the pack's first player counts as a bid on the whole pack, which asks
        // 4.000.000.
        bid(bruno, squad(ana).getJSONObject(1).getString("id"), "4.000.000");
        MyBidsActivity sales = openMySales(2);
        // openMySales(2) counts player rows. The icon then swaps to the pack list, whose single
        // row opens PlayersPackBidsActivity.
        sales.findViewById(R.id.playerIcon).performClick();
        ListView packs = (ListView) sales.findViewById(R.id.packList);
        packs.performItemClick(null, 0, 0);

        PlayersPackBidsActivity pack = Robolectric.buildActivity(PlayersPackBidsActivity.class, shadowOf(sales).getNextStartedActivity()).setup().get();
        // The pack screen shows its two players at once but loads its bids separately, hence the
        // wait for one bid row.
        assertEquals(2, ((ListView) pack.findViewById(R.id.playerList)).getAdapter().getCount());
        final ListView bids = (ListView) pack.findViewById(R.id.bidsList);
        waitFor(() -> bids.getAdapter() != null && bids.getAdapter().getCount() == 1);
        confirmRow(bids, 0, R.id.acceptBid, null);
        assertEquals(pack.getString(R.string.bidAccepted), waitForToast());

        // Both pack players move, so ana's 11 become 9 and bruno's 11 become 13. ana's balance
        // grows by the 4.000.000 bid, from 20.000.000 to 24.000.000.
        assertEquals(9, squad(ana).length());
        assertEquals(13, squad(bruno).length());
        assertEquals("24.000.000", balance(ana));
    }
}
