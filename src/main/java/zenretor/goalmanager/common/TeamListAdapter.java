/*
 * Fills one list row per Team. getView inflates a single_team row, writes the club's name, player
 * count and market value, and starts an ImageLoadTask for the crest. The array passed in backs
 * both the base adapter and the teams field.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Team;
import zenretor.goalmanager.utils.ImageLoadTask;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per club: crest, name, number of players and value.
 */
public class TeamListAdapter extends ArrayAdapter {

    Activity context;
    Team[] teams;

    public TeamListAdapter(Activity context, Team[] teams) {
        super(context, R.layout.single_team, teams);
        this.context = context;
        this.teams = teams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = context.getLayoutInflater().inflate(R.layout.single_team, null);
        ImageView photo = (ImageView) item.findViewById(R.id.photo);
        TextView name = (TextView) item.findViewById(R.id.name);
        TextView numPlayers = (TextView) item.findViewById(R.id.numPlayers);
        TextView value = (TextView) item.findViewById(R.id.value);

        name.setText(teams[position].getNombre());
        // A num_players of "22" reads as the num_players label, a colon, a space and "22".
        numPlayers.setText(String.format("%s: %s", context.getResources().getString(R.string.num_players), teams[position].getNum_players()));
        // Label, value and a literal G.C. suffix, so a value of "300" shows as the label followed
        // by "300 G.C.".
        value.setText(String.format("%s %s G.C.", context.getResources().getString(R.string.market_value), teams[position].getValue()));

        ImageLoadTask imageLoadTask = new ImageLoadTask(teams[position].getImg(), photo);
        imageLoadTask.execute();
        return item;
    }
}
