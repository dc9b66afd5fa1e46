// Stand-in for the support annotations' Nullable: a marker only.
package android.support.annotation;

public @interface Nullable {
}
