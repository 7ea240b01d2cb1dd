/*
 * Fetches one community member's team from the server and lists it. onCreate reads the member id
 * from the "user" extra and starts GetUserTeamTask. That task calls usuarios/viewteam off the main
 * thread, using the stored community and that id. Back on the main thread, it hands a "Listed"
 * answer to createList, or shows the first data entry of any other answer as a toast. createList
 * turns the "jugadores" array into Player objects and tells UserTeamListAdapter whether the id is
 * the stored user's own.
 */
package zenretor.goalmanager.user;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.UserTeamListAdapter;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the team of the community member whose id comes in the "user" extra. On the stored user's
 * own team the rows sell; on another's they make offers.
 */
public class SeeUserActivity extends AppCompatActivity {

    ListView userTeamList;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        userTeamList = (ListView) findViewById(R.id.userTeamList);
        // userId must be set before the task starts, since both the request URL and createList
        // read it.
        userId = getIntent().getExtras().getString("user");

        GetUserTeamTask getUserTeamTask = new GetUserTeamTask();
        getUserTeamTask.execute();
    }

    private void createList(JSONObject jsonResponse) {
        ArrayList<Player> players = new ArrayList<>();
        try {
            // Every key read below must be present with the right type; otherwise JSONException
            // ends the loop, and only the players parsed so far are listed.
            JSONArray playersArray = jsonResponse.getJSONObject("data").getJSONArray("jugadores");
            for (int i = 0; i < playersArray.length(); i++) {
                Player singlePlayer = new Player();
                JSONObject obj = playersArray.getJSONObject(i);
                singlePlayer.setId(obj.getString("id"));
                singlePlayer.setName(obj.getString("nombre"));
                singlePlayer.setValor(obj.getString("valor"));
                singlePlayer.setUrl_img(obj.getString("url_img"));
                singlePlayer.setEstado(obj.getString("estado"));
                singlePlayer.setPuntos_totales(obj.getString("puntos_totales"));
                singlePlayer.setPosicion(obj.getString("posicion"));
                singlePlayer.setPrecio(obj.getString("precio"));
                singlePlayer.setEquipo(obj.getString("equipo"));
                singlePlayer.setEstadoMercado(obj.getInt("estado_mercado"));
                players.add(singlePlayer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean me = userId.equals(DataStoredManager.getUser(this).getId());
        // An empty player list gives an empty adapter rather than none, so the list is always set
        // once the answer is "Listed".
        Player[] playerArray = players.toArray(new Player[players.size()]);
        userTeamList.setAdapter(new UserTeamListAdapter(this, playerArray, me, userId));
    }

    public class GetUserTeamTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;
            // The URL becomes BASEURL/usuarios/viewteam/<community>/<userId>; params is null and
            // the method is GET, so no body is sent, only the stored user's token.
            return ConnectionUtils.performCall(SeeUserActivity.this,
                    String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/viewteam", DataStoredManager.getCommunity(SeeUserActivity.this), userId),
                    ConnectionUtils.GET, params, DataStoredManager.getUser(SeeUserActivity.this));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SeeUserActivity.this);
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when the answer is not
            // valid JSON.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Any other status, including the error form performCall builds, is expected to
                // carry an array of messages under "data".
                if (jsonResponse.get("status").equals("Listed")) {
                    createList(jsonResponse);
                } else {
                    Toast.makeText(SeeUserActivity.this, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
