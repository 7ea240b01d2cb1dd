/*
 * Serializable holder for one chat message: sender and receiver ids, body and date, so messages
 * can travel inside a Conversation.
 */
package zenretor.goalmanager.model;

import java.io.Serializable;

/**
 * One chat message.
 */
public class Mensajes implements Serializable {

    String idEmisor;
    /**
     * The receiver id has a setter only, so only code in this package reads it.
     */
    String idReceptor;
    String cuerpo;
    /**
     * The date is kept as text and is not parsed.
     */
    String fecha;

    public String getIdEmisor() {
        return idEmisor;
    }

    public void setIdEmisor(String idEmisor) {
        this.idEmisor = idEmisor;
    }

    public void setIdReceptor(String idReceptor) {
        this.idReceptor = idReceptor;
    }

    public String getCuerpo() {
        return cuerpo;
    }

    public void setCuerpo(String cuerpo) {
        this.cuerpo = cuerpo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
