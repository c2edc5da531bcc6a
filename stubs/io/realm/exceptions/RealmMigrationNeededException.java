// Stands in for io.realm.exceptions.RealmMigrationNeededException (realm-android-library): a stored schema that differs
// from the configured one. The in-memory Realm keeps no stored schema, so it never throws this.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
