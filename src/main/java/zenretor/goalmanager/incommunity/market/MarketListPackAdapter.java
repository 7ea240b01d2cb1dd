/*
 * Builds one list row per pack, showing the player count, summed and average points, pack value
 * and price, plus an action button whose label and action depend on which activity hosts the
 * adapter. Tapping the button opens a dialog from createAlertDialog, and confirming it starts one
 * of three AsyncTasks: a bid with an entered amount, a pack sale cancellation, or a bid
 * cancellation. Each task shows a blocking progress dialog, calls ConnectionUtils.performCall on
 * the background thread with the stored user, then parses the JSON reply on the UI thread. On a
 * success status the task opens the market or bids screen and finishes the host activity;
 * otherwise it toasts the first message in the reply's data array.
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
 * The same array is passed to super, so the base adapter's item count follows packs.length while
 * getView reads packs directly.
 */
public class MarketListPackAdapter extends ArrayAdapter {

    /**
     * The host activity is used for inflation, resources and dialogs. Its type (MyBidsActivity,
     * SendBidsActivity or any other) picks the button label and which task runs.
     */
    Activity context;
    Pack[] packs;
    /**
     * Row views are held in fields and overwritten on every getView call, so after a pass they
     * point at the last row built. Click handling does not read them; it captures position
     * instead.
     */
    TextView packValue;
    TextView averagePoints;
    TextView numPlayers;
    TextView totalPoints;
    TextView packPrice;
    TextView sellText;
    LinearLayout sell;

