/*
 * Pairs a command string with an array of similar words; the array reference is stored and
 * returned without copying, so changes made through it show up in the bean.
 */
package com.ellevio.mobilebanksina.model;

public
class WordProcessorBean {
    private String command;
    private String[] similarWords;

    public String getCommand() {
        return command;
    }

    public String[] getSimilarWords() {
        return similarWords;
    }

    public WordProcessorBean(String command,String[] similarWords){
        this.command=command;
        this.similarWords=similarWords;
    }
}
