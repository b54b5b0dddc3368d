/*
 * A ParamList whose put returns Item so that calls chain, and whose get returns an entry as a
 * NameValue.
 */
package core.ui.list;

import core.model.NameValue;
import core.params.ParamList;

/**
 * One row of a list: named values, read back by name.
 */
public class Item extends ParamList {

    @Override
    public Item put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    public NameValue get(String key) {
        return getEntry(key);
    }

}
