/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from the androidx base class.
 */
package com.talmelio.bongcrossword;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
