/*
 * Each operator copies the IMatrix rows into a Commons Math RealMatrix through matrix, computes
 * with it, and wraps the resulting array again through of. append allocates a zero matrix big
 * enough for b at the given offset, writes a at the top-left and b at that offset.
 */
package gama.extension.maths.matrix;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.linear.*;

import gama.api.runtime.IScope;
import gama.api.types.matrix.IMatrix;

/** Matrix operators, computed by Commons Math */
public class MatrixOperators {

	public static IMatrix opAppendVertically(IScope scope, IMatrix a, IMatrix b) {
		// b goes below a, from row a.rows().length; appending [[1, 2]] to itself gives the
		// singular [[1, 2], [1, 2]].
		return append(a, b, a.rows().length, 0);
	}

	public static IMatrix opAppendHorizontally(IScope scope, IMatrix a, IMatrix b) {
		// b goes right of a, from column a's width; [[1, 2]] twice gives [[1, 2, 1, 2]].
		return append(a, b, 0, a.rows()[0].length);
	}

	public static IMatrix transpose(IScope scope, IMatrix a) {
		return of(matrix(a).transpose());
	}

	public static IMatrix inverse(IScope scope, IMatrix a) {
		// An LU solver throws SingularMatrixException when the matrix has no inverse.
		return of(new LUDecomposition(matrix(a)).getSolver().getInverse());
	}

	public static List<Double> getEigen(IScope scope, IMatrix a) {
		// Only the real parts of the eigenvalues are returned.
		return Arrays.stream(new EigenDecomposition(matrix(a)).getRealEigenvalues()).boxed().toList();
	}

	public static double getTrace(IScope scope, IMatrix a) {
		return matrix(a).getTrace();
	}

	public static double getDeterminant(IScope scope, IMatrix a) {
		return new LUDecomposition(matrix(a)).getDeterminant();
	}

	public static IMatrix matrixMultiplication(IScope scope, IMatrix a, IMatrix b) {
		return of(matrix(a).multiply(matrix(b)));
	}

	static IMatrix append(IMatrix a, IMatrix b, int row, int column) {
		// The size is the offset plus b's size, so a must fit in the top-left block; in a vertical
		// append the width is b's, and in a horizontal one the height is.
		RealMatrix m = MatrixUtils.createRealMatrix(row + b.rows().length, column + b.rows()[0].length);
		m.setSubMatrix(a.rows(), 0, 0);
		m.setSubMatrix(b.rows(), row, column);
		return of(m);
	}

	static RealMatrix matrix(IMatrix a) {
		return MatrixUtils.createRealMatrix(a.rows());
	}

	static IMatrix of(RealMatrix m) {
		return IMatrix.of(m.getData());
	}
}
