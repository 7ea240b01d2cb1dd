/*
 * Collects the settings for a new community from a form and sends them to the server. The private
 * switch shows or hides the password rows. The save button reads every field, turns spinner
 * positions into the numeric codes the request uses, and builds a JSON body. It then checks that a
 * name was given and, for a private community, that both passwords match; if either check fails it
 * shows a toast and sends nothing. Otherwise CreateCommunityTask POSTs the body to
 * comunidad/create and, on a "Created" reply, closes this screen and opens PreHomeActivity.
 */
package zenretor.goalmanager.community;

import zenretor.goalmanager.R;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommunityActivityFragment extends Fragment {

    View rootView;
    EditText nameCommunity, password, repeatPassword;
    Spinner primasSemana, primasMes, primasOnce, numPlayers, refreshPlayers, startTeam, puntuation, tempCommunity;
    Switch privateCommunity, goalCredits;
    Button saveButton;
    LinearLayout passwordHidden, repeatHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_new_community, container, false);

        initialize();

        return rootView;
    }

    /**
     * Looks up every view from rootView, so it must follow inflation, and wires the listeners last
     * so they can use the fields.
     */
    private void initialize(){
        nameCommunity = (EditText) rootView.findViewById(R.id.nameCommunity);
        tempCommunity = (Spinner) rootView.findViewById(R.id.tempCommunity);
        privateCommunity = (Switch) rootView.findViewById(R.id.privateCommunity);
        password = (EditText) rootView.findViewById(R.id.password);
        repeatPassword = (EditText) rootView.findViewById(R.id.repeatPassword);
        puntuation = (Spinner) rootView.findViewById(R.id.puntuation);
        startTeam = (Spinner) rootView.findViewById(R.id.startTeam);
        primasSemana = (Spinner) rootView.findViewById(R.id.primasSemana);
        primasMes = (Spinner) rootView.findViewById(R.id.primasMes);
        primasOnce = (Spinner) rootView.findViewById(R.id.primasOnce);
        goalCredits = (Switch) rootView.findViewById(R.id.goalCredits);
        numPlayers = (Spinner) rootView.findViewById(R.id.numPlayers);
        refreshPlayers = (Spinner) rootView.findViewById(R.id.refreshPlayers);
        saveButton = (Button) rootView.findViewById(R.id.saveButton);
        passwordHidden = (LinearLayout) rootView.findViewById(R.id.password_hidden);
        repeatHidden = (LinearLayout) rootView.findViewById(R.id.repeat_hidden);

        initializeButtons();
    }

    private void initializeButtons(){

        // Only toggles visibility; text typed in the rows stays in the fields while they are
        // hidden.
        privateCommunity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    passwordHidden.setVisibility(View.VISIBLE);
                    repeatHidden.setVisibility(View.VISIBLE);
                } else {
                    passwordHidden.setVisibility(View.GONE);
                    repeatHidden.setVisibility(View.GONE);
                }

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body is built before validation, which only decides whether it is sent.
                JSONObject params = new JSONObject();

                String nombreString = nameCommunity.getText().toString();
                String passwordString = password.getText().toString();
                String repeatPasswordString = repeatPassword.getText().toString();
                boolean privada = privateCommunity.isChecked();
                int primaSemanal = getIdPrimaSemanal(primasSemana.getSelectedItemPosition());
                int primaMensual = getIdPrimaMensual(primasMes.getSelectedItemPosition());
                int primaOnceideal = getIdPrimasOnce(primasOnce.getSelectedItemPosition());
                int tiposInicio = getIdTipos(startTeam.getSelectedItemPosition());
                // Sent as the raw position, unlike num_refresco, id_tipo_vuelta and
                // tipopuntuacion, which add 1, so position 2 there becomes 3.
                int jugadoresIniciales = numPlayers.getSelectedItemPosition();
                int numRefresco = refreshPlayers.getSelectedItemPosition() + 1;
                int tipoVuelta = tempCommunity.getSelectedItemPosition();

                try {
                    params.put("nombre", nombreString);
                    params.put("privada", privada ? 1 : 0);
                    // The password is put even when the community is public, carrying whatever the
                    // field holds, possibly empty.
                    params.put("password", passwordString);
                    params.put("tiposinicio", tiposInicio);
                    params.put("prima_semanal", primaSemanal);
                    params.put("prima_mensual", primaMensual);
                    params.put("prima_once_ideal", primaOnceideal);
                    params.put("jugadores_iniciales", jugadoresIniciales);
                    params.put("num_refresco", numRefresco);
                    params.put("id_tipo_vuelta", tipoVuelta + 1);
                    params.put("tipopuntuacion", puntuation.getSelectedItemPosition() + 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Checks run in order and stop at the first failure, so at most one toast appears;
                // the password match is only checked when the switch is on.
                boolean error = false;
                if (nombreString.isEmpty()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.nameEmpty), Toast.LENGTH_LONG).show();
                    error = true;
                } else if (privateCommunity.isChecked() && !passwordString.equals(repeatPasswordString)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.mustMatchPassword), Toast.LENGTH_LONG).show();
                    error = true;
                }

                if (!error) {
                    CreateCommunityTask createCommunityTask = new CreateCommunityTask();
                    createCommunityTask.execute(params);
                }
            }
        });

    }

    /**
     * Maps spinner position 0, 1 or 2 to code 1, 2 or 3; anything else, including -1 for no
     * selection, gives -1.
     */
    private int getIdPrimaSemanal(int item){
        switch (item){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Same mapping as the weekly one: positions 0 to 2 give 1 to 3, and any other position gives
     * -1.
     */
    private int getIdPrimaMensual(int item){
        switch (item){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Position 0 gives 0 and any other position gives 25000, so this spinner acts as a two-way
     * choice.
     */
    private int getIdPrimasOnce(int item){
        switch (item){
            case 0:
                return 0;
            default:
                return 25000;
        }
    }

    /**
     * Position 0 gives 1 and every other position gives 2.
     */
    private int getIdTipos(int item){
        switch (item){
            case 0:
                return 1;
            default:
                return 2;
        }
    }

    public class CreateCommunityTask extends AsyncTask<JSONObject, Void, String > {
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {

            // Only the first argument is read; the save handler always passes one.
            JSONObject params = args[0];

            // POSTs the body to comunidad/create with the stored user from DataStoredManager; the
            // reply string goes to onPostExecute.
            String returned = ConnectionUtils.performCall(getActivity(), String.format("%s/%s", ConnectionUtils.BASEURL, "comunidad/create"),
                    ConnectionUtils.POST ,params,  DataStoredManager.getUser(getActivity()));

            return returned;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable and shown on the UI thread before the request starts, so the form
            // can't be saved again while a request is in flight.
            this.pDialog = new ProgressDialog(getActivity());
            this.pDialog.setMessage("Espera");
            this.pDialog.setCancelable(false);
            this.pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            if (this.pDialog.isShowing()) {
                this.pDialog.dismiss();
            }

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // This endpoint answers "Created" on success, not "Joined" like the join tasks;
                // any other status carries an array whose first string is shown.
                if (jsonResponse.get("status").equals("Created")) {
                    Intent i = new Intent(getActivity(), PreHomeActivity.class);

                    // finish() only requests closing, so the activity is still usable for the
                    // toast and startActivity just below, and the back stack no longer returns to
                    // the form.
                    getActivity().finish();

                    Toast.makeText(getActivity(), getResources().getString(R.string.community_created), Toast.LENGTH_LONG).show();

                    startActivity(i);
                } else{
                    Toast.makeText(getActivity(), jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply, or one without a status, ends in the generic
                // unexpected_answer toast, and the form stays open.
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_answer), Toast.LENGTH_LONG).show();
            }
        }
    }
}
