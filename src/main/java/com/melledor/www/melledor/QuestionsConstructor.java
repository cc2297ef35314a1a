/*
 * Immutable record of one question row, with every field kept as text, the answer count included.
 * Values are stored exactly as given, with no checks, and the adapter treats the literal text
 * "null" in the answered and selected-answer fields as absent.
 */
package com.melledor.www.melledor;

public class QuestionsConstructor {
    private final String title;
    private final String name;
    private final String timedifference;
    private final String numberofanswers;
    private final String postid;
    private final String answeredby;
    private final String answeredtime;
    private final String selectedanswer;

    /**
     * The argument order differs from the field order: the count comes first and the title fourth,
     * so callers must follow this order and not the order of the fields.
     */
    public QuestionsConstructor(String numberofanswers, String name, String timedifference, String title, String postid,
                                String answeredby, String answeredtime, String selectedanswer){
        this.title = title;
        this.name = name;
        this.timedifference = timedifference;
        this.numberofanswers = numberofanswers;
        this.postid = postid;
        this.answeredby = answeredby;
        this.answeredtime = answeredtime;
        this.selectedanswer = selectedanswer;
    }

    public String getTitle(){
        return title;
    }
    public String getName(){
        return name;
    }
    public String getTimedifference(){
        return timedifference;
    }
    public String getNumberofanswers(){
        return numberofanswers;
    }
    public String getPostid(){
        return postid;
    }
    public String getAnsweredby(){
        return answeredby;
    }
    public String getAnsweredtime(){
        return answeredtime;
    }
    public String getSelectedanswer(){
        return selectedanswer;
    }
}
