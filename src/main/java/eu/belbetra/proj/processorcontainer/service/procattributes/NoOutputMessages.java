package eu.belbetra.proj.processorcontainer.service.procattributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 This annotation should be set by the Processor implementation to denote that the processor <i>does not
 produce</i> any sort of output.
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoOutputMessages {}
