// Stand-in for the host framework's annotation of a field shown and stored by the adapters.
package org.corebounce.caf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AdaptableField {
	String name();

	String prefix() default "";

	String tooltip() default "";

	Flags.Flag[] flags() default {};
}
