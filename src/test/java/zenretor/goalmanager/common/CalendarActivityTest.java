package zenretor.goalmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Match;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalendarActivityTest extends AppTestCase {

    private String label(CalendarActivity calendar) {
        return ((TextView) calendar.findViewById(R.id.numberMatch)).getText().toString();
    }

    @Test
    public void theCalendarShowsTheCurrentMatchdayAndPagesWithinOneTo38() throws Exception {
        logIn("ana", "ana123", "1");
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        final ListView matches = (ListView) calendar.findViewById(R.id.currentMatchDay);
        waitFor(() -> matches.getAdapter() != null);
        String matchDay = calendar.getString(R.string.match_day);
        assertEquals(matchDay + " 10", label(calendar));
        assertEquals(2, matches.getAdapter().getCount());

        calendar.findViewById(R.id.previousPage).performClick();
        assertEquals(matchDay + " 9", label(calendar));
        Match played = (Match) matches.getAdapter().getItem(0);
        assertTrue(played.getGoles_local().matches("\\d+"));
        View row = matches.getAdapter().getView(0, null, matches);
        assertEquals(played.getGoles_local(), ((TextView) row.findViewById(R.id.teamScore1)).getText().toString());
        final ImageView crest = (ImageView) row.findViewById(R.id.imageTeam1);
        waitFor(() -> crest.getDrawable() != null && ((BitmapDrawable) crest.getDrawable()).getBitmap() != null);

        for (int i = 0; i < 12; i++) {
            calendar.findViewById(R.id.previousPage).performClick();
        }
        assertEquals(matchDay + " 1", label(calendar));
        for (int i = 0; i < 40; i++) {
            calendar.findViewById(R.id.nextPage).performClick();
        }
        assertEquals(matchDay + " 38", label(calendar));
        assertEquals(2, matches.getAdapter().getCount());
    }
}
