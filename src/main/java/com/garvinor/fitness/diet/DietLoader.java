/*
 * Turns one diet XML raw resource into an ordered list of display items. The constructor copies
 * the resource to a temp file, parses it with XmlPath and walks every element child of "content"
 * in document order, classifying each by its element name. Each item carries its ContentType, that
 * type's layout id and its text value. The root title is prepended as a TITLE item. All the work
 * happens in the constructor, so the items are ready once it returns; an unknown element name
 * throws CoreException out of the constructor.
 */
package com.garvinor.fitness.diet;

import com.garvinor.fitness.R;

import core.CoreException;
import core.util.FileUtils;
import core.ui.list.Item;
import core.xml.XmlPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DietLoader {

    private int resourceId;
    private XmlPath document;
    private List<Item> items;

    /**
     * The order matters: the list must exist before buildItems adds to it, and the id must be set
     * before loadDocument reads it.
     */
    public DietLoader(int resourceId) {
        this.setItems(new ArrayList<Item>());
        this.setResourceId(resourceId);
        this.loadDocument();
        this.buildItems();
    }

    // Build

    private void loadDocument() {
        File file = FileUtils.createTempFile();
        FileUtils.copyRawResource(getResourceId(), file);
        setDocument(new XmlPath(file));
    }

    private void buildItems() {
        int count = getDocument().count("content/*");
        String itemNodeName;
        ContentType type;
        String value;
        // i is the 1-based XPath position of the row read.
        for (int i = 1; i <= count; i++) {
            // XPath name() returns the element name of the i-th child, which drives the type; the
            // value comes from a second query.
            itemNodeName = getDocument().evaluate(String.format("name(content/*[%d])", i));
            type = this.parseType(itemNodeName);
            value = getDocument().evaluate(String.format("content/*[%d]", i));
            this
                .getItems()
                .add(new Item()
                .put("content", type)
                .put("fragmentResourceId", type.getLayoutId())
                .put("value", value)
            );
        }
        // The title is inserted at index 0 after the loop so it precedes the content rows. For
        // example, content holding subtitle and text elements gives [TITLE, SUBTITLE, TEXT].
        this
            .getItems()
            .add(0, new Item()
            .put("content", ContentType.TITLE)
            .put("fragmentResourceId", ContentType.TITLE.getLayoutId())
            .put("value", getDocument().evaluate("title"))
        );
    }

    private ContentType parseType(String nodeName) {
        ContentType type;
        // The match ignores case, so "Text" and "TEXT" both map to TEXT.
        if (nodeName.equalsIgnoreCase("title")) {
            type = ContentType.TITLE;
        } else if (nodeName.equalsIgnoreCase("subtitle")) {
            type = ContentType.SUBTITLE;
        } else if (nodeName.equalsIgnoreCase("image")) {
            type = ContentType.IMAGE;
        } else if (nodeName.equalsIgnoreCase("text")) {
            type = ContentType.TEXT;
        } else {
            throw new CoreException();
        }
        return type;
    }

    // Get and Set

    private int getResourceId() {
        return this.resourceId;
    }

    private void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public XmlPath getDocument() {
        return this.document;
    }

    private void setDocument(XmlPath document) {
        this.document = document;
    }

    public List<Item> getItems() {
        return this.items;
    }

    private void setItems(List<Item> items) {
        this.items = items;
    }

    // Inner class

    public enum ContentType {

        TITLE(1),
        SUBTITLE(2),
        IMAGE(3),
        TEXT(4);

        ContentType(int code) {
            this.setCode(code);
        }

        // Get

        public int getLayoutId() {
            // The code indexes an array whose slot 0 is a placeholder, so codes 1 to 4 pick the
            // layouts; IMAGE(3), for example, selects fragment_image. A new constant needs a code
            // that matches its position in this array.
            int code = this.getCode();
            return new int[] {
                0,
                R.layout.fragment_title,
                R.layout.fragment_subtitle,
                R.layout.fragment_image,
                R.layout.fragment_text,
            }[code];
        }

        // Get and Set

        private int code;

        private int getCode() {
            return this.code;
        }

        private void setCode(int code) {
            this.code = code;
        }

    }

}
