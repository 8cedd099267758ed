/*
 * Runtime-retained marker for methods; TransactionalWrapper reads it to decide whether a call runs
 * inside a transaction.
 */
package ch.ethz.id.sws.swc.jpa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Transactional {
	
}
