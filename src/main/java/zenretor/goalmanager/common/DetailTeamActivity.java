/*
 * Sets up the team detail screen from its layout and makes its toolbar the action bar;
 * TeamActivityFragment opens it with the chosen team as the "team" extra.
 */
package zenretor.goalmanager.common;

import zenretor.goalmanager.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class DetailTeamActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_team);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
