package eu.belbetra.proj.processorcontainer.service.procattributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 This annotation in the processor allows to provide a list of the configurations that the processor uses and the
 indication on whether they are dynamically evaluated or not.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CfgDefs {

	CfgDef[] value();

}
