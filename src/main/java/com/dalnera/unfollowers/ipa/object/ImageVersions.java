/*
 * Wraps the list of Candidate image entries belonging to an Item. Item.getImageUrl reads one fixed
 * entry from this list.
 */
package com.dalnera.unfollowers.ipa.object;

import java.util.List;

public class ImageVersions {

    private List<Candidate> candidates;

    public List<Candidate> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<Candidate> candidates) {
        this.candidates = candidates;
    }

    @Override
    public String toString() {
        return "ImageVersions [candidates=" + candidates + "]";
    }

}
