/*
 * Shows and edits a user's team lineup for a community as four rows of tappable player slots:
 * goalkeeper, defenders, midfielders and strikers. GetLineupTask loads the saved formation and the
 * pool of available players. setLineUp rebuilds every slot from the lists defenders, centers,
 * strikers and goalie, which all handlers share. A tap on a slot opens MyPlayersActivity with
 * candidates for that position, and onActivityResult adds the chosen player to the matching list.
 * The save button turns the lists into numbered JSON keys and posts them through ChangeLineUpTask.
 */
package zenretor.goalmanager.incommunity;

import zenretor.goalmanager.R;
import zenretor.goalmanager.incommunity.market.MyPlayersActivity;
import zenretor.goalmanager.model.Player;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineupActivityFragment extends Fragment {
    View rootView;
    Spinner lineUp;
    /**
     * Formation as "defenders-midfielders-strikers", split on "-" by setLineUp, removeOutOfBounds
     * and the save handler; "4-2-2" gives 4, 2 and 2 slots until the spinner or the server sets
     * another value.
     */
    String currentLineUp = "4-2-2";
    /**
     * Makes the spinner listener ignore the first selection callback it receives; every later one
     * copies the spinner label into currentLineUp.
     */
    boolean first = true;

    LinearLayout strikerRow;
    LinearLayout centerRow;
    LinearLayout defenseRow;
    LinearLayout goalkeeperRow;
    LinearLayout save;
    LinearLayout historyButton;
    /**
     * The slot index of a player in these lists is the id given to its view in generateImage, so
     * the order here is the on-screen order from left to right.
     */
    ArrayList<Player> defenders;
    ArrayList<Player> centers;
    ArrayList<Player> strikers;
    Player goalie;
    /**
     * Pool of available players filled by GetLineupTask; deleteElements filters a copy of it for
     * the picker, and the pool itself is never changed there.
     */
    ArrayList<Player> jugadoresPosibles = new ArrayList<>();
    /**
     * Read in onCreateView before GetLineupTask starts, because that task builds its request URL
     * from it.
     */
    String idComunidad;

    @Override
    public void onResume() {
        super.onResume();
        setLineUp();
    }

    public LineupActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_lineup, container, false);
        idComunidad = DataStoredManager.getCommunity(getActivity());

        initialize();

        // Runs after initialize, because its onPostExecute writes to the spinner and to the lists
        // that initialize creates.
        GetLineupTask getLineupTask = new GetLineupTask();
        getLineupTask.execute();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (requestCode == 1) {
            if (result == Activity.RESULT_FIRST_USER) {
                Player currentPlayer = (Player) data.getExtras().get("playerSelected");
                // The position text picks the list; any value other than striker, midfielder or
                // defender replaces the goalkeeper without a duplicate check.
                if (currentPlayer.getPosicion().equals("striker")) {
                    if (!containsPlayer(strikers, currentPlayer)) {
                        // The pick goes to the end of the list; a tap on a filled slot has already
                        // removed that player, so a replaced player moves to the last slot of the
                        // row.
                        strikers.add(currentPlayer);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.already_selected), Toast.LENGTH_LONG).show();
                    }
                } else if (currentPlayer.getPosicion().equals("midfielder")) {
                    if (!containsPlayer(centers, currentPlayer)) {
                        centers.add(currentPlayer);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.already_selected), Toast.LENGTH_LONG).show();
                    }
                } else if (currentPlayer.getPosicion().equals("defender")) {
                    if (!containsPlayer(defenders, currentPlayer)) {
                        defenders.add(currentPlayer);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.already_selected), Toast.LENGTH_LONG).show();
                    }
                } else {
                    goalie = currentPlayer;
                }
                // Runs after a duplicate as well, so the row is redrawn even when the list did not
                // change.
                setLineUp();
            }
        }
    }

    /**
     * Matches players by id through equals, not by object identity, because the picker returns a
     * different Player instance than the one held in the list.
     */
    private boolean containsPlayer(ArrayList<Player> players, Player currentPlayer) {
        boolean result = false;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getId().equals(currentPlayer.getId())) {
                result = true;
            }
        }
        return result;
    }

    private void initialize() {
        lineUp = (Spinner) rootView.findViewById(R.id.lineup);
        strikerRow = (LinearLayout) rootView.findViewById(R.id.strikerRow);
        centerRow = (LinearLayout) rootView.findViewById(R.id.centerRow);
        defenseRow = (LinearLayout) rootView.findViewById(R.id.defenseRow);
        goalkeeperRow = (LinearLayout) rootView.findViewById(R.id.goalkeeperRow);
        save = (LinearLayout) rootView.findViewById(R.id.saveButton);
        historyButton = (LinearLayout) rootView.findViewById(R.id.historyButton);
        defenders = new ArrayList<>();
        centers = new ArrayList<>();
        strikers = new ArrayList<>();
        lineUp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The spinner sends one selection callback when it first gets its adapter;
                // skipping it keeps that default item from overwriting currentLineUp before the
                // server answers.
                if (!first) {
                    currentLineUp = lineUp.getSelectedItem().toString();
                    setLineUp();
                } else {
                    first = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historico = new Intent(getActivity(), HistoricoActivity.class);
                startActivity(historico);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For "4-4-2" this gives 4 defender keys, 4 midfielder keys and 2 striker keys;
                // the counts come from the text, not from the list sizes.
                String[] splittedLine = currentLineUp.split("-");
                int ndefenders = Integer.parseInt(splittedLine[0]);
                int ncenters = Integer.parseInt(splittedLine[1]);
                int nstrikers = Integer.parseInt(splittedLine[2]);
                JSONObject params = new JSONObject();
                try {
                    // The server's formation type is the spinner index plus one, so the first item
                    // is sent as 1.
                    params.put("tipoalineacion", lineUp.getSelectedItemPosition() + 1);
                    if (goalie != null) {
                        params.put("portero", goalie.getId());
                    } else {
                        // -1 fills any slot with no player; the same marker is used for empty
                        // outfield slots below.
                        params.put("portero", -1);
                    }
                    int i;
                    for (i = 0; i < ndefenders; i++) {
                        // Keys are numbered from 1, so the first defender is "defensa1"; with 3
                        // defenders on a 4-defender formation, "defensa4" gets -1.
                        String key = String.format("defensa%d", i + 1);
                        if (defenders.size() > i && defenders.get(i) != null) {
                            params.put(key, defenders.get(i).getId());
                        } else {
                            params.put(key, -1);
                        }
                    }
                    for (i = 0; i < ncenters; i++) {
                        String key = String.format("centrocampista%d", i + 1);
                        if (centers.size() > i && centers.get(i) != null) {
                            params.put(key, centers.get(i).getId());
                        } else {
                            params.put(key, -1);
                        }
                    }
                    for (i = 0; i < nstrikers; i++) {
                        String key = String.format("delantero%d", i + 1);
                        if (strikers.size() > i && strikers.get(i) != null) {
                            params.put(key, strikers.get(i).getId());
                        } else {
                            params.put(key, -1);
                        }
                    }
                    ChangeLineUpTask changeLineUpTask = new ChangeLineUpTask();
                    changeLineUpTask.execute(params);

                } catch (JSONException e) {
                    // On a JSON error the request is never sent and no message is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds one slot: a fixed-width vertical box with an image above a name of at most two lines.
     * Empty slots get a silhouette and an edit hint, and filled slots load their picture in the
     * background.
     */
    private LinearLayout generateImage(String imgUrl, String name, int row) {
        LinearLayout wrapperLayout = new LinearLayout(getActivity());
        wrapperLayout.setGravity(Gravity.CENTER);
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        // Converts dp to pixels with rounding; at density 2.0 the width is 40*2+0.5 = 80 px and
        // the margin is 10 px, doubled to 20 px on top.
        float scale = getContext().getResources().getDisplayMetrics().density;
        int width = (int) (40 * scale + 0.5f);
        int margin = (int) (5 * scale + 0.5f);
        LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        options.setMargins(margin, margin * 2, margin, margin);
        options.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        options.width = width;
        wrapperLayout.setLayoutParams(options);
        ImageView playerView = new ImageView(getActivity());
        playerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView namePlayer = new TextView(getActivity());
        namePlayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        namePlayer.setGravity(Gravity.CENTER);
        namePlayer.setTextColor(getResources().getColor(R.color.white));
        namePlayer.setTextSize(12);
        namePlayer.setMaxLines(2);
        // An empty slot keeps the default id View.NO_ID, which tells the click handler there is no
        // player to remove.
        if (imgUrl == null) {
            playerView.setImageResource(R.drawable.siluetas);
            namePlayer.setText(getResources().getString(R.string.pressToEdit));
        } else {
            namePlayer.setText(name);
            // The view id holds the slot index so a click can remove that player
            wrapperLayout.setId(row);
            // Each filled slot starts its own download, and each one opens its own progress
            // dialog.
            ImageLoadTask imageLoadTask = new ImageLoadTask(imgUrl, playerView);
            imageLoadTask.execute();
        }
        wrapperLayout.addView(playerView);
        wrapperLayout.addView(namePlayer);
        return wrapperLayout;
    }

    /**
     * Clears and redraws all four rows from the current lists and formation, then trims the lists
     * to the formation's counts. It is called on resume, after a pick, on a spinner change and
     * after loading.
     */
    private void setLineUp() {
        defenseRow.removeAllViews();
        centerRow.removeAllViews();
        strikerRow.removeAllViews();
        goalkeeperRow.removeAllViews();
        String[] currentLineUpSplit = currentLineUp.split("-");
        int row;
        // A slot shows a player only if the list is long enough for its index and the entry is not
        // null; any other slot gets a placeholder with the same index.
        for (row = 0; row < Integer.parseInt(currentLineUpSplit[0]); row++) {
            LinearLayout playerView;
            if (defenders.size() > row && defenders.get(row) != null) {
                playerView = generateImage(defenders.get(row).getUrl_img(), defenders.get(row).getName(), row);
            } else {
                playerView = generateImage(null, null, row);
            }
            addEventClick(playerView, "defender");
            defenseRow.addView(playerView);
        }
        for (row = 0; row < Integer.parseInt(currentLineUpSplit[1]); row++) {
            LinearLayout playerView;
            if (centers.size() > row && centers.get(row) != null) {
                playerView = generateImage(centers.get(row).getUrl_img(), centers.get(row).getName(), row);
            } else {
                playerView = generateImage(null, null, row);
            }
            addEventClick(playerView, "midfielder");
            centerRow.addView(playerView);
        }
        for (row = 0; row < Integer.parseInt(currentLineUpSplit[2]); row++) {
            LinearLayout playerView;
            if (strikers.size() > row && strikers.get(row) != null) {
                playerView = generateImage(strikers.get(row).getUrl_img(), strikers.get(row).getName(), row);
            } else {
                playerView = generateImage(null, null, row);
            }
            addEventClick(playerView, "striker");
            strikerRow.addView(playerView);
        }

        LinearLayout goalieView;
        if (goalie != null) {
            // The goalkeeper slot uses index 0, but the click handler removes nothing for the
            // "keeper" type, so a new pick simply replaces goalie in onActivityResult.
            goalieView = generateImage(goalie.getUrl_img(), goalie.getName(), 0);
        } else {
            goalieView = generateImage(null, null, 0);
        }
        addEventClick(goalieView, "keeper");
        goalkeeperRow.addView(goalieView);

        // Trimming after drawing is harmless because the loops above never draw past the formation
        // counts; it makes the stored lists match what the screen shows before the next save.
        removeOutOfBounds(currentLineUpSplit);
    }

    /**
     * Example: with 4 defenders and a switch to "3-5-2", one defender is dropped from the end and
     * midfielders are kept.
     */
    private void removeOutOfBounds(String[] currentLineUpSplit) {
        int ndefenders = Integer.parseInt(currentLineUpSplit[0]);
        int ncenters = Integer.parseInt(currentLineUpSplit[1]);
        int nstrikers = Integer.parseInt(currentLineUpSplit[2]);

        if (defenders.size() > ndefenders) {
            removeLastElements(defenders, defenders.size() - ndefenders);
        }
        if (centers.size() > ncenters) {
            removeLastElements(centers, centers.size() - ncenters);
        }
        if (strikers.size() > nstrikers) {
            removeLastElements(strikers, strikers.size() - nstrikers);
        }
    }

    /**
     * Removes nDel items from the tail; with 5 players and nDel 2, indices 4 and then 3 are
     * removed. The caller passes only positive counts no larger than the size.
     */
    private void removeLastElements(ArrayList<Player> players, int nDel) {
        int currentPosition = players.size() - 1;
        while (nDel > 0) {
            players.remove(currentPosition);
            currentPosition--;
            nDel--;
        }
    }

    /**
     * Sets up a slot so that a tap empties it and opens the picker; the slot is filled again only
     * when onActivityResult gets a selected player.
     */
    private void addEventClick(final View playerView, final String playerType) {
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = playerView.getId();
                // The view id is the slot index set in generateImage, so this removes exactly the
                // player shown in that slot; if the picker then returns nothing, the slot stays
                // empty after the next redraw.
                if (position != View.NO_ID) {
                    if (playerType.equals("striker")) {
                        strikers.remove(position);
                    } else if (playerType.equals("midfielder")) {
                        centers.remove(position);
                    } else if (playerType.equals("defender")) {
                        defenders.remove(position);
                    }
                }
                // Works on a copy so that the filtering below leaves jugadoresPosibles whole for
                // later taps.
                ArrayList<Player> tempPlayer = new ArrayList<>(jugadoresPosibles);
                deleteElements(tempPlayer, playerType);
                Intent addTeams = new Intent(getActivity(), MyPlayersActivity.class);
                // The filtered list goes to the picker as an extra, so Player must be serializable
                // or parcelable for the Intent to carry it.
                addTeams.putExtra("players", tempPlayer);
                startActivityForResult(addTeams, 1);
            }
        });
    }

    /**
     * Narrows the list in place to players of the given position who are not already in that
     * position's list. Example: pool [A defender, B midfielder, C defender], type "defender",
     * defenders [C]; the first pass leaves [A, C] and the second leaves [A].
     */
    private void deleteElements(ArrayList<Player> tempPlayer, String playerType) {
        int i;
        for (i = 0; i < tempPlayer.size(); i++) {
            if (!tempPlayer.get(i).getPosicion().equals(playerType)) {
                tempPlayer.remove(i);
                // Steps back after each removal because the next element has moved into index i.
                i--;
            }
        }

        // There is no branch for "keeper", so the goalkeeper candidates are never checked against
        // the current goalie.
        for (i = 0; i < tempPlayer.size(); i++) {
            boolean encontrado = false;
            if (playerType.equals("striker")) {
                for (int j = 0; j < strikers.size(); j++) {
                    if (tempPlayer.get(i).getId().equals(strikers.get(j).getId())) {
                        tempPlayer.remove(i);
                        encontrado = true;
                        break;
                    }
                }
            } else if (playerType.equals("midfielder")) {
                for (int j = 0; j < centers.size(); j++) {
                    if (tempPlayer.get(i).getId().equals(centers.get(j).getId())) {
                        tempPlayer.remove(i);
                        encontrado = true;
                        break;
                    }
                }
            } else if (playerType.equals("defender")) {
                for (int j = 0; j < defenders.size(); j++) {
                    if (tempPlayer.get(i).getId().equals(defenders.get(j).getId())) {
                        tempPlayer.remove(i);
                        encontrado = true;
                        break;
                    }
                }
            }
            // Re-checks the same index after a removal, for the same reason as in the first pass.
            if (encontrado) {
                i--;
            }
        }
    }

    /**
     * Selects the first spinner item whose label equals currentLineUp, ignoring case; if no label
     * matches, the selection is left unchanged.
     */
    private void setSpinnerToLineUp() {
        for (int i = 0; i < lineUp.getCount(); i++) {
            if (lineUp.getItemAtPosition(i).toString().equalsIgnoreCase(currentLineUp)) {
                lineUp.setSelection(i);
                break;
            }
        }
    }

    /**
     * Posts the lineup JSON built by the save button and reports the server's answer in a toast. A
     * non-cancellable dialog stays up while the call runs.
     */
    public class ChangeLineUpTask extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... params) {
            // The community id is read again here instead of using idComunidad; the request goes
            // to BASEURL/usuarios/lineupuser/<community> with the current user.
            String returned = ConnectionUtils.performCall(
                    getActivity(),
                    String.format("%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/lineupuser",DataStoredManager.getCommunity(getActivity())),
                    ConnectionUtils.POST, params[0], DataStoredManager.getUser(getActivity()));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            JSONObject result;
            try {
                result = new JSONObject(r);
                // "Updated" and "Saved" both count as success; any other status shows the first
                // string of the response's data array.
                if (result.get("status").equals("Updated") || result.get("status").equals("Saved")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.lineup_updated), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), result.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one image URL on a worker thread and puts the decoded bitmap into the given
     * ImageView on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ProgressDialog pDialog;
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                return myBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            super.onPostExecute(result);
            // A null result from a failed download makes the view show no image at all, not the
            // silhouette.
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Loads the saved lineup and the available players from BASEURL/usuarios/lineup/<community>,
     * then fills the spinner, the lists and the rows.
     */
    public class GetLineupTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(Void... params) {
            JSONObject objectToSend = null;
            String returned = ConnectionUtils.performCall(
                    getActivity(),
                    String.format("%s/%s/%s", ConnectionUtils.BASEURL, "usuarios/lineup", idComunidad),
                    ConnectionUtils.GET, objectToSend, DataStoredManager.getUser(getActivity()));
            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Espera");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String r) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            JSONObject result;
            try {
                result = new JSONObject(r);
                // Only a "Listed" status is read as data; any other status shows the first message
                // of the data array.
                if (result.get("status").equals("Listed")) {
                    JSONObject data = (JSONObject) result.get("data");
                    JSONObject antiguaalineacion = data.getJSONObject("antiguaalineacion");
                    // The pool is stored even when there is no saved lineup, so the picker has
                    // candidates on a first visit.
                    jugadoresPosibles = getSelectablePlayers(data);
                    // An empty object means no lineup has been saved yet; otherwise the saved
                    // formation and players replace whatever is in memory.
                    if (antiguaalineacion.length() != 0) {
                        currentLineUp = getCurrentLineUp(data);
                        // The spinner is set before the lists are replaced; any selection callback
                        // it sends redraws with the old lists, and setLineUp below then redraws
                        // with the loaded ones.
                        setSpinnerToLineUp();

                        defenders = getCurrentPlayers(data, "defensas");
                        centers = getCurrentPlayers(data, "centrocampistas");
                        strikers = getCurrentPlayers(data, "delanteros");
                        goalie = getGoalie(data);
                        setLineUp();
                    } else {
                        // Selects spinner index 5; the listener then copies that item's label into
                        // currentLineUp and redraws.
                        lineUp.setSelection(5);
                    }
                } else {
                    Toast.makeText(getActivity(), result.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the saved goalkeeper; if a field is missing, the Player keeps the fields read
         * before the error and is still returned, so goalie is never null after a load.
         */
        private Player getGoalie(JSONObject data) {
            Player player = new Player();
            try {
                JSONObject dataGoalie = data.getJSONObject("antiguaalineacion").getJSONObject("portero");
                player.setId(dataGoalie.getString("id"));
                player.setEstado(dataGoalie.getString("estado"));
                player.setInfomacion(dataGoalie.getString("informacion"));
                player.setPosicion(dataGoalie.getString("posicion"));
                player.setPuntos_totales(dataGoalie.getString("puntos_totales"));
                player.setValor(dataGoalie.getString("valor"));
                player.setUrl_img(dataGoalie.getString("url_img"));
                player.setName(dataGoalie.getString("nombre"));
                player.setEn_mercado(dataGoalie.getBoolean("en_mercado"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return player;
        }

        /**
         * Parses one position array of the saved lineup, such as "defensas", in server order; on a
         * parse error it returns the players read before the failure.
         */
        private ArrayList<Player> getCurrentPlayers(JSONObject data, String type) {
            ArrayList<Player> players = new ArrayList<>();
            try {
                JSONArray playersArray = data.getJSONObject("antiguaalineacion").getJSONArray(type);
                for (int i = 0; i < playersArray.length(); i++) {
                    Player newPlayer = new Player();
                    newPlayer.setId(playersArray.getJSONObject(i).getString("id"));
                    newPlayer.setEstado(playersArray.getJSONObject(i).getString("estado"));
                    newPlayer.setInfomacion(playersArray.getJSONObject(i).getString("informacion"));
                    newPlayer.setPosicion(playersArray.getJSONObject(i).getString("posicion"));
                    newPlayer.setPuntos_totales(playersArray.getJSONObject(i).getString("puntos_totales"));
                    newPlayer.setValor(playersArray.getJSONObject(i).getString("valor"));
                    newPlayer.setUrl_img(playersArray.getJSONObject(i).getString("url_img"));
                    newPlayer.setName(playersArray.getJSONObject(i).getString("nombre"));
                    newPlayer.setEn_mercado(playersArray.getJSONObject(i).getBoolean("en_mercado"));
                    players.add(newPlayer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return players;
        }

        /**
         * Joins the three counts in the order setLineUp expects; defensas 4, centrocampistas 4 and
         * delanteros 2 give "4-4-2". On a parse error it returns an empty string.
         */
        private String getCurrentLineUp(JSONObject data) {
            String alineacion = "";
            try {
                JSONObject tipoAlineacion = data.getJSONObject("antiguaalineacion").getJSONObject("tipoalineacion");
                alineacion = String.format("%s-%s-%s", tipoAlineacion.getString("defensas"), tipoAlineacion.getString("centrocampistas"),
                        tipoAlineacion.getString("delanteros"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return alineacion;
        }

        /**
         * Parses every available player of any position; deleteElements narrows this list per slot
         * when the picker opens.
         */
        private ArrayList<Player> getSelectablePlayers(JSONObject data) {
            ArrayList<Player> players = new ArrayList<>();
            try {
                JSONArray playersArray = data.getJSONArray("jugadoresdisponibles");
                for (int i = 0; i < playersArray.length(); i++) {
                    Player newPlayer = new Player();
                    newPlayer.setId(playersArray.getJSONObject(i).getString("id"));
                    newPlayer.setEstado(playersArray.getJSONObject(i).getString("estado"));
                    newPlayer.setInfomacion(playersArray.getJSONObject(i).getString("informacion"));
                    newPlayer.setPosicion(playersArray.getJSONObject(i).getString("posicion"));
                    newPlayer.setPuntos_totales(playersArray.getJSONObject(i).getString("puntos_totales"));
                    newPlayer.setValor(playersArray.getJSONObject(i).getString("valor"));
                    newPlayer.setUrl_img(playersArray.getJSONObject(i).getString("url_img"));
                    newPlayer.setName(playersArray.getJSONObject(i).getString("nombre"));
                    newPlayer.setEn_mercado(playersArray.getJSONObject(i).getBoolean("en_mercado"));
                    players.add(newPlayer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return players;
        }
    }
}
