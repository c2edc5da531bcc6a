// Stands in for io.realm.RealmResults (realm-android-library): the rows a query found in the in-memory Realm. It is a
// snapshot taken by findAll, not a live view.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes these rows from the Realm; true if there were any. */
    public boolean deleteAllFromRealm() {
        realm.remove(rows);
        return !rows.isEmpty();
    }
}
