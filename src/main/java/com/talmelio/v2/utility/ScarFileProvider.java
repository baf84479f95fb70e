/*
 * Subclasses the AndroidX FileProvider without adding any behaviour of its own.
 */
package com.talmelio.v2.utility;

import androidx.core.content.FileProvider;

public class ScarFileProvider extends FileProvider {
}
