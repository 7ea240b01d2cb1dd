/*
 * Shows the calendar layout with its toolbar as the action bar.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Hosts the league calendar.
 */
public class CalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Looked up after setContentView, since before inflation the toolbar is not in the view
        // tree.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
