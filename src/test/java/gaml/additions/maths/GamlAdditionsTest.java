/*
 * Exercises the extension only through the registry, on a test-owned scope: create builds
 * statements by keyword and call picks operators by name and operand types. Matrix results are
 * checked through determinants, random draws through their bounds, ODE solutions against closed
 * forms, and diffusion on a 5x5 grid.
 */
package gaml.additions.maths;

import static gama.api.additions.AbstractGamlAdditions.*;
import static gama.api.gaml.expressions.IExpression.of;
import static org.junit.Assert.*;

import java.util.*;

import org.apache.commons.math3.linear.SingularMatrixException;
import org.junit.*;

import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;

public class GamlAdditionsTest {

	/**
	 * JUnit 4 makes a new instance for each test, so each test gets a fresh scope.
	 */
	IScope scope = new IScope();

	@Before
	public void initialize() throws Exception {
		new GamlAdditions().initialize();
	}

	double op(String name, Object... operands) {
		// The operator's result must be a Double for this cast.
		return (double) call(scope, name, operands);
	}

	@Test
	public void matrices() {
		IMatrix m = IMatrix.of(new double[][] { { 2, 1 }, { 1, 3 } }), a = IMatrix.of(new double[][] { { 1, 2 } });
		Object h = call(scope, "append_horizontally", a, a);
		// det(m) = 5, so its inverse has determinant 1/5 = 0.2.
		assertEquals(0.2, op("det", call(scope, "inverse", m)), 1e-9);
		// h = [[1, 2, 1, 2]], and h times its transpose is the 1x1 matrix [1 + 4 + 1 + 4] = [10].
		assertEquals(10, op("det", call(scope, ".", h, call(scope, "transpose", h))), 1e-9);
		// Stacking a on itself gives [[1, 2], [1, 2]], whose determinant is 0.
		assertThrows(SingularMatrixException.class, () -> call(scope, "inverse", call(scope, "append_vertically", a, a)));
	}

	@Test
	public void randomDistributions() {
		assertEquals(0.3989, op("lognormal_density", 1, 0, 1), 1e-4);
		// A delta of 0 means any two distinct draws pass.
		assertNotEquals(op("gamma_rnd", 2, 1), op("gamma_rnd", 2, 1), 0);
		assertTrue(op("gamma_trunc_rnd", 2, 1, 1, true) < 1);
		assertTrue(op("gamma_trunc_rnd", 2, 1, 1, false) > 1);
		// The tolerance around 0.55 covers the whole range 0.5 to 0.6.
		assertEquals(0.55, op("weibull_trunc_rnd", 2, 1, 0.5, 0.6), 0.05);
	}

	void solve(String method) {
		create("solve", Map.of("equation", of("eq"), "method", s -> method)).executeOn(scope);
	}

	@Test
	public void equations() {
		// y is the zero-order variable, set to 2x whenever the block runs.
		scope.putAll(Map.of("x", 1.0, "z", 1.0, "y", 0.0));
		scope.put("eq", create("equation", Map.of("name", of("eq")),
				create("=", Map.of("left", of("diff", of("x"), of("t")), "right", s -> -(double) s.get("x"))),
				create("=", Map.of("left", of("diff2", of("z"), of("t")), "right", s -> -(double) s.get("z"))),
				create("=", Map.of("left", of("internal_zero_order_equation", of("y")), "right", s -> 2 * (double) s.get("x")))));
		// With rk4 over t = 0 to 1, x' = -x gives e^-1, and z'' = -z with z(0) = 1, z'(0) = 0
		// gives cos 1.
		solve("rk4");
		assertEquals(Math.exp(-1), (double) scope.get("x"), 1e-6);
		assertEquals(2 * Math.exp(-1), (double) scope.get("y"), 1e-6);
		assertEquals(Math.cos(1), (double) scope.get("z"), 1e-6);
		// 100 fixed steps of 0.01; the tolerance of 1 allows one step more or less.
		assertEquals(100, ((List<?>) call(scope, "internal_integrated_value", of("eq"), of("z"))).size(), 1);
		// The next solve runs from t = 1 to 2 and starts from the z and z' left by the first, so z
		// reaches cos 2.
		scope.time = 1;
		solve("dp853");
		assertEquals(Math.cos(2), (double) scope.get("z"), 1e-6);
		// The unknown method throws before any integration.
		assertThrows(IllegalArgumentException.class, () -> solve("nope"));
	}

	/** A 5x5 grid after diffuse, 1 in the middle, proportion 0.8 */
	double[] diffuse(Map<String, IExpression> facets) {
		List<Map<String, Object>> cells = new ArrayList<>();
		for (int i = 0; i < 25; i++) cells.add(new HashMap<>(Map.of("grid_x", i % 5, "grid_y", i / 5, "heat", i == 12 ? 1.0 : 0.0)));
		Map<String, IExpression> all = new HashMap<>(facets);
		// Put after the copy, these override the same keys from the caller.
		all.putAll(Map.of("var", of("heat"), "on", s -> cells, "proportion", s -> 0.8));
		create("diffuse", all).executeOn(scope);
		return cells.stream().mapToDouble(c -> (double) c.get("heat")).toArray();
	}

	@Test
	public void diffuse() {
		// The mask removes cell (1, 1), which is index 6, and avoid_mask sends the blocked share
		// back to the centre.
		double[] row = new double[5], v = diffuse(Map.of("matrix", s -> IMatrix.of(new double[][] { row, row, row, { 0, 0, 0, 1, 0 }, row }),
				"method", of("dot_product"), "mask", s -> IMatrix.of(new double[][] { row, { 0, -1, 0, 0, 0 }, row, row, row }), "avoid_mask", s -> true));
		// dot_product gives to (-1, -1), masked
		assertEquals(1, v[12], 0);
		assertEquals(0, v[6], 0);
		// The default kernel gives the centre 0.2 and each neighbour 0.1; the gradient floor keeps
		// the centre at its 1, and a neighbour gets 0.1 - 0.01.
		v = diffuse(Map.of("propagation", of("gradient"), "variation", s -> 0.01));
		assertEquals(1, v[12], 1e-9);
		assertEquals(0.09, v[6], 1e-9);
	}
}
