/*
 * Renders a user's team as list rows and lets the viewer act on each player through the market.
 * getView fills a row from the Player at that position. Depending on the me flag and the player's
 * getEstadoMercado value, it wires the row's button to either a sell-price dialog or an offer
 * dialog. Confirming a dialog packs the typed amount into a JSONObject and hands it to
 * SellPlayerTask or OfferPlayerTask. These POST it through ConnectionUtils.performCall off the
 * main thread and act on the returned JSON status back on the main thread. Each row's photo is
 * fetched separately by its own ImageLoadTask.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MarketActivity;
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
import android.os.Build;
import android.text.InputType;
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
 * The superclass keeps the same Player array for counting rows, while getView reads players
 * directly by position.
 */
public class UserTeamListAdapter extends ArrayAdapter {
    Activity context;
    Player[] players;
    ImageView photo;
    /**
     * These view fields are reassigned on every getView call, so they always point at the most
     * recently built row. The click listeners below do not use them: they reach their player
     * through the captured final position.
     */
    TextView name, playerValue, points, state, positionPlayer, team, sellText;
    LinearLayout sell;
    /**
     * True selects the sell flow for every row; false selects the offer flow, whose request URL
     * also carries userId.
     */
    Boolean me;
    /**
     * Owner id appended to the offer URL in OfferPlayerTask; the sell flow never reads it.
     */
    String userId;

    public UserTeamListAdapter(Activity context, Player[] player, Boolean me, String userId) {
        super(context, R.layout.single_player_market, player);

        this.context = context;
        this.players = player;
        this.me = me;
        this.userId = userId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each call also
        // starts a new image download for that row.
        View item = context.getLayoutInflater().inflate(R.layout.single_player_user_team, null);

        photo = (ImageView) item.findViewById(R.id.photo);
        name = (TextView) item.findViewById(R.id.name);
        playerValue = (TextView) item.findViewById(R.id.playerValue);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        sell = (LinearLayout) item.findViewById(R.id.sell);
        team = (TextView) item.findViewById(R.id.team);
        sellText = (TextView) item.findViewById(R.id.sellText);

        name.setText(players[position].getName());
        // Example: 120 total points shows as "120 " followed by the localized points label.
        points.setText(String.format("%s %s", players[position].getPuntos_totales(), context.getResources().getString(R.string.points)));
        // The value gets a fixed unit suffix, e.g. 5000 becomes "5000 G.C.".
        playerValue.setText(String.format("%s G.C.", players[position].getValor()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state), players[position].getEstado()));
        positionPlayer.setText(players[position].getPosicion());
        team.setText(players[position].getEquipo());

