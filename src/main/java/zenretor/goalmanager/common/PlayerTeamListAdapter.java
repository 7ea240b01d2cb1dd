/*
 * Fills one list row per Player in the given array. getView inflates a new single_player_team row
 * for the position, writes name, position, points, value and state into its text views, and starts
 * an ImageLoadTask that puts the player's photo into the row's ImageView. The same array backs
 * both the base ArrayAdapter and the players field, so the positions the list asks for index
 * straight into it.
 */
package zenretor.goalmanager.common;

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
 * One row per player of a club: photo, name, position, points, value and state.
 */
public class PlayerTeamListAdapter extends ArrayAdapter {

    Activity context;
    Player[] players;

    public PlayerTeamListAdapter(Activity context, Player[] players) {
        super(context, R.layout.single_player_team, players);
        this.context = context;
        this.players = players;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = context.getLayoutInflater().inflate(R.layout.single_player_team, null);
        ImageView photo = (ImageView) item.findViewById(R.id.photo);
        TextView name = (TextView) item.findViewById(R.id.name);
        TextView positionPlayer = (TextView) item.findViewById(R.id.positionPlayer);
        TextView points = (TextView) item.findViewById(R.id.points);
        TextView playerValue = (TextView) item.findViewById(R.id.playerValue);
        TextView state = (TextView) item.findViewById(R.id.state);

        name.setText(players[position].getName());
        positionPlayer.setText(players[position].getPosicion());
        // Points come first, then a space and the localized points label, so "12" becomes "12"
        // followed by that label.
        points.setText(String.format("%s %s", players[position].getPuntos_totales(), context.getResources().getString(R.string.points)));
        // The value gets a literal G.C. suffix, so "1500000" shows as "1500000 G.C.".
        playerValue.setText(String.format("%s G.C.", players[position].getValor()));
        state.setText(String.format("%s %s", context.getResources().getString(R.string.state), players[position].getEstado()));

        ImageLoadTask imageLoadTask = new ImageLoadTask(players[position].getUrl_img(), photo);
        imageLoadTask.execute();
        return item;
    }
}
