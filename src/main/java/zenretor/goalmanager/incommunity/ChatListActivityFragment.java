/*
 * Lists the current user's conversations in the active community and opens the chat screen, either
 * for an existing conversation or for a new one. Each time the view is created and each time the
 * fragment resumes, initialize rebinds the views and listeners, then a GetConversationsTask
 * fetches the conversations on a background thread. Back on the UI thread, getConversations parses
 * the response into the shared conversations list, which is then bound to the ListView, or the
 * empty-state text is shown instead. The item click listener reads that same list by position. The
 * new-message button opens a user picker with request code 1, and onActivityResult turns the
 * picked user into an empty conversation for the chat screen.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Conversation;
import zenretor.goalmanager.model.Mensajes;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivityFragment extends Fragment {

    View rootView;
    FloatingActionButton newMessage;
    ListView conversationList;
    TextView noData;
    /**
     * Built only by getConversations and replaced on every successful response. It stays null
     * until the first "Listed" response, but no rows exist before then, so no click can index into
     * it.
     */
    ArrayList<Conversation> conversations;

    public ChatListActivityFragment() {
    }

    //Si se vuelve de la actividad de seleccionar usuario,se crea la conversación con el usuario seleccionado
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startActivityForResult call in the new-message listener. A
        // null data Intent means the picker returned no selection, and then nothing is opened.
        if(requestCode==1) {
            if (data != null) {
                Conversation newConversation = new Conversation();
                // The list starts empty, so the chat screen opens a conversation that has no
                // messages yet.
                newConversation.setMensajes(new ArrayList<Mensajes>());
                newConversation.setUsername(data.getExtras().getString("username"));
                newConversation.setIdUser(data.getExtras().getString("idUser"));
                Date date = new Date();
                // The Timestamp carries the same milliseconds as date, so the text is the current
                // moment in the device's default time zone.
                newConversation.setLastUpdate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Timestamp(date.getTime())));
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // Uses the same "conversation" extra key as the item click, so the chat screen
                // receives both kinds of conversation the same way.
                intent.putExtra("conversation", newConversation);
                startActivity(intent);
            }
        }
    }

    //Cuando se vuelve a esta actividad se sacan las conversaciones
    @Override
    public void onResume(){
        super.onResume();
        // rootView was assigned in onCreateView, which the lifecycle runs before onResume, so
        // these lookups find the views.
        initialize();
        ChatListActivityFragment.GetConversationsTask getConversations = new ChatListActivityFragment.GetConversationsTask();
        getConversations.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);

        initialize();
        ChatListActivityFragment.GetConversationsTask getConversations = new ChatListActivityFragment.GetConversationsTask();
        getConversations.execute();
        return rootView;
    }

    /**
     * Requires rootView to be inflated already. Calling it again re-registers fresh listeners on
     * the same views.
     */
    private void initialize(){
        newMessage = (FloatingActionButton) rootView.findViewById(R.id.newMessage);
        conversationList = (ListView) rootView.findViewById(R.id.conversationsList);
        noData = (TextView) rootView.findViewById(R.id.noData);
        //Al seleccionar una conversación se va a la actividad chat pasando el objeto conversación
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The position matches the index in conversations, because the adapter's array was
                // copied from this list in the same order.
                intent.putExtra("conversation", conversations.get(position));
                startActivity(intent);
            }
        });
        //Al seleccionar nuevo mensaje creamos una conversación con un usuario, se debe seleccionar el usuario primero
        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),UserListActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent,1);

            }
        });
    }
    //Sacamos las conversaciones del usuario y los mensajes de cada una
    private void getConversations(JSONObject jsonResponse){
        // A new list on each call, so conversations from earlier fetches do not pile up. If a
        // JSONException occurs partway, the list keeps only the conversations that finished before
        // it.
        conversations = new ArrayList<Conversation>();
        try {
            // Each conversation object must have mensajes, last_update, noleido, user and id_user,
            // and each message must have emisor, cuerpo, fecha and receptor. Any missing key
            // throws and ends parsing.
            JSONArray conversationsJSON = jsonResponse.getJSONArray("data"); //Conversaciones
            for(int i=0;i<conversationsJSON.length();i++){
                Conversation conversation;
                JSONArray messages;
                conversation = new Conversation();
                messages = conversationsJSON.getJSONObject(i).getJSONArray("mensajes");
                conversation.setLastUpdate(conversationsJSON.getJSONObject(i).getString("last_update"));
                conversation.setNoLeido(conversationsJSON.getJSONObject(i).getBoolean("noleido"));
                conversation.setUsername(conversationsJSON.getJSONObject(i).getString("user"));
                conversation.setMensajes(new ArrayList<Mensajes>());
                conversation.setIdUser(conversationsJSON.getJSONObject(i).getString("id_user"));
                for(int j=0; j < messages.length(); j++) { //Mensajes de cada conversación
                    Mensajes mensajes;
                    JSONObject jsonMensajes;
                    jsonMensajes=messages.getJSONObject(j);
                    mensajes = new Mensajes();
                    mensajes.setIdEmisor(jsonMensajes.getString("emisor"));
                    mensajes.setCuerpo(jsonMensajes.getString("cuerpo"));
                    mensajes.setFecha(jsonMensajes.getString("fecha"));
                    mensajes.setIdReceptor(jsonMensajes.getString("receptor"));
                    conversation.getMensajes().add(mensajes);
                }
                // Added only after all of its messages parsed. One bad message drops this
                // conversation and every later one.
                conversations.add(conversation);
            }
        }
        catch (JSONException e){
                // Swallowed so that onPostExecute carries on with the partial list.
                e.printStackTrace();
            }
    }

    public class GetConversationsTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pDialog;


        @Override
        protected String doInBackground(Void... params) {

            //Conexión para sacar las conversaciones del usuario
            String url = ConnectionUtils.BASEURL + "/usuarios/viewmessages/" + DataStoredManager.getCommunity(getActivity());
            JSONObject jsonobject = null;
            // The response string is either the server's JSON or an error text. onPostExecute
            // parses it either way.
            String response = ConnectionUtils.performCall(getActivity(),url, ConnectionUtils.GET, jsonobject, DataStoredManager.getUser(getActivity()));//Almacena error o respuesta
            return response;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so it blocks the screen until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jsonResponse;

            // hide progress dialog.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                jsonResponse = new JSONObject(result);
                // "Listed" marks success. Any other status is expected to carry error messages in
                // the data array, and the first one is shown.
                if (jsonResponse.get("status").equals("Listed")) {
                    getConversations(jsonResponse);
                    if(!conversations.isEmpty()){
                        Conversation[] conversationsArray;
                        conversationsArray = conversations.toArray(new Conversation[conversations.size()]);
                        conversationList.setAdapter(new MessageListAdapter(getActivity(), conversationsArray));
                        // Exactly one of the list and the empty-state text is visible at a time.
                        noData.setVisibility(View.GONE);
                        conversationList.setVisibility(View.VISIBLE);
                    }
                    else{
                        noData.setVisibility(View.VISIBLE);
                        conversationList.setVisibility(View.GONE);
                    }
                }
                else{
                    String error;
                    error = jsonResponse.getJSONArray("data").getString(0);
                    Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                // Reached when the body is not JSON or lacks status or data, for example when the
                // call returned an error text.
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
