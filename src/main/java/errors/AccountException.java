package errors;

/**
 * Thrown when the account that an entity or an action belongs to can't be found or used.
 */
public class AccountException extends Exception {

    public AccountException(String message) {
        super(message);
    }
}