    public MarketListPackAdapter(Activity context, Pack[] packs) {

        // R.layout.single_pack here is only the base adapter's default resource, since getView
        // inflates its own row.
        super(context, R.layout.single_pack, packs);
        this.context = context;
        this.packs = packs;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflaterImg = context.getLayoutInflater();
        View item = inflaterImg.inflate(R.layout.single_pack, null);

        packValue = (TextView)item.findViewById(R.id.packValue);
        totalPoints = (TextView)item.findViewById(R.id.totalPoints);
        averagePoints = (TextView)item.findViewById(R.id.averagePoints);
        numPlayers = (TextView)item.findViewById(R.id.numPlayers);
        packPrice = (TextView)item.findViewById(R.id.packPrice);
        sellText = (TextView)item.findViewById(R.id.sellText);
        sell = (LinearLayout)item.findViewById(R.id.sell);

        // Player count drives the count text, the points loop and the average; an empty list gives
        // 0.
        int nJugadores = packs[position].getJugadores().size();

        numPlayers.setText(String.format("%s: %d",
                context.getResources().getString(R.string.num_players),
                nJugadores));

        // Points come from each player's getPuntos_totales string parsed as an int: "12", "30" and
        // "8" sum to 50. A string that is not an integer throws NumberFormatException out of
        // getView.
        int points = 0;

        for (int i = 0; i < nJugadores; i++) {
            points = points + Integer.parseInt(packs[position].getJugadores().get(i).getPuntos_totales());
        }

        // Market state 2 relabels the button as a raised bid. The host checks below run afterwards
        // and replace this text with the quit label in either bids screen.
        if (packs[position].getEstadoMercado() == 2) {
            sellText.setText(context.getResources().getString(R.string.rise_bid));
        }

        // In both bids screens the button turns red and reads quit, matching createAlertDialog,
        // where those hosts cancel instead of bidding.
        if (context instanceof MyBidsActivity) {
            sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));
            sellText.setText(context.getResources().getString(R.string.quit));
        }
        else if (context instanceof SendBidsActivity) {
            sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));
            sellText.setText(context.getResources().getString(R.string.quit));
        }

        totalPoints.setText(String.format("%s: %d",
                context.getResources().getString(R.string.total_points),
                points));

        // The guard skips empty packs, so there is no division by zero, and their average text
        // stays as the layout defines it. Integer division truncates: 50 points over 3 players
        // shows 16.
        if (nJugadores > 0)
            averagePoints.setText(String.format("%s: %d",
                    context.getResources().getString(R.string.average_points),
                    (points / nJugadores)));

        packValue.setText(String.format("%s: %s",
                context.getResources().getString(R.string.pack_value),
                packs[position].getValuePrice()));

        // The price is shown without a label, and the same string seeds the bid dialog.
        packPrice.setText(String.format("%s",packs[position].getPackPrice()));

        // position is final and captured, so each row's button acts on its own pack whatever later
        // getView calls do to the view fields.
        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDialog(packs[position]);
            }

        });

        return(item);

    }

    /**
     * The dialog's title, body and positive action depend on the host. Both bids screens get a
     * title-only confirmation; any other host gets a numeric field prefilled with the pack's
     * price. The EditText is always created so the positive listener can capture it, but it is
     * placed in the dialog only for a bid.
     */
    private void createAlertDialog(final Pack pack){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        final EditText input =  new EditText(context);

        if (context instanceof MyBidsActivity) {
            alertDialog.setTitle(String.format("%s",
                    context.getResources().getString(R.string.deleteProfile)));

        }
        else if (context instanceof SendBidsActivity) {
            alertDialog.setTitle(String.format("%s",
                    context.getResources().getString(R.string.deleteProfile)));
        }
        else {

            alertDialog.setTitle(String.format("%s",
                    context.getResources().getString(R.string.bidPack)));
            alertDialog.setMessage(context.getResources().getString(R.string.price));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // setMargins takes pixels, so these margins are 20 raw pixels on each side.
            lp.setMargins(20, 0, 20, 0);
            input.setLayoutParams(lp);
            // This gives a numeric keyboard that allows a decimal point; the text is still sent as
            // a string, so the server does the parsing.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setHint(pack.getPackPrice());
            // Prefilling with the current price lets the user confirm without typing, and the hint
            // shows the same value if the field is cleared.
            input.setText(pack.getPackPrice());
            alertDialog.setView(input);
        }

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                JSONObject params = new JSONObject();

                try {

                    // The same type checks as the title choose the request, keeping title and
                    // action in step. Both cancel tasks receive the pack's leader id as their path
                    // argument.
                    if (context instanceof MyBidsActivity) {
                        CancellSellPackTask cancellSellPackTask = new CancellSellPackTask();
                        cancellSellPackTask.execute(pack.getId_lider());
                    }
                    else if (context instanceof SendBidsActivity) {
                        CancelBidTask cancelBidTask = new CancelBidTask();
                        cancelBidTask.execute(pack.getId_lider());
                    }
                    else {
                        // The bid body sends the leader id as id_player and the typed amount as
                        // cantidad. If put throws, the catch only logs it and no task starts.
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

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Background Async Task to create a new bid
     * */
    public class BidPlayerTask extends AsyncTask<JSONObject, Void, String> {

        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI
         * thread, so it exists before the reply is handled.
         */
        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            // Not cancelable, so the user cannot use the screen until the reply arrives.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... args) {

            // The URL is BASEURL/comunidad/bidup/<community>, and the bid details travel in the
            // POST body.
            String url = String.format("%s/%s/%s",
                    ConnectionUtils.BASEURL,
                    "comunidad/bidup",
                    DataStoredManager.getCommunity(context));

            JSONObject params = args[0];

            String result = ConnectionUtils.performCall(context,
                    url,
                    ConnectionUtils.POST,
                    params,
                    DataStoredManager.getUser(context));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                // A reply that is not a JSON object throws JSONException, which lands in the catch
                // and shows the unexpected-answer toast.
                JSONObject jsonResponse = new JSONObject(json);

                // Either status counts as success; any other status takes the error-message
                // branch.
                if (jsonResponse.get("status").equals("Saved") ||
                        jsonResponse.get("status").equals("Updated") ) {

                    Toast.makeText(context, context.getResources().getString(R.string.bid_made), Toast.LENGTH_SHORT).show();
                    // Relaunching the market screen and finishing the host rebuilds the list from
                    // fresh data instead of updating rows in place.
                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();

                } else {
                    // An error reply must have data as an array with the message first. If it does
                    // not, the JSONException is caught below and a message is shown.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Cancels the pack named by args[0] in the stored community with GET
     * usuarios/cancelpackplayer/<community>/<id>. Success is the Canceled status.
     */
    public class CancellSellPackTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String url = String.format("%s/%s/%s/%s",
                    ConnectionUtils.BASEURL,
                    "usuarios/cancelpackplayer",
                    DataStoredManager.getCommunity(context),
                    args[0]);

            JSONObject params = null;

            String result = ConnectionUtils.performCall(context,
                    url,
                    ConnectionUtils.GET,
                    params,
                    DataStoredManager.getUser(context));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                JSONObject jsonResponse = new JSONObject(json);

                // Only Canceled leads back to the market; any other status toasts data[0].
                if (jsonResponse.get("status").equals("Canceled")) {

                    Toast.makeText(context, context.getResources().getString(R.string.packDeleted), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(context, MarketActivity.class);
                    context.startActivity(i);
                    context.finish();

                } else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // Unlike BidPlayerTask, a malformed reply is only logged here and no toast
                // appears.
                e.printStackTrace();
            }

        }

    }

    /**
     * Cancels the bid named by args[0] with GET comunidad/cancelbid/<id>; this path carries no
     * community segment.
     */
    public class CancelBidTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            String url = String.format("%s/%s/%s",
                    ConnectionUtils.BASEURL,
                    "comunidad/cancelbid",
                    args[0]);

            String result = ConnectionUtils.performCall(context,
                    url,
                    ConnectionUtils.GET,
                    null,
                    DataStoredManager.getUser(context));

            return result;
        }

        @Override
        protected void onPostExecute(String json) {

            if (pDialog.isShowing()){
                pDialog.dismiss();
            }

            try {

                JSONObject jsonResponse = new JSONObject(json);

                // Success is reported as Saved, after which the task returns to MyBidsActivity
                // rather than the market.
                if (jsonResponse.get("status").equals("Saved")) {

                    Toast.makeText(context, context.getResources().getString(R.string.bid_cancel), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);
                    context.finish();

                } else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A malformed reply is only logged, so the progress dialog closes with no message
                // shown.
                e.printStackTrace();
            }

        }

    }


}
