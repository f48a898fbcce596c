// Stand-in for Lancet's @TargetClass (lancet-base is not served here): names the class whose
// calls a Lancet hook method replaces. Only the Lancet build plugin acts on it; here it is a plain
// marker.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface TargetClass {
    String value();
}
