/*
 * Holds nine mutable values, seven ints and two strings, each read and written through a plain
 * getter and setter pair with no validation or derived state, so callers own every range rule.
 */
package app.model;

/**
 * Represents the current state of the hero.
 */

public class GameState {

    /**
     * Until a setter runs, the int fields read as zero and title and name read as null, so readers
     * should treat those as unset values.
     */
    private int level;
    private String title;
    private int score;
    private int lives;
    private int speed;
    private int health;
    private String name;
    private int coins;
    private int timer;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public int getLives() {
        return lives;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getHealth() {
        return health;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }

    public int getTimer() {
        return timer;
    }

    /**
     * Like every setter here, stores any int as given, including negative values, and returns
     * nothing.
     */
    public void setTimer(int timer) {
        this.timer = timer;
    }
}
