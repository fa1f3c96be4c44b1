/* Stand-in for the host platform: what statements are built from. */
package gama.api.compilation.artefacts;

import java.util.List;
import java.util.Map;

import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.IScope;

public interface IArtefact {

	record Facet(String name) {}

	record Description(Map<String, IExpression> facets, List<Statement> children) {}

	interface Factory {
		Statement create(Description description);
	}

	interface Operator {
		Object call(IScope scope, Object... operands);
	}

	abstract class Statement {
		protected final Description description;

		protected Statement(Description description) {
			this.description = description;
		}

		public IExpression getFacet(String name) {
			return description.facets().get(name);
		}

		public Object getFacetValue(IScope scope, String name, Object otherwise) {
			IExpression facet = getFacet(name);
			return facet == null ? otherwise : facet.value(scope);
		}

		public abstract Object executeOn(IScope scope);
	}
}
