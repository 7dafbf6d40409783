package eu.belbetra.proj.scripting.service;

import eu.belbetra.libs.commons.basics.Message;

//------------------------------------------------
public interface APQScript {
	
	//------------------------------------------------
	void setParam(String string, Object object);

	//------------------------------------------------
	Object execute() throws ScriptRuntimeException;

	//------------------------------------------------
	Object execute(Message message) throws ScriptRuntimeException;

}
