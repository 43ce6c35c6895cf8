/*
 * Outcome tags for REST events; BackendService uses only Obtained and Failed.
 */
package welterix.com.stx.welterix.rest.common;

public enum RestStatus {
    Added,
    Updated,
    Deleted,
    Failed,
    Obtained
}
