/*
 * Plain holder for a bid on a pack, filled through setters.
 */
package zenretor.goalmanager.model;

/**
 * A bid sent on a pack, with the pack's totals.
 */
public class BidsPack {

    String id;
    /**
     * Writable through its setter, but readable only by code in this package, since no getter
     * exists.
     */
    String cantidad_apostada;
    /**
     * The player count and points are ints and default to 0 until set, while price and value stay
     * as text.
     */
    int nJugadores;
    String precio;
    String valor;
    int points;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCantidad_apostada(String cantidad_apostada) {
        this.cantidad_apostada = cantidad_apostada;
    }

    public int getnJugadores() {
        return nJugadores;
    }

    public void setnJugadores(int nJugadores) {
        this.nJugadores = nJugadores;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
