/*
 * Displays the join layout under its own toolbar, which becomes the action bar.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the ways to join a community.
 */
public class JoinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        // The cast holds only if the layout's toolbar id refers to a support Toolbar widget.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
