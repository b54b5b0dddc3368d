/*
 * Keeps a list of NameValue entries in an array and matches entries by name, ignoring case. put
 * and replace build a new array in which each name occurs at most once. Lookups walk the array in
 * order and stop at the first name that matches.
 */
package core.params;

import android.text.TextUtils;

import core.model.NameValue;

import java.util.ArrayList;
import java.util.List;

/** @noinspection ALL*/
public abstract class ParamList {

    private NameValue[] params;

    public NameValue[] getParams() {
        return params;
    }

    public ParamList(NameValue... params) {
        super();
        setParams(params);
    }

    public ParamList setParams(NameValue[] params) {
        // A null array becomes an empty one, so every loop over getParams can run without a null
        // check.
        this.params = params == null ? new NameValue[0] : params;
        return this;
    }

    public ParamList put(String key, Object value) {
        return replace(new NameValue(key, value));
    }

    /**
     * Keeps every entry whose name differs ignoring case and appends the new entry at the end. For
     * example, replacing "ID" in [id, x] gives [x, ID].
     */
    public ParamList replace(NameValue entry) {
        List<NameValue> params = new ArrayList<NameValue>();
        for(NameValue param : getParams()) {
            if(! entry.getName().equalsIgnoreCase(param.getName())) {
                params.add(param);
            }
        }
        params.add(entry);
        setParams(params.toArray(new NameValue[0]));
        return this;
    }

    public NameValue findEntry(NameValue entry) {
        for(NameValue param : getParams()) {
            if(param.getName().equalsIgnoreCase(entry.getName())) {
                return param;
            }
        }
        return null;
    }

    public NameValue getEntry(String key) {
        return findEntry(new NameValue(key));
    }

    /**
     * Returns false both when the name is absent and when its entry holds a null value.
     */
    public boolean hasValue(NameValue entry) {
        NameValue param = findEntry(entry);
        return param != null && param.getValue() != null;
    }

    /**
     * With no keys the loop never runs and the result is true.
     */
    public boolean hasAllValues(String... keys) {
        for(String key : keys) {
            if(! hasValue(new NameValue(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        List<String> entries = new ArrayList<String>();
        for(NameValue param : getParams()) {
            entries.add(String.format("\"%s\": \"%s\"", param.getName(), param.getValue()));
        }
        // super is Object, so the result has the form ClassName@hash {"a": "1", "b": "null"}, and
        // a null value is printed as the text null.
        return new StringBuilder(super.toString()).append(" {").append(TextUtils.join(", ", entries)).append("}").toString();
    }

}
