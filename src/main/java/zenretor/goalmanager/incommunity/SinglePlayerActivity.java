/*
 * Displays the single-player layout with its toolbar as the action bar, and reads nothing from its
 * Intent.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts one player's details; started with the "idPlayer" extra.
 */
public class SinglePlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_player);
        // findViewById runs after inflation, so the toolbar is found in this layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
