/*
 * Opens the detail screen of player "1", checks the name, team and follow icon, and toggles
 * following three times. Each toggle is awaited through its toast, and a reopened screen shows the
 * saved state. Toasts are cleared before each tap so that only the toast from that tap can end the
 * wait.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SinglePlayerActivityTest extends AppTestCase {

    private SinglePlayerActivity open() throws Exception {
        Intent intent = new Intent().putExtra("idPlayer", "1");
        final SinglePlayerActivity screen = Robolectric.buildActivity(SinglePlayerActivity.class, intent).setup().get();
        final TextView name = (TextView) screen.findViewById(R.id.namePlayer);
        // The name is filled after loading, so non-empty text marks the screen as ready.
        waitFor(() -> name.getText().length() > 0);
        return screen;
    }

    private int icon(SinglePlayerActivity screen) {
        // Reads which drawable resource the follow icon was created from; grey means not followed
        // and green means followed.
        return shadowOf(((ImageView) screen.findViewById(R.id.follow)).getDrawable()).getCreatedFromResId();
    }

    private void tapFollow(final SinglePlayerActivity screen, final int message) throws Exception {
        // Without the reset, an identical toast from an earlier tap would end the wait before this
        // tap's request finished.
        ShadowToast.reset();
        screen.findViewById(R.id.follow).performClick();
        waitFor(() -> screen.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPlayersDetailsAreShownAndFollowingHolds() throws Exception {
        logIn("ana", "ana123", "1");
        SinglePlayerActivity screen = open();
        assertEquals("Iker Salas", ((TextView) screen.findViewById(R.id.namePlayer)).getText().toString());
        assertEquals("Atlético Ribera", ((TextView) screen.findViewById(R.id.team)).getText().toString());
        assertEquals(R.drawable.icono_muneco_gris, icon(screen));

        tapFollow(screen, R.string.following_player);
        assertEquals(R.drawable.icono_muneco_verde, icon(screen));
        tapFollow(screen, R.string.not_following_player);
        assertEquals(R.drawable.icono_muneco_gris, icon(screen));
        // Three toggles end in the followed state, which the reopened screen must show once it
        // loads.
        tapFollow(screen, R.string.following_player);

        final SinglePlayerActivity reopened = open();
        waitFor(() -> icon(reopened) == R.drawable.icono_muneco_verde);
    }
}
