/*
 * Wraps one JavaScript source, compiled once by the javax.script engine registered for the "js"
 * extension. Values passed to setParam go into that engine's bindings and are seen by each later
 * execute, which evaluates the compiled script and returns its value.
 */
package eu.belbetra.proj.scripting.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.proj.scripting.service.APQScript;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JavascriptScriptImpl implements APQScript {
	
	private final ScriptEngine scriptEngine;
	private final CompiledScript compiledScript;

	public JavascriptScriptImpl(String src) throws ScriptCompilationException {
		ScriptEngineManager factory = new ScriptEngineManager();
        scriptEngine = factory.getEngineByExtension("js");
        // getEngineByExtension returns null when the runtime has no engine for "js", so
        // construction fails with the checked exception instead of a NullPointerException later.
        if (scriptEngine == null) throw new ScriptCompilationException("No JavaScript engine in this Java runtime.");
        
        try {
			compiledScript = ((Compilable)scriptEngine).compile(src);
		} catch (ScriptException e) {
			throw new ScriptCompilationException(e.getMessage());
		}
	}

	@Override
	public void setParam(String k, Object v) {
		scriptEngine.put(k, v);
	}

	@Override
	public Object execute() throws ScriptRuntimeException {
		try {
			return compiledScript.eval();
		} catch (ScriptException e) {
			throw new ScriptRuntimeException(e.getMessage());
		}
	}

	@Override
	public Object execute(Message msg) throws ScriptRuntimeException {
		// The message is bound as the Java object itself, unconverted, and stays bound for later
		// calls until it is replaced.
		setParam("message", msg);
		return execute();
	}

}
