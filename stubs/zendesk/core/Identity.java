// Stand-in for the Zendesk SDK's Identity (zendesk.core): who files support requests.
package zendesk.core;

public interface Identity {
}
