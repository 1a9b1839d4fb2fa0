/*
 * Extends the support-library FileProvider without adding or overriding any members.
 */
package com.braratro.securewindow.provider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
