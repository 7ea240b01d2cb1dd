package zenretor.goalmanager.model;

import java.io.Serializable;

/**
 * The logged-in user, stored as JSON by DataStoredManager. The token is sent with every call.
 */
public class User implements Serializable {

    String id;
    String username;
    String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
