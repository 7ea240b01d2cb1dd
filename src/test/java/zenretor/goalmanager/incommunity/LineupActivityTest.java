/*
 * Fills, saves and reloads a lineup through the lineup screen, with a player picker opened for
 * each tapped slot. A slot tap starts the picker for a result. The test builds the picker from
 * that intent, clicks a row and hands the picker's result back to the lineup by hand, so each pick
 * runs tap, build, click and return in that order. The tests cover a save and reload, a player
 * picked twice, a formation change, and a slot tapped after the lineup failed to load.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MyPlayersActivity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LineupActivityTest extends AppTestCase {

    private LineupActivity openLineup() throws Exception {
        final LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        final Spinner formation = (Spinner) lineup.findViewById(R.id.lineup);
        // Loading is done when the goalkeeper row has drawn its single slot and the formation
        // spinner has left position 0. Waiting on the rows alone could return before the saved
        // formation is applied.
        waitFor(() -> slots(lineup, R.id.goalkeeperRow).getChildCount() == 1 && formation.getSelectedItemPosition() != 0);
        return lineup;
    }

    private LinearLayout slots(LineupActivity lineup, int row) {
        return (LinearLayout) lineup.findViewById(row);
    }

    private String slotName(LineupActivity lineup, int row, int slot) {
        // Each slot is a LinearLayout whose second child is the TextView with the player's name; a
        // different slot layout would break this lookup.
        return ((TextView) ((LinearLayout) slots(lineup, row).getChildAt(slot)).getChildAt(1)).getText().toString();
    }

    /** Taps a slot: the lineup opens the picker with the free players of that position. */
    private IntentForResult tapSlot(LineupActivity lineup, int row, int slot) {
        slots(lineup, row).getChildAt(slot).performClick();
        IntentForResult picker = shadowOf(lineup).getNextStartedActivityForResult();
        // Each slot must open the MyPlayers picker; any other screen fails here, before pick tries
        // to build it.
        assertEquals(MyPlayersActivity.class.getName(), picker.intent.getComponent().getClassName());
        return picker;
    }

    /** Picks a player in the picker and hands its answer back to the lineup. */
    private String pick(LineupActivity lineup, IntentForResult request, int index) {
        MyPlayersActivity picker = Robolectric.buildActivity(MyPlayersActivity.class, request.intent).setup().get();
        ListView players = (ListView) picker.findViewById(R.id.playerList);
        // The name is read before the click so the caller can compare it with the slot label after
        // the result is returned.
        String name = ((TextView) players.getChildAt(index).findViewById(R.id.name)).getText().toString();
        players.performItemClick(players.getChildAt(index), index, 0);
        // Robolectric does not pass results between activities built separately, so the picker's
        // code and intent are handed to the lineup directly.
        shadowOf(lineup).callOnActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return name;
    }

    @Test
    public void aLineupFilledFromMyPlayersIsSavedAndComesBack() throws Exception {
        logIn("ana", "ana123", "1");
        LineupActivity lineup = openLineup();
        // Four defender slots show the opening formation is 4-4-2, which the reopened screen
        // confirms at the end.
        assertEquals(4, slots(lineup, R.id.defenseRow).getChildCount());
        assertEquals(lineup.getString(R.string.pressToEdit), slotName(lineup, R.id.goalkeeperRow, 0));

        String keeper = pick(lineup, tapSlot(lineup, R.id.goalkeeperRow, 0), 0);
        String defender = pick(lineup, tapSlot(lineup, R.id.defenseRow, 0), 1);
        String striker = pick(lineup, tapSlot(lineup, R.id.strikerRow, 0), 0);
        assertEquals(keeper, slotName(lineup, R.id.goalkeeperRow, 0));
        assertEquals(defender, slotName(lineup, R.id.defenseRow, 0));
        lineup.findViewById(R.id.saveButton).performClick();
        // Saving runs in the background; the lineup_updated toast is the only sign it finished.
        waitFor(() -> lineup.getString(R.string.lineup_updated).equals(ShadowToast.getTextOfLatestToast()));

        final LineupActivity reopened = openLineup();
        // The reopened screen fills its slots after loading, so the keeper's name is awaited
        // before the other slots are read.
        waitFor(() -> keeper.equals(slotName(reopened, R.id.goalkeeperRow, 0)));
        assertEquals(defender, slotName(reopened, R.id.defenseRow, 0));
        assertEquals(striker, slotName(reopened, R.id.strikerRow, 0));
        assertEquals("4-4-2", ((Spinner) reopened.findViewById(R.id.lineup)).getSelectedItem().toString());
    }

    @Test
    public void aPlayerPickedTwiceIsRefusedAndAFormationChangeRedrawsTheRows() throws Exception {
        logIn("ana", "ana123", "1");
        final LineupActivity lineup = openLineup();
        // Two slots tapped before either picker answers offer the same players.
        IntentForResult first = tapSlot(lineup, R.id.centerRow, 0);
        IntentForResult second = tapSlot(lineup, R.id.centerRow, 1);
        String midfielder = pick(lineup, first, 0);
        // Both pickers offer the same first player, so the second pick repeats the first. It is
        // refused with the already_selected toast, and its slot keeps the press-to-edit label.
        pick(lineup, second, 0);
        assertEquals(lineup.getString(R.string.already_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(lineup.getString(R.string.pressToEdit), slotName(lineup, R.id.centerRow, 1));

        ((Spinner) lineup.findViewById(R.id.lineup)).setSelection(0);
        waitFor(() -> slots(lineup, R.id.strikerRow).getChildCount() == 3);
        assertEquals(3, slots(lineup, R.id.defenseRow).getChildCount());
        assertEquals(4, slots(lineup, R.id.centerRow).getChildCount());
        assertEquals(midfielder, slotName(lineup, R.id.centerRow, 0));
    }

    @Test
    public void aSlotTappedAfterAFailedLoadOpensAnEmptyPicker() throws Exception {
        // Community "9" fails to load with the "Comunidad no encontrada" toast, yet the slots stay
        // tappable.
        logIn("ana", "ana123", "9");
        LineupActivity lineup = Robolectric.buildActivity(LineupActivity.class).setup().get();
        assertEquals("Comunidad no encontrada", waitForToast());

        IntentForResult picker = tapSlot(lineup, R.id.goalkeeperRow, 0);
        // After the failed load the picker still opens, with an empty players list in its extras.
        assertEquals(0, ((ArrayList<?>) picker.intent.getSerializableExtra("players")).size());
    }
}
