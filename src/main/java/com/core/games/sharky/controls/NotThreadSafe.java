/*
 * Marks types whose instances are not synchronized; the annotation is kept in class files but is
 * not readable by reflection at runtime.
 */
package com.core.games.sharky.controls;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value = RetentionPolicy.CLASS)
@Target(value = {ElementType.TYPE})
public @interface NotThreadSafe {
}
