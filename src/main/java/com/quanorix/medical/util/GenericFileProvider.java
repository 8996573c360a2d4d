/*
 * Empty subclass; all URI-granting behaviour comes from the support-library FileProvider.
 */
package com.quanorix.medical.util;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
