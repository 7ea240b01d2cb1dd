/*
 * Displays the finances layout and installs its toolbar as the action bar; the activity adds no
 * behaviour beyond that setup.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the user's money history.
 */
public class FinancesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must come before the toolbar lookup below.
        setContentView(R.layout.activity_finances);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
