// Stand-in for the Zendesk SDK's Zendesk (zendesk.core): keeps the account settings and identity; talks to no server.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
	INSTANCE;

	private String url;
	private Identity identity;

	/**
	 * Only the url is kept, so a null url alone leaves it uninitialized; the real SDK also uses
	 * appId and clientId.
	 */
	public void init(Context context, String url, String appId, String clientId) {
		this.url = url;
	}

	public boolean isInitialized() {
		return url != null;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}
}
