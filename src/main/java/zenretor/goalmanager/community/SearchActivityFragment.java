/*
 * Collects search filters from a form, sends them to the community search endpoint and opens
 * ListFoundActivity with the matches. Tapping the search area reads the name field, the private
 * switch and two spinners into a JSON object. SearchComTask posts that object off the UI thread
 * behind a progress dialog. A "Listed" response is parsed into Community objects carrying id, name
 * and private flag, which are passed on as the "Communities" extra. Other statuses, and replies
 * that cannot be parsed, are shown as toasts.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Community;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivityFragment extends Fragment {

    View rootView;

    EditText nameCommunity;

    Switch privateCommunity;

    Spinner puntuation;

    Spinner startTeam;

    LinearLayout searchCommunity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initializeElements();
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it.
     */
    private void initializeElements() {
        nameCommunity = (EditText) rootView.findViewById(R.id.nameCommunity);

        privateCommunity = (Switch) rootView.findViewById(R.id.privateCommunity);

        puntuation = (Spinner) rootView.findViewById(R.id.puntuation);
        startTeam = (Spinner) rootView.findViewById(R.id.startTeam);

        searchCommunity = (LinearLayout) rootView.findViewById(R.id.searchCommunity);

        searchCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();

                String name = nameCommunity.getText().toString();
                int privateC, tipoPuntuacion, tipoComienzo;

                // The switch becomes 1 when checked and 0 otherwise, because the request carries
                // an integer rather than a boolean.
                if(privateCommunity.isChecked()) {
                    privateC = 1;
                } else {
                    privateC = 0;
                }

                // Spinner positions start at 0 while the request values start at 1, so the first
                // item sends 1 and the third sends 3.
                tipoPuntuacion = puntuation.getSelectedItemPosition() + 1;
                tipoComienzo = startTeam.getSelectedItemPosition() + 1;

                try {
                    // An empty name leaves "nombre" out of the request entirely instead of sending
                    // an empty string. The other three keys are always sent.
                    if(!name.isEmpty()) {
                        params.put("nombre", name);
                    }

                    params.put("privada", privateC);
                    params.put("tipopuntuacion", tipoPuntuacion);
                    params.put("tipocomienzo", tipoComienzo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new task is created on every click, because an AsyncTask instance can be
                // executed only once.
                SearchComTask searchComTask = new SearchComTask();
                searchComTask.execute(params);

            }
        });
    }

    public class SearchComTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;
        @Override
        protected String doInBackground(JSONObject... args) {
            String returned;
            JSONObject params = args[0];

            // POST request with the filter object as params, along with the stored user.
            returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "comunidad/search"), ConnectionUtils.POST, params, DataStoredManager.getUser(getActivity()));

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

            // Closed first, so the dialog goes away on every outcome, including a parse failure.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;
            Object status;

            ArrayList<Community> comunidades = new ArrayList<>();

            try {
                jsonResponse = new JSONObject(result);

                status = jsonResponse.get("status");

                // Only "Listed" counts as success. "privada" arrives as text and goes through
                // Integer.parseInt, so it must hold digits such as "1". Otherwise a
                // NumberFormatException is thrown, which the JSONException handler below does not
                // catch.
                if (status.equals("Listed")) {

                    JSONArray communitiesArray = jsonResponse.getJSONArray("data");
                    for(int i = 0; i < communitiesArray.length(); i++) {
                        Community singleCommunity = new Community();

                        JSONObject obj = communitiesArray.getJSONObject(i);

                        singleCommunity.setId(obj.getString("id"));
                        singleCommunity.setName(obj.getString("nombre"));
                        singleCommunity.setPrivada(Integer.parseInt(obj.getString("privada")));

                        comunidades.add(singleCommunity);
                    }

                    // An empty "data" array still opens ListFoundActivity, with an empty list.
                    Intent i = new Intent(getActivity(), ListFoundActivity.class);
                    // The ArrayList goes through the Serializable overload of putExtra.
                    i.putExtra("Communities", comunidades);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
