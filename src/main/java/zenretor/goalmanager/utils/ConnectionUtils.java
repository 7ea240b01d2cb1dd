package zenretor.goalmanager.utils;

import zenretor.goalmanager.model.User;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the game's server. Every answer is a JSON object {"status": ..., "data": ...}.
 */
public class ConnectionUtils {

    /**
     * The server's address: the system property "goalmanager.baseurl", else this machine.
     */
    public static String BASEURL = System.getProperty("goalmanager.baseurl", "http://localhost:8080");

    public static final String GET = "GET";
    public static final String POST = "POST";

    /**
     * Sends the call with the stored user's token and returns the body of the answer. It never
     * returns null: a failed call gives an error in the server's own form, whose first data entry
     * the callers show.
     */
    public static String performCall(Context context, String url, String method, JSONObject params, User user) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            if (user != null && user.getToken() != null) {
                connection.setRequestProperty("token", user.getToken());
            }
            if (POST.equals(method) && params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream output = connection.getOutputStream();
                output.write(params.toString().getBytes("UTF-8"));
                output.close();
            }
            InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                return error(String.format("Error %d", connection.getResponseCode()));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            input.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return error("No se pudo conectar con el servidor");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String error(String message) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", "Error");
            response.put("data", new JSONArray().put(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
