/*
 * Declares an empty FileProvider subclass, so it inherits all behaviour from the androidx base.
 */
package com.elrevia.mobads.stub;

import androidx.core.content.FileProvider;

public class DownloadFileProvider extends FileProvider {
}
