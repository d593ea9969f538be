/*
 * Plain progress record with a getter and setter for each field. Fields start at 0, false and null
 * until set, and processPercent has no range check.
 */
package com.synovo.httpclient.bean;

/**
 * Download progress sent to JS as JSON: processPercent, done, path.
 */
public class ProcessBean {

    private int processPercent;
    private boolean done;
    private String path;

    public int getProcessPercent() {
        return processPercent;
    }

    public void setProcessPercent(int processPercent) {
        this.processPercent = processPercent;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
