/*
 * Shows the communities the user belongs to and leads to creating, joining or entering one.
 * onCreateView inflates the layout, wires the three click handlers through initialize and starts
 * GetCommunityTask. onResume starts the task again, so the list reloads whenever the fragment
 * comes back into view. The task calls the list endpoint off the UI thread behind a non-cancelable
 * progress dialog, then hands a "Read" response to createList, which fills the ListView or shows
 * the empty-state text. Picking a row saves that community's id through DataStoredManager before
 * HomeCommunityActivity opens.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.HomeCommunityActivity;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreHomeActivityFragment extends Fragment{
    /**
     * Inflated view, set in onCreateView before initialize runs, so that initialize can look up
     * the child views through it.
     */
    View rootView;

    LinearLayout newCommunity;
    LinearLayout joinCommunity;
    ListView communityList;
    TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pre_home, container, false);

        // Must follow the inflate above, since initialize reads every view from rootView.
        initialize();

        GetCommunityTask getCommunityTask = new GetCommunityTask();
        getCommunityTask.execute();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list each time the fragment resumes, for instance after the new-community or
        // join screen closes.
        GetCommunityTask getCommunityTask = new GetCommunityTask();
        getCommunityTask.execute();
    }

    private void initialize() {

        newCommunity = (LinearLayout) rootView.findViewById(R.id.newCommunity);
        joinCommunity = (LinearLayout) rootView.findViewById(R.id.joinCommunity);

        communityList = (ListView) rootView.findViewById(R.id.communityList);

        noData = (TextView) rootView.findViewById(R.id.noData);

        newCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NewCommunityActivity.class);
                startActivity(i);
            }
        });

        joinCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), JoinActivity.class);
                startActivity(i);
            }
        });

        communityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast requires the adapter to return Community objects. The id is stored
                // before the activity starts, so the next screen can read back the selected
                // community.
                DataStoredManager.storeCommunity(getActivity(), ((Community)parent.getItemAtPosition(position)).getId());

                Intent intent = new Intent(getActivity(), HomeCommunityActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds Community objects from the "data" array, reading "id" and "nombre" from each entry as
     * strings. An empty array shows noData and hides the list, and a non-empty one does the
     * reverse. If parsing fails partway, the exception is only printed, and the communities read
     * before the failure still reach the adapter.
     */
    private void createList(JSONObject jsonResponse) {
        ArrayList<Community> comunidades = new ArrayList<>();

        try {
            JSONArray communitiesArray = jsonResponse.getJSONArray("data");
            if(communitiesArray.length() == 0) {
                noData.setVisibility(View.VISIBLE);
                communityList.setVisibility(View.GONE);
            } else {

                noData.setVisibility(View.GONE);
                communityList.setVisibility(View.VISIBLE);

                for(int i = 0; i < communitiesArray.length(); i++) {
                    Community singleCommunity = new Community();

                    JSONObject obj = communitiesArray.getJSONObject(i);

                    singleCommunity.setId(obj.getString("id"));
                    singleCommunity.setName(obj.getString("nombre"));

                    comunidades.add(singleCommunity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set in every case, so an empty response also clears rows left from an
        // earlier load.
        Community[] communiytyArray = comunidades.toArray(new Community[comunidades.size()]);

        communityList.setAdapter(new CommunityListAdapter(getActivity(), communiytyArray));


    }

    public class GetCommunityTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;
        @Override
        protected String doInBackground(Void... args) {
            String returned;
            JSONObject params = null;

            // GET request with null params; the user stored in DataStoredManager is passed along
            // with the call.
            returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "home/listcomunities"), ConnectionUtils.GET, params, DataStoredManager.getUser(getActivity()));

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

            // Closed before parsing, so the dialog goes away whether the response succeeds,
            // reports an error or fails to parse.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;
            Object status;

            try {
                jsonResponse = new JSONObject(result);

                status = jsonResponse.get("status");

                // Only "Read" counts as success. Any other status toasts the first string of
                // "data", e.g. {"status":"Error","data":["text"]} shows "text". A body that is not
                // JSON, or that lacks these keys, ends in the generic unexpected_answer toast.
                if (status.equals("Read")) {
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
}
