// Stands in for io.realm.exceptions.RealmPrimaryKeyConstraintException (realm-android-library): insert of a row whose
// primary key is already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
