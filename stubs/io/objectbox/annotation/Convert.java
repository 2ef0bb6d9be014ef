// Stands in for ObjectBox's io.objectbox.annotation.Convert (marker for the code generator: the converter and stored type of a property).
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Convert {
    Class<?> converter();

    Class<?> dbType();
}
