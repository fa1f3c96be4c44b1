/* Stand-in for the host platform: casts of GAML values. */
package gama.api.gaml.types;

import gama.api.runtime.IScope;

public class Cast {

	public static double asFloat(IScope scope, Object value) {
		return ((Number) value).doubleValue();
	}

	public static boolean asBool(IScope scope, Object value) {
		return (Boolean) value;
	}
}
