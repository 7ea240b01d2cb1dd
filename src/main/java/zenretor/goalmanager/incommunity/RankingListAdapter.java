/*
 * Renders each UserRanking as a single_user_ranking row with the user's name, points and a rank
 * taken from its position in the array.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.UserRanking;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class RankingListAdapter extends ArrayAdapter {
    Activity context;
    UserRanking[] user;
    TextView name;
    TextView points;
    TextView positionPlayer;

    public RankingListAdapter(Activity context, UserRanking[] user){
        super(context, R.layout.single_item_community, user);
        this.context = context;
        this.user = user;
    }


    /**
     * convertView is ignored, so a new row is inflated on each call.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        View item = context.getLayoutInflater().inflate(R.layout.single_user_ranking, null);

        name = (TextView) item.findViewById(R.id.name);
        positionPlayer = (TextView) item.findViewById(R.id.position);
        points = (TextView) item.findViewById(R.id.points);


        name.setText(user[position].getName());
        // Rank follows array order. Position 0 gets the copa drawable instead of a number, and the
        // others show position plus one with "º", e.g. position 2 reads "3º".
        if(position == 0){
            positionPlayer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.copa,0,0,0);
        }else{
            positionPlayer.setText(String.format("%dº", (position+1)));
        }
        points.setText(user[position].getPoints());

        return item;
    }
}
