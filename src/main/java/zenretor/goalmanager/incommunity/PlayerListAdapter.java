/*
 * Lists players as single_player rows and lets the user put a player up for sale. getView fills
 * each row's texts, starts an ImageLoadTask to download the photo, and wires the sell area.
 * Players already on the market get a red "in sell" badge with no action, and the others open
 * createAlertDialog. The dialog's send button packs the player id and the typed price into JSON
 * for SellPlayerTask, which posts it; a "Saved" reply opens MarketActivity and finishes the
 * current activity. Inside PlayersPackActivity the sell area is hidden.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MarketActivity;
import zenretor.goalmanager.incommunity.market.PlayersPackActivity;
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

public class PlayerListAdapter extends ArrayAdapter {

    Activity context;
    Player[] players;
    ImageView photo;
    TextView name;
    TextView team;
    TextView points;
    TextView marketValue;
    TextView state;
    LinearLayout sell;
    TextView sellText;



    public PlayerListAdapter(Activity context, Player[] players) {
        super(context, R.layout.single_player, players);
        this.context = context;
        this.players = players;
    }


    /**
     * position is final because the click listener created below reads players[position] later,
     * when the row is tapped. A new row is inflated on each call without reusing convertView, and
     * the view fields keep only the last row built.
     */
    public View getView(final int position, View convertView, ViewGroup parent){
        View item = context.getLayoutInflater().inflate(R.layout.single_player, null);


        photo = (ImageView) item.findViewById(R.id.photo);
        name = (TextView) item.findViewById(R.id.name);
        marketValue = (TextView) item.findViewById(R.id.market_value);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        sell = (LinearLayout) item.findViewById(R.id.sell);
        team = (TextView) item.findViewById(R.id.team);
        sellText = (TextView) item.findViewById(R.id.textSell);


        // Establecemos los datos.
        name.setText(players[position].getName());
        team.setText(players[position].getEquipo());
        // Shows the total points followed by the localized points word, e.g. 120 becomes "120 "
        // plus that word.
        points.setText(String.format("%s %s", players[position].getPuntos_totales(),
                context.getResources().getString(R.string.points)));
        // Shows the localized market-value label, then the value, then the fixed " G.C." suffix,
        // e.g. a value of 500 reads "<label> 500 G.C.".
        marketValue.setText(String.format("%s %s G.C.", context.getResources().getString(R.string.market_value),
                players[position].getValor()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state),
                        players[position].getEstado()));

        // An on-market player gets no click listener, so tapping the red badge does nothing. Only
        // players not yet for sale can open the sale dialog.
        if(players[position].isEn_mercado()){
            sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));
            sellText.setText(context.getResources().getString(R.string.in_sell));
            sellText.setTextSize(14);
        }else{
            sell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlertDialog(players[position]);
                }
            });

        }

        // This check runs after the listener has been set, so in PlayersPackActivity the sell area
        // is hidden whether or not the player is on the market.
        if(context instanceof PlayersPackActivity){
            sell.setVisibility(View.GONE);
        }

        // Imagen
        PlayerListAdapter.ImageLoadTask imageLoadTask = new PlayerListAdapter.ImageLoadTask(players[position].getUrl_img(), photo);
        // Each call starts its own download. The bitmap lands on this row's ImageView when that
        // task finishes.
        imageLoadTask.execute();

        return item;
    }

    /**
     * Método que genera el AlertDialog que ayudará a ingresar el precio de
     * venta.
     * @param player jugador que se pone a la venta.
     */
    private void createAlertDialog(final Player player) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Establecemos el título.
         alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.sellPlayer),
                 player.getName()));

        // Establecemos el mensaje.
        alertDialog.setMessage(context.getResources().getString(R.string.price));

        // Establecemos la caja de texto.
        final EditText input = new EditText(context);
        // Makes the price box fill the dialog, with 20-pixel margins on the left and right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(20, 0, 20, 0);
        // Prefilled with the player's current value, so the user can send it unchanged or edit it.
        input.setText(player.getValor());
        input.setLayoutParams(lp);
        // The number keyboard with the decimal flag accepts digits and a decimal point. The price
        // is sent below as the typed string, not parsed into a number.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alertDialog.setView(input);

        // Botón positivo.
        alertDialog.setPositiveButton(context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Creamos los parámetros.
                JSONObject params = new JSONObject();
                try {
                    params.put("id_player", player.getId());
                    params.put("price", input.getText().toString());
                    PlayerListAdapter.SellPlayerTask sellPlayerTask = new PlayerListAdapter.SellPlayerTask();
                    // The POST runs off the UI thread, and its reply is handled in
                    // SellPlayerTask.onPostExecute.
                    sellPlayerTask.execute(params);

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Botón negativo.
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Downloads one image on a background thread and sets it on the ImageView passed to the
     * constructor.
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
                // decodeStream returns null for bytes it cannot decode, and any exception also
                // returns null. In either case onPostExecute sets a null bitmap, leaving the row
                // without a photo.
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Sends one sale request. execute must be given at least one JSONObject, and only args[0] is
     * used.
     */
    public class SellPlayerTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {

            JSONObject params = args[0];

            // Creamos la URL.
            String url = String.format("%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/sellplayer", DataStoredManager.getCommunity(context));

            String returned = ConnectionUtils.performCall(context, url, ConnectionUtils.POST, params, DataStoredManager.getUser(context));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            // The dialog cannot be dismissed by the user, so the screen is blocked until the reply
            // arrives.
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing first closes the dialog on success, on an error status and on a parse
            // failure.
            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // On "Saved", MarketActivity is started and the host activity is finished, so
                // going back does not return to this list. Any other status shows the first entry
                // of the data array as the message.
                if(jsonResponse.get("status").equals("Saved")){
                    // Mostramos el mensaje de vuelta.
                    Toast.makeText(context, context.getResources().getString(R.string.player_sold), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();
                }else{
                    // Mostramos los mensajes de error.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            }catch (JSONException e) {
                // JSONException covers a reply that is not JSON, a missing status, and a missing
                // or empty data array in the error branch. All of these show unexpected_answer.
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }

        }

    }
}
