// Stand-in for the Zendesk SDK's AnonymousIdentity (zendesk.core): a user with no name or e-mail.
package zendesk.core;

public class AnonymousIdentity implements Identity {
}
