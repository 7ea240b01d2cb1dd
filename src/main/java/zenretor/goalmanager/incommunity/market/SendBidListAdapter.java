/*
 * Renders an array of Bids as rows from single_player_bid. Each row shows the bid's player details
 * and amount, and has a quit control. Tapping quit opens a confirmation; confirming runs
 * CancelBidTask with that bid's id. On success the task opens MyBidsActivity and finishes the host
 * activity. Every getView call also starts an ImageLoadTask that downloads the player's photo into
 * that row's ImageView.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Bids;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBidListAdapter extends ArrayAdapter {
    /**
     * Kept as an Activity, not a plain Context, because rows need its layout inflater and
     * CancelBidTask calls finish on it.
     */
    Activity context;
    Bids[] bids;
    /**
     * These view fields are reassigned on every getView call, so they refer only to the most
     * recently built row. Per-row work uses captured values instead.
     */
    TextView name;
    TextView state;
    TextView playerValue;
    TextView points;
    TextView positionPlayer;
    ImageView photo;
    LinearLayout quit;
    TextView team;

    public SendBidListAdapter(Activity context, Bids[] bids) {
        super(context, R.layout.single_player_bid, bids);
        this.context = context;
        this.bids = bids;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row and starts a new photo
        // download, including when the list scrolls back to a row.
        View item = context.getLayoutInflater().inflate(R.layout.single_player_bid, null);

        photo = (ImageView) item.findViewById(R.id.photo);
        name = (TextView) item.findViewById(R.id.name);

        playerValue = (TextView) item.findViewById(R.id.playerValue);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        quit = (LinearLayout) item.findViewById(R.id.quit);

        team = (TextView) item.findViewById(R.id.team);

        // Every Bids here must carry a Player, since each text below reads from getPlayer().
        name.setText(bids[position].getPlayer().getName());

        // The total and the localized word are joined with a space, so 42 with "points" shows "42
        // points".
        points.setText(String.format("%s %s", bids[position].getPlayer().getPuntos_totales(), context.getResources().getString(R.string.points)));
        playerValue.setText(String.format("%s", bids[position].getCantidad_apostada()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state), bids[position].getPlayer().getEstado()));
        positionPlayer.setText(bids[position].getPlayer().getPosicion());

        team.setText(bids[position].getPlayer().getEquipo());

        // The listener captures the final position, so it keeps the bid of its own row even after
        // the fields move on to later rows.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDialog(bids[position]);
            }
        });

        // The ImageView is handed over at construction, so the download lands in this row's photo
        // even after the photo field is reassigned.
        ImageLoadTask imageLoadTask = new ImageLoadTask(bids[position].getPlayer().getUrl_img(), photo);
        imageLoadTask.execute();

        return item;
    }

    /**
     * Confirmation titled with the quit-bid text and the player's name. Only the send button
     * starts a network call; cancel just closes the dialog.
     */
    private void createAlertDialog(final Bids bid){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.quitBid), bid.getPlayer().getName()));

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which) {

                        CancelBidTask cancelBidTask = new CancelBidTask();
                        cancelBidTask.execute(bid.getId());
                    }
                }
        );

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                }
        );

        alertDialog.show();
    }

    /**
     * Cancels a bid with a GET to BASEURL/comunidad/cancelbid/<bid id>, sending the stored user.
     * There is no community segment in this path, unlike the bid requests.
     */
    public class CancelBidTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {

            String params = args[0];

            String returned = ConnectionUtils.performCall(context, String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/cancelbid", params), ConnectionUtils.GET, null, DataStoredManager.getUser(context));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;

            try {
                jsonResponse = new JSONObject(result);

                // Both "Saved" and "Canceled" count as success here.
                if (jsonResponse.get("status").equals("Saved") || jsonResponse.get("status").equals("Canceled")) {
                    Toast.makeText(context, context.getResources().getString(R.string.bid_cancel), Toast.LENGTH_SHORT).show();

                    // The host is replaced by a new MyBidsActivity rather than updating this
                    // adapter's array in place.
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);

                    context.finish();
                } else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Non-JSON text or missing fields give the generic unexpected-answer toast after
                // the stack trace.
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads an image over HttpURLConnection and decodes it to a Bitmap in the background, then
     * sets it on the target view on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;
        private ProgressDialog pDialog;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any failure (bad URL, I/O error, network error) is caught and gives a null bitmap. The
         * connection is closed in finally on every path.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL urlConnection = new URL(url);
                connection = (HttpURLConnection) urlConnection
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream also returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result clears the image, so a failed download leaves the row without a photo.
            imageView.setImageBitmap(result);
        }
    }
}
