/*
 * Declares an empty FileProvider subclass, giving the update plugin a provider class of its own.
 */
package com.obvivan.framework.updateplugin;

import androidx.core.content.FileProvider;

public class GfUpdateFileProvider extends FileProvider {
}
