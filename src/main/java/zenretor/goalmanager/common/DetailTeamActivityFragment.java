/*
 * Shows one team's name, image and player list, and opens a player's page on tap. initialize reads
 * the Team passed as the "team" extra of the hosting activity's intent and sets the name. It then
 * starts two background tasks: ImageLoadTask downloads the team image into photo, and GetTeamTask
 * fetches equipos/viewteam/<team id>, fills players through getPlayers and sets the list adapter.
 * The click listener relies on players and the adapter being built from the same list in the same
 * order.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.Team;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailTeamActivityFragment extends Fragment {

    View rootView;
    Team team;

    ImageView photo;
    TextView teamName;
    ListView playerList;

    /**
     * Filled by getPlayers; null until the team response arrives, and its order matches the list
     * rows.
     */
    ArrayList<Player> players;

    public DetailTeamActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_detail_team, container, false);

        initialize();

        return rootView;
    }

    private void initialize(){

        // The intent must carry a "team" extra holding a Team, as TeamActivityFragment sends; with
        // no extras at all getExtras returns null and this line throws.
        team = (Team) getActivity().getIntent().getExtras().get("team");

        photo = (ImageView) rootView.findViewById(R.id.photo);
        teamName = (TextView) rootView.findViewById(R.id.teamName);
        playerList = (ListView) rootView.findViewById(R.id.playerList);

        teamName.setText(team.getNombre());

        // The image and the player list load independently, so either can finish first.
        ImageLoadTask imageLoadTask = new ImageLoadTask(team.getImg(), photo);
        imageLoadTask.execute();

        GetTeamTask getTeamTask = new GetTeamTask();
        getTeamTask.execute();

        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), SinglePlayerActivity.class);
                // Position i indexes players directly, which holds because the adapter array is
                // copied from players without filtering.
                intent.putExtra("idPlayer", players.get(i).getId());
                startActivity(intent);
            }
        });
    }

    public class GetTeamTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog pDialog;

        public GetTeamTask() {

        }

        @Override
        protected String doInBackground(Void... args) {
            String response;

            JSONObject params = null;

            // The team id is appended as the last path segment, e.g. id 7 gives
            // BASEURL/equipos/viewteam/7.
            response = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s",ConnectionUtils.BASEURL, "equipos/viewteam", team.getId()), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // "Listed" means data is an object holding "jugadores"; any other status toasts
                // the first string of the data array.
                if (jsonResponse.get("status").equals("Listed")) {
                    JSONObject data = (JSONObject)jsonResponse.get("data");

                    // getPlayers handles its own JSONException, so the adapter is still set with
                    // the players parsed before any failure.
                    getPlayers(data);

                    Player[] playerArray = players.toArray(new Player[players.size()]);

                    playerList.setAdapter(new PlayerTeamListAdapter(getActivity(), playerArray));

                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data")
                            .getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;
        private ProgressDialog pDialog;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Declared outside the try so finally can disconnect even when connecting or decoding
            // throws.
            HttpURLConnection connection = null;
            try {
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();

                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null bitmap clears the image view rather than leaving an earlier picture.
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Rebuilds players from scratch on each call. Every field is read with getString, so a player
     * missing any key throws, ends the loop and leaves only the players before it.
     */
    private void getPlayers(JSONObject data){
        players = new ArrayList<Player>();

        try {
            JSONArray playersArray = data.getJSONArray("jugadores");

            for(int i = 0; i < playersArray.length(); i++){
                Player newPlayer = new Player();

                newPlayer.setId(playersArray.getJSONObject(i).getString("id"));
                newPlayer.setEstado(playersArray.getJSONObject(i).getString("estado"));
                newPlayer.setInfomacion(playersArray.getJSONObject(i).getString("informacion"));
                newPlayer.setPosicion(playersArray.getJSONObject(i).getString("posicion"));
                newPlayer.setPuntos_totales(playersArray.getJSONObject(i).getString("puntos_totales"));
                newPlayer.setValor(playersArray.getJSONObject(i).getString("valor"));
                newPlayer.setUrl_img(playersArray.getJSONObject(i).getString("url_img"));
                newPlayer.setName(playersArray.getJSONObject(i).getString("nombre"));

                players.add(newPlayer);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
