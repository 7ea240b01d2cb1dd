/*
 * Shows the user's lineup and points for each past match day in the community, chosen from a
 * spinner. initialize creates two insertion-ordered maps keyed by the match-day value and starts
 * GetLineupTask. On the UI thread, the task walks the response from its last entry to its first,
 * stores each day's padded lineup in playerPerMatch and its points in pointsPerMatch, and rebuilds
 * the spinner. It then shows the first key it inserted. Picking a spinner entry takes the last
 * word of the label as the key and shows that day through setPlayerList, so both maps must already
 * hold the key.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricoActivityFragment extends Fragment {
    TextView matchDayText;
    Spinner matchDay;
    ListView playerList;
    View rootView;
    /**
     * The insertion order becomes the spinner order, because setSpinner walks keySet.
     */
    LinkedHashMap<String, ArrayList<Player>> playerPerMatch;
    LinkedHashMap<String, String> pointsPerMatch;

    public HistoricoActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_historico, container, false);
        initialize();
        return rootView;
    }

    private void initialize(){
        matchDayText = (TextView) rootView.findViewById(R.id.matchDayText);
        matchDay = (Spinner) rootView.findViewById(R.id.matchDay);
        playerList = (ListView) rootView.findViewById(R.id.playerList);
        playerPerMatch = new LinkedHashMap<String, ArrayList<Player>>();
        pointsPerMatch = new LinkedHashMap<String, String>();

        // Runs once per view creation, after both maps have been created empty.
        GetLineupTask getLineup = new GetLineupTask();
        getLineup.execute();//Se sacan las alineaciones y puntuacion de todas las jornadas
        matchDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                //Mostramos la jornada seleccionada y su puntuació
                String day = matchDay.getSelectedItem().toString().substring(matchDay.getSelectedItem().toString().lastIndexOf(' ') + 1);
                setPlayerList(day);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setPlayerList(String day){
        matchDayText.setText(String.format("%s: %s", getString(R.string.total_points_global), pointsPerMatch.get(day)));
        // Throws NullPointerException if day is not a key. Callers pass only keys the task has
        // inserted.
        Player[] playerArray = playerPerMatch.get(day).toArray(new Player[playerPerMatch.get(day).size()]);
        playerList.setAdapter(new PlayerMatchListAdapter(getActivity(), playerArray));
    }

    private void setSpinner(){
        List<String> list = new ArrayList<String>();
        // One label per match day, in the order the task inserted them.
        for(String day : playerPerMatch.keySet()){
            list.add(String.format("%s %s", getResources().getString(R.string.match_day), day));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        matchDay.setAdapter(dataAdapter);
    }

    /**
     * Builds a local list that shadows the field of the same name. It returns the parsed players
     * padded with placeholders up to 11 entries.
     */
    private ArrayList<Player> getPlayerList(JSONArray playersArray) throws org.json.JSONException{
        ArrayList<Player> playerPerMatch = new ArrayList<Player>();
        int i;
        Player player;
        for(i=0; i < playersArray.length(); i++){
            player = new Player();
            player.setPosicion(playersArray.getJSONObject(i).getString("posicion"));
            player.setPuntos_totales(playersArray.getJSONObject(i).getString("puntos_totales"));
            player.setName(playersArray.getJSONObject(i).getString("nombre"));
            player.setUrl_img(playersArray.getJSONObject(i).getString("url_img"));
            playerPerMatch.add(player);
        }

        // Pads short lineups. For example, 8 parsed players give i = 8, 9 and 10, adding 3 empty
        // positions. A list of 11 or more players is left as it is.
        for(i = playerPerMatch.size() ; i < 11 ; i++){
            player = new Player();
            player.setPosicion("");
            player.setPuntos_totales("-4");
            player.setName(getString(R.string.emptyPosition));
            playerPerMatch.add(player);
        }
        return playerPerMatch;

    }



    public class GetLineupTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;


        @Override
        protected String doInBackground(Void... params) {

            String url = ConnectionUtils.BASEURL + "/usuarios/historylineup/" + DataStoredManager.getCommunity(getActivity());
            JSONObject jsonobject = null;
            String response = ConnectionUtils.performCall(getActivity(),url, ConnectionUtils.GET, jsonobject, DataStoredManager.getUser(getActivity()));//Almacena error o respuesta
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
            JSONObject jsonResponse;

            // hide progress dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Listed")) {
                    JSONArray jornadaArray = jsonResponse.getJSONArray("data");
                    JSONArray playersArray;
                    ArrayList<Player> playerArray;
                    String startJornada = "";
                    // Walks backwards, so the last entry in data is inserted first and appears at
                    // spinner position 0. For example, data for days 1, 2 and 3 gives spinner
                    // order 3, 2, 1.
                    for(int i = jornadaArray.length()-1;i>=0;i--){
                        playersArray = jornadaArray.getJSONObject(i).getJSONArray("jugadores");
                        playerArray = getPlayerList(playersArray);

                        if(startJornada.isEmpty()){
                            startJornada = jornadaArray.getJSONObject(i).getString("jornada");
                        }
                        // A repeated day overwrites its lineup but keeps its first position in the
                        // map.
                        playerPerMatch.put(jornadaArray.getJSONObject(i).getString("jornada"), playerArray);
                        // The day's points come from the nested usuariojuegajornada object.
                        pointsPerMatch.put(jornadaArray.getJSONObject(i).getString("jornada"), jornadaArray.getJSONObject(i).getJSONObject("usuariojuegajornada").getString("puntos"));
                        // The adapter is rebuilt on each pass, and the final pass leaves it
                        // holding every day.
                        setSpinner();
                    }
                    // startJornada is the key at spinner position 0, so the initial selection
                    // callback shows the same day. With no match days there is nothing to show.
                    if (!startJornada.isEmpty()) {
                        setPlayerList(startJornada);
                    }
                }
                else{
                    String error;
                    error = jsonResponse.getJSONArray("data").getString(0);
                    Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                // Days parsed before the failure stay in the maps and in the spinner.
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }


}
