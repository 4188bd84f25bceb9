/*
 * Provides a Toolbar subclass that inflates its own layout: a scrolling single-line title, a
 * leading icon, a checkbox image and a map button. Owners recolor, swap or show and hide these
 * parts through setters, and they attach click handlers to the children by id themselves, since
 * this class sets none. setBackgroundColor also paints the inflated container so the two layers
 * match.
 */
package ru.sytelix.geoeditor.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.sytelix.geoeditor.R;

public class SimpleToolbar extends Toolbar {

    /**
     * Number of times the marquee title scrolls before it stops.
     */
    private static final int REPEAT_LIMIT = 2;

    @NonNull
    private final Context mContext;
    @NonNull
    private View mContainer;
    @NonNull
    private TextView mTitle;
    @NonNull
    private ImageView mCheckbox;
    @NonNull
    private ImageView mIcon;
    @NonNull
    private View mMapButton;

    public SimpleToolbar(@NonNull Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public SimpleToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public SimpleToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(@Nullable AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.simple_toolbar, this);

        // This container also receives every color passed to setBackgroundColor.
        mContainer = findViewById(R.id.toolbar_container);

        mTitle = findViewById(R.id.toolbar_title);
        // A TextView must be selected and single-line for marquee scrolling to run.
        mTitle.setSelected(true);
        mTitle.setSingleLine();
        mTitle.setMarqueeRepeatLimit(REPEAT_LIMIT);

        mIcon = findViewById(R.id.toolbar_back);
        mCheckbox = findViewById(R.id.toolbar_checkbox);
        mMapButton = findViewById(R.id.toolbar_map);
    }

    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    /**
     * Both states draw an image, so an unchecked photo shows an empty-box drawable rather than
     * nothing.
     */
    public void setChecked(boolean isChecked) {
        mCheckbox.setImageDrawable(ResourcesCompat.getDrawable(
                getResources(),
                isChecked ? R.drawable.ic_viewer_checked : R.drawable.ic_viewer_unchecked,
                null));
    }

    public void enableCheckbox(boolean isEnable) {
        mCheckbox.setVisibility(isEnable ? VISIBLE : GONE);
    }

    public void enableMap(boolean isEnable) {
        mMapButton.setVisibility(isEnable ? VISIBLE : GONE);
    }

    /**
     * Both arguments are resource ids. The color is resolved here, so a raw color int would be
     * misread as an id.
     */
    public void setIcon(int iconId, int color) {
        mIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), iconId, null));
        mIcon.setColorFilter(ResourcesCompat.getColor(getResources(), color, null));
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);

        // The same color is applied to the inflated container as well as to the toolbar itself.
        mContainer.setBackgroundColor(color);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against the current theme-less
     * resources.
     */
    public void setTitleColor(@ColorRes int colorId) {
        mTitle.setTextColor(ResourcesCompat.getColor(getResources(), colorId, null));
    }
}
