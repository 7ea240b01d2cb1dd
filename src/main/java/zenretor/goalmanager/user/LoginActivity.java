/*
 * Signs a user in. A button click puts the two field values into a JSON body and runs LoginTask,
 * which posts it to the login endpoint off the UI thread behind a progress dialog. A "Logged"
 * reply becomes a User with id, name and token, which is stored through DataStoredManager before
 * PreHome opens. Any other status shows the first entry of the data array as a toast.
 */
package zenretor.goalmanager.user;

import zenretor.goalmanager.R;
import zenretor.goalmanager.community.PreHomeActivity;
import zenretor.goalmanager.model.User;
import zenretor.goalmanager.utils.ConnectionUtils;
import zenretor.goalmanager.utils.CustomActionBarNoOptionsActivity;
import zenretor.goalmanager.utils.DataStoredManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen: logs in with user name and password, stores the user and opens PreHome.
 */
public class LoginActivity extends CustomActionBarNoOptionsActivity {

    EditText username, password;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                // put only throws for a null key or a non-finite number, so with two string values
                // this catch is not expected to run.
                try {
                    params.put("usuario", username.getText().toString());
                    params.put("password", password.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new task is needed per click because an AsyncTask instance can execute only
                // once.
                LoginTask loginTask = new LoginTask();
                loginTask.execute(params);
            }
        });
    }

    public class LoginTask extends AsyncTask<JSONObject, Void, String> {
        /**
         * Created in onPreExecute, which runs on the UI thread before doInBackground, so
         * onPostExecute always finds it set.
         */
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(JSONObject... args) {
            // No user is stored yet, so none goes with this call.
            return ConnectionUtils.performCall(LoginActivity.this, String.format("%s/%s", ConnectionUtils.BASEURL, "usuarios/login"),
                    ConnectionUtils.POST, args[0], null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Espera");
            // Not cancelable, so the user cannot dismiss it and press login again while the
            // request is pending.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Closed before parsing, so the dialog goes away even when the response is not valid
            // JSON.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                JSONObject jsonResponse = new JSONObject(result);

                // get throws JSONException when status is absent, which lands in the catch below
                // with no message shown. Any other status value goes to the toast branch.
                if (jsonResponse.get("status").equals("Logged")) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    User user = new User();
                    user.setId(data.getString("id"));
                    user.setUsername(data.getString("usuario"));
                    user.setToken(data.getString("token"));
                    DataStoredManager.storeUser(LoginActivity.this, user);

                    startActivity(new Intent(LoginActivity.this, PreHomeActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from PreHome
                    // does not return here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, jsonResponse.getJSONArray("data").getString(0), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
