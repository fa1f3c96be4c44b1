/* Stand-in for the host platform: an expression, valued in an agent's scope. */
package gama.api.gaml.expressions;

import java.util.stream.Stream;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.runtime.IScope;

public interface IExpression {

	Object value(IScope scope);

	default String getName() {
		return null;
	}

	default IExpression arg(int i) {
		return null;
	}

	/** Without args, a variable of the agent in scope; with args, a call of the registered operator */
	static IExpression of(String name, IExpression... args) {
		return new IExpression() {
			public Object value(IScope scope) {
				return args.length == 0 ? scope.get(name)
						: AbstractGamlAdditions.call(scope, name, Stream.of(args).map(a -> a.value(scope)).toArray());
			}

			public String getName() {
				return name;
			}

			public IExpression arg(int i) {
				return args[i];
			}
		};
	}
}
