/*
 * Adds a title, a content text and an icon to a dialog builder and keeps them in step with the
 * dialog's views. Each setter stores its value in a field and also passes it to the view through
 * the inherited setText, setImage or setImageUrl helpers. The views are only looked up in
 * bindViews, so values set before then are replayed there once the views exist. Setters return the
 * builder cast to T so subclass calls can be chained.
 */
package ui.dialog.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder> extends DialogBuilder<T> {

    /* 标题布局 */
    protected TextView titleView;

    /* 内容布局 */
    protected TextView contentView;

    /* 图标布局 */
    protected ImageView iconView;

    /* 关闭布局 */
    protected View closeView;

    /* 标题文字 */
    protected CharSequence titleText;

    /* 内容文字 */
    protected CharSequence contentText;

    /* 图标资源 */
    protected Drawable iconDrawable;

    /* 图标地址 */
    protected String iconUrl;

    public BaseDialogBuilder(Context context) {
        super(context);
    }

    public T setContent(CharSequence text) {
        contentText = text;
        setText(contentView, text, View.GONE);
        return (T) this;
    }

    public T setIcon(Drawable drawable) {
        iconDrawable = drawable;
        setImage(iconView, drawable, View.GONE);
        return (T) this;
    }

    public T setIconUrl(String url) {
        iconUrl = url;
        setImageUrl(iconView, url, View.GONE);
        return (T) this;
    }

    public T setTitle(CharSequence text) {
        titleText = text;
        setText(titleView, text, View.GONE);
        return (T) this;
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        // Views are found by resource name in the app's own package, so a dialog layout needs ids
        // named titleView, contentView, imageView or iconView, and closeView; getIdentifier
        // returns 0 for a name it cannot find.
        titleView = (TextView) findViewById(getContext().getResources().getIdentifier("titleView", "id", getContext().getPackageName()));
        contentView = (TextView) findViewById(getContext().getResources().getIdentifier("contentView", "id", getContext().getPackageName()));
        // The icon is looked up as imageView first and only falls back to iconView when that finds
        // nothing.
        iconView = (ImageView) findViewById(getContext().getResources().getIdentifier("imageView", "id", getContext().getPackageName()));
        if (iconView == null) {
            iconView = (ImageView) findViewById(getContext().getResources().getIdentifier("iconView", "id", getContext().getPackageName()));
        }
        closeView = findViewById(getContext().getResources().getIdentifier("closeView", "id", getContext().getPackageName()));
        CompoundButton checkedView = (CompoundButton) findViewById(getContext().getResources().getIdentifier("checkedView", "id", getContext().getPackageName()));
        if (titleView != null) {
            // LinkMovementMethod makes links inside the title and content text respond to taps.
            titleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Replays values set before the views were bound; each stored field goes back through its
        // setter, which writes the same value into the field again.
        setTitle(titleText);
        setContent(contentText);
        setIcon(iconDrawable);
        // An icon URL is applied only when non-empty, and after the drawable, so when both are set
        // the URL is the last thing sent to the view.
        if (!TextUtils.isEmpty(iconUrl)) {
            setIconUrl(iconUrl);
        }
        setOnClickListener(closeView, new ClickHandler(true) {
            @Override
            public void onClick(DialogBuilder dialog) {
            }
        });
    }
}
