package zenretor.goalmanager.utils;

import zenretor.goalmanager.R;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

/**
 * Shows the app's custom action bar, with no options menu (the login screen). Screens of this kind
 * use a framework theme with an action bar and host support fragments.
 */
public class CustomActionBarNoOptionsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar mActionBar = getActionBar();
		mActionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		mActionBar.setDisplayShowCustomEnabled(true);
	}
}
