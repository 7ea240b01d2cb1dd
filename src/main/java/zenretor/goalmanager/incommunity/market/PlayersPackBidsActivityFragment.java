/*
 * Shows the players of a Pack taken from the host activity's intent and, once a background request
 * answers, the bids placed on that pack. onCreateView reads the pack, starts GetBidTask and fills
 * the player list straight away. The task's response then flows through createList into the bids
 * list. Tapping a player hands it back to the calling activity and closes this screen.
 * createAlertDialog builds a price prompt whose send button posts a bid through BidPlayerTask; on
 * success that task opens MarketActivity and finishes the host.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Bids;
import zenretor.goalmanager.model.Pack;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersPackBidsActivityFragment extends Fragment {

    /**
     * Root view from onCreateView; the list and empty-state views below are looked up inside it.
     */
    View rootView;
    ListView playerList;
    ListView bidsList;
    /**
     * Shared empty-state view: an empty player list or an empty bids response makes it visible.
     */
    LinearLayout noData;

    /**
     * Starts empty in onCreateView and is filled only by createList; it is never cleared, so
     * another createList call would append to it.
     */
    ArrayList<Bids> bidsArray;
    ArrayList<Player> players;

    /**
     * Pack from the intent extra "pack"; GetBidTask uses its leader id in the request URL.
     */
    Pack pack;

    public PlayersPackBidsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pack_bids_players, container, false);

        playerList = (ListView) rootView.findViewById(R.id.playerList);
        bidsList = (ListView) rootView.findViewById(R.id.bidsList);
        noData = (LinearLayout) rootView.findViewById(R.id.noData);

        bidsArray = new ArrayList<Bids>();
        // Requires the host intent to carry a "pack" extra holding a Pack; without extras
        // getExtras returns null and this line throws.
        pack = (Pack) getActivity().getIntent().getExtras().get("pack");
        players = pack.getJugadores();

        // execute runs onPreExecute here on the UI thread, so the progress dialog shows before the
        // lists are set up; onPostExecute can only run after this method returns.
        GetBidTask getBidTask = new GetBidTask();
        getBidTask.execute();

        // An empty pack hides the player list and shows the empty-state view, whatever the bids
        // request later returns.
        if(players.size() == 0){
            noData.setVisibility(View.VISIBLE);
            playerList.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            playerList.setVisibility(View.VISIBLE);

            // The adapter takes an array, so the list is copied into one with the same order,
            // keeping position valid against players.
            final Player[] playersArray = players.toArray(new Player[players.size()]);

            PlayerPackListAdapter adapter = new PlayerPackListAdapter(getActivity(), playersArray);
            playerList.setAdapter(adapter);
            playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Intent returnIntent = new Intent();
                    // putExtra with an object compiles only for Serializable or Parcelable types,
                    // so Player must be one of them.
                    returnIntent.putExtra("playerSelected", players.get(position));
                    // RESULT_FIRST_USER tells the caller's onActivityResult that a player was
                    // chosen rather than the screen being cancelled.
                    getActivity().setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    getActivity().finish();

                }
            });
        }

        return rootView;
    }

    /**
     * Reads each element of the "data" array into a Bids object, then shows all bids read so far.
     * Each element needs "cantidad_apostada", "id" and a "usuario" object with "usuario" and "id".
     */
    private void createList(JSONObject jsonResponse){
        try {
            JSONArray playersArray = jsonResponse.getJSONArray("data");

            if(playersArray.length() != 0) {
                for (int i = 0; i < playersArray.length(); i++) {
                    Bids singleBid = new Bids();

                    JSONObject obj = playersArray.getJSONObject(i);
                    singleBid.setCantidad_apostada(obj.getString("cantidad_apostada"));
                    singleBid.setUsuario(obj.getJSONObject("usuario").getString("usuario"));
                    singleBid.setIdUsuario(obj.getJSONObject("usuario").getString("id"));
                    singleBid.setId(obj.getString("id"));

                    bidsArray.add(singleBid);
                }
            } else {
                noData.setVisibility(View.VISIBLE);
                bidsList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bids[] bids = bidsArray.toArray(new Bids[bidsArray.size()]);

        ManageBidsAdapter adapter = new ManageBidsAdapter(getActivity(), bids);
        bidsList.setAdapter(adapter);
    }

    /**
     * Prompt prefilled with the pack price. On send it posts id_player as the pack leader id and
     * cantidad as the raw field text; the text is not checked here, so an empty field is sent as
     * "".
     */
    private void createAlertDialog(final Pack pack){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(String.format("%s", getActivity().getResources().getString(R.string.bidPack)));

        alertDialog.setMessage(getActivity().getResources().getString(R.string.price));

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are plain pixel values, not density-scaled.
        lp.setMargins(20, 0, 20, 0);
        input.setLayoutParams(lp);
        // A number keyboard with a decimal point, so an entry like "150.5" is possible.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(pack.getPackPrice());
        input.setText(pack.getPackPrice());

        alertDialog.setView(input);

        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which) {

                        JSONObject params = new JSONObject();

                        try {
                            params.put("id_player", pack.getId_lider());
                            params.put("cantidad", input.getText().toString());

                            BidPlayerTask bidPlayerTask = new BidPlayerTask();
                            bidPlayerTask.execute(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
        );

        alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                    }
                }
        );

        alertDialog.show();
    }

    /**
     * Fetches the pack's bids with a GET to BASEURL/usuarios/viewbidspack/<community>/<pack leader
     * id>, sending the stored user, while a non-cancellable progress dialog blocks the screen.
     */
    public class GetBidTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {

            // No body parameters for this request; all identifiers travel in the URL path.
            JSONObject params = null;

            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/viewbidspack", DataStoredManager.getCommunity(getActivity()), pack.getId_lider()), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));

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
            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be read.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;

            try {
                jsonResponse = new JSONObject(result);

                // "Listed" is the only success status; any other status shows the first string of
                // "data" as the server's message.
                if (jsonResponse.get("status").equals("Listed")) {

                    createList(jsonResponse);
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the bid JSON to BASEURL/comunidad/bidup/<community>. On "Saved" it shows a toast,
     * opens MarketActivity and finishes the host. Other statuses show the server's first "data"
     * message; parse errors are only logged.
     */
    public class BidPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {

            // Only the first argument is used; the dialog passes a single params object.
            JSONObject params = args[0];

            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/bidup", DataStoredManager.getCommunity(getActivity())), ConnectionUtils.POST, params, DataStoredManager.getUser(getActivity()));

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

            JSONObject jsonResponse;

            try {
                jsonResponse = new JSONObject(result);

                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bid_made), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(getActivity(), MarketActivity.class);
                    getActivity().startActivity(i);

                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
