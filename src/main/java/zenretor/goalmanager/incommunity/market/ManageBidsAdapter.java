/*
 * Lists bids as rows, each with accept and reject buttons; a tap opens a confirmation dialog, and
 * confirming starts an AsyncTask that sends a GET with the bid id and the stored user. While the
 * call runs, a non-cancelable progress dialog covers the screen. On a success status the adapter's
 * activity opens MyBidsActivity and finishes itself; otherwise the first entry of the response's
 * "data" array is shown as a toast. The tasks are inner classes so they can use the adapter's
 * activity for dialogs, resources and navigation.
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
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageBidsAdapter extends ArrayAdapter {
    /**
     * These view fields are overwritten on every getView call, so they hold only the most recently
     * built row; the click listeners do not read them.
     */
    TextView bidValue;
    TextView username;
    LinearLayout accept;
    LinearLayout reject;
    Activity context;
    /**
     * The same array is handed to the superclass, so the row count comes from its length and
     * getView indexes it by position.
     */
    Bids [] bids;

    public ManageBidsAdapter(Activity context, Bids[] bids) {
        super(context, R.layout.single_bid, bids);
        this.context = context;
        this.bids = bids;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is ignored, so rows are never
        // recycled.
        View item = context.getLayoutInflater().inflate(R.layout.single_bid, null);
        bidValue = (TextView) item.findViewById(R.id.bidValue);
        username = (TextView) item.findViewById(R.id.username);
        accept = (LinearLayout)item.findViewById(R.id.acceptBid);
        reject = (LinearLayout)item.findViewById(R.id.rejectBid);

        // Each label is a resource string and the bid's value joined by a space, e.g.
        // "<bidForValue> 50".
        bidValue.setText(String.format("%s %s",context.getResources().getString(R.string.bidForValue),bids[position].getCantidad_apostada()));
        username.setText(String.format("%s %s",context.getResources().getString(R.string.bidBy),bids[position].getUsuario()));
        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The final position is captured per row, so each button acts on its own bid even
                // though the view fields are shared.
                createAlertDialog(bids[position]);
            }
        });
        reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                createRejectAlertDialog(bids[position]);
            }
        });
        return item;
    }
    private void createAlertDialog(final Bids bid){
        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context);
        // For an amount of 50 the title reads "<acceptBidBy> 50 G.C.".
        alertDialog.setTitle(String.format("%s %s G.C."
                ,context.getResources().getString(R.string.acceptBidBy),bid.getCantidad_apostada()));

        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        // A new task is created per confirmation because an AsyncTask instance can
                        // be executed only once.
                        AcceptBidTask acceptBidTask = new AcceptBidTask();
                        acceptBidTask.execute(bid.getId());
                    }
                });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; no request is sent.
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
    private void createRejectAlertDialog(final Bids bid){
        AlertDialog.Builder alertDialog =  new AlertDialog.Builder(context);
        // Same as the accept dialog, but the title ends with a question mark.
        alertDialog.setTitle(String.format("%s %s G.C. ?"
                ,context.getResources().getString(R.string.rejectByValue),bid.getCantidad_apostada()));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        RejectBidTask rejectBidTask = new RejectBidTask();
                        rejectBidTask.execute(bid.getId());
                    }
                });
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    public class RejectBidTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            String returned;
            // Only the first argument is used; it becomes the last path segment, so id 7 gives
            // BASEURL/comunidad/rejectbid/7.
            String idBid = args[0];
            returned = ConnectionUtils.performCall(context,
                    String.format("%s/%s/%s", ConnectionUtils.BASEURL,"comunidad/rejectbid",idBid),
                    ConnectionUtils.GET,null, DataStoredManager.getUser(context));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so pDialog is set before
            // onPostExecute reads it.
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
                // A body that is not valid JSON throws JSONException, which is only printed, so
                // the user sees no message.
                JSONObject jsonResponse = new JSONObject(result);

                // Rejection counts as successful on either "Saved" or "Rejected".
                if (jsonResponse.get("status").equals("Saved") || jsonResponse.get("status").equals("Rejected")) {
                    Toast.makeText(context, context.getResources().getString(R.string.bidRejected), Toast.LENGTH_SHORT).show();
                    // Finishing after starting MyBidsActivity keeps Back from returning to the
                    // outdated bid list.
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);
                    context.finish();

                } else {
                    // The error path expects a "data" array with a message at index 0; if it is
                    // absent, the JSONException is caught below.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public class AcceptBidTask extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... args) {
            String returned;
            String idBid = args[0];
            returned = ConnectionUtils.performCall(context,
                    String.format("%s/%s/%s", ConnectionUtils.BASEURL,"comunidad/aceptbid",idBid),
                    ConnectionUtils.GET,null, DataStoredManager.getUser(context));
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
            // The dialog is dismissed before parsing, so it closes on failure too.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // Unlike rejection, only a "Saved" status counts as success here.
                if (jsonResponse.get("status").equals("Saved")) {
                    Toast.makeText(context, context.getResources().getString(R.string.bidAccepted), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, MyBidsActivity.class);
                    context.startActivity(i);
                    context.finish();
                } else {
                    // Any other status shows the server's first "data" message for a long toast,
                    // and the activity stays open.
                    Toast.makeText(context, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
