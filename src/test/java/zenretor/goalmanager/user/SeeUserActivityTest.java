package zenretor.goalmanager.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MarketActivity;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SeeUserActivityTest extends AppTestCase {

    private ListView openTeam(String userId) throws Exception {
        SeeUserActivity team = Robolectric.buildActivity(SeeUserActivity.class, new Intent().putExtra("user", userId)).setup().get();
        final ListView players = (ListView) team.findViewById(R.id.userTeamList);
        waitFor(() -> players.getAdapter() != null);
        return players;
    }

    /** Taps the first row's button and sends the amount typed in the dialog it opens. */
    private void sendFromFirstRow(ListView players, String amount) throws Exception {
        View row = players.getAdapter().getView(0, null, players);
        row.findViewById(R.id.sell).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void onMyOwnTeamAPlayerIsPutOnSale() throws Exception {
        logIn("ana", "ana123", "1");
        ListView players = openTeam("1");
        String name = ((Player) players.getAdapter().getItem(0)).getName();
        sendFromFirstRow(players, "5.000.000");

        assertEquals(players.getContext().getString(R.string.player_sold), ShadowToast.getTextOfLatestToast());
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

        sendFromFirstRow(players, "");
        assertEquals("Cantidad no válida", ShadowToast.getTextOfLatestToast());
        sendFromFirstRow(players, "999.999.999");
        assertEquals("No tienes suficiente dinero", ShadowToast.getTextOfLatestToast());
        sendFromFirstRow(players, "1.000.000");
        assertEquals("Oferta enviada", ShadowToast.getTextOfLatestToast());

        ListView again = openTeam("2");
        View row = again.getAdapter().getView(0, null, again);
        assertEquals(again.getContext().getString(R.string.modify_bid), ((TextView) row.findViewById(R.id.sellText)).getText().toString());
        User bruno = logIn("bruno", "bruno123", "1");
        JSONArray offers = call(bruno, ConnectionUtils.GET, "usuarios/viewoffers/1", null).getJSONObject("data").getJSONArray("jugadores");
        assertEquals(name, offers.getJSONObject(0).getString("nombre"));
    }
}
