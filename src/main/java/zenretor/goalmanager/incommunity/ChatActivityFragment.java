/*
 * Shows one conversation inside the selected community and lets the user send new messages in it.
 * onCreateView reads the Conversation from the hosting activity's intent, draws its stored
 * messages with createMessageView and starts SetReadTask to report the other user's messages as
 * read. The send button posts the text through SendMessageTask. Only when the server answers
 * "Created" is the message drawn locally, stamped with the device clock, and the view scrolled to
 * the bottom. Both tasks use the community id and the user saved in DataStoredManager, so a
 * community must already be stored when this screen opens.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Conversation;
import zenretor.goalmanager.model.Mensajes;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivityFragment extends Fragment {

    View rootView;

    LinearLayout messageList;

    EditText newMessage;

    ImageView sendMessage;

    TextView userName;

    ScrollView scroll;

    /**
     * Conversation passed in through the activity's intent. Its user id names the other party,
     * both when sending and when marking messages read.
     */
    Conversation singleConversation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        messageList = (LinearLayout) rootView.findViewById(R.id.messageList);
        userName = (TextView) rootView.findViewById(R.id.username);
        newMessage = (EditText) rootView.findViewById(R.id.newMessage);
        sendMessage = (ImageView) rootView.findViewById(R.id.sendMessage);
        scroll = (ScrollView) rootView.findViewById(R.id.scroll);

        // Posting delays the scroll to a later pass of the UI thread, after the loop below has
        // added the existing messages, so the view opens at the newest one.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });

        // The intent must carry a "conversation" extra. If the intent has no extras, getExtras
        // returns null and this line throws.
        singleConversation = (Conversation) getActivity().getIntent().getExtras().get("conversation");

        userName.setText(singleConversation.getUsername());

        // Messages are added in list order, so the first element of getMensajes is drawn at the
        // top.
        for(int i = 0; i < singleConversation.getMensajes().size(); i++) {
            Mensajes singleMessage = singleConversation.getMensajes().get(i);

            createMessageView(singleMessage);
        }

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so an empty field is sent as an empty "cuerpo".
                JSONObject params = new JSONObject();

                try {
                    params.put("id_comunidad", DataStoredManager.getCommunity(getActivity()));
                    params.put("id_receptor", singleConversation.getIdUser());
                    params.put("cuerpo", newMessage.getText().toString());

                    SendMessageTask sendMessageTask = new SendMessageTask();
                    sendMessageTask.execute(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Runs once per view creation and marks as read, in this community, the messages whose
        // sender is the other user.
        SetReadTask setReadTask = new SetReadTask();
        setReadTask.execute();

        return rootView;
    }

    /**
     * Inflates one bubble, fills in its text and date, and appends it to messageList. A message
     * whose sender id equals the stored user's id gets the green bubble aligned right; every other
     * message gets the blue bubble aligned left. The comparison calls equals on getIdEmisor, so
     * that value must not be null.
     */
    private View createMessageView(Mensajes singleMessage) {
        View child = getActivity().getLayoutInflater().inflate(R.layout.single_msg, null);
        LinearLayout messageWrapper = (LinearLayout) child.findViewById(R.id.messageWrapper);
        LinearLayout parentMessage = (LinearLayout) child.findViewById(R.id.parentMessage);
        TextView message = (TextView) child.findViewById(R.id.message);
        TextView date = (TextView) child.findViewById(R.id.date);

        message.setText(singleMessage.getCuerpo());
        date.setText(singleMessage.getFecha());

        if(singleMessage.getIdEmisor().equals(DataStoredManager.getUser(getActivity()).getId())) {
            messageWrapper.setBackground(getActivity().getResources().getDrawable(R.drawable.greenbubble));
            parentMessage.setGravity(Gravity.RIGHT);
        } else {
            messageWrapper.setBackground(getActivity().getResources().getDrawable(R.drawable.bluebubble));
            parentMessage.setGravity(Gravity.LEFT);
        }

        messageList.addView(child);

        return child;
    }

    public class SendMessageTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;
        @Override
        protected String doInBackground(JSONObject... args) {
            String returned;
            JSONObject params = args[0];

            // POST request carrying the community, the receiver and the body, along with the
            // stored user.
            returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "usuarios/sendmessage"), ConnectionUtils.POST, params, DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;
            Object status;

            try {
                jsonResponse = new JSONObject(result);

                status = jsonResponse.get("status");

                // The local copy is built only after "Created", so a failed send leaves the list
                // unchanged and keeps the typed text in the field.
                if (status.equals("Created")) {
                    Mensajes singleMessage = new Mensajes();
                    singleMessage.setIdEmisor(DataStoredManager.getUser(getActivity()).getId());
                    singleMessage.setIdReceptor(singleConversation.getIdUser());
                    // Reads the field before the next line clears it; swapping the two lines would
                    // store an empty body.
                    singleMessage.setCuerpo(newMessage.getText().toString());
                    newMessage.setText("");

                    Date date = new Date();
                    // The time comes from the device when the server confirms the message, not
                    // from the server. It is formatted as day/month/year with a 24-hour clock.
                    singleMessage.setFecha(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Timestamp(date.getTime())));

                    createMessageView(singleMessage);

                    // Posted so the scroll runs after the new bubble has been laid out; scrolling
                    // right away could stop short of it.
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }

    public class SetReadTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;
        @Override
        protected String doInBackground(Void... args) {
            String returned;
            JSONObject params = new JSONObject();

            try {
                params.put("id_comunidad", DataStoredManager.getCommunity(getActivity()));
                // id_emisor is set to the other user's id, naming that user as the sender of the
                // messages to mark as read.
                params.put("id_emisor", singleConversation.getIdUser());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "usuarios/readmessages"), ConnectionUtils.POST, params, DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {

            // Closed before parsing, so the dialog goes away on every outcome.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            JSONObject jsonResponse;
            Object status;

            try {
                jsonResponse = new JSONObject(result);

                status = jsonResponse.get("status");

                // Any status other than "Created" toasts the server's first "data" string. Unlike
                // the other tasks, a parse failure here is only printed and shows no toast.
                if (!status.equals("Created")) {
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
