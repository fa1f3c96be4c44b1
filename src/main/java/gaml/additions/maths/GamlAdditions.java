/*
 * Registers the maths extension's GAML statements and operators through the helper calls inherited
 * from AbstractGamlAdditions. initialize declares the statements first and the operators after
 * them. Each statement entry pairs a keyword with its implementing class, a facet list and a
 * factory lambda that builds the statement from its description. Each operator entry pairs one or
 * more GAML names with a Java Method found by reflection and a lambda that unpacks the untyped
 * operands array before calling that same static method. Several GAML names are registered more
 * than once with different argument lists, so they act as overloads.
 */
package gaml.additions.maths;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.types.matrix.IMatrix;
import gama.extension.maths.matrix.MatrixOperators;
import gama.extension.maths.ode.statements.SingleEquationStatement;
import gama.extension.maths.ode.statements.SolveStatement;
import gama.extension.maths.ode.statements.SystemOfEquationsStatement;
import gama.extension.maths.pde.diffusion.statements.DiffusionStatement;
import gama.extension.maths.random.Random2;

/**
 * Registers the statements (equations, solve, diffuse) and operators (matrices, random distributions) of the maths
 * extension in gaml
 */
public class GamlAdditions extends AbstractGamlAdditions {

	/**
	 * Any NoSuchMethodException from a reflective lookup in initializeOperator propagates out of
	 * here. A renamed or re-typed Java method therefore fails when the extension loads, not when a
	 * model first calls the operator.
	 */
	@Override
	public void initialize() throws SecurityException, NoSuchMethodException {
		initializeSymbol();
		initializeOperator();
	}

