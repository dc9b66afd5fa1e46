/*
 * GenericTypeIndicator subclass that keeps the type Map<String, SealsUsersBean> at runtime so the
 * database can deserialize a seal's users; TYPE is the shared instance.
 */
package org.synonor.padlock.firebase.model.seals.users;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.Map;

public class SealsUsersListType extends GenericTypeIndicator<Map<String, SealsUsersBean>> {
    public static final SealsUsersListType TYPE = new SealsUsersListType();

}
