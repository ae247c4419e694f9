package com.elrevia.mobads.plugin.api;

import com.elrevia.mobads.plugin.pi.util.executor.Result;

/**
 * A place an ad slot's raw config JSON can be read from and written to (the server, the local
 * cache).
 */
public interface ConfigStore {

    /**
     * Returns the raw config JSON of slotId as data, or a Result without data (possibly with a
     * message) when this store has none.
     */
    Result<String> read(String slotId);

    void write(String slotId, String config);

}
