/*
 * Shows the user's market bids and offers as a player list that can be flipped to a pack list.
 * initialize starts three AsyncTasks. The market and offers tasks each append parsed players to
 * the shared players list through createList, which rebuilds the player adapter from the whole
 * list. The pack task fills packs through createPack without drawing anything. Tapping the player
 * icon toggles seeingPacks and builds a fresh adapter from whichever list is current. Row taps
 * open a detail screen for that player or pack, and the bids box switches to SendBidsActivity.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Pack;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBidsActivityFragment extends Fragment {

    /**
     * GetMarketTask and GetOfferTask both append here, so the list ends up holding both replies in
     * the order they complete. Player-row clicks index into it.
     */
    ArrayList<Player> players =  new ArrayList<>();
    /**
     * Created in initialize and filled only by createPack.
     */
    ArrayList<Pack> packs;
    ListView playerList;
    ListView packList;
    LinearLayout myBids;
    TextView noData;
    ImageView playerIcon;
    View rootView;
    /**
     * A value of 0 means players are shown and the next icon tap switches to packs; 1 means packs
     * are shown and the next tap switches back.
     */
    int seeingPacks = 0;

    public MyBidsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView must be set before initialize, since every findViewById goes through it.
        rootView = inflater.inflate(R.layout.fragment_my_bids, container, false);

        initialize();

        return rootView;
    }

    private void initialize() {

        playerList = (ListView)rootView.findViewById(R.id.playerList);
        packList = (ListView)rootView.findViewById(R.id.packList);
        myBids = (LinearLayout) rootView.findViewById(R.id.myBids);
        noData = (TextView)rootView.findViewById(R.id.noData);
        playerIcon = (ImageView)rootView.findViewById(R.id.playerIcon);

        // packs is created before the pack task starts, so createPack always has a list to append
        // to.
        packs = new ArrayList<>();
        // Each task's onPreExecute runs inside execute on the UI thread, so three progress dialogs
        // are stacked at once while loading.
        GetMarketTask getMarketTask = new GetMarketTask();
        getMarketTask.execute();
        GetOfferTask getOfferTask = new GetOfferTask();
        getOfferTask.execute();
        GetMarketPackTask getMarketPackTask = new GetMarketPackTask();
        getMarketPackTask.execute();

        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getActivity(), ManageBidsActivity.class);
                // Position i lines up with players only because the adapter is built from that
                // list in the same order.
                intent.putExtra("Player", players.get(i));
                startActivity(intent);

            }
        });

        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getActivity(), PlayersPackBidsActivity.class);
                // Position i lines up with packs for the same reason: the pack adapter is built
                // from packs in order.
                intent.putExtra("pack", packs.get(i));
                startActivity(intent);

            }
        });

        myBids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendBidsActivity.class);
                // The host activity finishes before SendBidsActivity starts, so pressing back
                // there does not return to this screen.
                getActivity().finish();
                startActivity(intent);
            }
        });

        playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (seeingPacks == 0) {

                    //ACTIVE PACKS
                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue_selected));
                    playerIcon.setImageResource(R.drawable.player_icon);
                    seeingPacks = 1;

                    // The array is a snapshot taken now, so packs that arrive later appear only on
                    // the next toggle to packs.
                    Pack[] packsArray = packs.toArray(new Pack[packs.size()]);

                    if (packsArray.length > 0) {

                        // MarketListPackAdapter picks its button label and dialog action from the
                        // type of getActivity().
                        MarketListPackAdapter salesListAdapter = new MarketListPackAdapter(getActivity(), packsArray);
                        packList.setAdapter(salesListAdapter);
                        packList.setVisibility(View.VISIBLE);
                        playerList.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);

                    } else {
                        packList.setVisibility(View.GONE);
                        playerList.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);

                    }

                } else {

                    //ACTIVE PLAYERS
                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue));
                    playerIcon.setImageResource(R.drawable.players_icon);
                    // The player view is rebuilt from the shared list, so it includes everything
                    // both list tasks have added so far.
                    Player[] playerArray = players.toArray(new Player[players.size()]);

                    if (playerArray.length > 0) {
                        playerList.setVisibility(View.VISIBLE);
                        packList.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                        BidListAdapter salesListAdapter = new BidListAdapter(getActivity(), playerArray);
                        playerList.setAdapter(salesListAdapter);

                    } else {
                        packList.setVisibility(View.GONE);
                        playerList.setVisibility(View.GONE);

                        noData.setVisibility(View.VISIBLE);

                    }

                    // Reset after the view is rebuilt, so the next tap shows packs again.
                    seeingPacks = 0;

                }

            }
        });

    }


    /**
     * The reply needs data.packs as an array of objects with jugadores, id_lider, precio and
     * valor. A missing key throws to the caller's catch, and any packs already added stay in the
     * list.
     */
    private void createPack(JSONObject jsonResponse) throws JSONException {

        JSONArray packsArray = jsonResponse.getJSONObject("data").getJSONArray("packs");

        for (int i = 0; i < packsArray.length(); i++) {

            Pack currentPack = new Pack();
            // createPlayerList catches its own errors, so a malformed player cuts that pack's
            // player list short but does not stop the pack from being added.
            currentPack.setJugadores(createPlayerList(packsArray.getJSONObject(i).getJSONArray("jugadores")));
            currentPack.setId_lider(packsArray.getJSONObject(i).getString("id_lider"));
            currentPack.setPackPrice(packsArray.getJSONObject(i).getString("precio"));
            currentPack.setValuePrice(packsArray.getJSONObject(i).getString("valor"));

            packs.add(currentPack);

        }

    }

    /**
     * Reads the same fields as createList except es_oferta, and fills a new local list rather than
     * the shared players field, which the local name hides. On a JSONException it returns the
     * players parsed before the failure.
     */
    private ArrayList<Player> createPlayerList(JSONArray playersArray)  {

        ArrayList<Player> players = new ArrayList<>();

        try {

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

                players.add(singlePlayer);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return players;

    }

    /**
     * Appends the parsed players to the shared list, then rebuilds the player adapter from the
     * whole list, so whichever list task finishes second shows both replies together. A
     * JSONException stops parsing, but the adapter is still rebuilt from what was added.
     */
    private void createList(JSONArray playersArray) {

        try {

            // These visibility settings are temporary; the final state is worked out below from
            // the player count.
            noData.setVisibility(View.GONE);
            playerList.setVisibility(View.VISIBLE);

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
                // getBoolean also accepts the strings true and false; any other value throws and
                // ends the loop.
                singlePlayer.setEs_oferta(obj.getBoolean("es_oferta"));

                players.add(singlePlayer);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Player[] playerArray = players.toArray(new Player[players.size()]);

        // The shared list is counted, so an empty reply still shows players left by the other
        // task.
        if (playerArray.length > 0) {
            playerList.setVisibility(View.VISIBLE);
            // The pack list stays hidden until the user switches to packs.
            packList.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            BidListAdapter salesListAdapter = new BidListAdapter(getActivity(), playerArray);
            playerList.setAdapter(salesListAdapter);
        } else {
            playerList.setVisibility(View.GONE);
            packList.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);

        }

    }

    public class GetMarketTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            String url = String.format("%s/%s/%s/-1",
                    ConnectionUtils.BASEURL,
                    "comunidad/market",
                    DataStoredManager.getCommunity(getActivity()));

            JSONObject params = null;

            String result = ConnectionUtils.performCall(getActivity(),
                    url,
                    ConnectionUtils.GET,
                    params,
                    DataStoredManager.getUser(getActivity()));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                JSONObject jsonResponse = new JSONObject(json);

                // Only Listed counts as success; any other status is expected to carry an error
                // message as data[0].
                if (jsonResponse.get("status").equals("Listed")) {

                    // The players sit under data.jugadores and go straight to createList.
                    JSONArray playersArray = jsonResponse.getJSONObject("data").getJSONArray("jugadores");
                    createList(playersArray);

                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A malformed reply is only logged, leaving the lists as they were.
                e.printStackTrace();
            }

        }

    }

    public class GetOfferTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            // The offers URL uses usuarios/viewoffers for the stored community, and its reply goes
            // through the same createList as the market task.
            String url = String.format("%s/%s/%s",
                    ConnectionUtils.BASEURL,
                    "usuarios/viewoffers",
                    DataStoredManager.getCommunity(getActivity()));

            JSONObject params = null;

            String result = ConnectionUtils.performCall(getActivity(),
                    url,
                    ConnectionUtils.GET,
                    params,
                    DataStoredManager.getUser(getActivity()));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                JSONObject jsonResponse = new JSONObject(json);

                if (jsonResponse.get("status").equals("Listed")) {

                    JSONArray playersArray = jsonResponse.getJSONObject("data").getJSONArray("jugadores");
                    // The offers reply is appended after or before the market players, depending
                    // on which task finishes first.
                    createList(playersArray);
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public class GetMarketPackTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... args) {

            // The pack URL has the same shape as the market URL, but with comunidad/marketpack in
            // place of comunidad/market.
            String url = String.format("%s/%s/%s/-1",
                    ConnectionUtils.BASEURL,
                    "comunidad/marketpack",
                    DataStoredManager.getCommunity(getActivity()));

            JSONObject params = null;

            String result = ConnectionUtils.performCall(getActivity(),
                    url,
                    ConnectionUtils.GET,
                    params,
                    DataStoredManager.getUser(getActivity()));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                JSONObject jsonResponse = new JSONObject(json);

                if (jsonResponse.get("status").equals("Listed")) {

                    // createPack only fills packs; nothing is redrawn until the user taps the
                    // player icon.
                    createPack(jsonResponse);

                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // On a parse failure, packs keeps the packs added before the error, and the pack
                // view shows those.
                e.printStackTrace();
            }

        }

    }


}
