/*
 * Stand-in for Realm's @Ignore annotation (io.realm.annotations.Ignore),
 * see io/realm/Realm.java. Marks a field a database would not store; the stand-in keeps it in its copies.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Ignore {
}
