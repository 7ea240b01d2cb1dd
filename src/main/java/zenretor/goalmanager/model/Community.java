/*
 * Plain, serializable holder for a community's id, name and privada flag.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;

/**
 * A community (league). Serializable: search results travel in an Intent.
 */
public class Community implements Serializable {

    String id;
    String name;
    /**
     * An int, so it defaults to 0 until set; this class gives no meaning to its values.
     */
    int privada;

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

    public int getPrivada() {
        return privada;
    }

    public void setPrivada(int privada) {
        this.privada = privada;
    }
}
