/*
 * Displays the market layout with its toolbar acting as the action bar.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the market of the stored community.
 */
public class MarketActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // After this call, the title and options menu render inside the layout's toolbar.
        setSupportActionBar(toolbar);
    }
}
