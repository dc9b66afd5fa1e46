// Stand-in for Firebase Realtime Database GenericTypeIndicator: subclassed to name a generic type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
