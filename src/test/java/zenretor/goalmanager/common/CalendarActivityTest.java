/*
 * Tests the calendar screen: it opens on the current matchday, pages back and forth while staying
 * within 1 to 38, and shows scores and crests of played matches. It also keeps working when the
 * calendar omits scores or whole matchdays. The second test edits the real calendar answer, serves
 * it from its own HTTP server and points BASEURL there. The @After hook stops that server after
 * each test.
 */
package zenretor.goalmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.Match;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CalendarActivityTest extends AppTestCase {

    /**
     * Stays null unless serveCalendar runs; only the second test starts one.
     */
    HttpServer calendarServer;

    @After
    public void stopCalendarServer() {
        if (calendarServer != null) {
            calendarServer.stop(0);
        }
    }

    /** Has the app read the given calendar, as the server could send it. */
    private void serveCalendar(JSONObject calendar) throws Exception {
        // Stopping first lets serveCalendar be called twice in one test without leaving the
        // earlier server running.
        stopCalendarServer();
        final byte[] body = calendar.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 asks the system for a free port, which is read back below to build BASEURL.
        calendarServer = HttpServer.create(new InetSocketAddress(0), 0);
        calendarServer.createContext("/", exchange -> {
            // Every request path gets the same fixed body, sent with its exact length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        calendarServer.start();
        ConnectionUtils.BASEURL = "http://localhost:" + calendarServer.getAddress().getPort();
    }

    private CalendarActivity openCalendar() throws Exception {
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        final ListView matches = (ListView) calendar.findViewById(R.id.currentMatchDay);
        // The adapter appears only after the calendar answer has been handled on the main looper,
        // so this wait marks the screen as loaded.
        waitFor(() -> matches.getAdapter() != null);
        return calendar;
    }

    private String label(CalendarActivity calendar) {
        return ((TextView) calendar.findViewById(R.id.numberMatch)).getText().toString();
    }

    @Test
    public void theCalendarShowsTheCurrentMatchdayAndPagesWithinOneTo38() throws Exception {
        logIn("ana", "ana123", "1");
        CalendarActivity calendar = openCalendar();
        final ListView matches = (ListView) calendar.findViewById(R.id.currentMatchDay);
        String matchDay = calendar.getString(R.string.match_day);
        // The calendar opens on matchday 10, which holds two matches.
        assertEquals(matchDay + " 10", label(calendar));
        assertEquals(2, matches.getAdapter().getCount());

        calendar.findViewById(R.id.previousPage).performClick();
        assertEquals(matchDay + " 9", label(calendar));
        Match played = (Match) matches.getAdapter().getItem(0);
        // Matchday 9 is already played, so its home goals are digits and the row must show the
        // same text.
        assertTrue(played.getGoles_local().matches("\\d+"));
        View row = matches.getAdapter().getView(0, null, matches);
        assertEquals(played.getGoles_local(), ((TextView) row.findViewById(R.id.teamScore1)).getText().toString());
        final ImageView crest = (ImageView) row.findViewById(R.id.imageTeam1);
        // The crest is loaded by ImageLoadTask, so the test waits until a bitmap has actually been
        // set.
        waitFor(() -> crest.getDrawable() != null && ((BitmapDrawable) crest.getDrawable()).getBitmap() != null);

        // From 9, twelve taps back would reach -3; the label stopping at 1 shows paging halts at
        // the first matchday.
        for (int i = 0; i < 12; i++) {
            calendar.findViewById(R.id.previousPage).performClick();
        }
        assertEquals(matchDay + " 1", label(calendar));
        // Forty taps forward from 1 would pass 41, yet the label must stop at 38.
        for (int i = 0; i < 40; i++) {
            calendar.findViewById(R.id.nextPage).performClick();
        }
        assertEquals(matchDay + " 38", label(calendar));
        assertEquals(2, matches.getAdapter().getCount());
    }

    @Test
    public void matchesWithoutScoresAndDaysTheServerLacksLeaveTheCalendarWorking() throws Exception {
        // The calendar is fetched through the app's own call, so the edited copy keeps the
        // server's exact shape.
        JSONObject calendar = call(logIn("ana", "ana123", "1"), ConnectionUtils.GET, "calendario/view", null);
        JSONArray days = calendar.getJSONObject("data").getJSONArray("jornadas");
        // Matchdays 10 to 38 are not played yet: their matches come without scores.
        for (int day = 9; day < 38; day++) {
            // Index 9 holds matchday 10, so this covers matchdays 10 to 38.
            JSONArray dayMatches = days.getJSONObject(day).getJSONArray("partidos");
            for (int i = 0; i < dayMatches.length(); i++) {
                dayMatches.getJSONObject(i).remove("goles_local");
                dayMatches.getJSONObject(i).remove("goles_visitante");
            }
        }
        serveCalendar(calendar);
        CalendarActivity unplayed = openCalendar();
        assertEquals(unplayed.getString(R.string.match_day) + " 10", label(unplayed));
        assertEquals(2, ((ListView) unplayed.findViewById(R.id.currentMatchDay)).getAdapter().getCount());

        // The server lists only the first five matchdays, though the current one is the tenth.
        for (int day = 37; day >= 5; day--) {
            // Removing from the top down keeps lower indices in place; indices 37 to 5 go, leaving
            // matchdays 1 to 5.
            days.remove(day);
        }
        serveCalendar(calendar);
        CalendarActivity shortened = openCalendar();
        // Matchday 10 is absent, so the list must be empty rather than the screen failing.
        assertEquals(0, ((ListView) shortened.findViewById(R.id.currentMatchDay)).getAdapter().getCount());
        shortened.findViewById(R.id.nextPage).performClick();
        // Paging still moves the label from 10 to 11, even with no data for either day.
        assertEquals(shortened.getString(R.string.match_day) + " 11", label(shortened));
    }
}
