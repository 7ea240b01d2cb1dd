/*
 * Gives the user three ways into a community: opening SearchActivity, sending a public join
 * request, or joining a private community by name and password. Each join runs as an AsyncTask.
 * The task shows a non-cancelable progress dialog, sends the request through
 * ConnectionUtils.performCall with the stored user, and reads the JSON reply back on the UI
 * thread. A "Joined" status stores the returned community id through DataStoredManager and opens
 * HomeCommunityActivity. Any other status shows the first message of the reply's data array as a
 * toast.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivityFragment extends Fragment {

    View rootView;
    LinearLayout searchCommunity, joinRandom, joinPrivate;
    EditText nameCommunity, passwordCommunity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_join, container, false );

        initializeElements();

        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it and the IDs come
     * from fragment_join.
     */
    private void initializeElements(){
        searchCommunity = (LinearLayout) rootView.findViewById(R.id.searchCommunity);
        joinRandom = (LinearLayout) rootView.findViewById(R.id.joinCommunity);
        joinPrivate = (LinearLayout) rootView.findViewById(R.id.joinPrivate);
        nameCommunity = (EditText) rootView.findViewById(R.id.nameCommunity);
        passwordCommunity = (EditText) rootView.findViewById(R.id.passCommunity);

        searchCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SearchActivity.class);
                startActivity(i);
            }
        });

        joinRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinRandomCommunityTask joinRandomCommunityTask = new JoinRandomCommunityTask();
                joinRandomCommunityTask.execute();
            }
        });

        joinPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the private-join body from the two fields at click time: the community
                // name under "nombre" and the typed password under "password".
                JSONObject params = new JSONObject();
                try {
                    params.put("nombre", nameCommunity.getText().toString());
                    params.put("password", passwordCommunity.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JoinPrivateCommunityTask joinPrivateCommunityTask = new JoinPrivateCommunityTask();
                joinPrivateCommunityTask.execute(params);
            }
        });
    }

    /**
     * Public join with no arguments, started by the joinRandom row.
     */
    public class JoinRandomCommunityTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {

            JSONObject params = null;

            // Uses the same joinpublic path that ListFoundActivityFragment calls with a tapped
            // community's id, here with -1 in that slot and no body; the reply string goes to
            // onPostExecute.
            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "comunidad/joinpublic/-1"), ConnectionUtils.GET ,params, DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request; setCancelable(false) stops the back key from dismissing it.
            this.pDialog = new ProgressDialog(getActivity());
            this.pDialog.setMessage("Espera");
            this.pDialog.setCancelable(false);
            this.pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so it closes on success, on a server error and on a
            // malformed reply alike.
            if (this.pDialog.isShowing()) {
                this.pDialog.dismiss();
            }

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // On "Joined", "data" must be an object holding "id"; on any other status it must
                // be an array whose first entry is the message, otherwise a JSONException is
                // thrown and caught below.
                if(jsonResponse.get("status").equals("Joined")) {
                    String idCommunity = ((JSONObject) jsonResponse.get("data")).getString("id");

                    DataStoredManager.storeCommunity(getActivity(), idCommunity);

                    Intent i = new Intent(getActivity(), HomeCommunityActivity.class);

                    startActivity(i);
                }else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged here; unlike ListFoundActivityFragment, no
                // toast is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the public join, but POSTs the JSON body built in the joinPrivate click handler
     * to comunidad/joinprivate.
     */
    public class JoinPrivateCommunityTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {

            // Only the first argument is read; the click handler always passes exactly one object.
            JSONObject params = args[0];

            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "comunidad/joinprivate"),
                    ConnectionUtils.POST ,params, DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new ProgressDialog(getActivity());
            this.pDialog.setMessage("Espera");
            this.pDialog.setCancelable(false);
            this.pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (this.pDialog.isShowing()) {
                this.pDialog.dismiss();
            }

            try {
                JSONObject jsonResponse = new JSONObject(result);

                if(jsonResponse.get("status").equals("Joined")) {
                    String idCommunity = ((JSONObject) jsonResponse.get("data")).getString("id");

                    DataStoredManager.storeCommunity(getActivity(), idCommunity);

                    Intent i = new Intent(getActivity(), HomeCommunityActivity.class);

                    startActivity(i);
                }else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
