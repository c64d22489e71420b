/*
 * Stand-in for Realm's @RealmClass annotation (io.realm.annotations.RealmClass),
 * see io/realm/Realm.java. Marks a class whose objects are stored.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
