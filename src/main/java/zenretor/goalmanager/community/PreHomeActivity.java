package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.utils.CustomActionBarActivity;

import android.os.Bundle;

/**
 * The logged-in user's first screen: hosts the list of their communities, with the logout menu.
 */
public class PreHomeActivity extends CustomActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_home);
    }
}
