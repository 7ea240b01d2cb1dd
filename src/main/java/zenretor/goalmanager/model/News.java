package zenretor.goalmanager.model;

/**
 * One row of the news feed or of the money history.
 */
public class News {

    String description;
    String date;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
