/*
 * Decides whether a signed-in user still has to confirm an email address. This is true only when
 * the first listed provider is "password" and the email is unverified.
 */
package org.synonor.padlock.ui.auth;

import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class AuthenticationUtil {

  public static boolean needsVerification(FirebaseUser user) {
    boolean result = false;
    if (user != null) {
      List<String> providers = user.getProviders();
      if (providers != null && providers.size() > 0) {
        if ("password".equals(providers.get(0)) && !user.isEmailVerified()) {
          result = true;
        }
      }
    }
    return result;
  }

}
