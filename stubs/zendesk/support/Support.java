// Stand-in for the Zendesk SDK's Support module (zendesk.support).
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
	INSTANCE;

	private Zendesk zendesk;

	public void init(Zendesk zendesk) {
		this.zendesk = zendesk;
	}
}
