/*
 * Reads integration settings from facets, each with a default, builds the Commons Math integrator
 * named by method, and hands it to the equation block that the agent stores under the equation
 * facet's name. Integration runs from t0, which defaults to scope.time, to tf, which defaults to
 * t0 + scope.step. internal_integrated_value reads back the per-agent values that the block's last
 * solve recorded.
 */
package gama.extension.maths.ode.statements;

import java.util.List;

import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.runtime.IScope;

/** solve: integrates the agent's equation block from t0 to tf */
public class SolveStatement extends IArtefact.Statement {

	public SolveStatement(IArtefact.Description description) {
		super(description);
	}

	@Override
	public Object executeOn(IScope scope) {
		// min, max and the two tolerances are used only by the adaptive dp853 and AdamsBashforth
		// integrators; rk4 and Euler take a fixed step_size.
		double t0 = number(scope, "t0", scope.time), min = number(scope, "min_step", 1e-8),
				max = number(scope, "max_step", 1), abs = number(scope, "scalAbsoluteTolerance", 1e-10),
				rel = number(scope, "scalRelativeTolerance", 1e-10);
		// Names are matched exactly; an unknown one throws before anything is integrated.
		String method = (String) getFacetValue(scope, "method", "rk4");
		FirstOrderIntegrator integrator = switch (method) {
			// With the default 0.01 step over one unit of time, rk4 takes 100 steps.
			case "rk4" -> new ClassicalRungeKuttaIntegrator(number(scope, "step_size", 0.01));
			case "Euler" -> new EulerIntegrator(number(scope, "step_size", 0.01));
			case "dp853" -> new DormandPrince853Integrator(min, max, abs, rel);
			case "AdamsBashforth" -> new AdamsBashforthIntegrator((int) number(scope, "nSteps", 4), min, max, abs, rel);
			default -> throw new IllegalArgumentException("Unknown method: " + method);
		};
		((SystemOfEquationsStatement) scope.get(getFacet("equation").getName())).solve(scope, integrator, t0,
				number(scope, "tf", t0 + scope.step));
		return null;
	}

	/**
	 * A missing facet yields the boxed default, which is then cast to double.
	 */
	double number(IScope scope, String facet, double otherwise) {
		return Cast.asFloat(scope, getFacetValue(scope, facet, otherwise));
	}

	/** The values of var at each step of the agent's last solve of the block */
	public static List<Double> internal_integrated_value(IScope scope, IExpression equation, IExpression var) {
		// findFirst().get() throws when no equation has that variable, and values.get gives null
		// for an agent that has not been solved.
		return ((SystemOfEquationsStatement) scope.get(equation.getName())).equations.stream()
				.filter(e -> e.var.equals(var.getName())).findFirst().get().values.get(scope);
	}
}
