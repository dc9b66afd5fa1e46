/*
 * Stores a user's two flags for one seal, and both default to false.
 */
package org.synonor.padlock.firebase.model.users.seals;

import java.io.Serializable;

public class UsersSealsBean implements Serializable
{
    public boolean isHidden;
    public boolean createdByMe;
}
