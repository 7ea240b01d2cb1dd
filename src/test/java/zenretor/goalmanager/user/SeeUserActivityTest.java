/*
 * Opens SeeUserActivity on a team by user id and acts on its first player through the row's sell
 * button, which does different things depending on whose team it is. On ana's own team the button
 * puts the player on the market, which bruno then sees. On bruno's team it sends ana's offer,
 * after checking the amount. Each test ends by logging bruno in to read the result from the
 * server.
 */
package zenretor.goalmanager.user;

import static org.junit.Assert.assertEquals;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MarketActivity;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SeeUserActivityTest extends AppTestCase {

    private ListView openTeam(String userId) throws Exception {
        // The user extra holds the team owner's id as a string: ana's team is 1 and bruno's is 2
        // in these tests.
        SeeUserActivity team = Robolectric.buildActivity(SeeUserActivity.class, new Intent().putExtra("user", userId)).setup().get();
        final ListView players = (ListView) team.findViewById(R.id.userTeamList);
        // The team list gets its adapter once loaded, which ends the wait.
        waitFor(() -> players.getAdapter() != null);
        return players;
    }

    @Test
    public void onMyOwnTeamAPlayerIsPutOnSale() throws Exception {
        logIn("ana", "ana123", "1");
        ListView players = openTeam("1");
        String name = ((Player) players.getAdapter().getItem(0)).getName();
        confirmRow(players, 0, R.id.sell, "5.000.000");

        assertEquals(players.getContext().getString(R.string.player_sold), waitForToast());
        // The list's context is the activity itself, so its next started screen can be read; after
        // a sale that screen is the market.
        assertEquals(MarketActivity.class.getName(), nextScreen((SeeUserActivity) players.getContext()));
        User bruno = logIn("bruno", "bruno123", "1");
        JSONArray market = call(bruno, ConnectionUtils.GET, "comunidad/market/1/1", null).getJSONObject("data").getJSONArray("jugadores");
        assertEquals(name, market.getJSONObject(0).getString("nombre"));
        assertEquals("5.000.000", market.getJSONObject(0).getString("precio"));
    }

    @Test
    public void anOfferOnAnotherUsersPlayerIsCheckedRecordedAndThenModifiable() throws Exception {
        logIn("ana", "ana123", "1");
        ListView players = openTeam("2");
        String name = ((Player) players.getAdapter().getItem(0)).getName();

        // An empty amount, and then one above ana's money, are each refused with a toast before
        // the 1.000.000 offer goes through.
        confirmRow(players, 0, R.id.sell, "");
        assertEquals("Cantidad no válida", waitForToast());
        confirmRow(players, 0, R.id.sell, "999.999.999");
        assertEquals("No tienes suficiente dinero", waitForToast());
        confirmRow(players, 0, R.id.sell, "1.000.000");
        assertEquals("Oferta enviada", waitForToast());

        ListView again = openTeam("2");
        View row = again.getAdapter().getView(0, null, again);
        // Once ana has an offer on the player, his row's button reads modify_bid.
        assertEquals(again.getContext().getString(R.string.modify_bid), ((TextView) row.findViewById(R.id.sellText)).getText().toString());
        User bruno = logIn("bruno", "bruno123", "1");
        JSONArray offers = call(bruno, ConnectionUtils.GET, "usuarios/viewoffers/1", null).getJSONObject("data").getJSONArray("jugadores");
        assertEquals(name, offers.getJSONObject(0).getString("nombre"));
    }
}
