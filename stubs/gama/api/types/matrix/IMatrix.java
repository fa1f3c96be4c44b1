/* Stand-in for the host platform: a float matrix held by rows. */
package gama.api.types.matrix;

public interface IMatrix {

	double[][] rows();

	static IMatrix of(double[][] rows) {
		return () -> rows;
	}
}
