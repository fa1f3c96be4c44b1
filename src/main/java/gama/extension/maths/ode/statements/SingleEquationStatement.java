package gama.extension.maths.ode.statements;

import java.util.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.IScope;

/** An equation: diff(x, t) (order 1), diff2(x, t) (order 2) or x (order 0) = right */
public class SingleEquationStatement extends IArtefact.Statement {

	final int order;
	final String var;
	/** Per agent: x', kept between solves, and x at each step of the last solve */
	final Map<IScope, Double> speed = new IdentityHashMap<>();
	final Map<IScope, List<Double>> values = new IdentityHashMap<>();

	public SingleEquationStatement(IArtefact.Description description) {
		super(description);
		IExpression left = getFacet("left");
		order = switch (left.getName()) {
			case "diff" -> 1;
			case "diff2" -> 2;
			default -> 0;
		};
		var = left.arg(0).getName();
	}

	@Override
	public Object executeOn(IScope scope) {
		return getFacet("right").value(scope);
	}

	void set(IScope scope, double x, double t) {
		if (order == 0) return;
		scope.put(var, x);
		scope.put(getFacet("left").arg(1).getName(), t);
	}

	public static double diff(IScope scope, double var, double time) {
		return Double.NaN;
	}

	public static double diff2(IScope scope, double var, double time) {
		return Double.NaN;
	}

	public static Object f(IScope scope, IExpression expression) {
		return expression.value(scope);
	}
}
