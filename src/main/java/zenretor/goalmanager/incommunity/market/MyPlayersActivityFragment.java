/*
 * Lists the players passed in the hosting activity's launch intent and hands the tapped one back
 * to the caller. onCreateView reads the list and shows either the empty-state text or the list
 * through PlayerListAdapter. The click listener puts the chosen player into a result intent and
 * finishes the activity.
 */
package zenretor.goalmanager.incommunity.market;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.PlayerListAdapter;
import zenretor.goalmanager.model.Player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyPlayersActivityFragment extends Fragment {
    View rootView;
    ArrayList<Player> players;
    ListView playerList;
    TextView noData;
    public MyPlayersActivityFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_players, container, false);
        playerList = (ListView) rootView.findViewById(R.id.playerList);
        noData = (TextView) rootView.findViewById(R.id.noData);
        // The launching intent must carry a "players" extra holding an ArrayList of Player; if the
        // intent has no extras, getExtras() returns null and this line throws.
        players = (ArrayList<Player>) this.getActivity().getIntent().getExtras().get("players");
        // Exactly one of noData and the list is visible: an empty list shows noData, and any other
        // list shows the rows.
        if(players.size()==0){
            noData.setVisibility(View.VISIBLE);
            playerList.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            playerList.setVisibility(View.VISIBLE);
            Player[] playersArray = players.toArray(new Player[players.size()]);
            playerList.setAdapter(new PlayerListAdapter(getActivity(),playersArray));
            playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent returnIntent = new Intent();
                    // The row position i indexes the same list the adapter array was copied from,
                    // so tapping row 2 returns players.get(2); the caller receives it with result
                    // code RESULT_FIRST_USER.
                    returnIntent.putExtra("playerSelected", players.get(i));
                    getActivity().setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    getActivity().finish();
                }
            });
        }


        return rootView;
    }

}
