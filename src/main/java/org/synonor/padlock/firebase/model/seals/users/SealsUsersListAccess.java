/*
 * Wraps a map from user id to SealsUsersBean: the entry flagged isCreator marks the creator, and
 * every other entry is an additional user. Setters change the map in place, so the map from
 * getBean shows each change. Replacing the additional users keeps the creator.
 */
package org.synonor.padlock.firebase.model.seals.users;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SealsUsersListAccess implements Serializable {
    private final Map<String, SealsUsersBean> fBean;

    public SealsUsersListAccess () {
        this(null);
    }

    public Map<String, SealsUsersBean> getBean () {
        return fBean;
    }

    public SealsUsersListAccess (Map<String, SealsUsersBean> bean) {
        if (bean == null)
            fBean = new HashMap<>();
        else
            fBean = bean;
    }

    /**
     * Returns the first key flagged as creator in map iteration order, or null if none is.
     */
    public String getCreateUser () {
        for (Map.Entry<String, SealsUsersBean> item : fBean.entrySet()) {
            if (item.getValue().isCreator)
                return item.getKey();
        }

        return null;
    }

    /**
     * Returns without change if the id matches the current creator, including null when there is
     * none. Otherwise the old creator's entry is removed and userId is put as creator, overwriting
     * its entry if it was an additional user.
     */
    public void setCreateUser (String userId) {
        String oldCreateUser = getCreateUser();

        if (userId == oldCreateUser)
            return;

        if ((userId != null) && userId.equals(oldCreateUser))
            return;

        if (oldCreateUser != null)
            fBean.remove(oldCreateUser);

        SealsUsersBean bean = new SealsUsersBean();
        bean.isCreator = true;
        fBean.put(userId, bean);
    }

    /**
     * Rebuilds the map: the creator is kept and each given id becomes a non-creator entry,
     * skipping the creator's own id. For example, creator "a" with {"a","b"} yields a as creator
     * and b as additional.
     */
    public void setAdditionalUserIds (HashSet<String> additionalUserIds) {
        String createUser = getCreateUser();
        fBean.clear();

        if (createUser != null) {
            SealsUsersBean bean = new SealsUsersBean();
            bean.isCreator = true;
            fBean.put(createUser, bean);
        }

        for (String user : additionalUserIds) {
            if (user.equals(createUser))
                continue;

            SealsUsersBean bean = new SealsUsersBean();
            bean.isCreator = false;
            fBean.put(user, bean);
        }
    }

    public HashSet<String> getAdditionalUserIds () {
        HashSet<String> result = new HashSet<>();

        for (Map.Entry<String, SealsUsersBean> item : fBean.entrySet()) {
            if (!item.getValue().isCreator)
                result.add(item.getKey());
        }

        return result;
    }

    public HashSet<String> getAllUserIds () {
        HashSet<String> result = new HashSet<>();
        result.addAll(fBean.keySet());
        return result;
    }
}
