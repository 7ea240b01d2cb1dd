/*
 * Displays the search layout and promotes its toolbar to the action bar.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the community search form.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Needs a theme without a window action bar, because AppCompat rejects a toolbar when the
        // window already supplies one.
        setSupportActionBar(toolbar);
    }
}
