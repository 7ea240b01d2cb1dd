/*
 * Shows the clubs layout and makes its toolbar the action bar.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the list of the league's clubs.
 */
public class TeamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the toolbar installed as the support action bar, the activity's title and menu
        // appear in it.
        setSupportActionBar(toolbar);
    }
}
