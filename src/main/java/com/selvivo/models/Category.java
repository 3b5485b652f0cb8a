/*
 * Carries two string values, evaluation and concert, each starting as "0". The fields are public,
 * so direct writes bypass the setters.
 */
package com.selvivo.models;

public class Category {
    public String evaluation = "0";
    public String concert = "0";

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getConcert() {
        return concert;
    }

    public void setConcert(String concert) {
        this.concert = concert;
    }
}
