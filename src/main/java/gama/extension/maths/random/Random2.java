/*
 * Wraps Commons Math distributions built on scope.random, so every draw advances the agent's own
 * MersenneTwister. Each distribution has a draw, a density that takes a leading x, and truncated
 * draws that either take a range or take one bound with a flag. The truncated forms go through
 * trunc, which maps a uniform draw between two CDF values through the inverse CDF.
 */
package gama.extension.maths.random;

import org.apache.commons.math3.distribution.*;

import gama.api.runtime.IScope;

/** Draws, densities and truncated draws, from the scope's generator */
public class Random2 {

	public static double OpGammaDist(IScope scope, double shape, double scale) {
		// A new distribution is built for each call; gamma(2, 1) has mean shape * scale = 2.
		return new GammaDistribution(scope.random, shape, scale).sample();
	}

	/**
	 * The leading x gives the density at x instead of a draw.
	 */
	public static double OpGammaDist(IScope scope, double x, double shape, double scale) {
		return new GammaDistribution(scope.random, shape, scale).density(x);
	}

	public static double OpGammaTruncDist(IScope scope, double shape, double scale, double min, double max) {
		return trunc(scope, new GammaDistribution(scope.random, shape, scale), min, max);
	}

	/**
	 * isMax true draws below bound, false above it.
	 */
	public static double OpGammaTruncDist(IScope scope, double shape, double scale, double bound, boolean isMax) {
		return trunc(scope, new GammaDistribution(scope.random, shape, scale), bound, isMax);
	}

	/**
	 * mu and sigma belong to the logarithm of the value, which is normal with those parameters.
	 */
	public static double OpLogNormalDist(IScope scope, double mu, double sigma) {
		return new LogNormalDistribution(scope.random, mu, sigma).sample();
	}

	public static double OpLogNormalDist(IScope scope, double x, double mu, double sigma) {
		// At x = 1 with mu 0 and sigma 1 this is 1 / sqrt(2 pi), about 0.3989.
		return new LogNormalDistribution(scope.random, mu, sigma).density(x);
	}

	public static double OpLogNormalTruncDist(IScope scope, double mu, double sigma, double min, double max) {
		return trunc(scope, new LogNormalDistribution(scope.random, mu, sigma), min, max);
	}

	/**
	 * Same bound rule as the gamma form: isMax true keeps draws below bound.
	 */
	public static double OpLogNormalTruncDist(IScope scope, double mu, double sigma, double bound, boolean isMax) {
		return trunc(scope, new LogNormalDistribution(scope.random, mu, sigma), bound, isMax);
	}

	public static double OpWeibullDist(IScope scope, double shape, double scale) {
		return new WeibullDistribution(scope.random, shape, scale).sample();
	}

	/**
	 * A separate name for the density, since it takes the same kind of parameters as the draw plus
	 * x.
	 */
	public static double OpWeibullDistDensity(IScope scope, double x, double shape, double scale) {
		return new WeibullDistribution(scope.random, shape, scale).density(x);
	}

	public static double OpWeibullTruncDist(IScope scope, double shape, double scale, double min, double max) {
		return trunc(scope, new WeibullDistribution(scope.random, shape, scale), min, max);
	}

	public static double OpWeibullTruncDist(IScope scope, double shape, double scale, double bound, boolean isMax) {
		return trunc(scope, new WeibullDistribution(scope.random, shape, scale), bound, isMax);
	}

	public static double OpExpDist(IScope scope, double rate) {
		// The Commons Math constructor takes the mean, so a rate of 2 gives a mean of 0.5.
		return new ExponentialDistribution(scope.random, 1 / rate).sample();
	}

	public static double OpExpDistDensity(IScope scope, double x, double rate) {
		return new ExponentialDistribution(scope.random, 1 / rate).density(x);
	}

	/** Inverts the CDF at a uniform draw between its values at min and max */
	static double trunc(IScope scope, RealDistribution d, double min, double max) {
		// Example: weibull(2, 1) on [0.5, 0.6] draws a probability between F(0.5) and F(0.6), and
		// its quantile falls in [0.5, 0.6].
		return draw(scope, d, d.cumulativeProbability(min), d.cumulativeProbability(max));
	}

	static double trunc(IScope scope, RealDistribution d, double bound, boolean isMax) {
		// p = F(bound); isMax draws a quantile in [0, p), otherwise in [p, 1).
		double p = d.cumulativeProbability(bound);
		return isMax ? draw(scope, d, 0, p) : draw(scope, d, p, 1);
	}

	static double draw(IScope scope, RealDistribution d, double from, double to) {
		// nextDouble is in [0, 1), so the probability lies in [from, to).
		return d.inverseCumulativeProbability(from + scope.random.nextDouble() * (to - from));
	}
}
