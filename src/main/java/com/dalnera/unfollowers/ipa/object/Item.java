/*
 * Plain data holder for a media entry with its code, id, liked flag, owning User and image
 * versions. getImageUrl is its only derived value, picking one candidate URL out of
 * image_versions2.
 */
package com.dalnera.unfollowers.ipa.object;

import java.util.List;

public class Item {

    private String code;
    private Boolean has_liked;
    private String id;
    private ImageVersions image_versions2;
    private User user;

    public String getCode() {
        return code;
    }

    public Boolean getHas_liked() {
        return has_liked;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the candidate at index 3, the fourth entry. It throws if image_versions2 or its list
     * is null, or if the list holds fewer than four entries.
     */
    public String getImageUrl() {
        List<Candidate> candidates = image_versions2.getCandidates();
        return candidates.get(3).getUrl();
    }

    public ImageVersions getImage_versions2() {
        return image_versions2;
    }

    public User getUser() {
        return user;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setHas_liked(Boolean has_liked) {
        this.has_liked = has_liked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_versions2(ImageVersions image_versions2) {
        this.image_versions2 = image_versions2;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
