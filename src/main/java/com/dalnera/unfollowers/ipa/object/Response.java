/*
 * Holds the status and message common to results. The fields are protected, so LoginResponse's
 * toString reads them directly.
 */
package com.dalnera.unfollowers.ipa.object;

/**
 * Instagram invoke response object
 */
public class Response {
    protected String status;
    protected String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
