/*
 * A block holds its single equations; executeOn refreshes the zero-order variables from their
 * right sides. solve gathers the equations of this agent and of each simultaneous agent's block
 * with the same name and packs them into one state vector for the integrator. During integration
 * it writes that state back into each owner's scope before right sides are read and after each
 * step. The x' of each equation is kept per agent, so a later solve continues a second-order
 * motion.
 */
package gama.extension.maths.ode.statements;

import java.util.*;
import java.util.function.ObjDoubleConsumer;

import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.sampling.StepHandler;
import org.apache.commons.math3.ode.sampling.StepInterpolator;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.types.Cast;
import gama.api.runtime.IScope;

/** An equation block, solved with those of the same name of the agents in simultaneously */
public class SystemOfEquationsStatement extends IArtefact.Statement {

	final List<SingleEquationStatement> equations;

	public SystemOfEquationsStatement(IArtefact.Description description) {
		super(description);
		// Every child must be a SingleEquationStatement, or the cast throws.
		equations = description.children().stream().map(SingleEquationStatement.class::cast).toList();
	}

	/** Sets the zero order variables of the agent to their right sides */
	@Override
	public Object executeOn(IScope scope) {
		// Right sides are evaluated in list order, so a zero-order equation sees zero-order values
		// set earlier in the same pass.
		for (SingleEquationStatement e : equations) if (e.order == 0) scope.put(e.var, e.executeOn(scope));
		return null;
	}

	/** Integrates from t0 to tf; the i-th equation keeps x and x' at 2i and 2i + 1 of the state */
	void solve(IScope scope, FirstOrderIntegrator integrator, double t0, double tf) {
		// The facet's name, not its value, is the key under which every agent holds its block.
		String name = getFacet("name").getName();
		// The calling agent comes first; owners runs parallel to eqs, giving the scope of each
		// equation.
		List<IScope> agents = new ArrayList<>(List.of(scope)), owners = new ArrayList<>();
		// Each element must be a scope that stores a block under the same name.
		agents.addAll((Collection<IScope>) getFacetValue(scope, "simultaneously", List.of()));
		List<SingleEquationStatement> eqs = new ArrayList<>();
		for (IScope a : agents) ((SystemOfEquationsStatement) a.get(name)).equations.forEach(e -> {
			owners.add(a);
			eqs.add(e);
		});
		int n = eqs.size();
		double[] y = new double[2 * n];
		for (int i = 0; i < n; i++) {
			y[2 * i] = Cast.asFloat(scope, owners.get(i).get(eqs.get(i).var));
			// x' starts at 0 on the first solve and at the value saved at the end of the last one.
			y[2 * i + 1] = eqs.get(i).speed.getOrDefault(owners.get(i), 0.0);
			// A new list each solve replaces the values of the previous solve.
			eqs.get(i).values.put(owners.get(i), new ArrayList<>());
		}
		// set writes x and t only for orders 1 and 2; the blocks' executeOn then recomputes the
		// zero-order variables from that state.
		ObjDoubleConsumer<double[]> apply = (state, t) -> {
			for (int i = 0; i < n; i++) eqs.get(i).set(owners.get(i), state[2 * i], t);
			for (IScope a : agents) ((SystemOfEquationsStatement) a.get(name)).executeOn(a);
		};
		integrator.addStepHandler(new StepHandler() {
			@Override
			public void init(double start, double[] state, double end) {}

			@Override
			public void handleStep(StepInterpolator interpolator, boolean isLast) {
				// The recorded value is read back from the owner's scope after apply, so
				// zero-order variables are recorded with their recomputed values.
				apply.accept(interpolator.getInterpolatedState(), interpolator.getCurrentTime());
				for (int i = 0; i < n; i++)
					eqs.get(i).values.get(owners.get(i)).add(Cast.asFloat(scope, owners.get(i).get(eqs.get(i).var)));
			}
		});
		integrator.integrate(new FirstOrderDifferentialEquations() {
			@Override
			public int getDimension() {
				return 2 * n;
			}

			@Override
			public void computeDerivatives(double t, double[] state, double[] dy) {
				apply.accept(state, t);
				for (int i = 0; i < n; i++) {
					int order = eqs.get(i).order;
					// Order 0 gives zero derivatives, so its slots stay fixed and its variable
					// comes only from executeOn.
					double right = order == 0 ? 0 : Cast.asFloat(scope, eqs.get(i).executeOn(owners.get(i)));
					// For diff2(z) = -z, dy = (z', -z), so the pair follows z'' = -z; for diff(x)
					// = -x, dy = (-x, 0) and the speed slot is left unchanged.
					dy[2 * i] = order == 1 ? right : state[2 * i + 1];
					dy[2 * i + 1] = order == 2 ? right : 0;
				}
			}
		}, t0, y, tf, y);
		// The integrator wrote the final state into y, so these are the speeds at tf.
		for (int i = 0; i < n; i++) eqs.get(i).speed.put(owners.get(i), y[2 * i + 1]);
	}
}
