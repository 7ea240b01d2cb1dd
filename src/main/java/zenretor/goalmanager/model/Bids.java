/*
 * Plain holder for one bid, filled through setters; every field stays null until set.
 */
package zenretor.goalmanager.model;

/**
 * A bid: received (with its bidder) or sent (with the player bid on).
 */
public class Bids {

    String id;
    /**
     * The bid amount is kept as text, so any sum or comparison needs parsing by the caller.
     */
    String cantidad_apostada;
    String usuario;
    String idUsuario;
    /**
     * Holds a whole Player object, so a bid carries the player's name, image and values with it.
     */
    Player player;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCantidad_apostada() {
        return cantidad_apostada;
    }

    public void setCantidad_apostada(String cantidad_apostada) {
        this.cantidad_apostada = cantidad_apostada;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
