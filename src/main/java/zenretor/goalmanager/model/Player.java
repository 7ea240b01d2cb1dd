/*
 * Holds one footballer's data as set from server responses: identity, value and price, image URL,
 * state, points, position, club and text, plus market flags and a selection flag. Every field is a
 * String, boolean or int, so Java serialization of a Player covers all of it when it is sent in an
 * Intent. Nothing is computed here; getters return exactly what the setters stored.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;

/**
 * A footballer as the server lists him. Serializable: players travel in Intents and inside a Pack.
 * Values are the strings read from the responses.
 */
public class Player implements Serializable {

    String id;
    String name;
    String valor;
    String url_img;
    String estado;
    /**
     * Points and value are strings, so adapters print them as given, for example "12" in a points
     * row.
     */
    String puntos_totales;
    String posicion;
    String precio;
    String equipo;
    String informacion;
    boolean en_mercado;
    boolean es_oferta;
    /**
     * An int code set from outside; this class defines no named values for it.
     */
    int estadoMercado;
    /**
     * Defaults to false until setSelected runs, like the other booleans here.
     */
    boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getUrl_img() {
        return url_img;
    }

    public void setUrl_img(String url_img) {
        this.url_img = url_img;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getPuntos_totales() {
        return puntos_totales;
    }

    public void setPuntos_totales(String puntos_totales) {
        this.puntos_totales = puntos_totales;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    /**
     * The only way to fill informacion; there is no getter for it.
     */
    public void setInfomacion(String informacion) {
        this.informacion = informacion;
    }

    public boolean isEn_mercado() {
        return en_mercado;
    }

    public void setEn_mercado(boolean en_mercado) {
        this.en_mercado = en_mercado;
    }

    public boolean isEs_oferta() {
        return es_oferta;
    }

    public void setEs_oferta(boolean es_oferta) {
        this.es_oferta = es_oferta;
    }

    public int getEstadoMercado() {
        return estadoMercado;
    }

    public void setEstadoMercado(int estadoMercado) {
        this.estadoMercado = estadoMercado;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
