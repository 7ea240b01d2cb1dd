/*
 * Shows one player's details for the current community and lets the user toggle whether that
 * community follows the player. onCreateView reads the player id from the host activity's intent
 * and binds the views through initialize. It then starts GetPlayerTask, which fetches the player,
 * fills the text views, starts ImageLoadTask for the photo and sets the follow icon. Tapping the
 * follow icon runs ToogleFollowTask, which turns the icon green or grey from the server's reply.
 * All three tasks write into the fragment's shared view fields, so those fields must be bound
 * before any task finishes.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SinglePlayerActivityFragment extends Fragment {

    TextView team;
    TextView value;
    TextView state;
    TextView goals;
    TextView yellow_cards;
    TextView red_cards;
    TextView asPoints;
    TextView marcaPoints;
    TextView gmPoints;
    ImageView photo;
    String idPlayer;
    TextView namePlayer;
    ImageView follow;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_single_player, container, false);
        // The launching intent must carry extras with an "idPlayer" string, since getExtras()
        // returns null when there are none and this chain would then throw. Both tasks build their
        // requests from this value.
        idPlayer = getActivity().getIntent().getExtras().getString("idPlayer");
        // Views are bound before the task starts so that onPostExecute finds non-null fields to
        // write into.
        initialize();
        GetPlayerTask getPlayerTask = new GetPlayerTask();
        getPlayerTask.execute();
        return rootView;
    }

    private void initialize() {
        team = (TextView) rootView.findViewById(R.id.team);
        value = (TextView) rootView.findViewById(R.id.value);
        state = (TextView) rootView.findViewById(R.id.state);
        goals = (TextView) rootView.findViewById(R.id.goals);
        yellow_cards = (TextView) rootView.findViewById(R.id.yellow_cards);
        red_cards = (TextView) rootView.findViewById(R.id.red_cards);
        asPoints = (TextView) rootView.findViewById(R.id.asPoints);
        marcaPoints = (TextView) rootView.findViewById(R.id.marcaPoints);
        gmPoints = (TextView) rootView.findViewById(R.id.gmPoints);
        photo = (ImageView) rootView.findViewById(R.id.photo);
        namePlayer = (TextView) rootView.findViewById(R.id.namePlayer);
        follow = (ImageView) rootView.findViewById(R.id.follow);
        // Each tap starts a fresh task that sends one toggle request. The new state comes from the
        // server's reply, not from the icon currently shown.
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ToogleFollowTask toogleFollowTask = new ToogleFollowTask();
                toogleFollowTask.execute();
            }
        });
    }


    /**
     * Downloads the image at a URL on a background thread and puts the decoded bitmap into the
     * given ImageView on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ProgressDialog pDialog;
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
            // Declared outside the try so the finally block can disconnect after both success and
            // failure.
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null is passed on as the result.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                // Log exception
                e.printStackTrace();
                // Any network or decoding failure yields null, which onPostExecute then sets as
                // the bitmap.
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the ImageView with no bitmap.
            this.imageView.setImageBitmap(result);
        }


    }

    /**
     * Toggles whether the current community follows this player.
     */
    public class ToogleFollowTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            // If adding a field fails, the exception is only printed and the request is still sent
            // with whatever fields were added.
            JSONObject params = new JSONObject();
            try {
                params.put("id_jugador", idPlayer);
                params.put("id_comunidad", DataStoredManager.getCommunity(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // POSTs to BASEURL/comunidad/togglefollowing and passes the stored user to the call.
            // The raw reply string is handed to onPostExecute.
            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL,
                    "comunidad/togglefollowing"), ConnectionUtils.POST, params,
                    DataStoredManager.getUser(getActivity()));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread before doInBackground. It
            // cannot be cancelled by the user and is only dismissed when the reply arrives.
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
                // A reply that is not a JSON object throws JSONException, which is only printed.
                // In that case no toast appears and the icon stays unchanged.
                JSONObject jsonResponse = new JSONObject(result);
                // "Changed" means the toggle succeeded and "data" is an object holding the new
                // state. Any other status is treated as an error whose "data" is an array of
                // messages, and the first message is shown.
                if (jsonResponse.get("status").equals("Changed")) {
                    JSONObject data = (JSONObject) jsonResponse.get("data");
                    if (data.getBoolean("isfollowing")) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.following_player), Toast.LENGTH_LONG).show();
                        follow.setImageResource(R.drawable.icono_muneco_verde);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.not_following_player), Toast.LENGTH_LONG).show();
                        follow.setImageResource(R.drawable.icono_muneco_gris);
                    }
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the player's data for the current community and fills the screen with it.
     */
    public class GetPlayerTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... args) {
            // No body is sent; both ids travel in the path, for example
            // BASEURL/equipos/viewplayer/{idPlayer}/{community}.
            JSONObject params = null;

            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL,
                    "equipos/viewplayer", idPlayer, DataStoredManager.getCommunity(getActivity())), ConnectionUtils.GET, params,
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
                // Only the status "Read" carries player data. Otherwise the first string of the
                // "data" array is shown as a toast.
                if (jsonResponse.get("status").equals("Read")) {
                    JSONObject data = (JSONObject) jsonResponse.get("data");
                    setPlayerValues(data);
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies each field from the reply into its view in order. If a key is missing, the
         * exception is caught at that point, so later views keep their layout values and neither
         * the photo load nor the follow icon update runs.
         */
        private void setPlayerValues(JSONObject data) {

            try {
                team.setText(data.getString("nombre_equipo"));
                namePlayer.setText(data.getString("nombre"));
                value.setText(data.getString("valor"));
                state.setText(data.getString("estado"));
                goals.setText(data.getString("goles"));
                yellow_cards.setText(data.getString("amarillas"));
                red_cards.setText(data.getString("rojas"));
                asPoints.setText(data.getString("puntos_totales_as"));
                marcaPoints.setText(data.getString("puntos_totales_marca"));
                gmPoints.setText(data.getString("puntos_totales_goal"));
                ImageLoadTask imageLoadTask = new ImageLoadTask(data.getString("url_img"), photo);
                imageLoadTask.execute();
                // Only the following case changes the icon. When the value is false, the icon
                // keeps whatever the layout set.
                if (data.getBoolean("following")) {
                    follow.setImageResource(R.drawable.icono_muneco_verde);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
