/*
 * Mutable holder for one ViewConfig reference, null until assigned.
 */
package app.tasks;

import common.ViewConfig;

public final class SettingsHolder {
	public ViewConfig settings;
}
