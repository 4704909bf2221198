/*
 * Activity window that wraps any content layout in a drawer layout whose left drawer lists a menu.
 * Each setContentView overload inflates the drawer frame and hands off to setupContent, which
 * places the caller's content, lets subclasses fill the menu through populateMenu, and binds it to
 * the list through MenuAdapter with a header row. onPostCreate creates the toggle helper when an
 * action bar exists and registers this window as drawer listener. Drawer events then flow to the
 * toggle and to the OnLeftDrawerOpened and OnLeftDrawerClosed hooks. The drawer handlers use
 * drawerToggle without a check, which works because this window registers itself as listener only
 * right after creating the toggle.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.appdrawer.blBaseDrawerLayout;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.widget.blTintImageView;

import java.util.ArrayList;

public abstract class AppDrawerWindow extends blBaseGgFrgWnd implements DrawerLayout.DrawerListener {
    /**
     * Copied into MenuAdapter when the adapter is built, so changes after setContentView do not
     * reach the rows; null leaves icons untinted.
     */
    public Integer iconTint;
    public blBaseDrawerLayout drawerLayout;
    public DrawerToggleHelper drawerToggle;
    public FrameLayout leftDrawer;
    public ListView menuList;
    public MenuBuilder menu;
    public ViewGroup headerView;
    public ViewGroup fixedFooter;
    public MenuAdapter menuAdapter;
    /**
     * Last reported slide position, from 0 when closed to 1 when fully open; onPostCreate seeds it
     * from the restored drawer state.
     */
    public float slideOffset;

    /**
     * Exposes the menu's items as list rows: items with id 0 use the category layout, the rest the
     * normal row layout, and a null menu yields zero rows.
     */
    public static final class MenuAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final Menu menu;
        public final Integer iconTint;

        public MenuAdapter(AppDrawerWindow appDrawerWindow, MenuBuilder menuBuilder) {
            this.menu = menuBuilder;
            this.inflater = appDrawerWindow.getLayoutInflater();
            this.iconTint = appDrawerWindow.iconTint;
        }

        /**
         * Returning false makes ListView ask isEnabled for each row, which is how category headers
         * become unclickable.
         */
        @Override
        public final boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public final int getCount() {
            if (this.menu == null) {
                return 0;
            }
            return this.menu.size();
        }

        @Override
        public final MenuItem getItem(int i) {
            // Out-of-range positions return null instead of throwing, and getView and isEnabled
            // rely on that.
            if (this.menu == null || i < 0 || i >= getCount()) {
                return null;
            }
            return this.menu.getItem(i);
        }

        @Override
        public final long getItemId(int i) {
            // The position itself serves as the row id.
            return (long) i;
        }

        /**
         * Missing, hidden or disabled items are disabled; of the rest only items with a nonzero id
         * are enabled, so category headers never take clicks. Example: a visible, enabled item
         * with id 7 gives true.
         */
        @Override
        public final boolean isEnabled(int i) {
            boolean z = true;
            MenuItem item = getItem(i);
            if (item == null || !item.isVisible()) {
                return false;
            }
            if (!item.isEnabled()) {
                return false;
            }
            MenuItem item2 = getItem(i);
            if (item2 == null || item2.getItemId() != 0) {
                z = false;
            }
            return !z;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            MenuItem item = getItem(i);
            // Items with id 0 are category headers
            boolean z = item != null && item.getItemId() == 0;
            // A recycled row is kept only when its indicator presence is the opposite of the
            // header flag: normal rows reuse views holding an indicator, headers reuse views
            // without one. Any other recycled view is dropped and a fresh one inflated, so a
            // header is never bound into a normal-row layout or the reverse.
            if (view != null && ((view.findViewById(R.id.apdw_menurowindicator) != null) == z)) {
                view = null;
            }
            if (view == null) {
                view = this.inflater.inflate(z ? R.layout.apdw_menu_category_item : R.layout.apdw_menu_item, viewGroup, false);
                viewHolder = new ViewHolder();
                // Divider and indicator may be absent from a layout and then stay null, while
                // title and icon are required.
                viewHolder.divider = ViewFinder.findView(view, R.id.apdw_menurowdivider);
                viewHolder.indicator = (ImageView) ViewFinder.findView(view, R.id.apdw_menurowindicator);
                viewHolder.title = (TextView) ViewFinder.requireView(view, R.id.apdw_menurowtitle);
                viewHolder.icon = (blTintImageView) ViewFinder.requireView(view, R.id.apdw_menurowicon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            MenuItem item2 = getItem(i);
            if (item2 == null) {
                return null;
            }
            Integer num = this.iconTint;
            if (z) {
                if (viewHolder.divider != null) {
                    // The first row hides its divider with INVISIBLE, which keeps its space; later
                    // headers show it.
                    viewHolder.divider.setVisibility(i == 0 ? 4 : 0);
                }
                Drawable icon = item2.getIcon();
                if (icon == null) {
                    // A header without an icon keeps the icon slot invisible so titles stay
                    // aligned.
                    viewHolder.icon.setVisibility(4);
                } else {
                    if (num != null) {
                        blTintImageView iconView = viewHolder.icon;
                        int tintColor = num;
                        // Stores the tint on the view and applies the color that tint resolves to
                        // for the view's current drawable state, falling back to 0.
                        iconView.setColorFilter((iconView.tint = ColorStateList.valueOf(tintColor))
                                .getColorForState(iconView.getDrawableState(), 0));
                    }
                    viewHolder.icon.setVisibility(0);
                    viewHolder.icon.setImageDrawable(icon);
                }
                viewHolder.title.setText(item2.getTitle());
                viewHolder.title.setVisibility(0);
                view.setVisibility(0);
                // Hidden items collapse to GONE so the row takes no space.
                if (!item2.isVisible()) {
                    view.setVisibility(8);
                    viewHolder.icon.setVisibility(8);
                    viewHolder.title.setVisibility(8);
                }
            } else {
                boolean isEnabled = isEnabled(i);
                if (viewHolder.indicator != null) {
                    if (item2.isCheckable()) {
                        if (viewHolder.indicator instanceof blTintImageView) {
                            // Tint-capable indicators dim unchecked items to alpha 48 of 255,
                            // while plain image views swap between on and off drawables.
                            viewHolder.indicator.setImageAlpha(item2.isChecked() ? 255 : 48);
                        } else {
                            viewHolder.indicator.setImageResource(item2.isChecked() ? R.drawable.apdw_active_menuitem_on : R.drawable.apdw_active_menuitem_off);
                        }
                        viewHolder.indicator.setVisibility(0);
                    } else {
                        // Non-checkable rows keep the indicator's space by using INVISIBLE.
                        viewHolder.indicator.setVisibility(4);
                    }
                }
                if (num != null) {
                    blTintImageView iconView = viewHolder.icon;
                    int tintColor = num;
                    iconView.setColorFilter((iconView.tint = ColorStateList.valueOf(tintColor))
                            .getColorForState(iconView.getDrawableState(), 0));
                }
                // A missing icon falls back to a default drawable; any failure while reading or
                // setting the icon is swallowed, and the row still gets its title and visibility
                // below.
                try {
                    Drawable icon2 = item2.getIcon();
                    if (icon2 == null) {
                        viewHolder.icon.setImageResource(R.drawable.apdw_defaultmenuitem_icon_dark);
                    } else {
                        viewHolder.icon.setImageDrawable(icon2);
                    }
                } catch (Throwable unused) {
                }
                // Disabled rows draw the icon at alpha 80 of 255 and get a disabled title.
                viewHolder.icon.setImageAlpha(isEnabled ? 255 : 80);
                viewHolder.icon.setVisibility(0);
                viewHolder.title.setText(item2.getTitle());
                viewHolder.title.setEnabled(isEnabled);
                viewHolder.title.setVisibility(0);
                view.setVisibility(0);
                if (!item2.isVisible()) {
                    view.setVisibility(8);
                    if (viewHolder.indicator != null) {
                        viewHolder.indicator.setVisibility(8);
                    }
                    viewHolder.icon.setVisibility(8);
                    viewHolder.title.setVisibility(8);
                }
            }
            return view;
        }
    }

    public static final class ViewHolder {
        public View divider;
        public ImageView indicator;
        public blTintImageView icon;
        public TextView title;
    }

    /**
     * On Android 10 and newer the header row is sized to the top system-bar inset, plus the action
     * bar height when the header still holds its title view. Example: a 24 px inset with a 56 px
     * action bar and a title gives 80 px; the stripped spacer from setupContent gets just 24.
     */
    @Override
    public final void OnApplyWindowInsetsToRootView(View view, WindowInsetsCompat windowInsetsCompat) {
        super.OnApplyWindowInsetsToRootView(view, windowInsetsCompat);
        if (DeviceInfoUtils.isAndroid10OrNewer()) {
            ViewGroup viewGroup = this.headerView;
            if (viewGroup != null) {
                int i = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                if (ViewFinder.findView(viewGroup, R.id.apdw_header_title) != null) {
                    i += ActionBarHelper.getActionBarHeight(this);
                }
                viewGroup.getLayoutParams().height = i;
            }
        }
    }

    /**
     * Hook for subclasses, called when the drawer closes and from onPostCreate when the drawer
     * starts closed.
     */
    public void OnLeftDrawerClosed(View view) {
    }

    /**
     * Hook for subclasses, called when the drawer opens and from onPostCreate when the drawer is
     * restored open.
     */
    public void OnLeftDrawerOpened(View view) {
    }

    @Override
    @Deprecated
    public final boolean ShowTransparentNavigationBar(View view, View view2) {
        return super.ShowTransparentNavigationBar(view, view2);
    }

    @Override
    public final void onBackPressed() {
        // Back closes an open drawer and consumes the event; it reaches the superclass only when
        // the drawer is closed.
        if (this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
            if (this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
                this.drawerLayout.closeDrawer(this.leftDrawer);
                return;
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The toggle exists only when onPostCreate found an action bar, hence the check.
        if (this.drawerToggle != null) {
            this.drawerToggle.onConfigurationChanged(configuration);
            this.drawerToggle.syncState();
        }
    }

    /**
     * Forwards to the toggle first and then to the subclass hook.
     */
    @Override
    public void onDrawerClosed(View view) {
        this.drawerToggle.onDrawerClosed(view);
        OnLeftDrawerClosed(view);
    }

    @Override
    public void onDrawerOpened(View view) {
        this.drawerToggle.onDrawerOpened(view);
        OnLeftDrawerOpened(view);
        // Focus moves to the drawer layout on open, as onPostCreate also does for a drawer
        // restored open.
        this.drawerLayout.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (this.drawerToggle != null) {
            int itemId = menuItem.getItemId();
            // While the drawer layout is disabled, every item returns false here without reaching
            // the superclass.
            if (!this.drawerLayout.isEnabled()) {
                return false;
            }
            // The home button toggles the drawer only while the toggle shows the drawer indicator;
            // isDrawerVisible also counts a partly open drawer, so a tap mid-slide closes it.
            if (itemId == android.R.id.home && this.drawerToggle.isDrawerIndicatorEnabled()) {
                if (this.drawerLayout.isDrawerVisible(this.leftDrawer)) {
                    this.drawerLayout.closeDrawer(this.leftDrawer);
                } else {
                    this.drawerLayout.openDrawer(this.leftDrawer);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toggle and the listener registration both depend on the action bar; without one,
            // drawerToggle stays null.
            this.drawerToggle = new DrawerToggleHelper(this, this, this.drawerLayout);
            blBaseDrawerLayout drawerLayout = this.drawerLayout;
            // Register this window as a drawer listener
            if (drawerLayout.mListeners == null) {
                // The listener list is created on first use, before this window is added to it.
                drawerLayout.mListeners = new ArrayList<>();
            }
            drawerLayout.mListeners.add(this);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (this.drawerToggle != null) {
            this.drawerToggle.syncState();
        }
        // No open or close event fires for a state restored before this call, so slideOffset and
        // the subclass hooks are brought in line here.
        if (this.drawerLayout.isDrawerOpen(this.leftDrawer)) {
            this.slideOffset = 1.0f;
            OnLeftDrawerOpened(this.leftDrawer);
            this.drawerLayout.requestFocus();
            Window window = getWindow();
            if (window != null) {
                try {
                    window.getStatusBarColor();
                } catch (Throwable unused) {
                }
            }
        } else {
            this.slideOffset = 0.0f;
            OnLeftDrawerClosed(this.leftDrawer);
        }
    }

    @Override
    public final void onDrawerStateChanged(int i) {
        // States 1 and 2 are the DrawerLayout dragging and settling states, so this branch runs
        // only when the drawer starts moving from fully closed.
        if (this.slideOffset == 0.0f && (i == 1 || i == 2)) {
            Window window = getWindow();
            if (window != null) {
                try {
                    window.getStatusBarColor();
                } catch (Throwable unused) {
                }
            }
        }
        this.drawerToggle.onDrawerStateChanged(i);
    }

    @Override
    public final void onDrawerSlide(View view, float f) {
        // Records the offset for onDrawerStateChanged before forwarding it to the toggle.
        this.slideOffset = f;
        this.drawerToggle.onDrawerSlide(view, f);
    }

    /**
     * Empty hook for subclasses to handle a clicked menu item.
     */
    public void onMenuItemClicked(MenuItem menuItem) {
    }

    /**
     * Empty hook where subclasses add items to the builder; adding none leaves the drawer list
     * without menu rows.
     */
    public void populateMenu(MenuBuilder menuBuilder, MenuInflater menuInflater) {
    }

    /**
     * The resource overload passes no view, so setupContent inflates layout i into the content
     * frame.
     */
    @Override
    public final void setContentView(int i) {
        super.setContentView(R.layout.apdw_appdrawer_wnd);
        setupContent(null, i, null);
    }

    /**
     * The view overloads add the view to the content frame, with the given layout params when
     * there are any.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.apdw_appdrawer_wnd);
        setupContent(view, 0, null);
    }

    @Override
    @SuppressLint("InflateParams")
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(R.layout.apdw_appdrawer_wnd);
        setupContent(view, 0, layoutParams);
    }

    /**
     * Runs after the drawer frame is inflated: it finds the drawer views, puts the content into
     * the content frame, builds the menu, and wires the list with header, adapter and click
     * listener. The footer may be missing, which leaves fixedFooter null.
     */
    public final void setupContent(View view, int i, ViewGroup.LayoutParams layoutParams) {
        this.drawerLayout = (blBaseDrawerLayout) requireView(R.id.apdw_drawer_top);
        this.leftDrawer = (FrameLayout) requireView(R.id.apdw_left_drawer);
        MenuBuilder menuBuilder = null;
        this.menuList = (ListView) requireView(R.id.apdw_menu_container);
        // The fixed header must exist, but it is not kept.
        requireView(R.id.apdw_fixed_header);
        this.fixedFooter = (ViewGroup) getView(R.id.apdw_fixed_footer);
        ViewGroup viewGroup = (FrameLayout) requireView(R.id.content_frame);
        if (view != null) {
            if (layoutParams != null) {
                viewGroup.addView(view, layoutParams);
            } else {
                viewGroup.addView(view);
            }
        } else {
            getLayoutInflater().inflate(i, viewGroup);
        }
        this.menu = new MenuBuilder(this);
        MenuInflater menuInflater = GetActivityMenuInflater();
        populateMenu(this.menu, menuInflater);
        // An empty menu is replaced by null in both menu and the adapter, so getCount yields 0.
        if (this.menu.size() != 0) {
            menuBuilder = this.menu;
        }
        this.menu = menuBuilder;
        ListView listView = this.menuList;
        // Inflating with the list as parent, without attaching, gives the header the list layout
        // params that the height changes below need.
        this.headerView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.apdw_drawer_header, listView, false);
        // When the status bar must be inset, the header becomes a transparent empty spacer; on API
        // 28 and lower its height is set here to the status bar height, while newer versions size
        // it in OnApplyWindowInsetsToRootView.
        if (this.headerView != null && SystemBars.shouldInsetStatusBar(this)) {
            this.headerView.removeAllViews();
            this.headerView.setBackgroundColor(0);
            if (Build.VERSION.SDK_INT <= 28) {
                this.headerView.getLayoutParams().height = SystemBars.getStatusBarHeight(this);
            }
            this.headerView.setVisibility(0);
            this.headerView.requestLayout();
        }
        // The header is added before the adapter is set, which older ListView versions require.
        listView.addHeaderView(this.headerView);
        this.menuAdapter = new MenuAdapter(this, menuBuilder);
        listView.setAdapter(this.menuAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this));
    }
}
