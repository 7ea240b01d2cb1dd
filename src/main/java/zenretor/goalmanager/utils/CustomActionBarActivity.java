/*
 * Base activity that swaps the action bar for a custom layout and adds a logout menu entry. It
 * sends the user to the login screen on logout and on every resume while no user is stored in
 * preferences.
 */
package zenretor.goalmanager.utils;

import zenretor.goalmanager.R;
import zenretor.goalmanager.user.LoginActivity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class CustomActionBarActivity extends CustomActionBarNoOptionsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar mActionBar = getActionBar();
		// Inflated with no parent, so the layout params set below decide its size; MATCH_PARENT in
		// both directions makes it fill the bar.
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		mActionBar.setCustomView(mCustomView, layout);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(true);
	}

	/* Handles item selection in ActionBar */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.logout:
			// Clearing the stored user makes the onResume check treat this and later screens as
			// logged out.
			DataStoredManager.storeUser(this, null);
			finish();
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			break;
		default:
			break;
		}

		// Returns true for every item, including unhandled ones, so the event is always reported
		// as consumed.
		return true;
	}

	
	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuAccion.inflateMenu(getMenuInflater(), menu);
		setTitle("Goal Manager");
		return true;
	}
	
	public void onResume()
    {
		super.onResume();
	    if(DataStoredManager.getUser(this) == null){
	        Intent initial = new Intent(getApplicationContext(), LoginActivity.class);
	        finish();
	        startActivity(initial);
	    }
    }

}
