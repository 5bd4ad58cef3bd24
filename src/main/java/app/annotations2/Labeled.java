/*
 * Runtime-retained field annotation holding one string name for a message field, readable through
 * reflection.
 */
package app.annotations2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 消息字段的名字
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Labeled {
    String value();
}
