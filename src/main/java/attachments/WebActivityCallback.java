package attachments;

/**
 * The screen a SAML page's JavaScript interface reports to: WebActivity, which the interface
 * reads back directly, so the type asks for no methods.
 */
public interface WebActivityCallback {
}
