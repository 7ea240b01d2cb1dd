/*
 * Drives the conversation list, member picker and chat screens under Robolectric, with the server
 * side reached through the base class's call helper. One helper builds the list screen and waits
 * until it has an adapter or shows its empty view. Another reads a chat's message bubbles as one
 * pipe-joined string, so a whole conversation can be compared in one assertion. The first test
 * starts a conversation from the list, picks a member, sends a message and checks the reopened
 * list. The second sends messages through the API as two users, then checks the unread flag before
 * and after the chat is opened.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Conversation;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ChatListActivityTest extends AppTestCase {

    /**
     * Waits on either signal so the helper also returns for a user with no conversations. A caller
     * that then reads the adapter relies on there being at least one conversation.
     */
    private ListView openConversations() throws Exception {
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final ListView list = (ListView) chats.findViewById(R.id.conversationsList);
        final View noData = chats.findViewById(R.id.noData);
        waitFor(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Every child of messageList must hold a TextView with id message, or the lookup yields null
     * and the cast or getText fails. Two bubbles "Hola" and "Buenas" give "Hola|Buenas|", with the
     * separator after each bubble, including the last.
     */
    private String bubbles(ChatActivity chat) {
        LinearLayout messages = (LinearLayout) chat.findViewById(R.id.messageList);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < messages.getChildCount(); i++) {
            texts.append(((TextView) messages.getChildAt(i).findViewById(R.id.message)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void aNewConversationWithAPickedMemberIsListedAfterAMessage() throws Exception {
        logIn("ana", "ana123", "1");
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        final View noData = chats.findViewById(R.id.noData);
        // ana has no conversations yet, so only the empty view can be awaited here; the adapter
        // check in openConversations would not fit this state.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        chats.findViewById(R.id.newMessage).performClick();
        // The new-message button must start the picker for a result; its requestCode is needed to
        // route the picked member back to the list.
        IntentForResult request = shadowOf(chats).getNextStartedActivityForResult();
        UserListActivity members = Robolectric.buildActivity(UserListActivity.class, request.intent).setup().get();
        final ListView users = (ListView) members.findViewById(R.id.userList);
        waitFor(() -> users.getAdapter() != null);
        users.performItemClick(users.getChildAt(0), 0, 0);
        // Robolectric does not pass results between activities built separately, so the picker's
        // result code and intent are handed to the list by hand before it opens the chat.
        shadowOf(chats).callOnActivityResult(request.requestCode, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        Intent conversation = shadowOf(chats).getNextStartedActivity();

        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, conversation).setup().get();
        assertEquals("bruno", ((TextView) chat.findViewById(R.id.username)).getText().toString());
        ((EditText) chat.findViewById(R.id.newMessage)).setText("Hola");
        chat.findViewById(R.id.sendMessage).performClick();
        // Sending happens in the background; the wait ends only when exactly one bubble holding
        // the sent text is shown.
        waitFor(() -> bubbles(chat).equals("Hola|"));

        ListView list = openConversations();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bruno", ((Conversation) list.getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void theOtherUserSeesItUnreadAndOpeningItMarksItRead() throws Exception {
        User ana = logIn("ana", "ana123", "1");
        // The three messages alternate senders, so the chat opened later must list them in send
        // order rather than grouped by sender.
        call(ana, ConnectionUtils.POST, "usuarios/sendmessage", new JSONObject().put("id_comunidad", "1").put("id_receptor", "2").put("cuerpo", "Hola"));
        User bruno = logIn("bruno", "bruno123", "1");
        call(bruno, ConnectionUtils.POST, "usuarios/sendmessage", new JSONObject().put("id_comunidad", "1").put("id_receptor", "1").put("cuerpo", "Buenas"));
        call(ana, ConnectionUtils.POST, "usuarios/sendmessage", new JSONObject().put("id_comunidad", "1").put("id_receptor", "2").put("cuerpo", "Juegas?"));

        ListView list = openConversations();
        Conversation withAna = (Conversation) list.getAdapter().getItem(0);
        assertTrue(withAna.isNoLeido());
        // getView builds a fresh row from the adapter instead of reading the on-screen child, so
        // the icon reflects the item's state at this moment.
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.noRead);
        assertEquals(R.drawable.closed_mail, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The list's context is the list activity, because openConversations returns only the
        // ListView.
        Intent opened = shadowOf((ChatListActivity) list.getContext()).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        assertEquals("Hola|Buenas|Juegas?|", bubbles(chat));
        // Marking as read is not awaited by the screen, so the test polls bruno's message list
        // through the API until the first entry's noleido flag turns false.
        waitFor(() -> !call(bruno, ConnectionUtils.GET, "usuarios/viewmessages/1", null)
                .getJSONArray("data").getJSONObject(0).getBoolean("noleido"));

        assertFalse(((Conversation) openConversations().getAdapter().getItem(0)).isNoLeido());
    }
}
