package eu.belbetra.proj.scripting.impl;

import eu.belbetra.proj.scripting.service.APQScript;
import eu.belbetra.proj.scripting.service.APQScriptingContext;
import eu.belbetra.proj.scripting.service.Language;
import eu.belbetra.proj.scripting.service.Scope;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;

//------------------------------------------------
public class ScriptingContextImpl implements APQScriptingContext {
	
	//------------------------------------------------
	public ScriptingContextImpl() {
	}

	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.scripting.service.APQScriptingContext#compile
	 */
	
	@Override
	public APQScript compile(Language lang, Scope scope, String src) throws ScriptCompilationException {
		if (lang == Language.JAVASCRIPT) {
			// a JavaScript source's value is that of its last expression: it needs no return
			return new JavascriptScriptImpl(src);
		} else if (lang == Language.LUA) {
			// conditions and configurations are expressions whose value is returned
			if (scope == Scope.CONDITION || scope == Scope.CONFIGURATION){
				// E.g. "x > 3" becomes "return x > 3;"; SCRIPT sources are compiled unchanged and
				// must return a value themselves.
				src = "return " + src + ";";
			}
			return new LuaScriptImpl(src);
		} else {
			// With the current enum, only a null language reaches this branch.
			throw new UnsupportedOperationException("Not yet... only Lua and js.");
		}
	}

}
