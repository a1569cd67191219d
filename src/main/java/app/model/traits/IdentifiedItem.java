/*
 * Serializable contract for an optional id and foreign id. Each accessor has a twin taking a
 * returnClassName, which the defaults in ForeignIdDefaultsKt ignore.
 */
package app.model.traits;

import java.io.Serializable;

/**
 * 已标识项目，具备可选字段 id 和 foreign id
 */
public interface IdentifiedItem extends Serializable {

    String getId();

    String getId(String returnClassName);

    String getForeignId();

    String getForeignId(String returnClassName);

    void setId(String v);

    void setId(final String value, String returnClassName);

    void setForeignId(final String value);

    void setForeignId(final String value, String returnClassName);

}
