package com.dalnera.unfollowers.ipa.object;

/**
 * Instagram User object
 */
public class User implements Comparable<User> {
    /**
     * Gson fills these from list replies by field name, so renaming a field leaves it null.
     */
    private Long pk;

    private String  username;
    private String  full_name;
    private Boolean is_private;
    private String  profile_pic_url;

    /**
     * Orders by username. Throws NullPointerException if either username is null.
     */
    @Override
    public int compareTo(User another) {
        return this.getUsername().compareTo(another.getUsername());
    }

    /**
     * Equality rests on pk alone, so two users whose pk is null compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (pk != null) return pk.equals(user.pk);
        else if (user.pk != null) return false;
        return true;
    }

    /**
     * The user full name
     * @return full name if any
     */
    public String getFull_name() {
        return full_name;
    }

    /**
     * The user visibility flag
     * @return is private or not
     */
    public Boolean getIs_private() {
        return is_private;
    }

    /**
     * Unique user identifier
     * @return user pk
     */
    public Long getPk() {
        return pk;
    }

    /**
     * User profile url
     * @return the link to the user profile picture
     */
    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    /**
     * Visible username
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    @Override
    public int hashCode() {return pk != null ? pk.hashCode() : 0;}

    public void setFull_name(String full_name) { this.full_name = full_name; }

    public void setIs_private(Boolean is_private) { this.is_private = is_private; }

    public void setPk(Long pk) { this.pk = pk; }

    public void setProfile_pic_url(String profile_pic_url) { this.profile_pic_url = profile_pic_url; }

    public void setUsername(String username) { this.username = username; }

    @Override
    public String toString() {
        return "User [username=" + username + ", full_name=" + full_name + ", pk=" + pk + ", is_private="
                + is_private + ", profile_pic_url=" + profile_pic_url + "]";
    }
}
