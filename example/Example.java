/*
 * Loads the extension's registrations, then builds an SI equation block on a scope that plays the
 * agent and solves it one time unit at a time, printing S and I. It then calls two operators
 * through the registry and diffuses a single 1 from the centre of a 5x5 grid of cells.
 */
import static gama.api.additions.AbstractGamlAdditions.call;
import static gama.api.additions.AbstractGamlAdditions.create;
import static gama.api.gaml.expressions.IExpression.of;

import java.util.*;

import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;
import gaml.additions.maths.GamlAdditions;

/** Does the host's part: loads the extension and runs a small model */
public class Example {

	public static void main(String[] args) throws Exception {
		// create and call find keywords only in the registry that _symbol and _operator fill, so
		// this comes before either of them.
		new GamlAdditions().initialize();
		IScope agent = new IScope();
		agent.putAll(Map.of("S", 999.0, "I", 1.0));
		agent.put("SI", create("equation", Map.of("name", of("SI")),
				create("=", Map.of("left", of("diff", of("S"), of("t")), "right", s -> -0.0005 * (double) s.get("S") * (double) s.get("I"))),
				create("=", Map.of("left", of("diff", of("I"), of("t")), "right", s -> 0.0005 * (double) s.get("S") * (double) s.get("I")))));
		// Each solve starts at t0 = agent.time and ends at t0 + step (1), so five passes cover t =
		// 0 to 5.
		for (; agent.time < 5; agent.time++) {
			create("solve", Map.of("equation", of("SI"))).executeOn(agent);
			System.out.printf("S = %.1f, I = %.1f%n", agent.get("S"), agent.get("I"));
		}
		// The determinant of [[2, 1], [1, 3]] is 2*3 - 1*1 = 5.
		System.out.println("det = " + call(agent, "det", IMatrix.of(new double[][] { { 2, 1 }, { 1, 3 } }))
				+ ", gamma_rnd = " + call(agent, "gamma_rnd", 2, 1));
		List<Map<String, Object>> cells = new ArrayList<>();
		// i % 5 and i / 5 give x and y, so i = 12 is the centre cell (2, 2).
		for (int i = 0; i < 25; i++) cells.add(new HashMap<>(Map.of("grid_x", i % 5, "grid_y", i / 5, "v", i == 12 ? 1 : 0)));
		// With radius 1 and proportion 0.8, the centre keeps 0.2 and each of its 8 neighbours gets
		// 0.8 / 8 = 0.1.
		create("diffuse", Map.of("var", of("v"), "on", s -> cells, "proportion", s -> 0.8)).executeOn(agent);
		for (Map<String, Object> c : cells) System.out.printf(c.get("grid_x").equals(4) ? "%.2f%n" : "%.2f ", c.get("v"));
	}
}
