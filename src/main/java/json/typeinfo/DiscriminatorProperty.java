/*
 * Runtime-retained annotation naming a discriminator property as a string.
 */
package json.typeinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DiscriminatorProperty {
    String discriminator();
}
