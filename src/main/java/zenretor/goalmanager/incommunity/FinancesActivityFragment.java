/*
 * Shows one page at a time of the community's history entries, each entry being a description
 * followed by its increment. currentPage and totalPages are shared between the page buttons and
 * GetNewsTask. A button changes currentPage and starts a task, and the task requests that page,
 * stores the server's total_pages, then fills the ListView through setNews. totalPages holds 10
 * until the first response replaces it. A gray button background marks the boundary page, but the
 * click handlers enforce the bounds on their own.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.News;
import zenretor.goalmanager.user.NewsListAdapter;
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
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancesActivityFragment extends Fragment {

    View rootView;
    String idCommunity;
    LinearLayout nextPage;
    LinearLayout previousPage;
    int currentPage;
    /**
     * A placeholder until the first response overwrites it with total_pages.
     */
    int totalPages=10;
    ListView lastNews;
    LinearLayout leaveButton;


    public FinancesActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_community, container, false);
        // Read once at view creation and reused in every page URL.
        idCommunity = DataStoredManager.getCommunity(getActivity());

        initialize();

        GetNewsTask getNews = new GetNewsTask();
        getNews.execute();
        return rootView;

    }

    private void initialize(){
        // Pages are numbered from 1.
        currentPage=1;
        nextPage = (LinearLayout) rootView.findViewById(R.id.nextPage);
        previousPage = (LinearLayout) rootView.findViewById(R.id.previousPage);
        lastNews = (ListView) rootView.findViewById(R.id.lastNews);
        leaveButton = (LinearLayout) rootView.findViewById(R.id.leaveButton);
        // The shared home layout includes a leave button that this screen hides.
        leaveButton.setVisibility(View.GONE);
        // Grayed from the start because page 1 has no previous page.
        previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));

        previousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, on page 2 a click moves to page 1 and requests it, and the check
                // below then grays this button. On page 1 a click sends no request.
                if(currentPage!=1){
                    currentPage--;
                    // Leaving a later page means a next page exists again.
                    nextPage.setBackground(getResources().getDrawable(R.drawable.button_green));
                    GetNewsTask getNews = new GetNewsTask();
                    getNews.execute();
                }
                if(currentPage==1){
                    previousPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
                }
            }
        });

        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with totalPages 3 on page 2, a click requests page 3 and the check
                // below grays the next button.
                if(currentPage!=totalPages){
                    currentPage++;
                    previousPage.setBackground(getResources().getDrawable(R.drawable.button_green));
                    GetNewsTask getNews = new GetNewsTask();
                    getNews.execute();
                }
                if(currentPage==totalPages){
                    nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
                }
            }
        });
    }

    public class GetNewsTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;


        @Override
        protected String doInBackground(Void... params) {

            // currentPage is read when the background step runs, so the request uses the value the
            // click handler just set.
            String url = ConnectionUtils.BASEURL + "/usuarios/history/"+idCommunity + "/" + currentPage ;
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
                    JSONObject jsonData = (JSONObject) jsonResponse.get("data");
                    // Replaces the default, so the next-button checks in setNews and in the click
                    // handler use the server's count from here on.
                    totalPages = jsonData.getInt("total_pages");
                    setNews(jsonData);
                }
                else{
                    String error;
                    error = jsonResponse.getJSONArray("data").getString(0);
                    Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException ex) {
                // No message is shown, and the list keeps its previous contents.
                ex.printStackTrace();
            }
        }

        private void setNews(JSONObject jsonObject){
            // Covers the first load, where no click handler has run yet. For example, a
            // total_pages of 1 grays the next button immediately.
            if(currentPage==totalPages){
                nextPage.setBackground(getResources().getDrawable(R.drawable.button_gray));
            }
            JSONArray jsonNews;
            JSONObject currentNew;
            ArrayList<News> allNews = new ArrayList<News>();
            try {
                jsonNews = (JSONArray) jsonObject.get("items");
                for(int i=0;i<jsonNews.length();i++){
                    currentNew = (JSONObject) jsonNews.get(i);
                    News newNew = new News();
                    // The text is "descripcion: incremento", for example "Bonus: 50".
                    newNew.setDescription(String.format("%s: %s", currentNew.getString("descripcion"), currentNew.getString("incremento")));
                    newNew.setDate(currentNew.getString("fecha"));
                    allNews.add(newNew);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is always replaced, even with an empty list or one that stopped at a
            // parse error.
            News[] allNewsArray = allNews.toArray(new News[allNews.size()]);
            lastNews.setAdapter(new NewsListAdapter(getActivity(), allNewsArray));
        }
    }
}
