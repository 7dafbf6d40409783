package eu.belbetra.proj.processorcontainer.service.procattributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 This annotation should be set by the processors which are instantiated many times for different purpose.

 The goal is to make easier to retrieve the installed processors
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProcessorGroup {

	/**
	 * Group name shared by several installed instances; subclasses that declare none inherit it.
	 */
	String value();

}
