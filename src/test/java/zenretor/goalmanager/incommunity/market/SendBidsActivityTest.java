/*
 * Checks the screen listing the bids the logged-in member has sent, split into player bids and
 * pack bids, with the player icon switching between them. Before each test bruno puts one player
 * on sale for 3.000.000 and two more in a pack asking 5.000.000, and then ana logs in. The tests
 * have her bid, open her sent bids, check amounts and navigation, and cancel a bid from the list.
 * The server's viewbids listing then confirms the bid is gone.
 */
package zenretor.goalmanager.incommunity.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.Bids;
import zenretor.goalmanager.model.BidsPack;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SendBidsActivityTest extends AppTestCase {

    User ana;
    /**
     * packLeader is the first of the pack's two players, and bids on his id are bids on the pack.
     */
    String onSale, packLeader;

    /** bruno sells a player and a pack. */
    @Before
    public void brunoSells() throws Exception {
        User bruno = logIn("bruno", "bruno123", "1");
        onSale = squad(bruno).getJSONObject(0).getString("id");
        packLeader = squad(bruno).getJSONObject(1).getString("id");
        sell(bruno, onSale, "3.000.000");
        sellPack(bruno, "5.000.000", packLeader, squad(bruno).getJSONObject(2).getString("id"));
        ana = logIn("ana", "ana123", "1");
    }

    /** Opens my sent bids once they are loaded: the player bids show, or noData when there are none. */
    private SendBidsActivity openSentBids() throws Exception {
        SendBidsActivity sent = Robolectric.buildActivity(SendBidsActivity.class).setup().get();
        final ListView list = (ListView) sent.findViewById(R.id.playerList);
        final View noData = sent.findViewById(R.id.noData);
        // Either outcome ends the wait: an adapter once player bids load, or noData when there are
        // none, as in the pack-only test.
        waitFor(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        return sent;
    }

    @Test
    public void mySentBidsOnPlayersAndPacksAreListedAndOneIsCancelled() throws Exception {
        bid(ana, onSale, "3.200.000");
        bid(ana, packLeader, "5.500.000");
        SendBidsActivity sent = openSentBids();
        ListView list = (ListView) sent.findViewById(R.id.playerList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 shows the amount bid, 3.200.000, not the 3.000.000 asked.
        assertEquals("3.200.000", ((Bids) list.getAdapter().getItem(0)).getCantidad_apostada());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent player = shadowOf(sent).getNextStartedActivity();
        assertEquals(SinglePlayerActivity.class.getName(), player.getComponent().getClassName());
        // Clicking the bid opens the player's own screen, with his id as the idPlayer extra.
        assertEquals(onSale, player.getStringExtra("idPlayer"));

        sent.findViewById(R.id.playerIcon).performClick();
        ListView packs = (ListView) sent.findViewById(R.id.marketPackList);
        // Pack rows show the pack's asking price, 5.000.000, not ana's 5.500.000 bid.
        assertEquals("5.000.000", ((BidsPack) packs.getAdapter().getItem(0)).getPrecio());

        // A second click switches back to the player bids before cancelling.
        sent.findViewById(R.id.playerIcon).performClick();
        // The quit button on a player bid row cancels the bid, after which pujas_activas holds
        // none for ana.
        confirmRow(list, 0, R.id.quit, null);
        assertEquals(sent.getString(R.string.bid_cancel), waitForToast());
        assertEquals(0, call(ana, ConnectionUtils.GET, "usuarios/viewbids/1", null).getJSONObject("data").getJSONArray("pujas_activas").length());
    }

    @Test
    public void bidsOnPacksAloneAreListedAndCancelled() throws Exception {
        bid(ana, packLeader, "5.500.000");
        SendBidsActivity sent = openSentBids();
        ListView list = (ListView) sent.findViewById(R.id.marketPackList);
        sent.findViewById(R.id.playerIcon).performClick();
        assertEquals(1, list.getAdapter().getCount());

        // On a pack bid row the cancel button carries the sell id. Afterwards pujas_activas_pack
        // on the server is empty.
        confirmRow(list, 0, R.id.sell, null);
        assertEquals(sent.getString(R.string.bid_cancel), waitForToast());
        assertEquals(0, call(ana, ConnectionUtils.GET, "usuarios/viewbids/1", null).getJSONObject("data").getJSONArray("pujas_activas_pack").length());
    }
}
