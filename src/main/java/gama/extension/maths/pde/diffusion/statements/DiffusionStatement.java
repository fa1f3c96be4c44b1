/*
 * Indexes the cells of the on facet by (grid_x, grid_y), dropping cells masked by -1, and builds a
 * kernel either from the matrix facet or from radius and proportion. Each cycle sums every cell's
 * value times each kernel weight into the target cells, then writes the sums back. A gradient
 * floor and a min cutoff are applied at write-back.
 */
package gama.extension.maths.pde.diffusion.statements;

import java.util.*;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.gaml.types.Cast;
import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;

/** diffuse: each cell gives its value of var, weighted by the matrix, to the cells around it */
public class DiffusionStatement extends IArtefact.Statement {

	public DiffusionStatement(IArtefact.Description description) {
		super(description);
	}

	@Override
	public Object executeOn(IScope scope) {
		String var = getFacet("var").getName();
		// The mask is indexed [y][x], so its rows are grid rows.
		IMatrix mask = (IMatrix) getFacetValue(scope, "mask", null), matrix = (IMatrix) getFacetValue(scope, "matrix", null);
		Map<List<Integer>, Map<String, Object>> grid = new HashMap<>();
		for (Map<String, Object> c : (Collection<Map<String, Object>>) getFacet("on").value(scope)) {
			int x = (int) Cast.asFloat(scope, c.get("grid_x")), y = (int) Cast.asFloat(scope, c.get("grid_y"));
			// Masked cells are left out of grid, so they neither give nor receive, and they keep
			// their value.
			if (mask == null || mask.rows()[y][x] != -1) grid.put(List.of(x, y), c);
		}
		double[][] k;
		if (matrix == null) {
			// Radius 1 gives a 3x3 kernel; proportion 0.8 puts 0.8 / 8 = 0.1 on each neighbour and
			// 0.2 on the centre.
			int r = (int) Cast.asFloat(scope, getFacetValue(scope, "radius", 1)), s = 2 * r + 1;
			double p = Cast.asFloat(scope, getFacetValue(scope, "proportion", 1));
			k = new double[s][s];
			for (double[] row : k) Arrays.fill(row, p / (s * s - 1));
			k[r][r] = 1 - p;
		} else
			k = matrix.rows();
		// dot_product reverses every offset, so a weight at offset (+1, +1) sends to (-1, -1).
		int sign = is("method", "dot_product") ? -1 : 1, cycles = (int) Cast.asFloat(scope, getFacetValue(scope, "cycle_length", 1));
		boolean avoid = Cast.asBool(scope, getFacetValue(scope, "avoid_mask", false)), gradient = is("propagation", "gradient");
		double min = Cast.asFloat(scope, getFacetValue(scope, "min", 0)),
				variation = Cast.asFloat(scope, getFacetValue(scope, "variation", 0));
		for (int c = 0; c < cycles; c++) {
			// Sums use only the values from before the cycle, because nothing is written until
			// every cell has been read.
			Map<List<Integer>, Double> in = new HashMap<>();
			for (List<Integer> p : grid.keySet()) {
				double v = Cast.asFloat(scope, grid.get(p).get(var));
				for (int i = 0; i < k.length; i++) for (int j = 0; j < k[i].length; j++) {
					// Offsets are measured from the kernel centre k.length / 2, which is r for a
					// size of 2r + 1.
					List<Integer> to = List.of(p.get(0) + sign * (j - k[i].length / 2), p.get(1) + sign * (i - k.length / 2));
					// A target outside grid is skipped, unless avoid_mask is set, in which case
					// the share goes back to the giving cell.
					if (grid.containsKey(to) || avoid) in.merge(grid.containsKey(to) ? to : p, k[i][j] * v, Double::sum);
				}
			}
			for (List<Integer> p : grid.keySet()) {
				// A cell that received nothing gets 0.
				double v = Cast.asFloat(scope, grid.get(p).get(var)), n = in.getOrDefault(p, 0.0);
				// Example: with variation 0.01, the centre keeps max(1, 0.2 - 0.01) = 1 and a
				// neighbour gets max(0, 0.1 - 0.01) = 0.09.
				if (gradient) n = Math.max(v, n - variation);
				// With the default min of 0, only negative sums are zeroed.
				grid.get(p).put(var, n < min ? 0 : n);
			}
		}
		return null;
	}

	boolean is(String facet, String value) {
		// An absent facet counts as false; the expression's name is compared, not its value.
		IExpression e = getFacet(facet);
		return e != null && e.getName().equals(value);
	}
}
