/*
 * Shows one community's news a page at a time and lets the user leave that community. onCreateView
 * reads the community id, wires the buttons in initialize and starts a GetNewsTask for page 1. The
 * previous and next listeners change currentPage and start a new GetNewsTask. Each successful
 * response replaces totalPages and the list adapter. The leave button opens a confirmation dialog,
 * and confirming runs LeaveCommunityTask, which on success restarts the app at PreHomeActivity.
 * Both tasks and the listeners share currentPage, totalPages and idCommunity through the enclosing
 * fragment.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.community.PreHomeActivity;
import zenretor.goalmanager.model.News;
import zenretor.goalmanager.user.NewsListAdapter;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCommunityActivityFragment extends Fragment {

    View rootView;

    LinearLayout nextPage;
    LinearLayout previousPage;
    LinearLayout leaveButton;
    ListView lastNews;

    String idCommunity;
    /**
     * Until the first response arrives, the next button's bounds check compares against this
     * default.
     */
    int totalPages = 10; //valor por defecto que se reajustara al consultar
    /**
     * One-based page number, formatted directly into the news URL.
     */
    int currentPage;

    public HomeCommunityActivityFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater
                .inflate(R.layout.fragment_home_community, container, false);

        // Must be set before the first GetNewsTask runs, because doInBackground builds the URL
        // from it.
        this.idCommunity = DataStoredManager.getCommunity(getActivity());
        initialize();
        GetNewsTask getNewsTask = new GetNewsTask();
        getNewsTask.execute();
        return rootView;
    }

    private void initialize() {

        // Reset on every view creation, so the first request always asks for page 1.
        currentPage=1;

        nextPage = ((LinearLayout) rootView.findViewById(R.id.nextPage));
        previousPage = ((LinearLayout) rootView.findViewById(R.id.previousPage));
        leaveButton = ((LinearLayout) rootView.findViewById(R.id.leaveButton));
        lastNews = ((ListView) rootView.findViewById(R.id.lastNews));

        // Page 1 has no previous page, so this button starts out gray.
        previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));

        previousPage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                // Both checks run in turn, so the button is grayed right after stepping back to
                // page 1. For example, going from page 2 to page 1 fetches page 1 and then grays
                // this button. On page 1 nothing is fetched.
                if(currentPage!=1) {

                    currentPage--;
                    // Stepping back always leaves at least one page ahead, so next becomes green
                    // again.
                    nextPage.setBackground(getResources().getDrawable(R.drawable.button_green));

                    GetNewsTask getNewsTask = new GetNewsTask();
                    getNewsTask.execute();
                }

                if(currentPage==1){

                    previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
                }
            }
        });

        nextPage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                // With totalPages 3 and currentPage 2, a click moves to 3, fetches page 3 and then
                // grays this button. A click on page 3 does nothing.
                if(currentPage!=totalPages) {

                    // The page is changed before the task starts, because doInBackground reads
                    // currentPage when it builds the URL.
                    currentPage++;
                    previousPage.setBackground(getResources().getDrawable(R.drawable.button_green));
                    GetNewsTask getNewsTask = new GetNewsTask();
                    getNewsTask.execute();
                }

                if(currentPage==totalPages){

                    nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
                }
            }
        });

        //configuracion para el boton de salir de la comunidad
        leaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                createAlertDialog();
            }
        });
    }

    //creacion de la alerta
    private void createAlertDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog
                .setTitle(getActivity().getResources().getString(R.string.deleteProfile));

        // On pressing send button do
        alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The community is left only after the user confirms here.
                        LeaveCommunityTask leaveCommunityTask = new LeaveCommunityTask();
                        leaveCommunityTask.execute();
                    }
                });

        // on pressing cancel button do
        alertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Sends the leave request for the stored community and user, then navigates on success or
     * shows the server's message.
     */
    public class LeaveCommunityTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... params) {

            JSONObject postParams = null;
            // Builds a URL such as BASEURL/comunidad/leavecomunity/{idCommunity}/{userId} and also
            // passes the stored user to performCall.
            String returned = ConnectionUtils.performCall(getActivity(),
                String.format("%s/%s/%s/%s",
                        ConnectionUtils.BASEURL,
                        "comunidad/leavecomunity",
                        idCommunity,
                        DataStoredManager.getUser(getActivity()).getId()),
                ConnectionUtils.GET,
                postParams,DataStoredManager.getUser(getActivity()));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            // A non-cancelable dialog blocks the screen until the request finishes.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {

            // The dialog is dismissed before parsing, so it closes even when the response is not
            // valid JSON.
            if (pDialog.isShowing())
                pDialog.dismiss();

            JSONObject jsonResponse;
            try {

                jsonResponse = new JSONObject(r);
                if (jsonResponse.get("status").equals("Left")) {

                    Intent intent = new Intent(getActivity(),PreHomeActivity.class);
                    // Clearing the task removes the community screens from the back stack, so Back
                    // cannot return to them after leaving.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().finish();
                    startActivity(intent);

                } else {
                    // A non-"Left" status is expected to carry an array in data whose first string
                    // is the message shown to the user.
                    JSONArray data = jsonResponse.getJSONArray("data");
                    Toast.makeText(getActivity(), data.getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A parse failure is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches currentPage of the community's news and fills the list with it.
     */
    public class GetNewsTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... arg0) {

            JSONObject postParams = null;
            // The page goes in as an integer, for example BASEURL/comunidad/news/{idCommunity}/2.
            String returned = ConnectionUtils.performCall(getActivity(),
                String.format("%s/%s/%s/%d",
                        ConnectionUtils.BASEURL,
                        "comunidad/news",
                        idCommunity,
                        currentPage),
                ConnectionUtils.GET,
                postParams,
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
        protected void onPostExecute(String r) {

            if (pDialog.isShowing())
                pDialog.dismiss();

            JSONObject jsonResponse;
            try {
                jsonResponse = new JSONObject(r);
                // A "Listed" response has an object in data that holds total_pages and the items
                // array.
                if (jsonResponse.get("status").equals("Listed")) {
                    JSONObject data = (JSONObject) jsonResponse.get("data");
                    // totalPages is updated before setNews, so the button check there uses the new
                    // page count.
                    totalPages=data.getInt("total_pages");
                    setNews(data);
                } else {
                    JSONArray data = jsonResponse.getJSONArray("data");
                    Toast.makeText(getActivity(), data.getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds News objects from data's items and replaces the list adapter with them.
         */
        private void setNews(JSONObject data) {
            //configuracion inicial de el botón
            if(currentPage==totalPages){

                nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
            }

            ArrayList<News> allNews = new ArrayList<News>();

            try {
                // Each item needs descripcion and fecha. If one fails, the loop stops, and the
                // items parsed before it are still shown.
                JSONArray news = (JSONArray) data.get("items");

                for (int i = 0; i < news.length(); i++) {

                    JSONObject currentNew = (JSONObject) news.get(i);
                    News singleNew = new News();
                    singleNew.setDescription(currentNew.getString("descripcion"));
                    singleNew.setDate(currentNew.getString("fecha"));
                    allNews.add(singleNew);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter replaces the old page's entries, and an empty items array gives an
            // empty list.
            News[] allNewsArray=allNews.toArray(new News[allNews.size()]);
            lastNews.setAdapter(new NewsListAdapter(getActivity(),allNewsArray));
        }
    }

}
