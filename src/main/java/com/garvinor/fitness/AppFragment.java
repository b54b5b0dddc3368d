/*
 * Builds the app's diet list and diet view screens and the action menu inside one fragment. The
 * list screen copies the bundled diet_list XML to a temp file, reads it with XmlPath and turns
 * each item into a grid cell with a cropped thumbnail. Clicking a cell navigates to "dietView"
 * with that cell's raw resource id. The view screen gets that id through setResourceId before
 * show, parses it with DietLoader and inflates one row per item. The view screen's share action
 * sends either markup-stripped text or a screenshot. The helper objects are created lazily by the
 * getters at the end and reused for the fragment's lifetime, so their fields keep their values
 * between shows.
 */
package com.garvinor.fitness;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.garvinor.fitness.diet.DietLoader;

import core.AppContext;
import core.image.ImageScaler;
import core.ui.ActionMenu;
import core.ui.BaseContent;
import core.ui.BaseFragment;
import core.ui.BaseProfile;
import core.ui.Navigation;
import core.ui.list.Binder;
import core.ui.list.Grid;
import core.ui.list.Holder;
import core.ui.list.Item;
import core.util.FileUtils;
import core.util.ShareHelper.FinishContext;
import core.util.ShareHelper.FinishListener;
import core.util.ShareHelper.PrepareContext;
import core.util.ShareHelper.PrepareListener;
import core.xml.XmlPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All four helpers stay null until their getter first runs, and from then on the same instance is
 * reused.
 */
public class AppFragment extends BaseFragment {

    private DietViewScreen dietViewScreen;
    private DietListScreen dietListScreen;
    private MenuActions menuActions;
    private HtmlFormatter htmlFormatter;

    protected class HtmlFormatter {
        protected Spanned formatHtml(String html) {
            // The flags overload exists only from API 24 (N), so older devices use the
            // single-argument form.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        }
    }

