/*
 * Adapts an array of Community objects to a list, showing each one's name in a row built from
 * single_item_community.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Community;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CommunityListAdapter extends ArrayAdapter {

    Activity context;
    Community[] _communities;

    /**
     * Keeps its own reference to the array so getView can index it by position, while the
     * superclass uses it for the count.
     */
    public CommunityListAdapter(Activity context, Community[] communities){
        super(context, R.layout.single_item_community, communities);
        this.context = context;
        _communities = communities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Each call inflates a new row and does not reuse convertView.
        View item = context.getLayoutInflater().inflate(R.layout.single_item_community, null);
        TextView name = (TextView) item.findViewById(R.id.name);

        name.setText(_communities[position].getName());
        return item;
    }
}
