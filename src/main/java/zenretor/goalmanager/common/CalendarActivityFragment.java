/*
 * Shows one match day of the calendar at a time, with previous and next buttons stepping through
 * days 1 to 38. initialize wires the views and buttons and starts GetCalendarTask, which fetches
 * calendario/view in the background. The task fills matchDaysList from the "jornadas" array, sets
 * currentMatch to the server's current day and calls updateCurrentMatchDay. That method also runs
 * on each button click, and it refreshes the day label, the button colours and the list adapter
 * from matchDaysList and currentMatch, the state both paths share.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Match;
import zenretor.goalmanager.model.MatchDay;
import zenretor.goalmanager.model.Team;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivityFragment extends Fragment {

    View rootView;
    LinearLayout previousPage;
    LinearLayout nextPage;
    TextView numberMatch;
    ListView currentMatchDay;

    /**
     * Day shown, counted from 1; the buttons keep it between 1 and 38 and the server response
     * overwrites it.
     */
    int currentMatch = 1;

    /**
     * Parsed match days in server order, index 0 for day 1; created empty per view here and only
     * appended to by setMatchDays.
     */
    ArrayList<MatchDay> matchDaysList;

    public CalendarActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        initialize();

        return rootView;
    }

    private void initialize(){
        previousPage = (LinearLayout) rootView.findViewById(R.id.previousPage);
        nextPage = (LinearLayout) rootView.findViewById(R.id.nextPage);
        numberMatch = (TextView) rootView.findViewById(R.id.numberMatch);
        currentMatchDay = (ListView) rootView.findViewById(R.id.currentMatchDay);

        matchDaysList = new ArrayList<MatchDay>();

        // On a first view creation currentMatch is still 1, so only the first branch runs; the
        // real colours come when the task calls updateCurrentMatchDay.
        if(currentMatch == 1){
            previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
        }
        else if(currentMatch == 38){
            nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
        }

        previousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before the calendar arrives still moves the day; the list then shows no
                // matches because matchDaysList is empty.
                if(currentMatch > 1){
                    currentMatch--;
                    updateCurrentMatchDay();
                }
            }
        });

        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the fixed last day 38, whatever number of days the server sent.
                if(currentMatch < 38){
                    currentMatch++;
                    updateCurrentMatchDay();
                }
            }
        });

        GetCalendarTask getCalendarTask = new GetCalendarTask();
        getCalendarTask.execute();
    }

    private void updateCurrentMatchDay(){
        // The label is the match_day string, a space, then the number, e.g. day 5 gives
        // "<match_day text> 5".
        numberMatch.setText(String.format("%s %s", getResources().getString(R.string.match_day), currentMatch));

        // Grey marks a button that cannot move further: day 1 greys previous, day 38 greys next,
        // and any day in between makes both green.
        if(currentMatch == 1){
            previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
            nextPage.setBackground(getResources().getDrawable(R.drawable.button_green));
        }
        else if(currentMatch == 38){
            nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
            previousPage.setBackground(getResources().getDrawable(R.drawable.button_green));
        }
        else{
            previousPage.setBackground(getResources().getDrawable(R.drawable.button_green));
            nextPage.setBackground(getResources().getDrawable(R.drawable.button_green));
        }

        // The day is picked by its position in the list, not by its "numero" field, so the
        // server's order of "jornadas" decides which day is shown. A day the list lacks shows no
        // matches.
        ArrayList<Match> matches = currentMatch >= 1 && currentMatch <= matchDaysList.size() ? matchDaysList.get(currentMatch - 1).getMatches() : new ArrayList<Match>();
        Match[] matchArray = matches.toArray(new Match[matches.size()]);

        // A new adapter is built on each call, replacing the previous day's rows.
        currentMatchDay.setAdapter(new MatchListAdapter(getActivity(), matchArray));
    }

    public class GetCalendarTask extends AsyncTask<Void, Void, String>
    {
        private ProgressDialog pDialog;

        public GetCalendarTask() {
        }

        @Override
        protected String doInBackground(Void... args) {
            String response;

            JSONObject params = null;

            // Sends a GET with no body, passing the user stored by DataStoredManager to
            // performCall.
            response = ConnectionUtils.performCall(getActivity(), String.format("%s/%s",ConnectionUtils.BASEURL, "calendario/view"), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));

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

                // Only the status "Listed" counts as success; any other status expects "data" to
                // be an array whose first string is shown as a toast.
                if (jsonResponse.get("status").equals("Listed")) {
                    JSONObject data = (JSONObject)jsonResponse.get("data");

                    // Set before setMatchDays and updateCurrentMatchDay so the first day rendered
                    // is the server's current one, e.g. 12 shows index 11 of the list.
                    currentMatch = data.getInt("currentmatchday");

                    // setMatchDays catches its own JSONException, so a parse failure still reaches
                    // updateCurrentMatchDay with whatever days were added.
                    setMatchDays(data);

                    updateCurrentMatchDay();
                } else {
                    Toast.makeText(getActivity(),jsonResponse.getJSONArray("data")
                            .getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed response or a missing "status" or "currentmatchday" lands here and
                // only prints the trace; the progress dialog is already closed by then.
                e.printStackTrace();
            }
        }

        /**
         * Converts each "jornadas" entry into a MatchDay holding its matches with both teams.
         * Required keys use getString, so a missing one throws and ends the loop, keeping the days
         * appended before it; score and image keys use optString, which yields an empty string
         * when absent.
         */
        private void setMatchDays(JSONObject data){
            try {
                JSONArray matchDays = data.getJSONArray("jornadas");

                for(int i = 0; i < matchDays.length(); i++){
                    MatchDay temp = new MatchDay();

                    temp.setNumber(matchDays.getJSONObject(i).getString("numero"));
                    temp.setId(matchDays.getJSONObject(i).getString("id"));
                    temp.setMatches(new ArrayList<Match>());

                    JSONArray matchArray = matchDays.getJSONObject(i).getJSONArray("partidos");

                    for(int j = 0; j < matchArray.length(); j++){
                        // This local Match shadows the currentMatch field inside the loop; the
                        // field is not touched here.
                        Match currentMatch = new Match();
                        Team localTeam = new Team();
                        Team visitorTeam = new Team();

                        JSONObject currentObject = matchArray.getJSONObject(j);

                        currentMatch.setId(currentObject.getString("id"));
                        currentMatch.setFecha(currentObject.getString("fecha"));
                        currentMatch.setGoles_local(currentObject.optString("goles_local"));
                        currentMatch.setGoles_visitante(currentObject.optString("goles_visitante"));

                        localTeam.setId(currentObject.getJSONObject("equipo_local").getString("id"));
                        localTeam.setNombre(currentObject.getJSONObject("equipo_local").getString("nombre"));
                        localTeam.setImg(currentObject.getJSONObject("equipo_local").optString("img"));

                        visitorTeam.setId(currentObject.getJSONObject("equipo_visitante").getString("id"));
                        visitorTeam.setNombre(currentObject.getJSONObject("equipo_visitante").getString("nombre"));
                        visitorTeam.setImg(currentObject.getJSONObject("equipo_visitante").optString("img"));

                        currentMatch.setLocalTeam(localTeam);
                        currentMatch.setVisitorTeam(visitorTeam);

                        temp.getMatches().add(currentMatch);
                    }

                    // Added only after all its matches parse, so a day whose matches fail midway
                    // is left out entirely.
                    matchDaysList.add(temp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
