/*
 * Lets the user pick several players from a list passed in the launch intent and offer them
 * together for sale as a pack. Tapping a row flips that player's selected flag and rebuilds the
 * adapter so the row shading follows. Tapping sellPack opens a dialog whose suggested price is the
 * sum of the selected players' values. Confirming posts the selected ids and the typed amount
 * through SellPlayerTask, which returns to MarketActivity on a "Saved" status. The selected flags
 * live on the shared Player objects, which the list, the adapter and the dialog all read.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayersPackActivityFragment extends Fragment {
    View rootView;
    ArrayList<Player> players;
    ListView playerList;
    TextView noData;
    TextView sellPack;
    public MyPlayersPackActivityFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_players_pack, container, false);
        playerList = (ListView) rootView.findViewById(R.id.playerList);
        noData = (TextView) rootView.findViewById(R.id.noData);
        sellPack = (TextView) rootView.findViewById(R.id.sellPack);
        // Needs a "players" ArrayList<Player> extra on the launching intent; sellPack only gets a
        // listener when this list is not empty.
        players = (ArrayList<Player>) this.getActivity().getIntent().getExtras().get("players");
        if(players.size()==0){
            noData.setVisibility(View.VISIBLE);
            playerList.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            playerList.setVisibility(View.VISIBLE);
            Player[] playersArray = players.toArray(new Player[players.size()]);
            playerList.setAdapter(new PlayerPackListAdapter(getActivity(),playersArray));
            playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The flag is set on the Player object itself, so it persists in players and
                    // is what createAlertDialog later reads.
                    if(!players.get(i).isSelected()){
                        players.get(i).setSelected(true);
                    } else {
                        players.get(i).setSelected(false);
                    }
                    // A new adapter is built over the updated list; because PlayerPackListAdapter
                    // inflates fresh rows, a deselected row also loses its grey background.
                    Player[] playersArray = players.toArray(new Player[players.size()]);
                    playerList.setAdapter(new PlayerPackListAdapter(getActivity(), playersArray));
                    playerList.deferNotifyDataSetChanged();
                }
            });
            sellPack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlertDialog(players);
                }
            });
        }


        return rootView;
    }

    /**
     * Builds the sale dialog from the current selection: ids of selected players go into a
     * JSONArray and their values are summed into the suggested price. With nothing selected, the
     * array is empty and the price is 0.
     */
    private void createAlertDialog(ArrayList<Player> player) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(String.format("¿%s?", getActivity().getResources().getString(R.string.sellPack)));
        int value=0;
        final JSONArray playersArray = new JSONArray();
        for(int i = 0;i<player.size();i++){
            if(player.get(i).isSelected()){
                playersArray.put(player.get(i).getId());
                // Values carry period separators, so "1.500.000" becomes 1500000 before it is
                // added; the running total is an int.
                value = value + Integer.parseInt(player.get(i).getValor().replace(".",""));
            }
        }
        alertDialog.setMessage(getActivity().getResources().getString(R.string.price));
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20,0,20,0);
        // Groups the total's digits by threes: 1234567 becomes "7654321" when reversed,
        // "765.432.1" after insertPeriodically groups from the left, and "1.234.567" once it is
        // reversed back.
        input.setText(insertPeriodically(new StringBuilder(String.format("%d",value)).reverse().toString(), ".", 3));
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alertDialog.setView(input);
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JSONObject params = new JSONObject();
                try {
                    params.put("jugadores", playersArray);
                    // The amount is sent as the raw field text, periods included. The ids come
                    // from playersArray as it was built when the dialog opened.
                    params.put("cantidad", input.getText().toString());
                    SellPlayerTask sellPlayerTask = new SellPlayerTask();
                    sellPlayerTask.execute(params);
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
     * Inserts insert between chunks of period characters taken from the start of text, then
     * reverses the whole result, so callers pass an already reversed string. For example,
     * "7654321", ".", 3 builds "765.432.1" and returns "1.234.567". An empty text returns an empty
     * string, and a multi-character insert comes out reversed.
     */
    public static String insertPeriodically( String text, String insert, int period){
        StringBuilder builder = new StringBuilder(text.length() + insert.length() * (text.length()/period)+1);
        int index = 0;
        String prefix = "";
        while (index<text.length()) {
            // prefix is empty before the first chunk and insert afterwards, so separators appear
            // only between chunks.
            builder.append(prefix);
            prefix = insert;
            builder.append(text.substring(index, Math.min(index + period, text.length())));
            index += period;
        }
        return builder.reverse().toString();
    }

    /**
     * Sends the sale request off the UI thread, with a non-cancelable progress dialog shown from
     * onPreExecute until onPostExecute runs.
     */
    public class SellPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {
            JSONObject params = args[0];
            // POSTs params to BASEURL/usuarios/sellpackplayer/<stored community>, passing the
            // stored user, and hands the response string to onPostExecute.
            String returned = ConnectionUtils.performCall(getActivity(),String.
                    format("%s/%s/%s",ConnectionUtils.BASEURL,"usuarios/sellpackplayer", DataStoredManager.getCommunity(getActivity())), ConnectionUtils.POST,params, DataStoredManager.getUser(getActivity()));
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
            if(pDialog.isShowing()){
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // "Saved" means the sale was stored, so the task confirms it, opens MarketActivity
                // and finishes this screen. Any other status shows the first "data" entry.
                // Unparseable JSON or a missing key lands in the catch and shows
                // unexpected_answer.
                if(jsonResponse.get("status").equals("Saved")){
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.pack_sold),Toast.LENGTH_SHORT).show();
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
