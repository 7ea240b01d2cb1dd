package zenretor.goalmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.model.User;
import zenretor.goalmanager.user.LoginActivity;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against a fresh stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        ConnectionUtils.BASEURL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * AsyncTasks work on a background thread and post their result to the paused main looper:
     * this idles the looper until the condition holds.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the screen never reached the expected state");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Logs in through the stand-in and stores the user, and the community when one is given, as
     * the login screen and PreHome do.
     */
    protected User logIn(String usuario, String password, String community) throws Exception {
        JSONObject params = new JSONObject().put("usuario", usuario).put("password", password);
        JSONObject data = call(null, ConnectionUtils.POST, "usuarios/login", params).getJSONObject("data");
        User user = new User();
        user.setId(data.getString("id"));
        user.setUsername(data.getString("usuario"));
        user.setToken(data.getString("token"));
        Activity any = Robolectric.buildActivity(LoginActivity.class).create().get();
        DataStoredManager.storeUser(any, user);
        DataStoredManager.storeCommunity(any, community);
        return user;
    }

    /** Calls the stand-in as that user would through the app, for a test's setting up and checks. */
    protected JSONObject call(User user, String method, String path, JSONObject params) throws Exception {
        return new JSONObject(ConnectionUtils.performCall(null, server.baseUrl() + "/" + path, method, params, user));
    }

    /** The players of the user's squad in community 1. */
    protected JSONArray squad(User user) throws Exception {
        return call(user, ConnectionUtils.GET, "usuarios/lineup/1", null).getJSONObject("data").getJSONArray("jugadoresdisponibles");
    }

    protected void sell(User user, String playerId, String price) throws Exception {
        call(user, ConnectionUtils.POST, "usuarios/sellplayer/1", new JSONObject().put("id_player", playerId).put("price", price));
    }

    protected void sellPack(User user, String price, String... playerIds) throws Exception {
        call(user, ConnectionUtils.POST, "usuarios/sellpackplayer/1", new JSONObject().put("jugadores", new JSONArray(playerIds)).put("cantidad", price));
    }

    /** Bids on a player on sale, or on a pack by its leader's id. */
    protected void bid(User user, String id, String amount) throws Exception {
        call(user, ConnectionUtils.POST, "comunidad/bidup/1", new JSONObject().put("id_player", id).put("cantidad", amount));
    }

    /**
     * Taps a button of a list row, types the amount when its dialog asks for one, and confirms.
     */
    protected void confirmRow(ListView list, int position, int button, String amount) {
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
        confirmDialog(amount);
    }

    /** Types the amount, on a numeric keyboard, when the latest dialog asks for one, and confirms it. */
    protected void confirmDialog(String amount) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (amount != null) {
            EditText input = (EditText) shadowOf(dialog).getView();
            assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
            input.setText(amount);
        }
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the next toast and gives its text. */
    protected String waitForToast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the activity started, by class name. */
    protected String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
