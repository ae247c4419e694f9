// Stand-in for the Baidu ad SDK (outside code that cannot be had here): only what the adapters call.
package com.baidu.mobad.feeds;

/**
 * Options of a native request. The placeholder ad looks the same whatever is asked for, so the
 * values are accepted and not kept.
 */
public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
