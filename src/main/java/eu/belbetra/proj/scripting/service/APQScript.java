package eu.belbetra.proj.scripting.service;

import eu.belbetra.libs.commons.basics.Message;

//------------------------------------------------
public interface APQScript {
	
	//------------------------------------------------
	void setParam(String key, Object value);

	//------------------------------------------------
	Object execute() throws ScriptRuntimeException;

	//------------------------------------------------
	Object execute(Message message) throws ScriptRuntimeException;

}
