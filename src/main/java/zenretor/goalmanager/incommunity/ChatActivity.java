/*
 * Displays the chat layout with its toolbar as the action bar, and reads nothing from its Intent.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts one conversation; started with the "conversation" extra.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From here on, getSupportActionBar returns a wrapper around this toolbar.
        setSupportActionBar(toolbar);
    }
}
