/*
 * Holds a list of User entries together with a next_max_id string. toString prints only the users,
 * so next_max_id never appears in its output.
 */
package com.dalnera.unfollowers.ipa.object;

import java.util.List;

public class UsersResponse {

    private String     next_max_id;

    private List<User> users;

    public String getNext_max_id() {
        return next_max_id;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setNext_max_id(
            String next_max_id
    ) {
        this.next_max_id = next_max_id;
    }

    public void setUsers(
            List<User> users
    ) {
        this.users = users;
    }

    @Override
    public String toString() {
        return "UsersResponse [users=" + users + "]";
    }

}
