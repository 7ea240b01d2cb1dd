/*
 * Binds each Conversation to a freshly inflated single_user_message row, showing the username, the
 * date and hour cut from the last-update text, and a closed or open mail icon depending on whether
 * the conversation is unread.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Conversation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageListAdapter extends ArrayAdapter {

    Activity context;
    Conversation[] conversations;
    TextView name;
    TextView date;
    TextView hour;
    ImageView noRead;

    public MessageListAdapter(Activity context, Conversation[] conversations){
        super(context, R.layout.single_user_message, conversations);
        this.context = context;
        this.conversations = conversations;
    }


    /**
     * convertView is ignored, so each call inflates a new row. The view fields are overwritten on
     * every call and afterwards refer only to the last row built.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        View item = context.getLayoutInflater().inflate(R.layout.single_user_message, null);

        name = (TextView) item.findViewById(R.id.name);
        noRead = (ImageView) item.findViewById(R.id.noRead);
        date = (TextView) item.findViewById(R.id.date);
        hour = (TextView) item.findViewById(R.id.hour);


        name.setText(conversations[position].getUsername());

        // Establecemos la fecha y la hora.
        date.setText(conversations[position].getLastUpdate().split(" ")[0]);
        // getLastUpdate must contain a space: the text before the first space goes to date and the
        // next piece to hour, so "A B" shows "A" and "B". Without a space, index 1 throws
        // ArrayIndexOutOfBoundsException.
        hour.setText(conversations[position].getLastUpdate().split(" ")[1]);
        if(conversations[position].isNoLeido()){
            noRead.setImageResource(R.drawable.closed_mail);
        }else{
            noRead.setImageResource(R.drawable.open_mail);
        }
        return item;
    }

}
