package zenretor.goalmanager.utils;

import zenretor.goalmanager.R;

import android.view.Menu;
import android.view.MenuInflater;

public class MenuAccion {

	public MenuAccion() {}

	/* Inflate the menu. This adds items to the action bar if it is present. */
	public static void inflateMenu(MenuInflater menuInflater, Menu menu) {
		// Every screen shares this call, so all of them show the same action bar items.
		menuInflater.inflate(R.menu.action_bar, menu);
	}

}
