/*
 * Serializable contract for an arbitrary tag object, each accessor paired with a returnClassName
 * form.
 */
package app.model.traits;

import java.io.Serializable;

public interface TaggedItem extends Serializable {

    Object getTag();
    Object getTag(String returnClassName);

    void setTag(Object value);
    void setTag(Object value, String returnClassName);
}
