package app.model;

/**
 * What a verification confirms: a user or a company.
 */
public enum VerificationType {
    USER,
    COMPANY
}
