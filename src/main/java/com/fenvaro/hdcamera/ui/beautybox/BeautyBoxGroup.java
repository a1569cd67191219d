/*
 * Keeps at most one BaseBeautyBox child checked, like a radio group, and reports the checked id to
 * an OnCheckedChangeListener. ChildHierarchyListener wires children as they are added: it gives
 * each direct BaseBeautyBox child an id and attaches CheckedChangeHandler. That handler unchecks
 * the previously checked box and records the new one. suppressCallbacks is raised around each
 * change the group makes itself, so the child's resulting callback is ignored rather than taken as
 * a new selection.
 */
package com.fenvaro.hdcamera.ui.beautybox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BeautyBoxGroup extends LinearLayout {
    public interface OnCheckedChangeListener {
        public void onCheckedChanged(BeautyBoxGroup group, int beautyBoxId);
    }

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // notified when the checked id changes
    private OnCheckedChangeListener checkedChangeListener;
    // when true, checkListener discards events
    private boolean suppressCallbacks = false;
    private BaseBeautyBox.BeautyBoxCheckListener checkListener; // 监听BeautyBox的选中状态改变
    private ChildHierarchyListener hierarchyListener;; // 监听BeautyBoxGroup里面child view的变化情况

    public BeautyBoxGroup(Context context) {
        super(context);
        // Only the group created in code defaults to vertical; the XML constructor leaves
        // orientation to the attributes.
        setOrientation(VERTICAL);
        initialize();
    }

    public BeautyBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        checkListener = new CheckedChangeHandler();
        hierarchyListener = new ChildHierarchyListener();
        // Calls the superclass directly, because this class's own setOnHierarchyChangeListener
        // only stores a delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    // sets the checked state
    private void setChildChecked(int id, boolean checked) {
        // findViewById searches this group's whole subtree. An id that is missing or belongs to
        // another view type is ignored.
        final View view = findViewById(id);
        if (view != null && view instanceof BaseBeautyBox) {
            ((BaseBeautyBox)view).setChecked(checked);
        }
    }

    /**
     * Records the checked BeautyBox id and notifies the listener.
     */
    private void setCheckedId(int id) {
        // The listener is called even when the id is unchanged, as happens when onFinishInflate
        // re-applies the same id.
        checkedId = id;
        // notify the listener about the change in the state
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof BaseBeautyBox) {
            final BaseBeautyBox btn = (BaseBeautyBox) child;
            // A child added already checked takes over the selection. The previous box is
            // unchecked with callbacks suppressed, then the child's id is recorded, all before the
            // child is actually attached.
            if (btn.isChecked()) {
                suppressCallbacks = true;
                if (checkedId != View.NO_ID) {
                    setChildChecked(checkedId, false);
                }
                suppressCallbacks = false;

                setCheckedId(btn.getId());
            }
        }
        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof BeautyBoxGroup.BeautyBoxLayoutParams;
    }

    @Override
    public BeautyBoxGroup.BeautyBoxLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new BeautyBoxGroup.BeautyBoxLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new BeautyBoxLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return BeautyBoxGroup.class.getName();
    }

    public int getCheckedBeautyBoxId() {
        return checkedId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate beauty box as requested in the XML file
        if (checkedId != View.NO_ID) {
            suppressCallbacks = true;
            setChildChecked(checkedId, true);
            suppressCallbacks = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * <p>Sets the listener to be called when the selected beauty box has changed.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(BeautyBoxGroup.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * The hierarchy listener installed in initialize stays in place. The caller's listener is
     * invoked from it after the group's own handling.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyListener.delegateListener = listener;
    }

    public static class BeautyBoxLayoutParams extends LinearLayout.LayoutParams {
        public BeautyBoxLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public BeautyBoxLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A child without layout_width or layout_height in XML gets WRAP_CONTENT for that
         * dimension instead of a read of an absent value.
         */
        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr,
                                         int heightAttr) {

            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }

    }

    private class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * The listener provided by the user through
         * {@link BeautyBoxGroup#setOnHierarchyChangeListener(android.view.ViewGroup.OnHierarchyChangeListener)}.
         */
        private ViewGroup.OnHierarchyChangeListener delegateListener;
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct BaseBeautyBox children are wired. View.generateViewId gives a box
            // without an id a unique one, so checkedId and setChildChecked can find it.
            if (parent == BeautyBoxGroup.this && child instanceof BaseBeautyBox) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((BaseBeautyBox) child).setOnCheckedChangeListener(checkListener);
            }

            if (delegateListener != null) {
                delegateListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaching the handler stops a removed box from changing this group's selection.
            if (parent == BeautyBoxGroup.this && child  instanceof BaseBeautyBox) {
                ((BaseBeautyBox) child).setOnCheckedChangeListener(null);
            }

            if (delegateListener != null) {
                delegateListener.onChildViewRemoved(parent, child);
            }
        }
    }

    // BeautyBox Checked状态改变后回调方法
    private class CheckedChangeHandler implements  BaseBeautyBox.BeautyBoxCheckListener{

        @Override
        public void onCheckedChanged(BaseBeautyBox beautyBox, boolean isChecked) {
            // Events caused by the group's own setChildChecked calls are dropped here.
            if (suppressCallbacks) {
                return;
            }

            suppressCallbacks = true;
            if (checkedId != View.NO_ID) {
                setChildChecked(checkedId, false);
            }
            suppressCallbacks = false;

            // isChecked is not read: any event that passes the guard makes the sending box the
            // checked id, after the previous one is unchecked.
            final int id = beautyBox.getId();
            setCheckedId(id);
        }
    }
}
