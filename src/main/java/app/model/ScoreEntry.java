package app.model;

/**
 * One title record: its order, its name, its state (2 = shown) and rank, and its description.
 */

public class ScoreEntry {

    private int sequence;
    private String title;
    private int score;
    private int rank;
    private String description;

    /**
     * Returns the order of the title.
     */

    public int getSequence() {
        return sequence;
    }

    /**
     * Sets the order of the title.
     */

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns the title name.
     */

    public String getTitle() {
        return title;
    }

    /**
     * Sets the title name.
     */

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the state (2 = shown).
     */

    public int getScore() {
        return score;
    }

    /**
     * Sets the state (2 = shown).
     */

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the rank.
     */

    public int getRank() {
        return rank;
    }

    /**
     * Sets the rank.
     */

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Sets the description.
     */

    public void setDescription(String description) {
        this.description = description;
    }
}
