// Stand-in for the JMessage chat SDK: a message's content, with its string/boolean/number extras.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent implements Cloneable {

    private HashMap<String, Object> extras = new HashMap<String, Object>();

    public abstract ContentType getContentType();

    /** Null when the key holds no boolean. */
    public Boolean getBooleanExtra(String key) {
        Object value = getExtra(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public void setBooleanExtra(String key, boolean value) {
        putExtra(key, Boolean.valueOf(value));
    }

    /** Null when the key holds no string. */
    public String getStringExtra(String key) {
        Object value = getExtra(key);
        return value instanceof String ? (String) value : null;
    }

    public void setStringExtra(String key, String value) {
        putExtra(key, value);
    }

    /** Null when the key holds no number. */
    public Number getNumberExtra(String key) {
        Object value = getExtra(key);
        return value instanceof Number ? (Number) value : null;
    }

    public void setNumberExtra(String key, Number value) {
        putExtra(key, value);
    }

    private Object getExtra(String key) {
        synchronized (this) {
            return extras.get(key);
        }
    }

    private void putExtra(String key, Object value) {
        synchronized (this) {
            if (value == null) {
                extras.remove(key);
            } else {
                extras.put(key, value);
            }
        }
    }

    /** The receiving side's own copy of this content (the extras are copied, not shared). */
    @SuppressWarnings("unchecked")
    public MessageContent copy() {
        try {
            MessageContent copy = (MessageContent) super.clone();
            synchronized (this) {
                copy.extras = (HashMap<String, Object>) extras.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
