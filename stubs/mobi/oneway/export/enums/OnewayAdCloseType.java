// Stand-in for the Oneway ad SDK (outside code that cannot be had here): only what the adapters call.
package mobi.oneway.export.enums;

/** How a full-screen ad ended. */
public enum OnewayAdCloseType {
    /** It was watched to the end. */
    COMPLETED
}
