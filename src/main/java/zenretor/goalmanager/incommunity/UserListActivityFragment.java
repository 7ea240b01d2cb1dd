/*
 * Lists the users of the current community and returns the one tapped to the calling activity.
 * onCreateView binds the ListView, creates an empty users list and installs the click handler,
 * then starts GetUserTask. When the reply has status "Listed", getUsers appends each entry to
 * users, and the list is copied into an array for UserChatListAdapter, so row positions match
 * users indices. A tap sends that user's id and username back to the caller and finishes the
 * activity.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.User;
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

public class UserListActivityFragment extends Fragment {

    ListView userList;
    View rootView;
    ArrayList<User> users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_list, container,
                false);

        userList = (ListView) rootView.findViewById(R.id.userList);

        users = new ArrayList<User>();

        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                Intent returnIntent = new Intent();
                // The position indexes users directly, which relies on the adapter having been
                // built from this same list in the same order.
                returnIntent.putExtra("idUser", users.get(position).getId());
                returnIntent.putExtra("username", users.get(position).getUsername());
                // RESULT_FIRST_USER is returned rather than RESULT_OK, so the calling activity
                // must check for this code.
                getActivity().setResult(getActivity().RESULT_FIRST_USER, returnIntent);
                getActivity().finish();
            }
        });
        GetUserTask getUserTask = new GetUserTask();
        getUserTask.execute();
        return rootView;
    }

    public class GetUserTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;

            // GETs BASEURL/comunidad/listusers/{community} with no body; the community id travels
            // in the path.
            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s", ConnectionUtils.BASEURL,
                    "comunidad/listusers", DataStoredManager.getCommunity(getActivity())), ConnectionUtils.GET, params,
                    DataStoredManager.getUser(getActivity()));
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
        protected void onPostExecute(final String result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                if (jsonResponse.get("status").equals("Listed")) {
                    getUsers(jsonResponse);
                    // The array is sized to the list so that toArray fills it in place, in list
                    // order.
                    User[] userArray = new User[users.size()];
                    userArray = users.toArray(userArray);
                    userList.setAdapter(new UserChatListAdapter(getActivity(), userArray));
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the player screen, a reply that cannot be parsed also shows the
                // unexpected_answer message to the user.
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends one User per element of the "data" array, in order. If an element lacks "id" or
     * "usuario", the loop stops there: the elements before it stay in users and the rest are
     * skipped. For example, if the third element is bad, only the first two users are listed.
     */
    private void getUsers(JSONObject jsonResponse) {
        try {
            JSONArray userArray = jsonResponse
                    .getJSONArray("data");
            for (int i = 0; i < userArray.length(); i++) {
                User currentUser = new User();
                currentUser.setId(userArray.getJSONObject(i).getString("id"));
                currentUser.setUsername(userArray.getJSONObject(i).getString("usuario"));
                users.add(currentUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
