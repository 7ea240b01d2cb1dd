/*
 * Adapts an array of Player objects to list rows. getView inflates a single_player_match row per
 * position, copies name, position and points into it, and starts an ImageLoadTask for the photo
 * only when the player has an image URL.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ImageLoadTask;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per player of a matchday's lineup: photo, name, position and points. Empty positions
 * come with no image URL and keep the view empty.
 */
public class PlayerMatchListAdapter extends ArrayAdapter {

    Activity context;
    Player[] players;

    public PlayerMatchListAdapter(Activity context, Player[] players) {
        super(context, R.layout.single_player_match, players);
        this.context = context;
        this.players = players;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so each display of a row can start its own download.
        View item = context.getLayoutInflater().inflate(R.layout.single_player_match, null);
        ImageView photo = (ImageView) item.findViewById(R.id.photo);
        TextView name = (TextView) item.findViewById(R.id.name);
        TextView positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        TextView points = (TextView) item.findViewById(R.id.points);

        name.setText(players[position].getName());
        positionPlayer.setText(players[position].getPosicion());
        // For a points value of "7", this shows "7", then a space and the points label.
        points.setText(String.format("%s %s", players[position].getPuntos_totales(), context.getResources().getString(R.string.points)));

        // A null URL skips the task entirely, so the photo keeps the layout's default image.
        if (players[position].getUrl_img() != null) {
            ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
            imageLoadTask.execute();
        }
        return item;
    }
}
