/*
 * Activity subclass that adds nothing to the base Activity it extends.
 */
package com.garvinor.fitness;

import core.ui.Activity;

public class AppActivity extends Activity {
}
