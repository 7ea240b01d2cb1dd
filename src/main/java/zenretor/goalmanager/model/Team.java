/*
 * Serializable holder for a club's id, name, crest URL, player count and market value.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;

/**
 * A club of the league. Serializable: it travels in an Intent.
 */
public class Team implements Serializable {

    String id;
    String nombre;
    /**
     * The crest URL that TeamListAdapter hands to ImageLoadTask, passed on without a null check.
     */
    String img;
    /**
     * Player count and value stay as strings, and TeamListAdapter formats them straight into its
     * row text.
     */
    String num_players;
    String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNum_players() {
        return num_players;
    }

    public void setNum_players(String num_players) {
        this.num_players = num_players;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
