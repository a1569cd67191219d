/*
 * Preconfigures a ThemedDialogBuilder with a base theme and an active theme read from static
 * fields in the constructor.
 */
package ui.dialog.preset;

import android.content.Context;

import ui.dialog.base.ThemedDialogBuilder;
import ui.res.ids.StyleIds;

public class StyledDialogBuilder extends ThemedDialogBuilder<StyledDialogBuilder> {

    /* 一级主题 */
    public static int primaryTheme = StyleIds.tertiaryStyle;

    /* 二级主题 */
    public static int secondaryTheme = StyleIds.secondaryStyle;

    /* 基础主题 */
    private static int baseTheme = defaultStyledTheme;

    /* 激活主题 */
    protected static int activeTheme = primaryTheme;

    public StyledDialogBuilder(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        setBaseTheme(baseTheme);
        // activeTheme took primaryTheme's value at class initialisation, so later changes to
        // primaryTheme do not reach it.
        setActiveTheme(activeTheme);
    }
}
