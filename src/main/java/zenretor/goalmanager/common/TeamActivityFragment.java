/*
 * Lists all teams and opens DetailTeamActivity for the one tapped. onCreateView creates an empty
 * teams list and starts GetTeamTask, which fetches equipos/view. The task appends each entry of
 * "equipos" to teams through createTeamList and sets a TeamListAdapter built from that list. The
 * click listener passes teams.get(i) as the "team" extra, which DetailTeamActivityFragment reads
 * back.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Team;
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
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivityFragment extends Fragment {

    ListView teamList;
    /**
     * Shared by the task and the click listener; row positions index it because the adapter array
     * is copied from it in order.
     */
    ArrayList<Team> teams;

    View rootView;

    public TeamActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_team, container, false);

        teamList = (ListView) rootView.findViewById(R.id.teamList);

        // Created before the task starts so createTeamList always has a list to append to.
        teams = new ArrayList<Team>();

        GetTeamTask getTeamTask = new GetTeamTask();
        getTeamTask.execute();

        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), DetailTeamActivity.class);
                // The Team goes out as an intent extra and comes back out in
                // DetailTeamActivityFragment under the same "team" key.
                intent.putExtra("team", teams.get(i));
                startActivity(intent);
            }
        });

        return rootView;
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

            // Sends a GET with no body, passing the stored user to performCall.
            response = ConnectionUtils.performCall(getActivity(), String.format("%s/%s",ConnectionUtils.BASEURL, "equipos/view"), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));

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

                // Only "Listed" is success; otherwise the first string of the data array is shown
                // as a toast, and a response that is not JSON just prints its trace.
                if (jsonResponse.get("status").equals("Listed")) {
                    JSONObject data = (JSONObject)jsonResponse.get("data");

                    createTeamList(data);

                    Team[] teamArray = teams.toArray(new Team[teams.size()]);

                    teamList.setAdapter(new TeamListAdapter(getActivity(), teamArray));

                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data")
                            .getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every key, img included, is required here: a missing one throws, ends the loop and keeps
         * the teams already appended. The exception is caught inside, so onPostExecute still sets
         * the adapter.
         */
        private void createTeamList(JSONObject data){
            try {
                JSONArray teamArray = data.getJSONArray("equipos");

                for(int i = 0; i < teamArray.length(); i++){
                    JSONObject currentTeam = teamArray.getJSONObject(i);

                    Team temp = new Team();

                    temp.setId(currentTeam.getString("id"));
                    temp.setNombre(currentTeam.getString("nombre"));
                    temp.setImg(currentTeam.getString("img"));
                    temp.setNum_players(currentTeam.getString("num_players"));
                    temp.setValue(currentTeam.getString("value"));

                    teams.add(temp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
