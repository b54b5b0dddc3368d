/*
 * A namespace for the navigation icon choice that TitleBar.setNavigation takes.
 */
package core.ui;

public class Navigation {

    /**
     * The navigation icon of the title bar.
     */
    public enum Icon { BACK }

}
