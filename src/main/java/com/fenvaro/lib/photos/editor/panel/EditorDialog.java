/*
 * Dialog using the editor dialog style; initBaseView wires the given root view to onViewClicked,
 * which subclasses override and which does nothing by default.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fenvaro.lib.photos.editor.EditorStyles;

public class EditorDialog extends Dialog {

    public EditorDialog(Context context) {
        super(context, EditorStyles.editorDialog);
    }

    /**
     * Hands clicks on the content view to onViewClicked.
     */
    public void initBaseView(View rootView) {
        rootView.setOnClickListener(this::onViewClicked);
    }

    public void onViewClicked(View view) {

    }

}
