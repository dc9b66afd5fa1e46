/*
 * Holds a login record as public fields. Unknown stored properties are ignored on read, and
 * loginAt is Object so it can take the timestamp placeholder.
 */
package org.synonor.padlock.firebase.model.users.login;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.List;

@IgnoreExtraProperties
public class UsersLoginBean implements Serializable
{
    public String email;        // Email address
    public String name;         // Display name
    public Object loginAt;      // Timestamp (last login)
    public List<String> providers;
    public boolean isVerified;
    public String deviceId;
}
