/*
 * Shows a community transfer market with two lists, one of players for sale and one of packs for
 * sale, plus the user's current and future wallet balances. When the view is created, initialize
 * starts three background requests. Their results fill the shared fields jugadoresPosibles and
 * packs and the two wallet labels. The playerIcon toggle flips seeingPacks and rebuilds whichever
 * list becomes visible from those fields. Row taps index back into the same fields to open detail
 * screens. The "my players" button fetches the user's lineup, and seeingPacks decides which screen
 * receives it.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.Pack;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.model.User;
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

public class MarketActivityFragment extends Fragment {


    LinearLayout myBids;
    LinearLayout myPlayers;
    ListView marketList,marketPackList;
    TextView currentWallet,futureWallet,sellPack,noData;
    ImageView playerIcon;
    /**
     * Players currently on the market. createList replaces this list when the market request
     * finishes, and row i of marketList maps to element i because both adapters are built from
     * this list.
     */
    ArrayList<Player> jugadoresPosibles;
    /**
     * Packs on the market, appended to by createPack. Row i of marketPackList is element i only
     * because the toggle builds the pack adapter from this list.
     */
    ArrayList<Pack> packs;
    View rootView;
    /**
     * 0 means the players list is shown and 1 means the packs list is shown. GetTeamTask also
     * reads it to decide where the user's players are sent.
     */
    int seeingPacks = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // Kept in a field because initialize resolves every child view through it, so it must be
         // assigned before initialize runs.
         rootView = inflater.inflate(R.layout.fragment_market, container, false);

        initialize();
        return rootView;
    }

    private void initialize() {
        myBids = (LinearLayout)rootView.findViewById(R.id.myBids);
        myPlayers = (LinearLayout)rootView.findViewById(R.id.myPlayers);
        marketList = (ListView)rootView.findViewById(R.id.marketList);
        marketPackList = (ListView)rootView.findViewById(R.id.marketPackList);
        currentWallet = (TextView)rootView.findViewById(R.id.curretWallet);
        futureWallet = (TextView)rootView.findViewById(R.id.futureWallet);
        playerIcon = (ImageView)rootView.findViewById(R.id.playerIcon);
        sellPack= (TextView)rootView.findViewById(R.id.sellPack);
        noData= (TextView)rootView.findViewById(R.id.noData);
        jugadoresPosibles = new ArrayList<Player>();
        packs = new ArrayList<Pack>();
        // Each task shows its own non-cancelable progress dialog while it runs. The lists and
        // wallet labels stay empty until the matching task's onPostExecute has parsed its
        // response.
        GetMarketTask getMarketTask= new GetMarketTask();
        getMarketTask.execute();
        GetMarketPackTask getMarketPackTask= new GetMarketPackTask();
        getMarketPackTask.execute();
        GetCurrentBalance getCurrentBalance= new GetCurrentBalance();
        getCurrentBalance.execute();
        myBids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),MyBidsActivity.class);
                startActivity(i);
            }
        });

        myPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is created on every click because an AsyncTask instance can be
                // executed only once.
                GetTeamTask getTeamTask= new GetTeamTask();
                getTeamTask.execute();
            }
        });

        // Toggles between the players list and the packs list
        playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Example: starting from 0 (players shown), a click switches to packs and sets 1.
               // The next click takes the else branch, shows players again and resets it to 0.
               if (seeingPacks==0){
                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue_selected));
                    playerIcon.setImageResource(R.drawable.player_icon);
                    sellPack.setText(getContext().getResources().getString(R.string.sellPack));
                    seeingPacks = 1;
                   // Snapshot of packs at click time. If GetMarketPackTask has not finished yet,
                   // the array is empty and noData is shown. createPack does not rebuild this
                   // adapter, so packs that arrive later appear only after toggling away and back.
                   Pack[] packsArray = packs.toArray(new Pack[packs.size()]);
                    if(packsArray.length>0) {
                        MarketListPackAdapter marketListPackAdapter = new MarketListPackAdapter(getActivity(), packsArray);
                        marketPackList.setAdapter(marketListPackAdapter);
                        marketPackList.setVisibility(View.VISIBLE);
                        marketList.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                    }else{
                        marketPackList.setVisibility(View.GONE);
                        marketList.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }

                }else{
                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue));
                    playerIcon.setImageResource(R.drawable.players_icon);
                    sellPack.setText(getContext().getResources().getString(R.string.myPlayers));
                   // Unlike the packs branch, there is no empty check here. An empty
                   // jugadoresPosibles shows an empty marketList rather than noData.
                   Player[] playerArray = jugadoresPosibles.toArray(new Player[jugadoresPosibles.size()]);
                    MarketListAdapter marketListAdapter= new MarketListAdapter(getActivity(),playerArray);
                    marketList.setAdapter(marketListAdapter);
                    seeingPacks=0;
                    marketList.setVisibility(View.VISIBLE);
                    marketPackList.setVisibility(View.GONE);
                    noData.setVisibility(View.GONE);

                }
            }
        });
        marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), SinglePlayerActivity.class);
                // Relies on the adapter having been built from jugadoresPosibles, so position i is
                // the same player the row displays.
                intent.putExtra("idPlayer", jugadoresPosibles.get(i).getId());
                startActivity(intent);
            }
        });
        marketPackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), PlayersPackActivity.class);
                // The whole Pack is placed in the intent as an extra, so the receiving screen gets
                // a serialized copy rather than this list's object.
                intent.putExtra("pack", packs.get(i));
                startActivity(intent);
            }
        });
    }

    /**
     * Reads data.packs from a "Listed" response. A missing key throws to GetMarketPackTask's
     * catch, which leaves in packs any packs appended before the failing entry.
     */
    private void createPack(JSONObject jsonResponse) throws JSONException {


        JSONArray packsArray = jsonResponse.getJSONObject("data").getJSONArray("packs");
        for(int i=0;i<packsArray.length(); i++){
            Pack currentPack = new Pack();

            // createPlayerList catches its own JSON errors, so a malformed player only cuts that
            // pack's player list short instead of aborting the pack.
            currentPack.setJugadores(createPlayerList(packsArray.getJSONObject(i).getJSONArray("jugadores")));
            currentPack.setPropietario(createPropietario(packsArray.getJSONObject(i).getJSONObject("propietario")));
            currentPack.setId_lider(packsArray.getJSONObject(i).getString("id_lider"));
            currentPack.setPackPrice(packsArray.getJSONObject(i).getString("precio"));
            currentPack.setValuePrice(packsArray.getJSONObject(i).getString("valor"));
            // estado_mercado is read with getInt, while the other pack fields are kept as strings
            // exactly as sent.
            currentPack.setEstadoMercado(packsArray.getJSONObject(i).getInt("estado_mercado"));
            packs.add(currentPack);

        }

    }

    private User createPropietario(JSONObject propietarioJson) throws JSONException {
        User propietario = new User();
        propietario.setId(propietarioJson.getString("id"));
        propietario.setUsername(propietarioJson.getString("usuario"));
        return propietario;
    }

    /**
     * Builds Player objects from market-style entries. On the first malformed entry it stops and
     * returns the players parsed so far; an empty array yields an empty list.
     */
    private ArrayList<Player> createPlayerList(JSONArray playersArray) {
        ArrayList<Player> players = new ArrayList<>();
        try {
            for(int i=0;i<playersArray.length();i++){
                Player singlePlayer = new Player();
                JSONObject obj= playersArray.getJSONObject(i);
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
        return players;
    }

    /**
     * Replaces jugadoresPosibles instead of appending, then sets the adapter at once, so the
     * players list is what the screen shows before any toggle.
     */
    private void createList(JSONObject jsonResponse) throws JSONException {
        JSONArray playersArray= jsonResponse.getJSONObject("data").getJSONArray("jugadores");
        jugadoresPosibles = createPlayerList(playersArray);
        Player[] playerArray = jugadoresPosibles.toArray(new Player[jugadoresPosibles.size()]);
        MarketListAdapter adapter = new MarketListAdapter(getActivity(),playerArray);
        marketList.setAdapter(adapter);
    }

    /**
     * Requests BASEURL/usuarios/getbalance/<community> for the stored user and writes both
     * balances into the wallet labels when the status is "Read".
     */
    public class GetCurrentBalance extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;
            String returned = ConnectionUtils.performCall(getActivity(),String.format(
                    "%s/%s/%s",ConnectionUtils.BASEURL,
                    "usuarios/getbalance",
                    DataStoredManager.getCommunity(getActivity())),ConnectionUtils.GET,
                    params, DataStoredManager.getUser(getActivity()));
            return returned;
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
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Read")) {
                    String balance= jsonResponse.getJSONObject("data").getString("current_balance");
                    String nextBalance= jsonResponse.getJSONObject("data").getString("future_balance");
                    currentWallet.setText(String.format(balance));
                    futureWallet.setText(nextBalance);
                    // Negative balances are shown in red; dots are stripped before parsing
                    if(Integer.parseInt(nextBalance.replace(".",""))<0){
                        futureWallet.setTextColor(getResources().getColor(R.color.red));
                    }
                    if(Integer.parseInt(balance.replace(".",""))<0){
                        currentWallet.setTextColor(getResources().getColor(R.color.red));
                    }

                } else {
                    // On any other status, data is read as an array whose first element is the
                    // message shown to the user.
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data").getString(0),Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the user's own lineup. When it succeeds, it passes those players, kept apart from the
     * market's jugadoresPosibles, to either the plain player screen or the pack-building screen,
     * depending on seeingPacks.
     */
    public class GetTeamTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;
            String returned = ConnectionUtils.performCall(getActivity(),String.format(
                    "%s/%s/%s",ConnectionUtils.BASEURL,
                    "usuarios/lineup",
                    DataStoredManager.getCommunity(getActivity())),ConnectionUtils.GET,
                    params, DataStoredManager.getUser(getActivity()));
            return returned;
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
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Listed")){
                    JSONObject data= (JSONObject) jsonResponse.get("data");
                    ArrayList<Player> misJugadores = getSelectablePlayers(data);
                    // With 0, every available player goes to MyPlayersActivity. With 1, players
                    // already on the market are dropped first, and only the rest go to
                    // MyPlayersPackActivity.
                    if(seeingPacks==0) {
                        Intent intent = new Intent(getActivity(),MyPlayersActivity.class);
                        intent.putExtra("players",misJugadores);
                        startActivity(intent);
                    }else{
                        removeMarketPlayer(misJugadores);
                        Intent intent = new Intent(getActivity(),MyPlayersPackActivity.class);
                        intent.putExtra("players", misJugadores);
                        startActivity(intent);
                    }

                }else{
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data").getString(0),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Removes in place from the passed list, which shadows the outer field and leaves the
         * market list alone. After a removal, i is decremented so the element shifted into slot i
         * is checked. Example: [A(on market), B(on market), C] gives i=0 remove A, i=0 remove B,
         * i=0 keep C, result [C].
         */
        private void removeMarketPlayer(ArrayList<Player> jugadoresPosibles) {
            for(int i=0;i<jugadoresPosibles.size();i++){
               if(jugadoresPosibles.get(i).isEn_mercado()){
                   jugadoresPosibles.remove(i);
                   i--;
               }
            }
        }

        /**
         * Parses data.jugadoresdisponibles with a different field set from createPlayerList: it
         * reads informacion and the boolean en_mercado that removeMarketPlayer needs. On a
         * malformed entry it returns the players parsed so far.
         */
        private ArrayList<Player> getSelectablePlayers(JSONObject data){
            ArrayList<Player> players = new ArrayList<Player>();
            try {
                JSONArray playersArray = data.getJSONArray("jugadoresdisponibles");
                for(int i=0;i<playersArray.length();i++){
                    Player newPlayer = new Player();
                    newPlayer.setId(playersArray.getJSONObject(i).getString("id"));
                    newPlayer.setEstado(playersArray.getJSONObject(i).getString("estado"));
                    newPlayer.setInfomacion(playersArray.getJSONObject(i).getString("informacion"));
                    newPlayer.setPosicion(playersArray.getJSONObject(i).getString("posicion"));
                    newPlayer.setPuntos_totales(playersArray.getJSONObject(i).getString("puntos_totales"));
                    newPlayer.setValor(playersArray.getJSONObject(i).getString("valor"));
                    newPlayer.setUrl_img(playersArray.getJSONObject(i).getString("url_img"));
                    newPlayer.setName(playersArray.getJSONObject(i).getString("nombre"));
                    newPlayer.setEn_mercado(playersArray.getJSONObject(i).getBoolean("en_mercado"));
                    players.add(newPlayer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return players;
        }
    }
    public class GetMarketPackTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;
            // The path is BASEURL/comunidad/marketpack/<community>/1, built the same way as the
            // market request.
            String returned = ConnectionUtils.performCall(getActivity(),String.format(
                    "%s/%s/%s/1",ConnectionUtils.BASEURL,
                    "comunidad/marketpack",
                    DataStoredManager.getCommunity(getActivity())),ConnectionUtils.GET,
                    params, DataStoredManager.getUser(getActivity()));
            return returned;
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
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Listed")) {
                    // createPack appends to packs, so packs from this response are added after any
                    // already held. The visible pack list is not refreshed here.
                    createPack(jsonResponse);

                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data").getString(0),Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the players for sale and, on status "Listed", hands the response to createList.
     */
    public class GetMarketTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;
            // The path is BASEURL/comunidad/market/<community>/1 with the stored user passed to
            // performCall.
            String returned = ConnectionUtils.performCall(getActivity(),String.format(
                    "%s/%s/%s/1",ConnectionUtils.BASEURL,
                    "comunidad/market",
                    DataStoredManager.getCommunity(getActivity())),ConnectionUtils.GET,
                    params, DataStoredManager.getUser(getActivity()));
            return returned;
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
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Listed")) {
                        // createList sets marketList's adapter without touching visibility. If the
                        // user has already switched to packs, the new players stay hidden until
                        // the toggle is pressed again.
                        createList(jsonResponse);

                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data").getString(0),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
