/*
 * Holds one day's totals as plain fields, each set separately through its setter. The date is a
 * string, steps and the various times are ints, and distance, calories and the metabolic value are
 * floats. The class does not compute or check any field; it only carries what the caller sets.
 */
package cn.lanroren.pedometer;

/**
 * One day's totals, a row of the SportData table.
 */
public class SportData {
    private String date;
    private int total_step;
    private float total_distance;
    private float total_calories;
    private float metabolic;
    /**
     * The time fields are whole ints, and this class fixes no unit for them.
     */
    private int total_sport_time;
    private int total_free_time;
    private int longest_sport_time;
    private int longest_free_time;
    private int total_effect_time;
    private int longest_effect_time;
    private float sport_calories;
    private float free_calories;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal_step() {
        return total_step;
    }

    public void setTotal_step(int total_step) {
        this.total_step = total_step;
    }

    public float getTotal_distance() {
        return total_distance;
    }

    public void setTotal_distance(float total_distance) {
        this.total_distance = total_distance;
    }

    public float getTotal_calories() {
        return total_calories;
    }

    public void setTotal_calories(float total_calories) {
        this.total_calories = total_calories;
    }

    public void setMetabolic(float metabolic) {
        this.metabolic = metabolic;
    }

    public int getTotal_sport_time() {
        return total_sport_time;
    }

    public void setTotal_sport_time(int total_sport_time) {
        this.total_sport_time = total_sport_time;
    }

    public void setTotal_free_time(int total_free_time) {
        this.total_free_time = total_free_time;
    }

    public void setLongest_sport_time(int longest_sport_time) {
        this.longest_sport_time = longest_sport_time;
    }

    public void setLongest_free_time(int longest_free_time) {
        this.longest_free_time = longest_free_time;
    }

    public void setTotal_effect_time(int total_effect_time) {
        this.total_effect_time = total_effect_time;
    }

    public void setLongest_effect_time(int longest_effect_time) {
        this.longest_effect_time = longest_effect_time;
    }

    public void setSport_calories(float sport_calories) {
        this.sport_calories = sport_calories;
    }

    public void setFree_calories(float free_calories) {
        this.free_calories = free_calories;
    }
}
