/*
 * Holds a conversation with another member together with its full message list, so one object
 * carries everything needed to show the chat.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat with another member. Serializable: it travels in an Intent with its messages.
 */
public class Conversation implements Serializable {

    /**
     * Serializing a conversation writes this list too, which works because ArrayList and Mensajes
     * both implement Serializable.
     */
    ArrayList<Mensajes> mensajes;
    String username;
    String idUser;
    /**
     * Kept as text; nothing here parses it or orders conversations by it.
     */
    String lastUpdate;
    boolean noLeido;

    public ArrayList<Mensajes> getMensajes() {
        return mensajes;
    }

    public void setMensajes(ArrayList<Mensajes> mensajes) {
        this.mensajes = mensajes;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isNoLeido() {
        return noLeido;
    }

    public void setNoLeido(boolean noLeido) {
        this.noLeido = noLeido;
    }
}
