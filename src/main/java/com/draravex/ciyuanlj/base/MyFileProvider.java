/*
 * An empty FileProvider subclass; all of its behavior is inherited.
 */
package com.draravex.ciyuanlj.base;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
