/* Stand-in for the host platform: an agent's scope: its members, clock and generator. */
package gama.api.runtime;

import java.util.HashMap;

import org.apache.commons.math3.random.MersenneTwister;

public class IScope extends HashMap<String, Object> {

	public double time, step = 1;
	public MersenneTwister random = new MersenneTwister();
}
