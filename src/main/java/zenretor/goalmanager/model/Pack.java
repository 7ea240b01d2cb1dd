/*
 * Serializable holder for a market pack: leader id, players, owner, price and value as strings,
 * and an integer market state. The fragment fills it from a pack's id_lider, jugadores,
 * propietario, precio, valor and estado_mercado fields.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Pack implements Serializable {

    String id_lider;
    /**
     * Serialization also writes this list and propietario, so Player and User must be serializable
     * for a Pack to serialize.
     */
    ArrayList<Player> jugadores;
    User propietario;
    String packPrice;
    String valuePrice;
    int estadoMercado;


    public String getId_lider() {
        return id_lider;
    }

    public void setId_lider(String id_lider) {
        this.id_lider = id_lider;
    }

    public ArrayList<Player> getJugadores() {
        return jugadores;
    }

    public void setJugadores(ArrayList<Player> jugadores) {
        this.jugadores = jugadores;
    }

    public User getPropietario() {
        return propietario;
    }

    public void setPropietario(User propietario) {
        this.propietario = propietario;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
    }

    public String getValuePrice() {
        return valuePrice;
    }

    public void setValuePrice(String valuePrice) {
        this.valuePrice = valuePrice;
    }

    public int getEstadoMercado() {
        return estadoMercado;
    }

    public void setEstadoMercado(int estadoMercado) {
        this.estadoMercado = estadoMercado;
    }
}
