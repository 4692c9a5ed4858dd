/*
 * A FontCallback under this package's name that adds no members.
 */
package app.fontprovider;

import fontrequests.FontCallback;

public interface FontRequestCallback extends FontCallback {}
