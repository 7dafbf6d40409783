package eu.belbetra.proj.scripting.service;

//------------------------------------------------
public interface APQScriptingContext {
	
	//------------------------------------------------
	/**
	 * Compiles the given source for the language and scope.
	 * @throws ScriptCompilationException if the source does not compile
	 */
	APQScript compile(Language language, Scope itemScope, String src) throws ScriptCompilationException;

}
