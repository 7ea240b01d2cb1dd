/*
 * Renders an array of BidsPack as rows from the single_pack layout. Each row shows the pack's
 * value, price, player count, total points and average points. The layout's sell button is
 * relabelled as quit and turned red. Tapping it opens a confirmation; confirming runs
 * CancelBidTask with that bid's id. Only a "Saved" reply counts as success, which opens
 * MyBidsActivity and finishes the host activity.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.BidsPack;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBidPackListAdapter extends ArrayAdapter {
    /**
     * An Activity is needed for the layout inflater and for finish after a successful cancel.
     */
    Activity context;
    BidsPack[] bids;

    /**
     * These views are reassigned on every getView call and refer only to the last built row; the
     * click listener uses the captured position instead.
     */
    TextView packValue;
    TextView packPrice;
    TextView numPlayers;
    TextView totalPoints;
    TextView averagePoints;

    TextView sellText;

    LinearLayout sell;

    public SendBidPackListAdapter(Activity context, BidsPack[] bids) {
        super(context, R.layout.single_pack, bids);
        this.context = context;
        this.bids = bids;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row.
        View item = context.getLayoutInflater().inflate(R.layout.single_pack, null);

        packValue = (TextView) item.findViewById(R.id.packValue);
        packPrice = (TextView) item.findViewById(R.id.packPrice);
        numPlayers = (TextView) item.findViewById(R.id.numPlayers);
        totalPoints = (TextView) item.findViewById(R.id.totalPoints);
        averagePoints = (TextView) item.findViewById(R.id.averagePoints);

        sellText = (TextView) item.findViewById(R.id.sellText);

        sell = (LinearLayout) item.findViewById(R.id.sell);

        packValue.setText(String.format("%s: %s",context.getResources().getString(R.string.pack_value), bids[position].getValor()));
        packPrice.setText(String.format("%s", bids[position].getPrecio()));
        // %d throws IllegalFormatConversionException unless these getters return integer types.
        numPlayers.setText(String.format("%s: %d", context.getResources().getString(R.string.num_players), bids[position].getnJugadores()));
        totalPoints.setText(String.format("%s: %d", context.getResources().getString(R.string.total_points), bids[position].getPoints()));

        // The guard avoids division by zero; with no players the field keeps the layout's own
        // text. Division is integer, so 25 points over 2 players shows 12.
        if(bids[position].getnJugadores() > 0){
            averagePoints.setText(String.format("%s: %d", context.getResources().getString(R.string.average_points), bids[position].getPoints() / bids[position].getnJugadores()));
        }

        // The shared single_pack layout is reused for bids, so its sell control is turned into a
        // red quit control here.
        sellText.setText(context.getString(R.string.quit));
        sell.setBackground(context.getResources().getDrawable(R.drawable.button_red));

        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so each row cancels its own bid.
                createAlertDialog(bids[position]);
            }
        });

        return item;
    }

    private void createAlertDialog(final BidsPack bid){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // The title is the quit-bid text followed by the literal word "pack", for every row.
        alertDialog.setTitle(String.format("%s %s", context.getResources().getString(R.string.quitBid), "pack"));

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
     * Sends a GET to BASEURL/comunidad/cancelbid/<bid id> with the stored user, behind a
     * non-cancellable progress dialog. It uses the same endpoint as the player bid adapter.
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
            // The dialog is dismissed before parsing, so it closes even if the response is
            // unreadable.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;

            try {
                jsonResponse = new JSONObject(result);

                // Only "Saved" is treated as success here; any other status, including "Canceled",
                // shows the first "data" string as a message.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, context.getResources().getString(R.string.bid_cancel), Toast.LENGTH_SHORT).show();

                    // The host activity is replaced by a fresh MyBidsActivity instead of removing
                    // the row from this adapter.
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);

                    context.finish();
                } else {
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
