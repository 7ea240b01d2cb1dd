/*
 * Shows the bids made on one player. The player comes from the hosting activity's intent, and its
 * name, price and photo fill the header. GetBidTask fetches that player's bids in the current
 * community. When the server answers with status "Listed", createList turns each data entry into a
 * Bids object and hands the array to ManageBidsAdapter. onCreateView must inflate rootView before
 * initialize runs, because every view lookup goes through it.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Bids;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageBidsActivityFragment extends Fragment {
    View rootView;
    Player player;
    ListView bidList;
    ImageView photo;
    /**
     * Created empty in initialize and filled only by createList.
     */
    ArrayList<Bids> bids;
    TextView playerName, pricePlayer;
    public ManageBidsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manage_bids, container, false);
        initialize();
        return rootView;
    }

    private void initialize(){
        // Requires the activity to have been started with a Player extra under the key "Player".
        // Without extras, or with another type there, this line throws and the screen is not
        // built.
        player = (Player)getActivity().getIntent().getExtras().get("Player");
        bidList = (ListView)rootView.findViewById(R.id.bidList);
        photo = (ImageView)rootView.findViewById(R.id.photo);
        playerName = (TextView)rootView.findViewById(R.id.playerName);
        pricePlayer = (TextView)rootView.findViewById(R.id.pricePlayer);
        playerName.setText(player.getName());
        pricePlayer.setText(player.getPrecio());
        bids = new ArrayList<>();

        // The header photo downloads independently of the bid request; the two may finish in
        // either order.
        ImageLoadTask imageLoadTask = new ImageLoadTask(player.getUrl_img(), photo);
        imageLoadTask.execute();

        // Started after the views are bound, so createList can set the adapter on bidList when the
        // reply arrives.
        GetBidTask getBidTask = new GetBidTask();
        getBidTask.execute();
    }

    /**
     * Each data entry needs cantidad_apostada, id and a nested usuario object holding usuario and
     * id. A JSONException stops the loop, but the entries already read are still shown, because
     * the adapter is set after the catch. For example, with three entries where the second lacks
     * usuario, only the first appears.
     */
    private void createList (JSONObject jsonResponse){
        try {
            JSONArray playersArray = jsonResponse.getJSONArray("data");
            for (int i = 0; i < playersArray.length(); i++) {
                Bids singleBid = new Bids();
                JSONObject obj = playersArray.getJSONObject(i);
                singleBid.setCantidad_apostada(obj.getString("cantidad_apostada"));
                singleBid.setUsuario(obj.getJSONObject("usuario").getString("usuario"));
                singleBid.setIdUsuario(obj.getJSONObject("usuario").getString("id"));
                singleBid.setId (obj.getString("id"));
                bids.add(singleBid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Converted to an array for ManageBidsAdapter; an empty list yields an empty adapter.
        Bids[] bidsArray = bids.toArray(new Bids[bids.size()]);
        bidList.setAdapter(new ManageBidsAdapter(getActivity(), bidsArray));
    }

    public class GetBidTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            JSONObject params = null;

            // Example: community 7 and player 42 give BASEURL/usuarios/viewbidsplayer/7/42, sent
            // as a GET with null params.
            String returned = ConnectionUtils.performCall(getActivity(),
                    String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/viewbidsplayer", DataStoredManager.getCommunity(getActivity()), player.getId()),
                    ConnectionUtils.GET,
                    params,
                    DataStoredManager.getUser(getActivity())
            );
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

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // This endpoint reports success as "Listed", not "Saved". Any other status shows
                // the server's first data message.
                if (jsonResponse.get("status").equals("Listed")) {
                    createList(jsonResponse);
                }else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                // A non-JSON or incomplete reply shows the unexpected-answer message and leaves
                // the list without an adapter.
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same photo download as the list adapters use: fetch off the main thread, log and return null
     * on any error, then set or clear the header ImageView.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ProgressDialog pDialog;
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the header photo.
            imageView.setImageBitmap(result);
        }
    }
}
