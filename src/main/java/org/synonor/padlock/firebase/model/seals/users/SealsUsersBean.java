/*
 * One user's entry in a seal's user map, flagging whether that user is the creator.
 */
package org.synonor.padlock.firebase.model.seals.users;

import java.io.Serializable;

public class SealsUsersBean implements Serializable {
    public boolean isCreator;
}
