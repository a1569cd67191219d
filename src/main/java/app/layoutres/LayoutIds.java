/*
 * Three layout resource id constants grouped under one holder class.
 */
package app.layoutres;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    public static final int idFirst = 2131558652;
    public static final int idSecond = 2131558653;
    public static final int idThird = 2131558654;
}
