/*
 * Renders a list of players, each row showing the player's price and photo with a withdraw button.
 * Rows whose player has isEs_oferta set hide that button and show a see-offers label in place of
 * the price. Withdrawing asks for confirmation first. CancelSellTask then sends a GET with the
 * player id in the path and, on success, reopens MyBidsActivity so the list is rebuilt. Photos
 * load per row through ImageLoadTask.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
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

/**
 * getView indexes players directly; the superclass holds the same array for counting rows.
 */
public class BidListAdapter extends ArrayAdapter {
    Activity context;
    Player[] players;
    ImageView photo;
    TextView name, playerValue, points, state, positionPlayer, team;
    LinearLayout quit;

    public BidListAdapter(Activity context, Player[] player) {
        super(context, R.layout.single_player_bid, player);

        this.context = context;
        this.players = player;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the view fields always refer to the last row
        // built. The listener below reaches its player through the final position instead.
        View item = context.getLayoutInflater().inflate(R.layout.single_player_bid, null);

        photo = (ImageView) item.findViewById(R.id.photo);
        name = (TextView) item.findViewById(R.id.name);
        playerValue = (TextView) item.findViewById(R.id.playerValue);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        quit = (LinearLayout) item.findViewById(R.id.quit);
        team = (TextView) item.findViewById(R.id.team);

        name.setText(players[position].getName());
        points.setText(String.format("%s %s", players[position].getPuntos_totales(), context.getResources().getString(R.string.points)));
        // Shows getPrecio as plain text; offer rows overwrite this below.
        playerValue.setText(String.format("%s", players[position].getPrecio()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state), players[position].getEstado()));
        positionPlayer.setText(players[position].getPosicion());
        team.setText(players[position].getEquipo());

        // Attached before the offer check. A GONE view takes no clicks, so on offer rows this
        // listener never fires.
        quit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                createAlertDialog(players[position]);
            }
        });

        // Offer rows: the withdraw button is removed from the layout and the price text becomes
        // the seeOffers label.
        if(players[position].isEs_oferta()){
            quit.setVisibility(View.GONE);
            playerValue.setText(String.format("%s", context.getResources().getString(R.string.seeOffers)));
        }

        ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
        imageLoadTask.execute();

        return item;
    }

    /**
     * Confirmation only, with no input field. The player's id is the only data passed to
     * CancelSellTask.
     */
    private void createAlertDialog(final Player player){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.quitPlayer), player.getName()));

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {

                        CancelSellTask cancelSellTask = new CancelSellTask();
                        cancelSellTask.execute(player.getId());
                    }
                });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Withdraws a sale by player id. The id travels in the URL path, so the call is a GET with
     * null params.
     */
    public class CancelSellTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            String params = args[0];

            // Example: community 7 and player 42 give BASEURL/usuarios/cancelsellplayer/7/42.
            String returned = ConnectionUtils.performCall(context,
                    String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/cancelsellplayer", DataStoredManager.getCommunity(context), params),
                    ConnectionUtils.GET,
                    null,
                    DataStoredManager.getUser(context)
                    );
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
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Only the exact status "Saved" counts as success. Then MyBidsActivity is started
                // afresh and this activity finished, so the list is fetched again rather than
                // patched in place.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, context.getResources().getString(R.string.sell_cancel), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);
                    context.finish();

                }else {
                    // Any other status shows the first string of the server's data array.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                // A non-JSON or incomplete reply shows the generic unexpected-answer message.
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Same download as the team list uses: fetch off the main thread, return null on any error,
     * then set or clear the row's ImageView.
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
            // Declared outside the try so the finally block can disconnect on every path.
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
            // A null result clears the photo instead of keeping an older one.
            imageView.setImageBitmap(result);
        }
    }
}
