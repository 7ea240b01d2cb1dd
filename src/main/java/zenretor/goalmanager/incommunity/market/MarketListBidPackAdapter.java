/*
 * Lists packs, one row per Pack, showing the number of players, the total and average points
 * summed from the pack's players, the pack value and the price. One row button and dialog serve
 * three screens, chosen by the host activity's type. In MyBidsActivity the button cancels the
 * pack's sale through CancellSellPackTask. In SendBidsActivity it cancels the bid identified by
 * idPuja through CancelBidTask. Anywhere else it asks for an amount and bids on the pack's leader
 * through BidPlayerTask. Each task shows a blocking progress dialog, calls
 * ConnectionUtils.performCall in the background, and on success reopens a screen and finishes the
 * current activity.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Pack;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The widget fields belong to the row most recently built by getView and are reassigned on each
 * call.
 */
public class MarketListBidPackAdapter extends ArrayAdapter {

    Activity context;
    Pack[] packs;

    TextView packValue, packPrice, totalPoints, averagePoints, numPlayers, sellText;
    LinearLayout sell;
    /**
     * One bid id for the whole adapter; in SendBidsActivity every row's cancel button sends this
     * same id.
     */
    String idPuja;

    public MarketListBidPackAdapter(Activity context, Pack[] packs, String idPuja) {
        super(context, R.layout.single_pack, packs);
        this.context = context;
        this.packs = packs;
        this.idPuja = idPuja;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item;

        LayoutInflater li= context.getLayoutInflater();
        item= li.inflate(R.layout.single_pack,null);

        packValue = (TextView) item.findViewById(R.id.packValue);
        totalPoints = (TextView) item.findViewById(R.id.totalPoints);
        averagePoints = (TextView) item.findViewById(R.id.averagePoints);
        numPlayers= (TextView) item.findViewById(R.id.numPlayers);
        packPrice = (TextView) item.findViewById(R.id.packPrice);
        sellText = (TextView) item.findViewById(R.id.sellText);
        sell = (LinearLayout) item.findViewById(R.id.sell);

        // Sums each player's getPuntos_totales, parsed as an int. For example, players with "10",
        // "25" and "7" give points = 42.
        int points =0;
        int nJugadores = packs[position].getJugadores().size();


        numPlayers.setText(String.format("%s: %d", context.getResources().getString(R.string.num_players), nJugadores));

        for(int i= 0; i< nJugadores; i++){

            points+= Integer.parseInt(packs[position].getJugadores().get(i).getPuntos_totales());
        }
        // This label is set before the activity checks, so in MyBidsActivity and SendBidsActivity
        // the quit text below replaces it.
        if(packs[position].getEstadoMercado() == 2){
            sellText.setText(context.getResources().getString(R.string.rise_bid));

        }

        // Both cancel screens show a red button labelled quit instead of a bid button.
        if(context instanceof MyBidsActivity){
            sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));

