/*
 * Compiles a Lua source once with LuaJ into a prototype and binds it to its own fresh set of
 * standard globals. setParam writes coerced Java values into those globals, and each execute calls
 * the closure and turns the Lua result into a Java value. execute(Message) first stores the
 * message payload as a Lua table named "message", built by map2coerced from string pairs.
 */
package eu.belbetra.proj.scripting.impl;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.containers.Int;
import eu.belbetra.proj.scripting.service.APQScript;
import eu.belbetra.proj.scripting.service.ScriptCompilationException;
import eu.belbetra.proj.scripting.service.ScriptRuntimeException;

import gnu.trove.map.TMap;
import gnu.trove.procedure.TObjectObjectProcedure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Prototype;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

//------------------------------------------------
public class LuaScriptImpl implements APQScript {
	
	private final Prototype proto;
	/**
	 * Each instance gets its own globals, so parameters set on one script do not reach another,
	 * but they persist across calls of the same script.
	 */
	private final LuaValue globals;
	private final LuaClosure closure;

	//------------------------------------------------
	public LuaScriptImpl(String src) throws ScriptCompilationException {
		InputStream is = new ByteArrayInputStream(src.getBytes());
		try {
			// Syntax errors surface as LuaError or IOException, and both become a
			// ScriptCompilationException that keeps only the message text.
			proto  = LuaC.compile(is, "script");
		} catch (IOException | LuaError e) {
			throw new ScriptCompilationException(e.getMessage());
		}
		globals = JsePlatform.standardGlobals();
		closure = new LuaClosure(proto, globals);

	}
	
	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.scripting.service.APQScript#setParam(java.lang.String, java.lang.Object)
	 */
	
	@Override
	public void setParam(String k, Object v) {
		globals.set(k, CoerceJavaToLua.coerce(v));
	}

	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.scripting.service.APQScript#execute()
	 */
	
	@Override
	public Object execute() throws ScriptRuntimeException {
		LuaValue ret;
		try {
			ret = closure.call();
		} catch (LuaError e) {
			throw new ScriptRuntimeException(e.getMessage());
		}
		// A whole number such as 3 comes back as a Long because islong is tested first. A
		// fractional one such as 2.5 fails islong and comes back as a Double. Tables, functions
		// and other values fall through to their toString text.
		if (ret.isnil()) return null;
		if (ret.isboolean()) return ret.toboolean(); 
		// a string of digits stays a string: the number checks below accept it too
		if (ret.type() == LuaValue.TSTRING) return ret.tojstring(); 
		if (ret.islong()) return ret.tolong(); 
		if (ret.isint()) return ret.toint(); 
		if (ret.isnumber()) return ret.todouble(); 
		return ret.toString();
	}
	
	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.proj.scripting.service.APQScript#execute(eu.belbetra.libs.commons.basics.Message)
	 */
	
	@Override
	public Object execute(Message msg) throws ScriptRuntimeException {
		globals.set("message", map2coerced(msg.getPayload()));
		return execute();
	}

	//------------------------------------------------
	/**
	 * Converts the map into a Lua table built from its key/value pairs.
	 */
	public static LuaValue map2coerced(TMap<String, String> map) {
		// Keys and values alternate, two slots per entry, and tableOf reads the array as key/value
		// pairs. For example, the map {"a"="1"} gives ["a", "1"] and a table whose key "a" holds
		// the string "1".
		final LuaValue[] values = new LuaValue[map.size() * 2];
		// The anonymous procedure cannot assign a local counter, so the next free slot is kept in
		// a mutable Int.
		final Int i = new Int();
		map.forEachEntry(new TObjectObjectProcedure<String, String>() {
			@Override
			public boolean execute(String k, String v) {
				values[i.get()] = LuaValue.valueOf(k);
				i.increase();
				values[i.get()] = LuaValue.valueOf(v);
				i.increase();
				// Returning true keeps forEachEntry going through every entry.
				return true;
			}
		});
		return LuaValue.tableOf(values);
	}

	//------------------------------------------------
	/**
	 * Converts the map into a Lua table built from its key/value pairs.
	 */
	public static LuaValue map2coerced(Map<String, String> map) {
		LuaValue[] values = new LuaValue[map.size() * 2];
		
		int i = 0;
		for(Map.Entry<String, String> entry : map.entrySet()) {
			values[i++] = LuaValue.valueOf(entry.getKey());
			values[i++] = LuaValue.valueOf(entry.getValue());
		}
		
		return LuaValue.tableOf(values);
	}

}
