/*
 * Plain holder for a ranking row: id, name, points and mail.
 */
package zenretor.goalmanager.model;

/**
 * One row of a ranking.
 */
public class UserRanking {

    String id;
    String name;
    /**
     * Points stay as text, so ordering by score needs parsing; as strings, "9" sorts after "10".
     */
    String points;
    String mail;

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

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