            sellText.setText(context.getResources().getString(R.string.quit));

        }else if(context instanceof SendBidsActivity){
            sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));

           sellText.setText(context.getResources().getString(R.string.quit));

        }

        totalPoints.setText(String.format("%s: %d",context.getResources().getString(R.string.total_points), points));
        // The average uses integer division: 42/3 = 14 and 43/3 = 14. With no players the average
        // is skipped, and the field keeps its layout text.
        if(nJugadores > 0)
            averagePoints.setText(String.format("%s: %d", context.getResources().getString(R.string.average_points), (points/nJugadores)));

        packValue.setText(String.format("%s: %s",context.getResources().getString(R.string.pack_value), packs[position].getValuePrice()));
        packPrice.setText(String.format("%s", packs[position].getPackPrice()));

        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final, so the dialog opens for the pack of the row that was tapped.
                createAlertDialog(packs[position]);
            }
        });

        return (item);
    }

    private void createAlertDialog(final Pack pack) {
        // The field is created up front but added to the dialog only in the bid branch, so the
        // cancel dialogs show no amount field.
        final EditText input = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(context instanceof MyBidsActivity){
            // Both cancel screens use the deleteProfile title and show no message.
            builder.setTitle(String.format("%s",context.getResources().getString(R.string.deleteProfile)));
        } else if(context instanceof SendBidsActivity){
            builder.setTitle(String.format("%s",context.getResources().getString(R.string.deleteProfile)));
        }else {
            builder.setTitle(String.format("%s", context.getResources().getString(R.string.bidPack)));
            builder.setMessage(context.getResources().getString(R.string.price));


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(20, 0, 20, 0);
            input.setLayoutParams(lp);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The pack price fills both the hint and the initial text, so the field starts at the
            // asking price.
            input.setHint(pack.getPackPrice());
            input.setText(pack.getPackPrice());
            builder.setView(input);
        }
        builder.setPositiveButton(context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                JSONObject params = new JSONObject();
                try {
                    // These checks repeat the activity tests used for the title, so the confirmed
                    // action matches what the dialog showed.
                    if (context instanceof MyBidsActivity) {
                        CancellSellPackTask cancellSellPackTask = new CancellSellPackTask();
                        // The sale is cancelled by the pack leader's id.
                        cancellSellPackTask.execute(pack.getId_lider());
                    } else if (context instanceof SendBidsActivity) {
                        CancelBidTask cancelBidTask = new CancelBidTask();
                        cancelBidTask.execute(idPuja);
                    } else {

                        // A pack bid sends the leader's id as id_player to the same bidup endpoint
                        // used for single players.
                        params.put("id_player", pack.getId_lider());
                        params.put("cantidad", input.getText().toString());
                        BidPlayerTask bidPlayerTask = new BidPlayerTask();
                        bidPlayerTask.execute(params);
                    }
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
     * Sends a GET with no body to BASEURL/comunidad/cancelbid/<bid id> and reports the outcome on
     * the UI thread.
     */
    public class CancelBidTask extends AsyncTask<String, Void, String>{

        private ProgressDialog pDialog;
        @Override
        protected String doInBackground(String... args) {
            String  params = args[0];
            String returned = ConnectionUtils.performCall(context, String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/cancelbid", params),
                    ConnectionUtils.GET, null, DataStoredManager.getUser(context));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            // Not cancellable, so the screen stays blocked until the response arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Only "Saved" counts as success here; it then reopens MyBidsActivity and finishes
                // the current activity.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, context.getResources().getString(R.string.bid_cancel), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);
                    context.finish();
                }else{
                    // Any other status shows the first entry of the response's data array.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                // A response that isn't JSON, or that lacks status or data, ends here with the
                // unexpected_answer toast.
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Sends a GET with no body to BASEURL/usuarios/cancelpackplayer/<stored community id>/<leader
     * id> to take the pack off the market.
     */
    public class CancellSellPackTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            String idLider = args[0];
            JSONObject params = null;

            String returned = ConnectionUtils.performCall(context, String.format("%s/%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/cancelpackplayer", DataStoredManager.getCommunity(context), idLider),
                    ConnectionUtils.GET, params, DataStoredManager.getUser(context));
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

            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Success is the status "Canceled"; it reopens MarketActivity and finishes the
                // current activity.
                if (jsonResponse.get("status").equals("Canceled")) {
                    Toast.makeText(context, context.getResources().getString(R.string.packDeleted), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();
                }else{
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                // A malformed response is only logged, and no toast is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the bid body to BASEURL/comunidad/bidup/<stored community id>, treating "Saved" or
     * "Updated" as success.
     */
    public class BidPlayerTask extends AsyncTask<JSONObject, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject ... args) {
            JSONObject params = args[0];

            String returned = ConnectionUtils.performCall(context, String.format("%s/%s/%s", ConnectionUtils.BASEURL, "comunidad/bidup", DataStoredManager.getCommunity(context)),
                    ConnectionUtils.POST, params, DataStoredManager.getUser(context));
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

            if (pDialog.isShowing())
                pDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(result);
                if(jsonResponse.get("status").equals("Saved") || jsonResponse.get("status").equals("Updated") ){
                    Toast.makeText(context, context.getResources().getString(R.string.bid_made), Toast.LENGTH_SHORT).show();
                    // Reopening MarketActivity and finishing the current activity refreshes the
                    // list after the bid.
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();

                }else{
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                // A malformed response is only logged, with no toast.
                e.printStackTrace();
            }
        }
    }
}
