/*
 * Backs a twelve-cell numeric keypad in a RecyclerView: eleven digit slots followed by one action
 * key at the end. onCreateViewHolder picks a layout from getItemViewType. Each holder wires its
 * click handling once, when it is built. The bind methods then apply the PinStyle colours, sizes
 * and backgrounds every time a cell is bound. A digit tap reports the digit stored in the button's
 * tag to DigitSelectedListener, and the action key reports click and long click to
 * PinClickListener. Style, PIN length and digit order are set through the setters, and pinStyle
 * must be set before holders are created, because ActionHolder reads it in its constructor.
 */
package com.fenvaro.pinview.pin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.pinview.PinViewIds;
import com.fenvaro.pinview.PinViewLayouts;

public class PinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface DigitSelectedListener {
        void onDigitSelected(int item);
    }

    public interface PinClickListener {
        void onActionClick();
        void onActionLongClick();
    }

    private DigitSelectedListener digitListener;
    private PinClickListener clickListener;
    private PinStyle pinStyle;
    private int pinLength;

    /**
     * Default order is 1 to 9, then the -1 placeholder at index 9, then 0 at index 10.
     * bindDigitItem reads indices 0 to 10 of this array.
     */
    private int[] digits = withBlankKey(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0});

    public PinAdapter(Context context) {
    }

    /**
     * Holds the action key cell. Its listeners are attached only if the action key is shown and
     * pinLength is positive when the holder is built. Later changes to those values only alter
     * visibility, through bindActionItem.
     */
    public class ActionHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;

        @SuppressLint("ClickableViewAccessibility")
        public ActionHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(PinViewIds.keyView);
            icon = (ImageView) itemView.findViewById(PinViewIds.keyIcon);

            if (pinStyle.isActionKeyShown() && pinLength > 0) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onActionClick();
                        }
                    }
                });
                // Returning true consumes the long press, so no click is also delivered when the
                // finger lifts.
                container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (clickListener != null) {
                            clickListener.onActionLongClick();
                        }
                        return true;
                    }
                });
                // Tints the icon while it is pressed. It returns false so the container's own
                // click and long-click handling still receive every event.
                container.setOnTouchListener(new View.OnTouchListener() {
                    private Rect r;
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            icon.setColorFilter(getOuter().pinStyle.getPressedColor());
                            // Stores the key bounds in parent coordinates, the same space the MOVE
                            // check builds by adding the view's left and top to the event's local
                            // x and y.
                            r = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            icon.clearColorFilter();
                        }

                        // Drop the pressed tint once the finger leaves the key bounds.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Example: for a key at left 100 and top 50, a touch at local x 30, y
                            // 200 tests the point (130, 250). If the key's bottom edge is above
                            // 250, the tint is cleared.
                            if (!r.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                                icon.clearColorFilter();
                            }
                        }

                        return false;
                    }
                });
            }
        }

        /**
         * Gives the touch listener's anonymous class a handle on the enclosing adapter, so it can
         * read the pressed colour.
         */
        final PinAdapter getOuter() {
            return PinAdapter.this;
        }
    }

    /**
     * Holds one digit button. The click listener is set once here and reads the digit from the tag
     * that bindDigitItem writes, so a recycled holder reports the digit of the position it was
     * last bound to.
     */
    public class DigitHolder extends RecyclerView.ViewHolder {
        Button button;
        public DigitHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(PinViewIds.keyView);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (digitListener != null) {
                        // The tag is an Integer set by bindDigitItem, and unboxing it passes the
                        // plain digit, for example 0 for position 10 with the default order.
                        digitListener.onDigitSelected((Integer) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * Shows and styles the action icon when the key is enabled; otherwise it collapses container
     * and icon with GONE so they take no space. pinStyle must be set before binding, because it is
     * dereferenced here.
     */
    private void bindActionItem(ActionHolder holder) {
        if (holder != null) {
            if (pinStyle.isActionKeyShown() && pinLength > 0) {
                holder.container.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);

                if (pinStyle.getActionKeyDrawable() != null) {
                    holder.icon.setImageDrawable(pinStyle.getActionKeyDrawable());
                }

                // SRC_ATOP keeps the drawable's shape and paints the key colour over its opaque
                // pixels.
                holder.icon.setColorFilter(pinStyle.getKeyColor(), PorterDuff.Mode.SRC_ATOP);

                // The icon becomes a square whose side is getActionKeySize pixels. LinearLayout
                // params match its parent, which is the LinearLayout container.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        pinStyle.getActionKeySize(), pinStyle.getActionKeySize()
                );
                holder.icon.setLayoutParams(lp);
            } else {
                holder.container.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Position 9 is the blank placeholder and is hidden without getting a text or a tag. Every
     * other position shows digits[position] and stores it as the tag for the click listener.
     * Styling happens only when pinStyle is set.
     */
    private void bindDigitItem(DigitHolder holder, int position) {
        if (holder != null) {
            if (position == 9) {
                holder.button.setVisibility(View.GONE);
            } else {
                holder.button.setText(String.valueOf(digits[position]));
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setTag(digits[position]);
            }

            if (pinStyle != null) {
                holder.button.setTextColor(pinStyle.getKeyColor());

                if (pinStyle.getKeyBackground() != null) {
                    holder.button.setBackground(pinStyle.getKeyBackground());
                }

                // COMPLEX_UNIT_PX makes getKeyTextSize a raw pixel value rather than a scaled sp
                // size.
                holder.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinStyle.getKeyTextSize());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        pinStyle.getKeySize(), pinStyle.getKeySize()
                );
                holder.button.setLayoutParams(lp);
            }
        }
    }

    // Inserts a -1 placeholder before the tenth entry so it lands in the middle of the bottom row.
    private int[] withBlankKey(int[] digits) {
        // Built for ten input values: indices 0 to 8 copy straight over, and i = 9 writes -1 to
        // slot 9 and the last digit to slot 10, giving eleven entries. So setDigits expects
        // exactly ten values.
        final int length = digits.length;
        int[] result = new int[length + 1];
        for (int i = 0; i < length; i++) {
            if (i < 9) {
                result[i] = digits[i];
            } else {
                result[i] = -1;
                result[i + 1] = digits[i];
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is read from the holder through getItemViewType(); 0 is a digit slot and 1 the action
        // slot, matching getItemViewType.
        if (holder.getItemViewType() == 0) {
            // The adapter position is used directly as the index into digits.
            bindDigitItem((DigitHolder) holder, position);
        } else if (holder.getItemViewType() == 1) {
            bindActionItem((ActionHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Only viewType 0 gets the digit layout; any other value builds the action key.
        if (viewType == 0) {
            View v = layoutInflater.inflate(
                    PinViewLayouts.digitItem, parent, false
            );
            holder = new DigitHolder(v);
        } else {
            View v = layoutInflater.inflate(
                    PinViewLayouts.actionItem, parent, false
            );
            holder = new ActionHolder(v);
        }
        return holder;
    }

    /**
     * Does not notify the adapter, so cells that are already bound keep their old style until they
     * are rebound.
     */
    public void setPinStyle(PinStyle pinStyle) {
        this.pinStyle = pinStyle;
    }

    public void setDigits(int[] digits) {
        // notifyDataSetChanged rebinds every cell so the new order shows, and the click tags are
        // rewritten with it.
        this.digits = withBlankKey(digits);
        notifyDataSetChanged();
    }

    public void setClickListener(PinClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDigitListener(DigitSelectedListener digitListener) {
        this.digitListener = digitListener;
    }

    /**
     * Like setPinStyle, this does not notify; a value of 0 hides the action key on the next bind.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    @Override
    public int getItemCount() {
        // Fixed at twelve: the eleven entries of digits plus the action key at position 11.
        return 12;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 11 has type 1 (action); positions 0 to 10 have type 0 (digit).
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }
}
