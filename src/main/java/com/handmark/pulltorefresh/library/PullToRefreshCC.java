/*
 * Wraps a CoordinatorLayout in the pull-to-refresh base so a screen built around an app bar can be
 * refreshed by pulling down. The base class builds the inner view through createRefreshableView.
 * It asks isReadyForPullStart and isReadyForPullEnd whether a pull may begin. Here the start
 * answer is only the owner's flag, and the end answer is always no.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a CoordinatorLayout; children written inside it in a layout are added to
 * that CoordinatorLayout. Whether a pull can start is not read from the content: the owner sets
 * it with setEnable (StudyCenterFragment allows it only while its app bar is fully expanded).
 */
public class PullToRefreshCC extends PullToRefreshBase<CoordinatorLayout> {

    /**
     * Starts true, so pulling works until the owner first calls setEnable.
     */
    private boolean enable = true;

    public PullToRefreshCC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected CoordinatorLayout createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes are not passed on, so XML attributes of the wrapper do not reach the
        // inner CoordinatorLayout.
        return new CoordinatorLayout(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return enable;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }
}
