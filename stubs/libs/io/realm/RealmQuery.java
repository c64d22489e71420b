/*
 * Stand-in for Realm's query (io.realm.RealmQuery), see Realm.java: the one query the library
 * screen makes, every stored object of a class, in the order they were first stored.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Collection<E> objects;

    RealmQuery(Collection<E> objects) {
        this.objects = objects;
    }

    /**
     * A snapshot list, unlike Realm's live RealmResults.
     */
    public List<E> findAll() {
        return new ArrayList<>(objects);
    }
}
