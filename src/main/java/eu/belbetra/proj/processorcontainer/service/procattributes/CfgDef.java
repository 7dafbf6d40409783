package eu.belbetra.proj.processorcontainer.service.procattributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 This annotation in the processor declares one configuration that the processor uses: its key, whether it must be
 given and whether it is dynamically evaluated.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CfgDef {

	String key();

	boolean mandatory();

	boolean dynamic();

}
