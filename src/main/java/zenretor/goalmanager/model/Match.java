/*
 * Plain holder for one match: its date, the two score strings and both clubs as full Team objects.
 */
package zenretor.goalmanager.model;

/**
 * A match of the calendar; goals are the strings read from the response.
 */
public class Match {

    String id;
    String fecha;
    /**
     * Scores stay as strings; nothing here converts, validates or compares them.
     */
    String goles_local;
    String goles_visitante;
    /**
     * Whole Team objects rather than ids, so each club's name and crest travel with the match.
     */
    Team localTeam;
    Team visitorTeam;

    public void setId(String id) {
        this.id = id;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getGoles_local() {
        return goles_local;
    }

    public void setGoles_local(String goles_local) {
        this.goles_local = goles_local;
    }

    public String getGoles_visitante() {
        return goles_visitante;
    }

    public void setGoles_visitante(String goles_visitante) {
        this.goles_visitante = goles_visitante;
    }

    public Team getLocalTeam() {
        return localTeam;
    }

    public void setLocalTeam(Team localTeam) {
        this.localTeam = localTeam;
    }

    public Team getVisitorTeam() {
        return visitorTeam;
    }

    public void setVisitorTeam(Team visitorTeam) {
        this.visitorTeam = visitorTeam;
    }
}
