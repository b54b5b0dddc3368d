/*
 * An eager singleton that reaches the current fragment through the profile's content. It holds no
 * state of its own.
 */
package core.ui;

/**
 * Reaches the controller of the screen: the fragment on display.
 */
public class UiManager {

    private static final UiManager instance = new UiManager();

    public static UiManager getInstance() {
        return instance;
    }

    public BaseFragment getController() {
        // This works only after Activity has created the profile and set its content.
        return BaseProfile.getInstance().getContentView().getCurrentFragment();
    }

}
