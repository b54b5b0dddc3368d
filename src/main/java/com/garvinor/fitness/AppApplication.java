/*
 * Application subclass that inherits everything from BaseApplication without additions.
 */
package com.garvinor.fitness;

import core.ui.BaseApplication;

public class AppApplication extends BaseApplication {
}
