package errors;

/**
 * Thrown when a switch meets a value that none of its branches handles.
 */
public final class UnmatchedBranchException extends RuntimeException {
}
