/*
 * Holds one measurement record as plain strings. Each value is set through its setter and read
 * back unchanged, with no parsing, units or validation, and toString joins them all into one line
 * for logging.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

public class TestDataInfo {
    /**
     * Every field starts null and stays null until its setter runs, so callers must handle null
     * for any value a record did not receive.
     */
    private String weight;//体重
    private String time;//测量时间
    private String bf;//脂肪
    private String water;//水分
    private String muscle;//肌肉量
    private String bone;//骨量
    private String bmr;//基础代谢
    private String sfat;//皮下脂肪
    private String infat;//内脏脂肪
    private String bodyage;//身体年龄
    private String bmi;//BMI

    public String getBmi() {
        return bmi;
    }

    public String getBodyage() {
        return bodyage;
    }

    /**
     * ryfitIndex is a field like the others even though it sits among the getters, and toString
     * prints it last.
     */
    private String ryfitIndex;//RyfitIndex

    public String getBf() {
        return bf;
    }

    public String getBmr() {
        return bmr;
    }

    public String getBone() {
        return bone;
    }

    public String getInfat() {
        return infat;
    }

    public String getMuscle() {
        return muscle;
    }

    public String getRyfitIndex() {
        return ryfitIndex;
    }

    public String getSfat() {
        return sfat;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the water field; the getter and setter keep the watrer spelling, so renaming one
     * means renaming both.
     */
    public String getWatrer() {
        return water;
    }

    public String getWeight() {
        return weight;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public void setBodyage(String string) {
        this.bodyage = string;
    }

    public void setBone(String bone) {
        this.bone = bone;
    }

    public void setInfat(String infat) {
        this.infat = infat;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public void setRyfitIndex(String ryfitIndex) {
        this.ryfitIndex = ryfitIndex;
    }

    public void setSfat(String sfat) {
        this.sfat = sfat;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWatrer(String watrer) {
        this.water = watrer;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Unset fields print as null, and the water value is labelled watrer in the output.
        return "TestDataInfo [weight=" + weight + ", time=" + time + ", bf="
                + bf + ", watrer="+ water + ", muscle=" + muscle
                + ", bone=" + bone + ", bmr=" + bmr + ", sfat=" + sfat
                + ", infat=" + infat + ", bodyage=" + bodyage
                + ", bmi=" + bmi + ", ryfitIndex="
                + ryfitIndex + "]";
    }

}
