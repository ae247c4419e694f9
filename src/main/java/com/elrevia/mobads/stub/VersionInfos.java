package com.elrevia.mobads.stub;

/**
 * sdk version infos
 *
 */
public final class VersionInfos {

    /**
     * As a static final String this is a compile-time constant, so code compiled against it keeps
     * the old value until rebuilt.
     */
    public static final String SDK_VERSION = "0.14";

}
