/*
 * Adapts a Player array to single_player rows for the pack selection list. Each row shows name,
 * team, points, market value and state, hides the per-row sell area, and is shaded grey when the
 * player is selected. Each getView also starts an ImageLoadTask that downloads the player's image
 * in the background and sets it on that row's photo view.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The view fields are overwritten on every getView call and only act as scratch references for the
 * row being built; each ImageLoadTask keeps its own ImageView.
 */
public class PlayerPackListAdapter extends ArrayAdapter {
    Activity context;
    Player[] players;
    ImageView photo;
    TextView name;
    TextView marketValue;
    TextView team;
    TextView points;
    TextView state;
    TextView sellText;
    LinearLayout sell;
    LinearLayout wrapperPlayer;

    public PlayerPackListAdapter(Activity context, Player[] players) {
        super(context, R.layout.single_player, players);
        this.context = context;
        this.players = players;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row carries a
        // background left over from another position.
        View item = context.getLayoutInflater().inflate(R.layout.single_player, null);
        photo = (ImageView) item.findViewById(R.id.photo);
        name = (TextView) item.findViewById(R.id.name);
        marketValue = (TextView) item.findViewById(R.id.market_value);
        points = (TextView) item.findViewById(R.id.points);
        state = (TextView) item.findViewById(R.id.state);
        sell = (LinearLayout) item.findViewById(R.id.sell);
        wrapperPlayer = (LinearLayout) item.findViewById(R.id.wrapperPlayer);
        team = (TextView) item.findViewById(R.id.team);
        sellText = (TextView) item.findViewById(R.id.textSell);

        name.setText(players[position].getName());
        team.setText(players[position].getEquipo());
        points.setText(String.format("%s %s",players[position].getPuntos_totales(),context.getResources().getString(R.string.points)));
        // The text reads as the market_value string, the value and the G.C. suffix, for example
        // "<market_value> 1.500.000 G.C.".
        marketValue.setText(String.format("%s %s G.C.",context.getResources().getString(R.string.market_value),players[position].getValor()));
        state.setText(String.format("%s %s",context.getResources().getString(R.string.state),players[position].getEstado()));
        sell.setVisibility(View.GONE);
        // Only selected players get a background; unselected rows keep the layout default, which
        // works because rows are never reused.
        if(players[position].isSelected()){
            wrapperPlayer.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        // Each getView call starts its own download, so a row that scrolls back into view fetches
        // its image again.
        ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
        imageLoadTask.execute();
        return item;

    }
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;
        private ProgressDialog pDialog;

        public ImageLoadTask(String url,ImageView imageView) {
            this.url = url;
            this.imageView=imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Opens the URL, decodes the stream into a Bitmap and disconnects in finally; any failure,
         * such as a malformed URL or undecodable data, is printed and leaves the result null.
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
            // Runs on the UI thread; a null bitmap from a failed download leaves the photo view
            // empty.
            imageView.setImageBitmap(result);

        }
    }
}
