/*
 * Pairs a seal id with the map of users linked to it, for use by UsersSealsRelationSaver.
 */
package org.synonor.padlock.firebase.model.users.seals;

import org.synonor.padlock.firebase.model.seals.users.SealsUsersListAccess;

public class UserSealsRelation
{
    public String sealId;
    public SealsUsersListAccess userList;
}
