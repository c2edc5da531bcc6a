// Stands in for io.realm.OrderedRealmCollection (realm-android-library): the list type query results are handed out as.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