	/**
	 * Declares four statements: the '=' equation, solve, the equation block and diffuse. The
	 * string passed after each facet array names one of that statement's own facets, and in all
	 * four cases that facet carries F in its sixth facet argument.
	 */
	public void initializeSymbol() {
		// The '=' statement has only the two facets left and right. Its keyword list names
		// "equation", which is the keyword registered further down for the system block.
		_symbol(S(new String[] { "=" }), SingleEquationStatement.class, 2, F, F, F, F, T, F, F, F,
				S(new String[] { "equation" }), AI,
				P(new IArtefact.Facet[] { _facet("left", I(new int[] { 0 }), 0, 0, AS, F, F, F),
						_facet("right", I(new int[] { 2 }), 0, 0, AS, F, F, F) }), "right",
				description -> new SingleEquationStatement(description));
		// Of solve's eleven facets, only equation carries F in the sixth facet argument. The ten
		// numeric and method settings after it all carry T.
		_symbol(S(new String[] { "solve" }), SolveStatement.class, 2, F, F, F, F, T, F, F, F, AS, I(new int[] { 3, 11 }),
				P(new IArtefact.Facet[] {
						_facet("equation", I(new int[] { -201 }), 0, 0, AS, F, F, F),
						_facet("method", I(new int[] { 4 }), 0, 0, AS, T, F, F),
						_facet("t0", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("tf", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("step_size", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("min_step", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("max_step", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("scalAbsoluteTolerance", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("scalRelativeTolerance", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("nSteps", I(new int[] { 2 }), 0, 0, AS, T, F, F)
				}), "equation", description -> new SolveStatement(description));

		// The block is identified by its name facet. The facets vars, params and simultaneously
		// share one type entry, and simultaneously alone has a non-zero third argument.
		_symbol(S(new String[] { "equation" }), SystemOfEquationsStatement.class, 11, F, F, F, F, T, T, F, T, AS,
				I(new int[] { 0, 1 }),
				P(new IArtefact.Facet[] { _facet("name", I(new int[] { -201 }), 0, 0, AS, F, F, F),
						_facet("vars", I(new int[] { 5 }), 0, 0, AS, T, F, F),
						_facet("params", I(new int[] { 5 }), 0, 0, AS, T, F, F),
						_facet("simultaneously", I(new int[] { 5 }), 14, 0, AS, T, F, F)
				}), "name", description -> new SystemOfEquationsStatement(description));

		// Only two facets here, method and propagation, are given a fixed set of allowed strings.
		// Those exact pairs are exported as constants just below, while matrix and mask share the
		// same declaration shape.
		_symbol(S(new String[] { "diffuse" }), DiffusionStatement.class, 2, F, F, F, F, T, F, F, F, AS,
				I(new int[] { 3, 11 }),
				P(new IArtefact.Facet[] { _facet("var", I(new int[] { -201 }), 0, 0, AS, F, F, F),
						_facet("on", I(new int[] { 14, 31, 5 }), 0, 0, AS, F, F, F),
						_facet("matrix", I(new int[] { 8 }), 2, 0, AS, T, F, F),
						_facet("method", I(new int[] { -201 }), 0, 0, S(new String[] { "convolution", "dot_product" }), T, F, F),
						_facet("min", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("mask", I(new int[] { 8 }), 2, 0, AS, T, F, F),
						_facet("proportion", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("propagation", I(new int[] { -200 }), 0, 0, S(new String[] { "diffusion", "gradient" }), T, F, F),
						_facet("radius", I(new int[] { 1 }), 0, 0, AS, T, F, F),
						_facet("variation", I(new int[] { 2 }), 0, 0, AS, T, F, F),
						_facet("cycle_length", I(new int[] { 1 }), 0, 0, AS, T, F, F),
						_facet("avoid_mask", I(new int[] { 3 }), 0, 0, AS, T, F, F)
				}), "var", description -> new DiffusionStatement(description));
		// Exports the same two string groups that diffuse accepts for method and propagation.
		// Adding a value to either facet means changing both places so that they stay in step.
		_constants(new String[][] { S(new String[] { "convolution", "dot_product" }),
				S(new String[] { "diffusion", "gradient" }) });
	}

	/**
	 * Each getMethod call must list the target static method's parameter types exactly, including
	 * the leading SC entry. Otherwise it throws NoSuchMethodException, and registration stops at
	 * that operator.
	 */
	public void initializeOperator() throws SecurityException, NoSuchMethodException {

		// append_vertically and append_horizontally share one declaration shape and differ only in
		// name and target method. Both pass operands[0] then operands[1], so the first GAML
		// argument is the first matrix.
		_operator(S(new String[] { "append_vertically" }),
				MatrixOperators.class.getMethod("opAppendVertically", SC, IM, IM), null,
				AI, IM, F, -13, -21, -13, -13,
				(scope, operands) -> MatrixOperators.opAppendVertically(scope, (IMatrix) operands[0], (IMatrix) operands[1]), F);

		// The lambda casts its operand directly to IMatrix rather than converting it. A non-matrix
		// value would raise ClassCastException here, unlike the numeric operators below, which go
		// through Cast.
		_operator(S(new String[] { "transpose" }), MatrixOperators.class.getMethod("transpose", SC, IM), null, AI,
				IM, T, -13, -299, -13, -13, (scope, operands) -> MatrixOperators.transpose(scope, (IMatrix) operands[0]), F);

		// Same single-matrix pattern as transpose: the result is declared as IM and is whatever
		// MatrixOperators.inverse returns.
		_operator(S(new String[] { "inverse" }), MatrixOperators.class.getMethod("inverse", SC, IM), null, AI,
				IM, T, -13, 2, -13, -13,
				(scope, operands) -> MatrixOperators.inverse(scope, (IMatrix) operands[0]), F);

		_operator(S(new String[] { "append_horizontally" }),
				MatrixOperators.class.getMethod("opAppendHorizontally", SC, IM, IM), null,
				AI, IM, F, -13, -21, -13, -13,
				(scope, operands) -> MatrixOperators.opAppendHorizontally(scope, (IMatrix) operands[0], (IMatrix) operands[1]), F);

		// eigenvalues is declared with the LI return entry, which is shared only with
		// internal_integrated_value. Every other scalar operator here declares D.
		_operator(S(new String[] { "eigenvalues" }), MatrixOperators.class.getMethod("getEigen", SC, IM),
				null, AI, LI, F, -13, 2, -13, -13,
				(scope, operands) -> MatrixOperators.getEigen(scope, (IMatrix) operands[0]), F);

		// trace and determinant take one matrix and declare a D result, unlike transpose and
		// inverse, which return matrices.
		_operator(S(new String[] { "trace" }), MatrixOperators.class.getMethod("getTrace", SC, IM), null, AI,
				D, F, -13, -13, -13, -13,
				(scope, operands) -> MatrixOperators.getTrace(scope, (IMatrix) operands[0]), F);

		// Two names in one array make determinant and det aliases of the same method under a
		// single registration.
		_operator(S(new String[] { "determinant", "det" }), MatrixOperators.class.getMethod("getDeterminant", SC, IM),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> MatrixOperators.getDeterminant(scope, (IMatrix) operands[0]), F);

		// GAML's '.' is bound to matrix multiplication with the left operand as operands[0].
		// Operand order must be kept, because matrix products are not commutative.
		_operator(S(new String[] { "." }), MatrixOperators.class.getMethod("matrixMultiplication", SC, IM, IM), null, AI,
				IM, T, -13, -299, -13, -13,
				(scope, operands) -> MatrixOperators.matrixMultiplication(scope, (IMatrix) operands[0], (IMatrix) operands[1]), F);

		// diff2 and diff convert both operands with Cast.asFloat before the static call, instead
		// of casting them. Non-float GAML values therefore go through the platform's conversion
		// first.
		_operator(S(new String[] { "diff2" }), SingleEquationStatement.class.getMethod("diff2", SC, D, D), null, AI,
				D, F, -13, -13, -13, -13,
				(scope, operands) -> SingleEquationStatement.diff2(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// Same two-float pattern as diff2; only the target method differs.
		_operator(S(new String[] { "diff" }), SingleEquationStatement.class.getMethod("diff", SC, D, D), null, AI,
				D, F, -13, -13, -13, -13,
				(scope, operands) -> SingleEquationStatement.diff(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// The operand is cast to IExpression and handed to SingleEquationStatement.f as an
		// expression object, not as a computed value.
		_operator(S(new String[] { "internal_zero_order_equation" }), SingleEquationStatement.class.getMethod("f", SC, IE),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> SingleEquationStatement.f(scope, (IExpression) operands[0]), F);

		// Both operands are cast to IExpression and passed in order to
		// SolveStatement.internal_integrated_value. The declared result uses the same list entry
		// as eigenvalues.
		_operator(S(new String[] { "internal_integrated_value" }),
				SolveStatement.class.getMethod("internal_integrated_value", SC, IE, IE), null,
				AI, LI, F, -13, 2, -13, -13,
				(scope, operands) -> SolveStatement.internal_integrated_value(scope, (IExpression) operands[0], (IExpression) operands[1]), F);

		// gamma_trunc_rnd is registered twice. This form's fourth argument goes through
		// Cast.asBool, while the form below takes a fourth float, so getMethod resolves a
		// different OpGammaTruncDist overload for each.
		_operator(S(new String[] { "gamma_trunc_rnd" }),
				Random2.class.getMethod("OpGammaTruncDist", SC, D, D, D, B),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpGammaTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asBool(scope, operands[3])), F);

		// lognormal_density and lognormal_rnd both target OpLogNormalDist and differ only in
		// arity: three floats here, two in lognormal_rnd.
		_operator(S(new String[] { "lognormal_density" }),
				Random2.class.getMethod("OpLogNormalDist", SC, D, D, D), null,
				AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpLogNormalDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2])), F);

		// gamma_density and gamma_rnd share OpGammaDist in the same way, with three floats here
		// and two for gamma_rnd.
		_operator(S(new String[] { "gamma_density" }),
				Random2.class.getMethod("OpGammaDist", SC, D, D, D), null, AI,
				D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpGammaDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2])), F);

		// Float-bounded overload of gamma_trunc_rnd; all four operands pass through Cast.asFloat.
		_operator(S(new String[] { "gamma_trunc_rnd" }),
				Random2.class.getMethod("OpGammaTruncDist", SC, D, D, D, D),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpGammaTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asFloat(scope, operands[3])), F);

		// lognormal_trunc_rnd has the same pair of overloads as gamma_trunc_rnd: this one takes a
		// fourth float, and the one further down takes a boolean.
		_operator(S(new String[] { "lognormal_trunc_rnd" }),
				Random2.class.getMethod("OpLogNormalTruncDist", SC, D, D, D, D),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpLogNormalTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asFloat(scope, operands[3])), F);

		// exp_rnd is the only one-argument distribution operator, with a single float passed to
		// OpExpDist.
		_operator(S(new String[] { "exp_rnd" }), Random2.class.getMethod("OpExpDist", SC, D), null, AI, D, F,
				-13, -13, -13, -13,
				(scope, operands) -> Random2.OpExpDist(scope, Cast.asFloat(scope, operands[0])), F);

		// weibull_trunc_rnd follows the same two-overload pattern, with this boolean form and a
		// float form at the end of the method.
		_operator(S(new String[] { "weibull_trunc_rnd" }),
				Random2.class.getMethod("OpWeibullTruncDist", SC, D, D, D, B),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpWeibullTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asBool(scope, operands[3])), F);

		// Two-float form of OpLogNormalDist, paired with the three-float lognormal_density
		// registered above.
		_operator(S(new String[] { "lognormal_rnd" }), Random2.class.getMethod("OpLogNormalDist", SC, D, D),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpLogNormalDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// Boolean-ended overload of lognormal_trunc_rnd, converted with Cast.asBool like the gamma
		// and Weibull counterparts.
		_operator(S(new String[] { "lognormal_trunc_rnd" }),
				Random2.class.getMethod("OpLogNormalTruncDist", SC, D, D, D, B),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpLogNormalTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asBool(scope, operands[3])), F);

		// Two-float OpGammaDist call, distinguished from gamma_density only by argument count.
		_operator(S(new String[] { "gamma_rnd" }), Random2.class.getMethod("OpGammaDist", SC, D, D), null, AI,
				D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpGammaDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// Unlike the gamma and lognormal densities, the Weibull density has its own method,
		// OpWeibullDistDensity, separate from the sampler.
		_operator(S(new String[] { "weibull_density" }),
				Random2.class.getMethod("OpWeibullDistDensity", SC, D, D, D), null,
				AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpWeibullDistDensity(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2])), F);

		// The exponential density also uses a dedicated method, OpExpDistDensity, and takes two
		// floats where exp_rnd takes one.
		_operator(S(new String[] { "exp_density" }), Random2.class.getMethod("OpExpDistDensity", SC, D, D),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpExpDistDensity(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// Two-float Weibull sampler, distinct from both truncated weibull_trunc_rnd forms.
		_operator(S(new String[] { "weibull_rnd" }), Random2.class.getMethod("OpWeibullDist", SC, D, D), null,
				AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpWeibullDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1])), F);

		// Float-ended overload of weibull_trunc_rnd. It is the last registration, so any lookup
		// failure above prevents it from being reached.
		_operator(S(new String[] { "weibull_trunc_rnd" }),
				Random2.class.getMethod("OpWeibullTruncDist", SC, D, D, D, D),
				null, AI, D, F, -13, -13, -13, -13,
				(scope, operands) -> Random2.OpWeibullTruncDist(scope, Cast.asFloat(scope, operands[0]), Cast.asFloat(scope, operands[1]), Cast.asFloat(scope, operands[2]), Cast.asFloat(scope, operands[3])), F);
	}
}
