/*
 * Holds a single image URL, one entry in an ImageVersions list.
 */
package com.dalnera.unfollowers.ipa.object;

public class Candidate {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
