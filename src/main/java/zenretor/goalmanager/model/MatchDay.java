/*
 * Holds one matchday's number, id and list of matches, all set through setters.
 */
package zenretor.goalmanager.model;

import java.util.ArrayList;

/**
 * One matchday of the calendar with its matches.
 */
public class MatchDay {

    String number;
    String id;
    /**
     * Null until setMatches runs; getMatches returns that same list.
     */
    ArrayList<Match> matches;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Match> matches) {
        this.matches = matches;
    }
}
