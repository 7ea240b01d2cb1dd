/*
 * Shows the transfer market as a list with one row per Player. Each row is filled from the
 * player's getters and starts a background download of the player's photo. Tapping a row's sell
 * area opens a dialog prefilled with the player's price. Confirming the dialog POSTs the player id
 * and the typed amount to the community's bidup endpoint through BidPlayerTask. On a "Saved" or
 * "Updated" status the task reopens MarketActivity and finishes the current activity, so the list
 * is rebuilt; otherwise it shows the server's first message.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
 * The widget fields hold the views of the row most recently built by getView, and each call
 * reassigns all of them before use.
 */
public class MarketListAdapter extends ArrayAdapter {

    /**
     * Kept as an Activity rather than a plain Context because getView needs getLayoutInflater and
     * BidPlayerTask calls finish on it.
     */
    Activity context;
    Player [] players;
    ImageView photo;
    TextView name, points, playerValue, state, positionPlayer , team, sellText;
    LinearLayout sell;

    /**
     * The same array goes to super, so the row count is players.length and getView can index
     * players by position.
     */
    public MarketListAdapter(Activity context, Player [] players) {
        super(context, R.layout.single_player_market, players);
        this.context = context;
        this.players= players;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item;

        LayoutInflater li= context.getLayoutInflater();
        item= li.inflate(R.layout.single_player_market,null);

        photo = (ImageView) item.findViewById(R.id.photo);
        name= (TextView) item.findViewById(R.id.name);

        playerValue = (TextView) item.findViewById(R.id.playerValue);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        sell = (LinearLayout) item.findViewById(R.id.sell);
        team = (TextView) item.findViewById(R.id.team);
        sellText = (TextView) item.findViewById(R.id.sellText);

        name.setText(players[position].getName());

        // Shows the total points followed by the localized points label, and the state label
        // followed by the player's state.
        points.setText(String.format("%s %s", players[position].getPuntos_totales(), context.getResources().getString(R.string.points)));
        playerValue.setText(String.format("%s", players[position].getValor()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state), players[position].getEstado()));
        positionPlayer.setText(players[position].getPosicion());
        team.setText(players[position].getEquipo());

        // When getEstadoMercado returns 2 the button shows the rise_bid text; any other value
        // keeps the text from the layout.
        if(players[position].getEstadoMercado() == 2){
            sellText.setText(context.getResources().getString(R.string.rise_bid));

        }



        // position is final, so each row's listener opens the bid dialog for the player it was
        // built for.
        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDialog(players[position]);
            }
        });

        // A separate task per row downloads the image off the UI thread and later sets it into
        // this row's ImageView.
        ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
        imageLoadTask.execute();
        return (item);
    }

    /**
     * Builds the bid dialog with a numeric field that accepts a decimal point; the amount is sent
     * exactly as typed, as a string.
     */
    private void createAlertDialog(final Player player) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format("%s %s",context.getResources().getString(R.string.bidPlayer), player.getName()));
        builder.setMessage(context.getResources().getString(R.string.price));
        final EditText input = new EditText(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20, 0, 20, 0);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The asking price is used as both hint and initial text, so the field starts at the price
        // and still shows it as a hint if cleared.
        input.setHint(player.getPrecio());
        input.setText(player.getPrecio());
        builder.setView(input);

        builder.setPositiveButton(context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // id_player and cantidad make up the JSON body that BidPlayerTask posts to bidup.
                JSONObject params = new JSONObject();
                try {
                    params.put("id_player", player.getId());
                    params.put("cantidad", input.getText().toString());
                    BidPlayerTask bidPlayerTask = new BidPlayerTask();
                    bidPlayerTask.execute(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, which is why the
     * ImageView is only touched in onPostExecute.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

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

        /**
         * On any exception the error is logged and null is returned; the finally block disconnects
         * on both the success and the failure path.
         */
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
            // A null result from a failed download clears the image.
            imageView.setImageBitmap(result);

        }
    }

    public class BidPlayerTask extends AsyncTask<JSONObject, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject ... args) {
            JSONObject params = args[0];

            // Posts to BASEURL/comunidad/bidup/<stored community id>, passing the stored user to
            // performCall.
            String returned = ConnectionUtils.performCall(context, String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/bidup", DataStoredManager.getCommunity(context)),
                    ConnectionUtils.POST, params, DataStoredManager.getUser(context));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            // The dialog can't be cancelled, so the user waits for the response before touching
            // the list again.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Only the statuses "Saved" and "Updated" count as a successful bid.
                if(jsonResponse.get("status").equals("Saved") || jsonResponse.get("status").equals("Updated") ){
                    Toast.makeText(context, context.getResources().getString(R.string.bid_made), Toast.LENGTH_SHORT).show();
                    // Restarting MarketActivity and finishing this activity reloads the market
                    // with the new bid state.
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();

                }else{
                    // Any other status shows the first entry of the response's data array.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when the response isn't JSON or lacks status or data.
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
