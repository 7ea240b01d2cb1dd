/*
 * Displays the lineup layout with its toolbar acting as the action bar.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the lineup editor of the stored community.
 */
public class LineupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Once set, the toolbar shows the activity title and any options menu.
        setSupportActionBar(toolbar);
    }
}
