// Stand-in for the support annotations' NonNull: a marker only.
package android.support.annotation;

public @interface NonNull {
}
