// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.enums;

/** Kind of an SDK error; the message comes with it. */
public enum OnewaySdkError {
    /** A call was missing something it needs, such as the app key or placement id. */
    INVALID_ARGUMENT
}
