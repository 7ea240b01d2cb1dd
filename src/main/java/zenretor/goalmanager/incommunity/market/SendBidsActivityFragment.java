/*
 * Loads the user's active bids in the current community from the server and shows them as two
 * switchable lists: bids on single players and bids on packs. onCreateView inflates the layout,
 * and initialize wires the views and starts GetBidtTask, which fetches in the background behind a
 * progress dialog that cannot be cancelled. On a "Listed" reply, createList fills the bids and
 * bidsPack fields and shows the player list. The icon click handler then rebuilds adapters from
 * those same fields, and the row click handler reads bids by position.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.SinglePlayerActivity;
import zenretor.goalmanager.model.Bids;
import zenretor.goalmanager.model.BidsPack;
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

public class SendBidsActivityFragment extends Fragment {

    View rootView;
    ListView playerList;
    ListView marketPackList;
    TextView noData;
    ImageView playerIcon;
    ArrayList<Pack> packs;
    /**
     * Filled by createList from the server reply. The icon handler reads these lists and copies
     * them into a fresh adapter array on each switch.
     */
    ArrayList<BidsPack> bidsPack;
    ArrayList<Bids> bids;

    // 0 - Player 1 - Packs
    int seeingPacks;
    LinearLayout receivedBids;

    public SendBidsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_send_bids, container, false);
        initialize();
        return rootView;
    }

    /**
     * The lists are created anew on each call, so a re-created view starts empty instead of
     * appending to an earlier response.
     */
    private void initialize() {

        playerList = (ListView) rootView.findViewById(R.id.playerList);
        marketPackList = (ListView) rootView.findViewById(R.id.marketPackList);
        receivedBids = (LinearLayout) rootView.findViewById(R.id.receivedBids);
        noData = (TextView) rootView.findViewById(R.id.noData);
        playerIcon = (ImageView) rootView.findViewById(R.id.playerIcon);
        packs = new ArrayList<>();
        bidsPack = new ArrayList<>();
        bids = new ArrayList<>();


        // The request starts only after the views and lists exist, because onPostExecute writes
        // into both.
        GetBidtTask getBidTask = new GetBidtTask();
        getBidTask.execute();

        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), SinglePlayerActivity.class);
                // Position i indexes bids directly. This works because the adapter array was
                // copied from bids in list order, and bids gains no entries after createList sets
                // the adapter.
                intent.putExtra("idPlayer", bids.get(i).getPlayer().getId());
                startActivity(intent);
            }
        });

        receivedBids.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MyBidsActivity.class);
                // finish comes before startActivity, so this screen is replaced rather than
                // stacked, and Back from MyBidsActivity does not return here.
                getActivity().finish();
                startActivity(i);
            }
        });


        playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pack bids show in marketPackList and player bids in playerList, whose rows
                // open the player. The flag flips on every click, even when the chosen list is
                // empty.
                if (seeingPacks == 0) {
                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue_selected));
                    playerIcon.setImageResource(R.drawable.player_icon);
                    seeingPacks = 1;
                    BidsPack[] bidsArray = bidsPack.toArray(new BidsPack[bidsPack.size()]);

                    if (bidsArray.length > 0) {
                        SendBidPackListAdapter adapter = new SendBidPackListAdapter(getActivity(), bidsArray);
                        marketPackList.setAdapter(adapter);
                        marketPackList.setVisibility(View.VISIBLE);
                        playerList.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                    } else {
                        marketPackList.setVisibility(View.GONE);
                        playerList.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }

                } else {

                    playerIcon.setBackground(getResources().getDrawable(R.drawable.button_blue));
                    playerIcon.setImageResource(R.drawable.players_icon);

                    // Uses the same empty check as the end of createList, so switching back to
                    // players looks the same as the first display.
                    Bids[] bidsArray = bids.toArray(new Bids[bids.size()]);
                    if (bidsArray.length > 0) {
                        SendBidListAdapter adapter = new SendBidListAdapter(getActivity(), bidsArray);
                        playerList.setAdapter(adapter);
                        playerList.setVisibility(View.VISIBLE);
                        marketPackList.setVisibility(View.GONE);
                        noData.setVisibility(View.GONE);
                    } else {
                        marketPackList.setVisibility(View.GONE);
                        playerList.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                    seeingPacks = 0;
                }
            }
        });
    }

    /**
     * Parses both bid arrays, then picks the initial view. Both arrays are looked up before any
     * loop, so a missing pujas_activas_pack key aborts parsing before anything is added. A failure
     * part-way through a loop keeps the entries already added. In every case the exception is only
     * printed, and the code after the catch still runs.
     */
    private void createList(JSONObject jsonResponse) {
        try {
            JSONArray activeBids = jsonResponse.getJSONObject("data").getJSONArray("pujas_activas");
            JSONArray activePacksBids = jsonResponse.getJSONObject("data").getJSONArray("pujas_activas_pack");

            // The visibility set here is overwritten by the block after the catch, which decides
            // from the filled bids list.
            if(activeBids.length()==0)
            {

                noData.setVisibility(View.VISIBLE);
                playerList.setVisibility(View.GONE);
            }
            else {

                noData.setVisibility(View.GONE);
                playerList.setVisibility(View.VISIBLE);
                for (int i = 0; i < activeBids.length(); i++) {
                    Bids singleBid = new Bids();
                    JSONObject obj = activeBids.getJSONObject(i);
                    singleBid.setId(obj.getString("id"));
                    singleBid.setCantidad_apostada(obj.getString("cantidad_apostada"));
                    // getPlayer catches its own errors, so a jugador missing a field still yields
                    // a partly filled Player and the loop goes on. Only a missing jugador object
                    // stops it here.
                    singleBid.setPlayer(getPlayer(obj.getJSONObject("jugador")));
                    bids.add(singleBid);
                }
            }

            for (int i=0;i < activePacksBids.length(); i++){
                BidsPack singleBid = new BidsPack();
                JSONObject obj = activePacksBids.getJSONObject(i);
                singleBid.setId(obj.getString("id"));
                singleBid.setCantidad_apostada(obj.getString("cantidad_apostada"));
                JSONArray jugadores = obj.getJSONArray("jugadores");
                // nJugadores is the size of the pack's player array. For example, 3 players with
                // puntos_totales 10, 4 and 7 give nJugadores 3 and, from the loop below, points
                // 21.
                singleBid.setnJugadores(jugadores.length());

                singleBid.setPrecio(obj.getString("precio"));
                singleBid.setValor(obj.getString("valor"));

                // Points are summed as int with getInt, so an entry without a usable number throws
                // and ends pack parsing at that pack.
                int points = 0;
                for(int j = 0 ; j < jugadores.length(); j++){
                    points += jugadores.getJSONObject(j).getInt("puntos_totales");
                }

                singleBid.setPoints(points);

                bidsPack.add(singleBid);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This block runs after every parse, so player bids are the first view however many pack
        // bids arrived. seeingPacks stays 0, and the first icon click therefore switches to packs.
        Bids[] bidsArray = bids.toArray(new Bids[bids.size()]);
        if (bidsArray.length > 0) {
            SendBidListAdapter adapter = new SendBidListAdapter(getActivity(), bidsArray);
            playerList.setAdapter(adapter);
            playerList.setVisibility(View.VISIBLE);
            marketPackList.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        } else {
            marketPackList.setVisibility(View.GONE);
            playerList.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds one Pack per element of data.packs and appends it to packs. Unlike createList, it
     * lets a JSONException reach the caller, so a bad element stops the loop and earlier packs are
     * kept. Each pack's players come from createPlayerList, which handles its own errors.
     */
    private void createPack(JSONObject jsonResponse) throws JSONException {
        Pack currentPack;

        JSONArray packsArray = jsonResponse.getJSONObject("data").getJSONArray("packs");

        for (int i = 0; i < packsArray.length(); i++) {
            currentPack = new Pack();
            currentPack.setJugadores(createPlayerList(packsArray.getJSONObject(i).getJSONArray("jugadores")));
            currentPack.setPropietario(createPropietario(packsArray.getJSONObject(i).getJSONObject("propietario")));
            currentPack.setId_lider(packsArray.getJSONObject(i).getString("id_lider"));
            currentPack.setPackPrice(packsArray.getJSONObject(i).getString("precio"));
            currentPack.setValuePrice(packsArray.getJSONObject(i).getString("valor") );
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
     * A failure on any field stops the loop and returns the players completed so far. The
     * half-built Player is dropped because it is added only after all its fields are set.
     */
    private ArrayList<Player> createPlayerList(JSONArray playersArray) {
        ArrayList<Player> players = new ArrayList<Player>();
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
                singlePlayer.setEstadoMercado(obj.getInt("estado_mercado"));
                players.add(singlePlayer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return players;
    }

    /**
     * Reads fewer fields than createPlayerList: no valor, precio or estado_mercado. On an error it
     * prints the trace and returns the Player with only the fields set before the failure.
     */
    private Player getPlayer(JSONObject jugador) {
        Player player = new Player();
        try {
            player.setId(jugador.getString("id"));
            player.setEstado(jugador.getString("estado"));
            player.setName(jugador.getString("nombre"));
            player.setPuntos_totales(jugador.getString("puntos_totales"));
            player.setPosicion(jugador.getString("posicion"));
            player.setUrl_img(jugador.getString("url_img"));
            player.setEquipo(jugador.getString("equipo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return player;
    }


    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it.
     * That is why the dialog and all view updates live in those two methods.
     */
    public class GetBidtTask extends AsyncTask<Void, Void, String> {


        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            String returned;
            JSONObject params = null;
            // The URL is BASEURL/usuarios/viewbids/ followed by the stored community id, and the
            // stored user is passed along with the GET call.
            returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/viewbids", DataStoredManager.getCommunity(getActivity())), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));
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
            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // parsed.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }


            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Only status "Listed" counts as success. Any other status is shown by taking its
                // message as the first element of a data array. A missing status key, or a data
                // value that is not an array, throws and is handled below.
                if (jsonResponse.get("status").equals("Listed")) {
                    createList(jsonResponse);
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // Malformed JSON leaves the views as they were, with no lists, and shows a message.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

}
