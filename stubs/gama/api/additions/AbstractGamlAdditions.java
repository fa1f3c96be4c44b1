/* Stand-in for the host platform: the registry; unused parameters are the host's. */
package gama.api.additions;

import java.lang.reflect.Method;
import java.util.*;
import java.util.stream.IntStream;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;

public abstract class AbstractGamlAdditions {

	protected static final boolean T = true, F = false;
	protected static final String[] AS = {};
	protected static final int[] AI = {};
	protected static final Class<?> SC = IScope.class, IM = IMatrix.class, IE = IExpression.class, D = double.class,
			B = boolean.class, LI = List.class;
	static final Map<String, IArtefact.Factory> SYMBOLS = new HashMap<>();
	static final Map<String, List<Map.Entry<Method, IArtefact.Operator>>> OPERATORS = new HashMap<>();
	static final Map<Class<?>, Class<?>> BOXES = Map.of(D, Number.class, B, Boolean.class);

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	protected static String[] S(String[] strings) {
		return strings;
	}

	protected static int[] I(int[] ints) {
		return ints;
	}

	protected static IArtefact.Facet[] P(IArtefact.Facet[] facets) {
		return facets;
	}

	/**
	 * Only the name is kept here, unlike the platform, whose facet proto also records types,
	 * values and the optional, internal and remote flags.
	 */
	protected static IArtefact.Facet _facet(String name, int[] types, int contentType, int keyType, String[] values,
			boolean optional, boolean internal, boolean remote) {
		return new IArtefact.Facet(name);
	}

	protected void _symbol(String[] keywords, Class<?> type, int kind, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, String[] contexts, int[] parents,
			IArtefact.Facet[] facets, String omissible, IArtefact.Factory factory) {
		for (String keyword : keywords) SYMBOLS.put(keyword, factory);
	}

	/**
	 * An empty body here; the platform registers the given strings as constants.
	 */
	protected void _constants(String[][] constants) {}

	protected void _operator(String[] names, Method method, Object doc, int[] expected, Class<?> returns,
			boolean flag1, int type1, int type2, int type3, int type4, IArtefact.Operator operator, boolean flag2) {
		for (String name : names) OPERATORS.computeIfAbsent(name, k -> new ArrayList<>()).add(Map.entry(method, operator));
	}

	public static IArtefact.Statement create(String keyword, Map<String, IExpression> facets,
			IArtefact.Statement... children) {
		return SYMBOLS.get(keyword).create(new IArtefact.Description(facets, List.of(children)));
	}

	/** Calls the first overload of this name that accepts the operands */
	public static Object call(IScope scope, String name, Object... operands) {
		for (Map.Entry<Method, IArtefact.Operator> e : OPERATORS.getOrDefault(name, List.of())) {
			Class<?>[] p = e.getKey().getParameterTypes();
			if (p.length == operands.length + 1 && IntStream.range(0, operands.length)
					.allMatch(i -> BOXES.getOrDefault(p[i + 1], p[i + 1]).isInstance(operands[i])))
				return e.getValue().call(scope, operands);
		}
		throw new IllegalArgumentException("No overload of " + name);
	}
}
