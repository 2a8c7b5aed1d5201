// Stand-in for rsea.tool.http.resource.ResourceInfo of the outside rsea.tool library (not served by any registry).
package rsea.tool.http.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP method of a resource class ("GET" or "POST"); subclasses inherit it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface ResourceInfo {
    String method() default "POST";
}
