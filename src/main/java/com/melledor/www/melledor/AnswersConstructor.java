/*
 * Holds one answer as five strings set once in the constructor: author, date, HTML body, its own
 * id and the best-answer id that the adapter compares it with, passed in that order.
 */
package com.melledor.www.melledor;

public class AnswersConstructor {

    private final String AnsweredBy,AnsweredDate,Answercontent,answerid,bestanswerid;

    public AnswersConstructor(String answeredby, String answereddate, String answercontent,String answer_id,String best_answerid) {
        AnsweredBy = answeredby;
        AnsweredDate = answereddate;
        Answercontent = answercontent;
        answerid = answer_id;
        bestanswerid=best_answerid;
    }

    public String getAnsweredBy() {
        return AnsweredBy;
    }

    public String getAnsweredDate() {
        return AnsweredDate;
    }

    public String getAnswercontent() {
        return Answercontent;
    }

    public String getAnswerid() {
        return answerid;
    }

    public String getBestanswerid() {
        return bestanswerid;
    }
}
