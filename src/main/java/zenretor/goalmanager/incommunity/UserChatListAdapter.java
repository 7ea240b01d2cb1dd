/*
 * An ArrayAdapter that renders each User as a single_user_chat row showing their username. getView
 * inflates a new row on every call without reusing convertView, then writes the username of
 * user[position] into that row's name view.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.User;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class UserChatListAdapter extends ArrayAdapter {

    Activity context;
    User[] user;
    TextView name;

    public UserChatListAdapter(Activity context, User[] user) {
        super(context, R.layout.single_user_chat, user);
        this.context = context;
        this.user = user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View item = inflater.inflate(R.layout.single_user_chat, null);
        name = (TextView) item.findViewById(R.id.name);
        name.setText(user[position].getUsername());
        return (item);
    }
}
