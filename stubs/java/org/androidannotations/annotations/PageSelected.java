/*
 * Stand-in (stubs/): AndroidAnnotations 3.3.2 has no @PageSelected; FragmentoPagerModal uses it and its
 * FragmentoPagerModal_ wires the page listener by hand.
 */
package org.androidannotations.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PageSelected {
    int[] value() default -1;
}
