/*
 * Wraps a user's map from seal id to UsersSealsBean and offers it as an array of UsersSealsAccess
 * objects sorted by seal id. Each element shares its bean with the map, so a flag changed through
 * an element also changes the map.
 */
package org.synonor.padlock.firebase.model.users.seals;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class UsersSealsListAccess implements Serializable
{
    private transient UsersSealsAccess[] fList;
    private final Map<String, UsersSealsBean> fBean;

    public Map<String, UsersSealsBean> getBean()
    {
        return fBean;
    }

    public UsersSealsListAccess()
    {
        this(null);
    }

    public UsersSealsListAccess(Map<String, UsersSealsBean> bean)
    {
        if (bean == null)
        {
            fBean = new HashMap<>();
        }
        else
        {
            fBean = bean;
        }
    }

    /**
     * Built and sorted on the first call, then cached in the transient field, so entries added to
     * the map later are not listed.
     */
    public UsersSealsAccess[] getList()
    {
        if (fList == null)
        {
            UsersSealsAccess result[] = new UsersSealsAccess[fBean.size()];
            int nr = 0;
            for (Map.Entry<String, UsersSealsBean> entry : fBean.entrySet())
            {
                UsersSealsAccess access = new UsersSealsAccess(entry.getValue());
                access.setSealId(entry.getKey());
                result[nr] = access;
                nr++;
            }
            Arrays.sort(result, new Comparator<UsersSealsAccess>()
            {
                @Override
                public int compare(UsersSealsAccess first, UsersSealsAccess second) {
                    // Uses plain String order of the map keys, so "a10" sorts before "a9".
                    return first.getSealId().compareTo(second.getSealId());
                }
            });

            fList = result;
        }
        return fList;
    }

}
