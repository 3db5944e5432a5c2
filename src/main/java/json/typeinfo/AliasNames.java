/*
 * Runtime-retained annotation carrying a list of alternative names.
 */
package json.typeinfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AliasNames {
    String[] names();
}
