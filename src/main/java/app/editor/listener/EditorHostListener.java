package app.editor.listener;

/**
 * The screen that hosts an editing element and can be told about it.
 */
public interface EditorHostListener {
}
