/*
 * Shows a community's user ranking and opens a user's profile when a row is tapped. Picking an
 * entry in the rankingType spinner relabels the screen and starts GetRankingTask with the spinner
 * position. The task fetches the matching ranking for the community id read in onCreateView. On a
 * "Listed" reply, createList turns the JSON users into UserRanking objects, keeps them in
 * userRankings and sets a RankingListAdapter over them. The click handler then finds the tapped
 * user in that same list by index.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.UserRanking;
import zenretor.goalmanager.user.SeeUserActivity;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivityFragment extends Fragment {

    // Variables.
    View rootView;
    TextView rankingName;
    Spinner rankingType;
    ListView userRankingList;
    /**
     * Read in onCreateView before initialize, so it is set before any GetRankingTask builds its
     * URL.
     */
    String idCommunity;
    /**
     * Rebuilt by every createList call, and null until the first response is handled. Its indexes
     * match the list rows because the adapter is built from it.
     */
    ArrayList<UserRanking> userRankings;

    public RankingActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        idCommunity = DataStoredManager.getCommunity(getActivity());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ranking, container, false);
        initialize();
        return rootView;
    }

    /**
     * Método que nos ayuda a crear todos los eventos de botones
     * y de listeners con los que vamos a trabajar.
     */
    private void initialize(){
        // Inicalizamos los componentes.
        rankingName = (TextView) rootView.findViewById(R.id.rankingName);
        userRankingList = (ListView) rootView.findViewById(R.id.userRankingList);
        rankingType = (Spinner) rootView.findViewById(R.id.rankingType);

        // Escuchamos el evento.
        rankingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A Spinner also reports its initial selection, so this loads the first ranking when
            // the screen opens. Each later change starts a new task, and the label becomes
            // "Ranking " plus the selected item's text.
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                rankingName.setText(String.format("Ranking %s", rankingType.getSelectedItem().toString()));

                // Obtenemos el ranking.
                GetRankingTask getRankingTask = new GetRankingTask();
                getRankingTask.execute(rankingType.getSelectedItemPosition());

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Escuchamos el evento de que se haga click en un jugador para ver los datos.
        userRankingList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent user = new Intent(getActivity(), SeeUserActivity.class);
                // Index i is valid here because the rows come from an array made from userRankings
                // in the same order.
                user.putExtra("user", userRankings.get(i).getId());
                startActivity(user);
            }
        });

    }


    /**
     * Método que nos ayuda a crear la lista de usuarios que forman parte del
     * ranking.
     */
    private void createList(JSONObject jsonResponse){
        // Replacing the list on each call keeps a newly loaded ranking from being appended to the
        // previous one.
        userRankings = new ArrayList<>();
        try {
            JSONObject data = jsonResponse.getJSONObject("data");

            // Segun el tipo de ranking.
            JSONArray userArray;
            // The array is picked by the spinner's position when the response arrives. At position
            // 0 with isDivided true, ranking_vuelta2 is used unless it is empty, in which case
            // ranking_vuelta1 is used. Every other case reads "ranking".
            if (rankingType.getSelectedItemPosition() == 0) {
                if (data.getBoolean("isDivided")) {
                    if(data.getJSONArray("ranking_vuelta2").length() == 0){
                        userArray = data.getJSONArray("ranking_vuelta1");
                    }else{
                        userArray = data.getJSONArray("ranking_vuelta2");
                    }
                }else{
                    userArray = data.getJSONArray("ranking");
                }

            } else if (rankingType.getSelectedItemPosition() == 1) {
                userArray = data.getJSONArray("ranking");
            } else {
                userArray = data.getJSONArray("ranking");
            }

            // Recorremos el array y generamos los usuarios.
            for (int i = 0; i < userArray.length(); i++) {
                UserRanking userRanking = new UserRanking();
                JSONObject obj = userArray.getJSONObject(i);
                userRanking.setId(obj.getString("id"));
                userRanking.setName(obj.getString("usuario"));
                userRanking.setPoints(obj.getString("puntos"));
                userRanking.setMail(obj.getString("email"));
                userRankings.add(userRanking);
            }

        }catch (JSONException e) {
            e.printStackTrace();

        }

        // This runs after the catch, so a failure part-way keeps the users read so far. If the
        // third entry lacks email, two rows show; if data itself is missing, the list becomes
        // empty.
        UserRanking[] userArrayResult = userRankings.toArray(new UserRanking[userRankings.size()]);
        userRankingList.setAdapter(new RankingListAdapter(getActivity(), userArrayResult));
    }

    // Clases internas.
    public class GetRankingTask extends AsyncTask<Integer, Void, String> {
        private ProgressDialog pDialog;
        // Taken when the task starts: the fragment loses its activity if the screen is left.
        private Activity activity;

        @Override
        protected String doInBackground(Integer... args) {

            // Position 0 selects "ranking", 1 selects "rankingmatchday", and any other value
            // selects "rankingMonth". The URL becomes BASEURL/comunidad/<option>/<idCommunity>.
            Integer tipo = args[0];

            // Obtenemos el tipo de ranking a hacer.
            String rankingOption;
            if(tipo == 0){
                rankingOption = "ranking";
            }else if(tipo == 1){
                rankingOption = "rankingmatchday";
            } else{
                rankingOption = "rankingMonth";
            }

            // A GET sends no body, so params stays null.
            JSONObject params = null;
            // Creamos la URL.
            String url = String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "comunidad", rankingOption, idCommunity);

            String returned = ConnectionUtils.performCall(activity, url, ConnectionUtils.GET, params, DataStoredManager.getUser(activity));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigned on the UI thread before doInBackground runs, since doInBackground reads it.
            activity = getActivity();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen left or rotated while loading has no views to fill.
            if (!isAdded())
                return;
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // Only the "Listed" status counts as success. Any other status shows the first
                // entry of the data array.
                if(jsonResponse.get("status").equals("Listed")){
                    // Creamos la lista
                    createList(jsonResponse);
                }else{
                    // Mostramos los mensajes de error.
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            }catch (JSONException e) {
                // JSONException covers a reply that is not JSON, a missing status, and a missing
                // or empty data array. Each of these shows unexpected_answer.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }

        }

    }

}
