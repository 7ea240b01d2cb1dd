/*
 * Array adapter that draws each match row: both scores, the date and time split from fecha, and
 * the two team images, each fetched by its own ImageLoadTask. getView inflates a fresh row on
 * every call and points the shared view fields at it through initialize before filling them, so
 * those fields always refer to the most recently built row.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Match;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MatchListAdapter extends ArrayAdapter {

    Activity context;
    Match[] matches;

    TextView dateMatch;
    TextView hourMatch;
    ImageView imageTeam1;
    ImageView imageTeam2;
    TextView teamName1;
    TextView teamScore1;
    TextView teamName2;
    TextView teamScore2;

    public MatchListAdapter(Activity context, Match[] matches) {
        super(context, R.layout.single_match, matches);
        this.context = context;
        this.matches = matches;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row and starts two new image
        // downloads, even when scrolling back to a row.
        View item = context.getLayoutInflater().inflate(R.layout.single_match, null);

        // Must run before the setText calls below, which write through the fields it assigns.
        initialize(item);

        teamScore1.setText(matches[position].getGoles_local());
        teamScore2.setText(matches[position].getGoles_visitante());

        // fecha must hold a date and a time separated by a space; without the space, index 1 on
        // the next line is out of bounds.
        dateMatch.setText(matches[position].getFecha().split(" ")[0]);
        // Drops the last three characters of the time part, e.g. "20:45:00" becomes "20:45".
        hourMatch.setText(matches[position].getFecha().split(" ")[1].substring(0,matches[position].getFecha().split(" ")[1].length() - 3));

        // Each task keeps this row's ImageView, so the image lands here even after the shared
        // fields move on to a later row.
        ImageLoadTask imageLoadTask = new ImageLoadTask(matches[position].getLocalTeam().getImg(), imageTeam1);
        imageLoadTask.execute();

        ImageLoadTask imageLoadTask2 = new ImageLoadTask(matches[position].getVisitorTeam().getImg(), imageTeam2);
        imageLoadTask2.execute();

        return item;
    }

    private void initialize(View item){
        imageTeam1 = (ImageView) item.findViewById(R.id.imageTeam1);
        imageTeam2 = (ImageView) item.findViewById(R.id.imageTeam2);
        teamScore1 = (TextView) item.findViewById(R.id.teamScore1);
        teamScore2 = (TextView) item.findViewById(R.id.teamScore2);
        dateMatch = (TextView) item.findViewById(R.id.dateMatch);
        hourMatch = (TextView) item.findViewById(R.id.hourMatch);
    }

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

                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure onPostExecute receives null and the team image is cleared.
                return null;
            } finally {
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
}
