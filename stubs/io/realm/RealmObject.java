// Stands in for io.realm.RealmObject (realm-android-library, whose native librealm-jni does not load on this JVM):
// the base class of the stored models. Models need a public no-argument constructor.
package io.realm;

public abstract class RealmObject {
}