        // Own team: the button always opens the sell dialog, whatever the market state. State 1
        // only changes its label to the in-sale text and, where supported, its background to red.
        if(me) {
            sellText.setText(context.getResources().getString(R.string.sell));

            if(players[position].getEstadoMercado() == 1){
                // Context.getDrawable(int) exists only from API 21 (Lollipop), so older devices
                // keep the layout's default background while the label still changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    sell.setBackground(getContext().getDrawable(R.drawable.button_red));
                }
                sellText.setText(context.getString(R.string.in_sell));
            }
            sell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    createAlertDialog(players[position]);
                }
            });

        }else {
            // Other user's team: state 1 marks the player as already on sale and sets no click
            // listener, so tapping does nothing. State 2 relabels the button to modify the bid.
            // Any other state keeps the layout's label. Both of those last two cases open the
            // offer dialog.
            if(players[position].getEstadoMercado() == 1){
                sellText.setText(context.getString(R.string.in_sell));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    sell.setBackground(getContext().getDrawable(R.drawable.button_red));
                }
            }else if(players[position].getEstadoMercado() == 2){
                sellText.setText(context.getString(R.string.modify_bid));
                sell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        createAlertDialogOffer(players[position]);
                    }
                });
            }else{
                sell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        createAlertDialogOffer(players[position]);
                    }
                });
            }
        }

        // The ImageView is passed in, so the bitmap lands in this row's photo even after the
        // shared fields have moved on to a later row.
        ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
        imageLoadTask.execute();

        return item;
    }

    /**
     * Asks for a sale price, prefilled with the player's getPrecio value. The typed text is sent
     * as is, with no parsing or range check here, under "price" next to "id_player".
     */
    private void createAlertDialog(final Player player){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.sellPlayer), player.getName()));
        alertDialog.setMessage(context.getResources().getString(R.string.price));

        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20, 0, 20, 0);
        input.setLayoutParams(lp);
        // Numeric keyboard with a decimal point. This limits only what can be typed, so a cleared
        // field still sends an empty string.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(player.getPrecio());
        input.setText(player.getPrecio());
        alertDialog.setView(input);

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        JSONObject params = new JSONObject();

                        try {
                            params.put("id_player", player.getId());
                            params.put("price", input.getText().toString());

                            SellPlayerTask sellPlayerTask = new SellPlayerTask();
                            sellPlayerTask.execute(params);
                        } catch (JSONException e) {
                            // If building the params fails, the error is only logged and no
                            // request is started.
                            e.printStackTrace();
                        }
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
     * Same dialog shape as createAlertDialog, but for an offer on another user's player. The
     * amount goes under "cantidad" and the id under "idplayer", and OfferPlayerTask posts them.
     */
    private void createAlertDialogOffer(final Player player){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.offerPlayer), player.getName()));
        alertDialog.setMessage(context.getResources().getString(R.string.value));

        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20, 0, 20, 0);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint(player.getPrecio());
        input.setText(player.getPrecio());
        alertDialog.setView(input);

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        JSONObject params = new JSONObject();

                        try {
                            params.put("idplayer", player.getId());
                            params.put("cantidad", input.getText().toString());

                            OfferPlayerTask offerPlayerTask = new OfferPlayerTask();
                            offerPlayerTask.execute(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
     * Downloads the bitmap at url off the main thread and sets it on the given ImageView once
     * done.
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
            // Declared outside the try so the finally block can disconnect it on every path:
            // success, decode failure or a malformed url.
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
                // Any failure, including a malformed url or a network error, is logged and turns
                // into a null result.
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
            // A null bitmap clears the ImageView rather than leaving an earlier picture in place.
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Posts the sell request. onPreExecute, doInBackground and onPostExecute run in that order, so
     * the blocking progress dialog is up before the call and removed before the reply is handled.
     */
    public class SellPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {
            JSONObject params = args[0];

            // The URL is BASEURL/usuarios/sellplayer/<community>, e.g. community 7 gives
            // BASEURL/usuarios/sellplayer/7. The stored user and the params go to performCall with
            // the POST method.
            String returned = ConnectionUtils.performCall(context,
                    String.format("%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/sellplayer", DataStoredManager.getCommunity(context)),
                    ConnectionUtils.POST,
                    params,
                    DataStoredManager.getUser(context)
            );
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            // Not cancelable, so back presses and outside touches cannot dismiss it while the
            // request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed first, so every outcome below, including a parse error, leaves no progress
            // dialog on screen.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Only the exact status "Saved" counts as success. Any other status shows the
                // first string of the data array as the server's message.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, context.getResources().getString(R.string.player_sold), Toast.LENGTH_SHORT).show();
                    // On success MarketActivity is started and the hosting activity finished, so
                    // the market screen replaces this one.
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();
                }else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                // A reply that is not JSON, or lacks status or data, lands here and shows the
                // generic unexpected-answer message.
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts an offer for another user's player, with the same progress-dialog lifecycle as
     * SellPlayerTask.
     */
    public class OfferPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {
            JSONObject params = args[0];

            // The URL is BASEURL/comunidad/makeoffer/<community>/<userId>, e.g. community 7 and
            // owner 15 give BASEURL/comunidad/makeoffer/7/15.
            String returned = ConnectionUtils.performCall(context,
                    String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/makeoffer", DataStoredManager.getCommunity(context), userId),
                    ConnectionUtils.POST,
                    params,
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
                // On "Saved" the server's first data message is shown, and the activity just
                // finishes, returning to the screen below it. Unlike the sell flow, a JSON error
                // here is only logged and the user sees no message.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_SHORT).show();
                    context.finish();
                }else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
