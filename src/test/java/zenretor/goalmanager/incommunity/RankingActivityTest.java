/*
 * Checks the ranking screen's three ranking types, its handling of a community played in two
 * halves, and a ranking screen destroyed while its background load is still pending. The first
 * test saves a lineup for bruno through the API. It then switches the type spinner through three
 * positions and waits each time for the title and list to match the new type. The last test holds
 * AsyncTask work on a paused executor so that destroying the screen can happen before the load
 * completes.
 */
package zenretor.goalmanager.incommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zenretor.goalmanager.AppTestCase;
import zenretor.goalmanager.R;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.model.UserRanking;
import zenretor.goalmanager.user.SeeUserActivity;
import zenretor.goalmanager.utils.ConnectionUtils;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RankingActivityTest extends AppTestCase {

    /**
     * Joins the names in list order with single spaces and trims the trailing one, so two rows
     * give "bruno ana".
     */
    private String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((UserRanking) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void eachRankingListsTheMembersByPointsAndARowOpensThatUsersTeam() throws Exception {
        User bruno = logIn("bruno", "bruno123", "1");
        // bruno's keeper, Pablo Roca, has 30 points; ana has no lineup.
        call(bruno, ConnectionUtils.POST, "usuarios/lineupuser/1", new JSONObject().put("tipoalineacion", 1).put("portero", 2));
        final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.userRankingList);
        final TextView name = (TextView) ranking.findViewById(R.id.rankingName);
        Spinner type = (Spinner) ranking.findViewById(R.id.rankingType);

        for (int i = 0; i < 3; i++) {
            type.setSelection(i);
            final String expected = "Ranking " + type.getItemAtPosition(i);
            // The title is checked together with the list so the wait cannot end on the list left
            // from the previous type.
            waitFor(() -> expected.equals(name.getText().toString()) && list.getAdapter() != null && list.getAdapter().getCount() == 2);
            assertEquals("bruno ana", names(list));
            // Points come back as a String, so they are compared as text.
            assertEquals("30", ((UserRanking) list.getAdapter().getItem(0)).getPoints());
        }

        // The second row is ana, and the team screen is opened with her id, "1", in the user
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent team = shadowOf(ranking).getNextStartedActivity();
        assertEquals(SeeUserActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("1", team.getStringExtra("user"));
    }

    @Test
    public void aCommunityPlayedInTwoHalvesRanksTheFirstHalfUntilTheSecondStarts() throws Exception {
        logIn("ana", "ana123", "2");
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView list = (ListView) ranking.findViewById(R.id.userRankingList);
        // Community 2 has only ana listed while its first half is being ranked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        assertEquals("ana", names(list));
    }

    @Test
    public void aRankingLeftWhileItLoadsIsLetGo() throws Exception {
        logIn("ana", "ana123", "1");
        PausedExecutorService background = new PausedExecutorService();
        // Sends the screen's AsyncTask work to an executor that runs nothing until runAll is
        // called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<RankingActivity> ranking = Robolectric.buildActivity(RankingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After setup and a main-looper idle, the ranking load is queued but not yet run.
        assertTrue(background.hasQueuedTasks());

        // The screen is destroyed first; the queued load then runs and posts to the main looper.
        // The test passes if neither step throws.
        ranking.pause().stop().destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
