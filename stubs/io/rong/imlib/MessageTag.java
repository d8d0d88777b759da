// Stands in for RongCloud's IM SDK (imlib): the annotation that names a message type and how the
// client keeps it (stored, counted as unread).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Neither stored nor counted: handed to the receive listener only. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Counted as unread until the conversation is read (only for stored messages). */
    int ISCOUNTED = 2;

    /** The object name the message travels under, e.g. "stub:Text". */
    String value();

    int flag() default NONE;
}
