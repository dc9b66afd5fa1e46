/*
 * Carries the full generic map type so Firebase can read a map of seal beans despite type erasure.
 */
package org.synonor.padlock.firebase.model.users.seals;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.Map;

public class UsersSealsListType extends GenericTypeIndicator<Map<String, UsersSealsBean>>
{
    public static final UsersSealsListType TYPE = new UsersSealsListType();
}
