/*
 * Shows the players of a pack passed in the launch intent and lets the user bid on the pack.
 * Tapping a player returns it to the caller as the activity result. The sell control opens a
 * dialog prefilled with the pack price, and confirming posts the pack's id_lider and the typed
 * amount through BidPlayerTask. On a "Saved" status the task opens MarketActivity and finishes
 * this screen.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.PlayerListAdapter;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayersPackActivityFragment extends Fragment {
    View rootView;
    ArrayList<Player> players;
    Pack pack;
    ListView playerList;
    LinearLayout sell;
    TextView noData;
    public PlayersPackActivityFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pack_players, container, false);
        playerList = (ListView) rootView.findViewById(R.id.playerList);
        sell = (LinearLayout) rootView.findViewById(R.id.sell);
        noData = (TextView) rootView.findViewById(R.id.noData);
        // The launching intent must carry a Pack under "pack"; its jugadores list drives both the
        // rows and the empty-state choice.
        pack = (Pack) this.getActivity().getIntent().getExtras().get("pack");
        players = pack.getJugadores();
        // With an empty pack only noData shows, and the sell control gets no listener, so no bid
        // can be started.
        if(players.size()==0){
            noData.setVisibility(View.VISIBLE);
            playerList.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            playerList.setVisibility(View.VISIBLE);
            // The adapter gets an array copy, but clicks index into players, which keeps the same
            // order.
            Player[] playersArray = players.toArray(new Player[players.size()]);
            playerList.setAdapter(new PlayerListAdapter(getActivity(), playersArray));
            playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Returns the tapped player under "playerSelected" with RESULT_FIRST_USER and
                    // closes the activity; no bid is made on this path.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("playerSelected", players.get(i));
                    getActivity().setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    getActivity().finish();
                }
            });
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlertDialog(pack);
                }
            });
        }


        return rootView;
    }

    /**
     * pack is final so the confirm listener can still read it after this method returns.
     */
    private void createAlertDialog(final Pack pack) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(String.format("%s", getActivity().getResources().getString(R.string.bidPack)));

        alertDialog.setMessage(getActivity().getResources().getString(R.string.price));
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20,0,20,0);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The pack price serves as both hint and initial text, so it still shows if the user
        // clears the field.
        input.setHint(pack.getPackPrice());
        input.setText(pack.getPackPrice());
        alertDialog.setView(input);
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JSONObject params = new JSONObject();
                try {
                    // The bid is keyed by the pack's id_lider under "id_player", and the amount is
                    // the raw field text.
                    params.put("id_player", pack.getId_lider());
                    params.put("cantidad", input.getText().toString());
                    BidPlayerTask bidPlayerTask = new BidPlayerTask();
                    bidPlayerTask.execute(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Follows the same flow as the sale task but targets the bid endpoint: a non-cancelable
     * progress dialog from onPreExecute, the POST in the background and the response handled in
     * onPostExecute.
     */
    public class BidPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {
            JSONObject params = args[0];
            // POSTs to BASEURL/comunidad/bidup/<stored community>, passing the stored user.
            String returned = ConnectionUtils.performCall(getActivity(),String.
                    format("%s/%s/%s",ConnectionUtils.BASEURL,"comunidad/bidup",DataStoredManager.getCommunity(getActivity())), ConnectionUtils.POST,params, DataStoredManager.getUser(getActivity()));
            return returned;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before parsing so it never outlasts the request,
            // whatever the response holds.
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Status "Saved" means the bid was stored. Otherwise the first "data" entry is
                // shown, and a JSON error shows a message.
                if(jsonResponse.get("status").equals("Saved")){
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.bid_made),Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getActivity(),MarketActivity .class);
                    getActivity().startActivity(i);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data").getString(0),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
