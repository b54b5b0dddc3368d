/*
 * Holds one screen at a time inside an empty FrameLayout. It also keeps the current screen's back
 * listener, which Activity reads on back presses, and creates a single ShareHelper bound to its
 * view on first use.
 */
package core.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.R;
import core.util.ShareHelper;

/**
 * The fragment the screens are shown in. setLayout starts a screen.
 */
public class BaseFragment extends Fragment {

    public interface Callback {
        void call();
    }

    protected ViewFinder views;
    BaseContent.BackListener backListener;
    private ShareHelper shareHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare frame, so that setLayout can swap whole screens into it.
        return new FrameLayout(getActivity());
    }

    /**
     * The layout replaces the last screen's, and the last screen's back and share listeners are
     * dropped.
     */
    protected void setLayout(int layoutId) {
        // getView is null until onCreateView has run, so setLayout works only once the fragment
        // has been added and created.
        ViewGroup root = (ViewGroup) getView();
        root.removeAllViews();
        // With attach set to true, inflate returns the root frame rather than the layout's top
        // view, so views searches the whole frame.
        views = new ViewFinder(getActivity().getLayoutInflater().inflate(layoutId, root, true));
        backListener = null;
        if (shareHelper != null) {
            shareHelper.setListeners(null, null);
        }
    }

    protected void setBackListener(BaseContent.BackListener backListener) {
        this.backListener = backListener;
    }

    public Activity getBaseActivity() {
        return (Activity) getActivity();
    }

    public Activity getScreen() {
        return getBaseActivity();
    }

    public TitleBar getTitleBar() {
        return getBaseActivity().getToolbar();
    }

    /**
     * One per fragment: it captures the fragment's view, titled with the app's name unless told
     * otherwise.
     */
    public ShareHelper getShareHelper() {
        if (shareHelper == null) {
            // The view is captured on the first call. Later setLayout calls change the frame's
            // children, not the frame itself, so the captured view stays current.
            shareHelper = new ShareHelper().setView(getView()).withTitle(getString(R.string.app_name));
        }
        return shareHelper;
    }

}
