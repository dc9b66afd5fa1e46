/*
 * Copies a seal's user list into each listed user's own seal entries.
 */
package org.synonor.padlock.firebase.model.users.seals;

import java.util.Map;

import org.synonor.padlock.firebase.model.seals.users.SealsUsersBean;
import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;

public class UsersSealsRelationSaver
{
    public void saveRelation(UserSealsRelation relation)
    {
        SealsUsersListAccess userList = relation.userList;
        Map<String, SealsUsersBean> users = userList.getBean();
        // For each user key, a new UsersSealsSaver rooted at that user's seals node is given the
        // seal id and a new entry to save. The entry is unhidden, and its createdByMe flag is
        // copied from isCreator.
        for (Map.Entry<String, SealsUsersBean> entry : users.entrySet())
        {
            UsersSealsAccess access = new UsersSealsAccess();
            access.setHidden(false);
            access.setCreateByMe(entry.getValue().isCreator);
            UsersSealsSaver saver = new UsersSealsSaver(entry.getKey());
            saver.save(relation.sealId, access, null);
        }
    }
}
