/*
 * Lists the communities passed to the hosting activity and lets the user join one by tapping it.
 * The list arrives as a serializable "Communities" extra and is copied into an array for
 * CommunityListAdapter, while the original list is kept to resolve taps by position. A public
 * community is joined directly by id through a GET. A private one first asks for a password in a
 * dialog and then POSTs the name and password. Both join tasks show a blocking progress dialog
 * and, on a "Joined" reply, store the community id and open HomeCommunityActivity.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
import zenretor.goalmanager.model.Community;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListFoundActivityFragment extends Fragment {


    View rootView;
    ListView communityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_list_found, container, false);

        initialize();

        return rootView;
    }

    /**
     * Requires the starting intent to carry an ArrayList of Community under "Communities".
     */
    private void initialize(){

        communityList = (ListView) rootView.findViewById(R.id.communityList);

        final ArrayList<Community> comunidades = (ArrayList<Community>) getActivity().getIntent().getExtras().getSerializable("Communities");
        // The array and the list share order, so position i from a tap names the same community
        // the adapter drew at i.
        Community[] communiytyArray = comunidades.toArray(new Community[comunidades.size()]);

        communityList.setAdapter(new CommunityListAdapter(getActivity(), communiytyArray));

        communityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // privada equal to 1 marks a password-protected community; any other value takes
                // the public path.
                if (comunidades.get(i).getPrivada() == 1)
                    createAlertDialog(comunidades.get(i));
                else {
                    JoinCommunityTask joinCommunityTask = new JoinCommunityTask();
                    joinCommunityTask.execute(comunidades.get(i).getId());
                }
            }
        });
    }

    /**
     * Builds and shows a dialog titled with the joinTo text plus the community name, holding a
     * single EditText for the password.
     */
    private void createAlertDialog(final Community community){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(String.format("%s %s", getResources().getString(R.string.joinTo), community.getName()));
        alertDialog.setMessage(getResources().getString(R.string.password));

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are in pixels: 20 on the left and right, none above or below.
        lp.setMargins(20, 0, 20, 0);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(getResources().getString(R.string.enter),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name comes from the tapped community rather than being typed, so it
                        // matches what the list showed; the password is read when Enter is
                        // pressed.
                        JSONObject params = new JSONObject();
                        try {

                            params.put("nombre", community.getName());
                            params.put("password", input.getText().toString());

                            // Started inside the try, so no request is sent if building the body
                            // throws.
                            JoinPrivateCommunityTask joinPrivateCommunityTask =  new JoinPrivateCommunityTask();
                            joinPrivateCommunityTask.execute(params);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Closes the dialog without sending anything.
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Public join for a known community id, passed as the single argument.
     */
    public class JoinCommunityTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {

            String idComunidad = args[0];

            JSONObject params = null;

            // For an id of 7 the URL becomes BASEURL/comunidad/joinpublic/7; there is no body, and
            // the id travels in the path.
            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/joinpublic", idComunidad),
                    ConnectionUtils.GET ,params,  DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request and not cancelable, so the list can't be
            // tapped again until onPostExecute dismisses it.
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

                // A "Joined" status carries an object in "data" with the community id under "id";
                // any other status carries an array whose first string is shown.
                if(jsonResponse.get("status").equals("Joined")) {
                    String idCommunity = ((JSONObject) jsonResponse.get("data")).getString("id");

                    DataStoredManager.storeCommunity(getActivity(), idCommunity);

                    Intent i = new Intent(getActivity(), HomeCommunityActivity.class);

                    startActivity(i);
                } else{
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that matches neither shape, including one with no status, ends here with
                // the unexpected_answer toast.
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same flow as JoinCommunityTask, but POSTs the name and password body to
     * comunidad/joinprivate.
     */
    public class JoinPrivateCommunityTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {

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
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Logged and reported with the same toast as a malformed public-join reply.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