    /**
     * The parsed list document is kept in a field. It is set by loadDocument and read by
     * buildGrid, so show has to load the document before it builds the grid.
     */
    protected class DietListScreen {
        private XmlPath document;
        protected void show() {
            setLayout(R.layout.screen_diet_list);
            // Submit and share are hidden here. The view screen hides only submit and binds share
            // to its own handler.
            getScreen()
                .actions().hide(new int[] {
                    R.id.coreActionSubmit,
                    R.id.coreActionShare
                })
                .apply();
            getTitleBar().showBack(true).setTitle("");
            // This has to run first: buildGrid reads getDocument, which is null until loadDocument
            // sets it.
            loadDocument();
            buildGrid();
        }
        private void buildGrid() {
            int count = getDocument().count("item");
            // XPath positions are 1-based, so index runs from 1 to count. An empty document gives
            // an empty grid.
            int index = 1;
            List<Item> items = new ArrayList<Item>();
            Bitmap image;
            int resource;
            while (index <= count) {
                // The image element holds a raw resource name. Every thumbnail is decoded here,
                // one after another, before the grid is shown.
                image = loadImage(getDocument().evaluate(String.format("item[%d]/image", index)));
                // getIdentifier returns 0 when no raw resource has that name. That 0 is then
                // stored and passed on when the cell is clicked.
                resource = AppContext.context.getResources().getIdentifier(getDocument().evaluate(String.format("item[%d]/resource", index)), "raw", AppContext.context.getPackageName());
                // The binder below reads these keys back: "title" as text, "image" as the Bitmap
                // value and "resource" as an int.
                items.add(new Item()
                    .put("title", getDocument().evaluate(String.format("item[%d]/title", index)))
                    .put("image", image)
                    .put("resource", resource)
                );
                index++;
            }
            new Grid(R.id.gridView1)
                .setItems(items)
                .setLayout(R.layout.component_diet_list_item, new Binder() {
                    @Override public View bind(Object sender, final Holder holder) {
                        holder.views.findTextView(R.id.textView1).setText(holder.getItem().get("title").toString());
                        holder.views.findImageView(R.id.imageView1).setImageBitmap((Bitmap)holder.getItem().get("image").getValue());
                        // The id is copied into a final local so the click listener keeps the id
                        // this row was bound with.
                        final int resourceId = holder.getItem().get("resource").getInt();
                        holder.getView().setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                // The raw resource id travels as the route argument and ends up in
                                // DietViewScreen.setResourceId.
                                BaseProfile.getInstance().navigate("dietView", resourceId);
                            }
                        });
                        return holder.getView();
                    }
                })
                .show();
        }
        /**
         * ImageScaler loads from a file, so the raw resource is first copied to a fresh temp file.
         * The image is configured against the base screen size from resources and then cropped to
         * the list thumbnail dimensions.
         */
        private Bitmap loadImage(String resourceName) {
            // Every call creates its own temp file, so building the grid creates one per item in
            // addition to the document's file.
            File file = FileUtils.createTempFile();
            FileUtils.copyRawResource(AppContext.context.getResources().getIdentifier(resourceName, "raw", AppContext.context.getPackageName()), file);
            return new ImageScaler()
                .loadFile(file)
                .configure(
                        getResources().getInteger(R.integer.screenBaseWidth),
                        getResources().getInteger(R.integer.screenBaseHeight)
                )
                .cropTo(
                        getResources().getInteger(R.integer.dietListThumbWidth),
                        getResources().getInteger(R.integer.dietListThumbHeight)
                )
                .toBitmap();
        }
        /**
         * XmlPath parses from a File, so the bundled diet_list resource is copied to a temp file
         * first.
         */
        private void loadDocument() {
            File file = FileUtils.createTempFile();
            FileUtils.copyRawResource(R.raw.diet_list, file);
            setDocument(new XmlPath(file));
        }
        private XmlPath getDocument() {
            return document;
        }
        private void setDocument(XmlPath document) {
            this.document = document;
        }
    }

    /**
     * resourceId must be set before show, because show builds a new DietLoader from it on every
     * call. The loader is then used both to build the rows and to share the text.
     */
    protected class DietViewScreen {

        private DietLoader dietLoader;
        private int resourceId;

        protected void show() {
            setLayout(R.layout.screen_diet_view);
            getScreen()
                .actions()
                .hide(new int[] {R.id.coreActionSubmit})
                .addItem(R.id.coreActionShare, new ActionMenu.ItemListener() {
                    @Override public void onItemSelected(Object sender, MenuItem item) {
                        shareScreen();
                    }
                })
                .apply();
            getTitleBar().showBack(true).setTitle("");
            // Back is redirected to the list route instead of the base back handling.
            setBackListener(new BaseContent.BackListener() {
                @Override public void onBack(Object sender) {
                    BaseProfile.getInstance().navigate("dietList");
                }
            });
            // The diet XML is parsed right here, inside show, before any rows are inflated.
            setDietLoader(new DietLoader(getResourceId()));
            buildViews();
        }
        private void shareScreen() {
            // requestPermission decides which callback runs. The first one shares the diet as
            // text; the second one takes a screenshot with the scroll view adjusted.
            getShareHelper().requestPermission(
                new Callback() {
                    @Override public void call() {
                        shareDietText();
                    }
                },
                new Callback() {
                    @Override public void call() {
                        // The current fillViewport setting is saved before the capture so the
                        // finish listener can restore exactly that value.
                        final boolean fillViewport = views.findScrollView(R.id.coreScrollView).isFillViewport();
                        getShareHelper().setListeners(
                            new PrepareListener() {
                                @Override public void onPrepare(Object sender, PrepareContext prepareContext) {
                                    // Turning fillViewport off while the capture is prepared lets
                                    // the scroll view size to its content instead of stretching to
                                    // the viewport height.
                                    views.findScrollView(R.id.coreScrollView).setFillViewport(false);
                                }
                            },
                            new FinishListener() {
                                @Override public void onFinish(Object sender, FinishContext finishContext) {
                                    views.findScrollView(R.id.coreScrollView).setFillViewport(fillViewport);
                                }
                            }
                        );
                        // The listeners are registered before the screenshot call so that they
                        // apply to this capture.
                        getShareHelper().shareScreenshot();
                    }
                }
            );
        }
        private void shareDietText() {
            List<String> textArray = new ArrayList<String>();
            // The prepended TITLE item passes this filter too, so the shared text starts with the
            // diet's title. Only image rows are left out.
            for (Item i : getDietLoader().getItems()) {
                if (i.get("content").getValue() != DietLoader.ContentType.IMAGE) {
                    textArray.add(i.get("value").toString());
                }
            }
            String text = TextUtils.join("\n", textArray);
            int start;
            int end;
            // strip markup tags from the shared text
            while ((start = text.indexOf("<")) != -1 && (end = text.indexOf(">", start)) != -1) {
                String target = text.substring(start, end+1);
                text = text.replace(target, "");
            }
            getShareHelper().withText(text).withTitleResource(R.string.dietViewShareTitle).shareText();
        }
        /**
         * Rows are added in the loader's order, so the title comes first, followed by the content
         * elements in document order.
         */
        private void buildViews() {
            for (Item i : getDietLoader().getItems()) {
                // The root group is passed only to supply layout params (attachToRoot is false),
                // and the row is attached explicitly on the next line. The layout comes from
                // ContentType.getLayoutId.
                View row = getActivity().getLayoutInflater().inflate(i.get("fragmentResourceId").getInt(), views.findViewGroup(R.id.coreViewGroupRoot), false);
                views.findViewGroup(R.id.coreViewGroupRoot).addView(row);
                DietLoader.ContentType type = (DietLoader.ContentType)i.get("content").getValue();
                if (type == DietLoader.ContentType.IMAGE) {
                    views.of(row).findImageView(R.id.imageView1).setImageBitmap(loadThumbnail(i.get("value").toString()));
                }
                if (type == DietLoader.ContentType.TITLE || type == DietLoader.ContentType.SUBTITLE) {
                    views.of(row).findTextView(R.id.textView1).setText(i.get("value").toString());
                }
                if (type == DietLoader.ContentType.TEXT) {
                    // Html parsing treats plain newlines as whitespace, so they are turned into
                    // "<br />" first to keep the line breaks of the XML text.
                    views.of(row).findTextView(R.id.textView1).setText(getHtmlFormatter().formatHtml(i.get("value").toString().replace("\n", "<br />")));
                }
            }
        }
        /**
         * Scales the image into a box whose height is half its width, using integer division. A
         * max width of 600 gives 600x300, and 601 also gives 300.
         */
        private Bitmap loadThumbnail(String resourceName) {
            File file = FileUtils.createTempFile();
            FileUtils.copyRawResource(AppContext.context.getResources().getIdentifier(resourceName, "raw", AppContext.context.getPackageName()), file);
            int maxWidth = getResources().getInteger(R.integer.dietViewThumbMaxWidth);
            return new ImageScaler()
                .loadFile(file)
                .configure(
                        getResources().getInteger(R.integer.screenBaseWidth),
                        getResources().getInteger(R.integer.screenBaseHeight)
                )
                .scaleTo(
                        maxWidth,
                        maxWidth / 2
                )
                .toBitmap();
        }
        private DietLoader getDietLoader() {
            return dietLoader;
        }
        private void setDietLoader(DietLoader dietLoader) {
            this.dietLoader = dietLoader;
        }
        private int getResourceId() {
            return resourceId;
        }
        /**
         * Returns this so the caller can chain show() right after it.
         */
        protected DietViewScreen setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }
    }

    /**
     * Binds the rate, share-to-friend and about menu items to handlers and sets the toolbar's
     * navigation icon to back. Share-to-friend calls shareScreenshot directly and does not set
     * listeners first.
     */
    protected class MenuActions {
        protected void bindActions() {
            getBaseActivity()
                .getActionMenu()
                .addItem(R.id.coreActionRate, new ActionMenu.ItemListener() {
                    @Override public void onItemSelected(Object sender, MenuItem item) {
                        getBaseActivity().rateApp();
                    }
                })
                .addItem(R.id.coreActionShareToFriend, new ActionMenu.ItemListener() {
                    @Override public void onItemSelected(Object sender, MenuItem item) {
                        getShareHelper().shareScreenshot();
                    }
                })
                .addItem(R.id.coreActionAbout, new ActionMenu.ItemListener() {
                    @Override public void onItemSelected(Object sender, MenuItem item) {
                        BaseProfile.getInstance().navigate("about");
                    }
                });
            getBaseActivity().getToolbar().setNavigation(Navigation.Icon.BACK);
        }
    }

    // Get

    protected HtmlFormatter getHtmlFormatter() {
        // The check is not synchronized, so concurrent first calls could each create an instance.
        // The other getters below follow the same pattern.
        if (this.htmlFormatter == null) {
            this.htmlFormatter = new HtmlFormatter();
        }
        return htmlFormatter;
    }

    protected DietListScreen getDietListScreen() {
        if (this.dietListScreen == null) {
            this.dietListScreen = new DietListScreen();
        }
        return this.dietListScreen;
    }

    protected DietViewScreen getDietViewScreen() {
        if (this.dietViewScreen == null) {
            this.dietViewScreen = new DietViewScreen();
        }
        return this.dietViewScreen;
    }

    protected MenuActions getMenuActions() {
        if (this.menuActions == null) {
            this.menuActions = new MenuActions();
        }
        return this.menuActions;
    }
}
